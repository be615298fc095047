/*
 * Holds one passenger's first name, last name and title.
 */
package com.eltelor.ticketing.flight.models;

public class IPassenger {
    public String FirstName;
    public String LastName;
    public String Title;
}
