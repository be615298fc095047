/*
 * Holds one redeem option; every field is a string as received.
 */
package com.eltelor.common.redeem.model;

public class RedeemData {
    /**
     * RedeemAdapter parses requiredPoint as a number and passes image, remarks, optionName and id
     * to its callback.
     */
    public String optionName, optionType, amount, requiredPoint, remarks, date, id, image;

    public RedeemData(String optionName, String optionType, String amount, String requiredPoint, String remarks, String date, String id, String image) {
        this.optionName = optionName;
        this.optionType = optionType;
        this.amount = amount;
        this.requiredPoint = requiredPoint;
        this.remarks = remarks;
        this.date = date;
        this.id = id;
        this.image = image;
    }
}
