/*
 * Holds one water bill entry as seven strings, read by BillDetailsRecycler through its getters.
 * Amounts stay text, so nothing here parses or checks them, and the setters change a single field
 * each.
 */
package com.eltelor.products.fragments.water;

public class WaterBillDetail {

    private String billOf;
    /**
     * Stored and exposed through getBillTo, but BillDetailsRecycler.bind does not read it.
     */
    private String billTo;
    private String billAmount;
    private String fineAmount;
    private String meterRent;
    private String discount;
    private String totalAmount;

    /**
     * Takes the seven values in field order; swapping two adjacent String arguments compiles but
     * shows wrong values.
     */
    public WaterBillDetail(String billOf, String billTo, String billAmount, String fineAmount, String meterRent, String discount, String totalAmount) {
        this.billOf = billOf;
        this.billTo = billTo;
        this.billAmount = billAmount;
        this.fineAmount = fineAmount;
        this.meterRent = meterRent;
        this.discount = discount;
        this.totalAmount = totalAmount;
    }

    public String getBillOf() {
        return billOf;
    }

    public void setBillOf(String billOf) {
        this.billOf = billOf;
    }

    public String getBillTo() {
        return billTo;
    }

    public void setBillTo(String billTo) {
        this.billTo = billTo;
    }

    public String getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public String getFineAmount() {
        return fineAmount;
    }

    public void setFineAmount(String fineAmount) {
        this.fineAmount = fineAmount;
    }

    public String getMeterRent() {
        return meterRent;
    }

    public void setMeterRent(String meterRent) {
        this.meterRent = meterRent;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Prints every field quoted in single quotes, so a null value prints as 'null'.
     */
    @Override
    public String toString() {
        return "WaterBillDetail{" +
                "billOf='" + billOf + '\'' +
                ", billTo='" + billTo + '\'' +
                ", billAmount='" + billAmount + '\'' +
                ", fineAmount='" + fineAmount + '\'' +
                ", meterRent='" + meterRent + '\'' +
                ", discount='" + discount + '\'' +
                ", totalAmount='" + totalAmount + '\'' +
                '}';
    }
}
