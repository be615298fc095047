/*
 * Carries the hospital appointment form's values as one immutable object. Every field is final and
 * set once by the constructor, and the getters are the only access. Being Serializable lets it
 * travel as a Bundle or navigation argument; that works only if each non-null Hospital* value is
 * Serializable as well, or writing it throws NotSerializableException.
 */
package com.eltelor.prabhupay.hospital.newone.model;

import java.io.Serializable;

/**
 * Everything the hospital form collected, handed from the form to the detail screen as a
 * navigation argument. An empty id marks a new patient.
 */
public class AppointmentDetail implements Serializable {
    private final String id;
    private final String name;
    private final String address;
    private final String wardNo;
    private final String mobileNo;
    private final String email;
    private final String gender;
    private final String ageTypes;
    private final String age;
    private final HospitalDepartment hospitalDepartment;
    private final HospitalDistrict hospitalDistrict;
    private final HospitalLocalBody hospitalLocalBody;
    private final HospitalTicketType hospitalTicketType;
    /**
     * A primitive, so it always holds a number and can never be null; 0.0 is stored like any other
     * charge.
     */
    private final double serviceCharge;

    /**
     * Stores every argument exactly as passed, with no checks or copies, so a null passed in comes
     * back as null from its getter.
     */
    public AppointmentDetail(String id, String name, String address, String wardNo, String mobileNo,
                             String email, String gender, String ageTypes, String age,
                             HospitalDepartment hospitalDepartment, HospitalDistrict hospitalDistrict,
                             HospitalLocalBody hospitalLocalBody, HospitalTicketType hospitalTicketType,
                             double serviceCharge) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.wardNo = wardNo;
        this.mobileNo = mobileNo;
        this.email = email;
        this.gender = gender;
        this.ageTypes = ageTypes;
        this.age = age;
        this.hospitalDepartment = hospitalDepartment;
        this.hospitalDistrict = hospitalDistrict;
        this.hospitalLocalBody = hospitalLocalBody;
        this.hospitalTicketType = hospitalTicketType;
        this.serviceCharge = serviceCharge;
    }

    public String getId() {
        return id;
    }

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

    public String getAgeTypes() {
        return ageTypes;
    }

    public String getAge() {
        return age;
    }

    public HospitalDepartment getHospitalDepartment() {
        return hospitalDepartment;
    }

    public HospitalDistrict getHospitalDistrict() {
        return hospitalDistrict;
    }

    public HospitalLocalBody getHospitalLocalBody() {
        return hospitalLocalBody;
    }

    public HospitalTicketType getHospitalTicketType() {
        return hospitalTicketType;
    }

    public double getServiceCharge() {
        return serviceCharge;
    }
}
