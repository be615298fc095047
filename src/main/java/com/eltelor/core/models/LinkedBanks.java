/*
 * Public-field record for one linked bank account. Every field is a String, so dates, amounts and
 * status stay unparsed text.
 */
package com.eltelor.core.models;

public class LinkedBanks {

    public String AccountName;
    public String MobileNumber;
    public String AccountNumber;
    public String CreatedDate;
    public String BankName;
    public String DateOfBirth;
    public String Status;
    public String AccountId;
    public String BankCode;
    public String ImageUrl;
    public String Token;
    public String Id;
    public String finalAmount;
    public String finalRemarks;
}
