package com.eltelor.prabhupay.hospital.newone.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A ticket type of the hospital lookup (ticketTypes[]: id, name, regularRate, followupRate). The
 * regular rate is what a new patient pays, the follow-up rate what a returning patient pays.
 */
public class HospitalTicketType implements Serializable {
    private final String id;
    private final String name;
    @SerializedName("regularRate")
    private final double newPatientRate;
    @SerializedName("followupRate")
    private final double oldPatientRate;

    public HospitalTicketType(String id, String name, double newPatientRate, double oldPatientRate) {
        this.id = id;
        this.name = name;
        this.newPatientRate = newPatientRate;
        this.oldPatientRate = oldPatientRate;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getNewPatientRate() {
        return newPatientRate;
    }

    public double getOldPatientRate() {
        return oldPatientRate;
    }
}
