/*
 * Holds the chosen company, its code, amount, coverage amount and family-member choice.
 */
package com.eltelor.prabhupay.covidinsurance.model;

public class UserSelectedData {
    public String company;
    public String amount;
    public String familyMember;
    public String coverageAmount;
    public String companyCode;
}
