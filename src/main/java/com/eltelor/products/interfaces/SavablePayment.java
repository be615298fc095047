package com.eltelor.products.interfaces;

/**
 * A payment screen saves its chosen details, then restores them from JSON.
 */
public interface SavablePayment {
    /**
     * save selected payment details
     */
    public void savePaymentDetails();
    /**
     * restore selected payment details
     * @param json saved payment details
     */
    public void restorePaymentDetails(final String json);
}
