/*
 * Plain data holder for a flight payment confirmation: both flight ids, amount, currency, contact
 * details and separate adult and child IPassenger lists.
 */
package com.eltelor.ticketing.flight.models;

import java.util.List;

public class IConfirmPayment {
    public String OutboundFlightId;
    public String InboundFlightId;
    public String Amount;
    public String Currency;
    public String TransactionId;
    public String ContactNo;
    public String ContactEmail;
    public String ContactPerson;
    public String Adult;
    public String Child;
    public String Nationality;
    public List<IPassenger> AdultPassengers;
    public List<IPassenger> ChildPassengers;
}
