/*
 * Shared constants: integer codes for new and old patients, a patient id key and an operation
 * code.
 */
package com.eltelor.prabhupay.hospital.newone.constant;

public class HospitalConstant {
    public static final int NEW_PATIENT = 1;
    public static final int OLD_PATIENT = 2;

    public static final String PATIENT_ID_KEY = "patientId";

    public static final int TEKU_HOSPITAL_OP_CODE = 198;
}
