/*
 * Declares one method that returns a display title string.
 */
package com.eltelor.utils.ui;

public interface FragmentMeta {

    String getTitle();
}
