/*
 * Search result with separate inbound and outbound IFlight lists.
 */
package com.eltelor.ticketing.flight.models;

import java.util.List;

public class IFlightSearchResponse {
    public List<IFlight> InboundFlights;
    public List<IFlight> OutboundFlights;
    public String SectorFrom;
    public String SectorTo;
}
