/*
 * Holds the fields of a cable-car ticket purchase, and passengerList carries the passengers as a
 * raw Gson array.
 */
package com.eltelor.prabhupay.cablecar;

import com.google.gson.JsonArray;

public class CableCarRequest {
    public String operatorCode;
    public String amount;
    public String requestFromFlag;
    public String mobile;
    public String email;
    public String contactPerson;
   public JsonArray passengerList;
}
