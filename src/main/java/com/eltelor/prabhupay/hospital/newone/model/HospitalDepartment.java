package com.eltelor.prabhupay.hospital.newone.model;

import java.io.Serializable;

/** One entry (id, name) of the hospital lookup lists; travels inside AppointmentDetail. */
public class HospitalDepartment implements Serializable {
    private final String id;
    private final String name;

    public HospitalDepartment(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
