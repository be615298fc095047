/*
 * Plain data holder for an event's text fields, plus two raw Gson JSON arrays for amounts and
 * extra fields.
 */
package com.eltelor.prabhupay.event;

import com.google.gson.JsonArray;

public class EventModel {
    public String title;
    public String details;
    public String price;
    public String date;
    public String location;
    public String images;
    public JsonArray amountFormat;
    public JsonArray extraField;
}
