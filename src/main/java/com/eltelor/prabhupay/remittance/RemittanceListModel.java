/*
 * Holds one gateway entry of the remittance list, which Gson fills from the response's data array
 * by matching field names. The four strings have getters and setters. isAmountReq and the
 * subCategory list are package-private fields with no accessors, reachable only within this
 * package. SubCategory holds a name and value pair.
 */
package com.eltelor.prabhupay.remittance;

import java.util.List;

public class RemittanceListModel {
    String merchantName, merchantId, merchantLogo, cellPhone;
    /**
     * Starts false for objects built through the constructor.
     */
    boolean isAmountReq = false;
    List<SubCategory> subCategory;
    public RemittanceListModel(String merchantName, String merchantId, String merchantLogo, String cellPhone) {
        this.merchantName = merchantName;
        this.merchantId = merchantId;
        this.merchantLogo = merchantLogo;
        this.cellPhone = cellPhone;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantLogo() {
        return merchantLogo;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantLogo(String merchantLogo) {
        this.merchantLogo = merchantLogo;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }
    public static class SubCategory {
        String name, value;
    }
}
