/*
 * Flight search request; FlightMode and the passenger counts default to "0", all other fields to
 * "".
 */
package com.eltelor.ticketing.flight.models;

public class IFlightSearch {
    public String FlightMode = "0";
    public String SectorFrom = "";
    public String SectorTo = "";
    public String DepartureDate = "";
    public String ReturnDate = "";
    public String Adult = "0";
    public String Child = "0";
    public String Nationality = "";
}
