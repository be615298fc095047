/*
 * Plain holder of payment fields, all kept as public strings, with a nested Taxes holder for one
 * tax's name, code and amount.
 */
package com.eltelor.prabhupay.citpayment;

public class CitModel {
    public String consumerPhoneNumber;
    public String consumerAddress;
    public String policyNumber;
    public String policyName;
    public String subscriber;
    public String documentNumber;

    public String operatorCode;
    public String amount;
    public String serviceCharge;


    public static class Taxes {
        public String taxName;
        public String taxCode;
        public String taxAmount;
    }

}
