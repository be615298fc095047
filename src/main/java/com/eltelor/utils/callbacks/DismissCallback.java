/*
 * Single callback with no arguments and no result, implemented through onDismiss.
 */
package com.eltelor.utils.callbacks;

public interface DismissCallback {
    void onDismiss();
}
