/*
 * Plain mutable holder for one applicant's form: contact, personal, identity-document, address,
 * company and coverage fields, all kept as strings, with the ID images and photo carried as Base64
 * text.
 */
package com.eltelor.prabhupay.covidinsurance.model;

import java.util.ArrayList;

public class UserFormData {
    public String mobile;
    public String company;
    public String coverageAmount;
    public String familyMember;
    public String amount;
    public String email;
    public String fatherName;
    public String grandFatherName;
    public String idFrontBase64;
    public String idBackBase64;
    public String idNumber;
    public String idIssueDate;
    public String localBody;
    public String localBodyCode;
    public String dob;
    public String companyCode;
    public String panNumber;
    public String wardNo;
    public String photoBase64;
    public String name;
    public String tole;
    public String address;

    /**
     * Covered family members; with no initializer this stays null until a caller assigns a list.
     */
    public ArrayList<FamilyMemberData> members;
    public String customerId;
    public String requestFromFlag;
    public String district;
    public String districtCode;
    public String issueDistrict;
    public String idIssueDistrictCode;

}
