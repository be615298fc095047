/*
 * Passenger and boarding details for a booking; the seat screen overwrites Amount with the seat
 * total.
 */
package com.eltelor.ticketing.bus.models;

public class IPassenger{
    public String FullName;
    public String Email;
    public String MobileNo;
    public String BoardingPoint;
    public String BoardingPointName;
    public String DroppingPoint;
    public String DroppingPointName;
    public String Amount;
}
