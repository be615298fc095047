/*
 * A contract for showing a fragment under a tag, optionally added to the back stack.
 */
package com.eltelor.prabhupay.dact.domain;

import androidx.fragment.app.Fragment;

public interface NavigationClass {

    public void  navigate(Fragment fragment,boolean addBackStack,String tag);
}
