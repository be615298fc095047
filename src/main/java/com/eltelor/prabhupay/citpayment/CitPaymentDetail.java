/*
 * Empty Fragment subclass that adds no views, state or behavior.
 */
package com.eltelor.prabhupay.citpayment;

import androidx.fragment.app.Fragment;

public class CitPaymentDetail extends Fragment {
}
