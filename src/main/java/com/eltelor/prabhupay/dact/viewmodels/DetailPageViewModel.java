/*
 * Adds nothing to BaseViewModel; the detail page uses its request helpers.
 */
package com.eltelor.prabhupay.dact.viewmodels;

import com.eltelor.prabhupay.dact.bases.BaseViewModel;

public class DetailPageViewModel extends BaseViewModel {

}
