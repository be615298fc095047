/*
 * Holds a registered patient's details as Gson reads them, with no logic besides getters. Each
 * lookup choice arrives twice, as an id and a display name (department, district, local body,
 * ticket type), like the id/name pairs of the hospital lookup model classes. The ticket's two
 * rates use the JSON names regularRate and followupRate, the same names that HospitalTicketType
 * maps onto its new-patient and old-patient rates.
 */
package com.eltelor.prabhupay.hospital.newone.model.response;

/** data of BillPayment/GetPatientInfo: a registered patient, read by Gson by field name. */
public class PatientInfoResponse {
    private String name;
    private String address;
    private String wardNo;
    private String mobileNo;
    private String email;
    private String gender;
    private String ageType;
    private String age;
    /**
     * Each id field sits next to its display text. Both strings are kept as sent, so code that
     * needs a lookup entry can match on the id.
     */
    private String departmentId;
    private String department;
    private String districtId;
    private String district;
    private String localBodyId;
    private String localBody;
    private String ticketTypeId;
    private String ticketType;
    /**
     * These are primitive doubles, so a response that omits a rate leaves it at 0.0 rather than
     * null. An absent rate therefore reads the same as a rate of zero.
     */
    private double regularRate;
    private double followupRate;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getWardNo() {
        return wardNo;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getAgeType() {
        return ageType;
    }

    public String getAge() {
        return age;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getDepartment() {
        return department;
    }

    public String getDistrictId() {
        return districtId;
    }

    public String getDistrict() {
        return district;
    }

    public String getLocalBodyId() {
        return localBodyId;
    }

    public String getLocalBody() {
        return localBody;
    }

    public String getTicketTypeId() {
        return ticketTypeId;
    }

    public String getTicketType() {
        return ticketType;
    }

    public double getRegularRate() {
        return regularRate;
    }

    public double getFollowupRate() {
        return followupRate;
    }
}
