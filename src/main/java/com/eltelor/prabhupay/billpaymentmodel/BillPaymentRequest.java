/*
 * Plain data holder for a bill-payment request, with every field a public String, including
 * numeric-looking ones such as amount, quantity and serviceCharge. Nothing here validates, parses
 * or converts values, so callers must format them.
 */
package com.eltelor.prabhupay.billpaymentmodel;

public class BillPaymentRequest {
    public String amount;
    public String billerCode;
    public String consumerAddress;
    public String consumerId;
    public String consumerPhoneNumber;
    public String scNo;
    public String subscriber;
    public String issuedDate;
    public String documentNumber;
    public String serviceCharge;
    public String operatorCode;
    public String topUpNumber;
    public String promoCode;
    public String quantity;
    public String planId;
    public String policyNumber;
    public String insuredType;
    public String policyName;
    public String officeCode;
}
