/*
 * Declares four callbacks: success and submit each receive a string, failure a cause, dismiss
 * nothing.
 */
package com.eltelor.utils.biometric;

public interface BiometricCallback {
    public void onSuccess(String mpin);
    public void onFailure(String cause);
    public void onSubmitMpin(String mPIN);
    public void onDismiss();
}
