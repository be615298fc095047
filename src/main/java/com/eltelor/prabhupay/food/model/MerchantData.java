/*
 * Holds the chosen restaurant, filled field by field from a ProductData row when a card is tapped.
 */
package com.eltelor.prabhupay.food.model;

public class MerchantData {

    public String merchantId;
    public String merchantName;
    public String merchantImage;
    public String openTime;
    public String rewardMessage;
    public String minOrder;
}
