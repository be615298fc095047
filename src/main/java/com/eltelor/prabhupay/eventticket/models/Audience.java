/*
 * Data holder for one attendee: a name and a mobile number.
 */
package com.eltelor.prabhupay.eventticket.models;

public class Audience {
    public String name, mobileNumber;

    public Audience() {
    }
}
