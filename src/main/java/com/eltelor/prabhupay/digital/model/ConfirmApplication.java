/*
 * Plain holder for the values of one application submission, kept as public mutable fields with no
 * logic. Most values are strings; the two video fields are OkHttp request bodies and
 * recursiveFields is a Gson JSON array, so one object carries both form text and upload bodies.
 */
package com.eltelor.prabhupay.digital.model;

import com.google.gson.JsonArray;

import okhttp3.RequestBody;

public class ConfirmApplication {
    public String address;
    public RequestBody videoOne;
    public RequestBody videoTwo;
    public String videoDesc;
    public String audioDesc;
    public String type;
    public String email;
    public String location;
    public String fullName;
    public String phone;
    public String localLevel;
    public String district;
    public String state;
    public String gender;
    public String dob;
    public String eventName;
    public String company;
    public String photoBase64;
    public JsonArray recursiveFields;
    public String amount;
    public String eventId;
    public String requestFromFlag;
    public String name;
    public String mobile;
    public String customerId;

}
