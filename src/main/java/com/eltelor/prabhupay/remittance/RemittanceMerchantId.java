/*
 * Supplies the remittance merchant id; getPrabhuRemittanceId returns the live constant, while the
 * test constant sits beside it.
 */
package com.eltelor.prabhupay.remittance;

public class RemittanceMerchantId {
    private static final String PRABHU_REMITTANCE_ID_TEST = "+0YCpFFRciTPJ/LFmzo7x6VuqiJ87VzV";
    private static final String PRABHU_REMITTANCE_ID_LIVE = "+0YCpFFRciQqCB+KI/zxR69B4q8L/r+t";
    public static String getPrabhuRemittanceId() {
        return PRABHU_REMITTANCE_ID_LIVE;
    }
}
