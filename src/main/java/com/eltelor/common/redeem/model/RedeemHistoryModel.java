/*
 * Holds one redemption history entry as plain strings, which RedeemHistoryAdapter reads directly.
 */
package com.eltelor.common.redeem.model;

public class RedeemHistoryModel {
    public String customerId;
    public String optionUsed;
    public String currentStatus;
    public String time;
    public String requestedDate;
    public String id;
    public String totalPointUsed;
}
