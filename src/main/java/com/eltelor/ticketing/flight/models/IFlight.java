/*
 * Public-field holder for one flight option, with its schedule, fares, surcharges, commissions and
 * totals all kept as strings. Almost every field defaults to empty, so an unset value reads as ""
 * rather than null.
 */
package com.eltelor.ticketing.flight.models;

public class IFlight {

    /**
     * Nested holder pairing an airline code with its name and image URL.
     */
    public static class FlightAirlineCode {
        public String code;
        public String name;
        public String imageUrl;
    }

    public String AirlineCode = "";
    public String AirlineName = "";
    /**
     * The one top-level field with no default, so it stays null until assigned.
     */
    public String ImageUrl;
    public String FlightDate = "";
    public String FlightNo = "";
    public String Departure = "";
    public String DepartureTime = "";
    public String Arrival = "";
    public String ArrivalTime = "";
    public String AircraftType = "";
    public String Adult = "";
    public String Child = "";
    public String FlightId = "";
    public String FlightClassCode = "";
    public String Currency = "";
    public String Nationality = "";
    public String AdultFare = "";
    public String ChildFare = "";
    public String FuelSurcharge = "";
    public String Tax = "";
    public String Refundable = "";
    public String FreeBaggage = "";
    public String AdultCommission = "";
    public String ChildCommission = "";
    public String TotalAmount = "";
    public String TotalCommission = "";


}
