/*
 * Declares one method that accepts an integer index for switching fragments.
 */
package com.eltelor.prabhupay.kyc;

public interface KYCDetailsActivityTransactioner {
    void swapFragment(int index);
}
