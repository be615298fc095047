/*
 * Plain holder for one lender shown by GetCreditorAdapter; every field, including rates, amounts
 * and periods, is a String.
 */
package com.eltelor.prabhupay.apply_loan;

public class Creditors {
    public String merchantId;
    public String name;
    public String logoImg;
    public String district;
    public String interestRate;
    public String minAmount;
    public String maxAmount;
    public String minPeriod;
    public String maxPeriod;
    public String minCreditScore;

    public Creditors(){

    }

}
