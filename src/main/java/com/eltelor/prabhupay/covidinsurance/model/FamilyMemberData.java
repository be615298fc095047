/*
 * Holds one family member's identity number, name, age and relation code, all as strings.
 */
package com.eltelor.prabhupay.covidinsurance.model;

public class FamilyMemberData {
    public String idNumber;
    public String name;
    public String age;
    public String relationCode;
}
