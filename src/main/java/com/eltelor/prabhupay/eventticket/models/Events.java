/*
 * Event listing data held as strings, such as organizer, location, contact, terms, banner and
 * logo, plus a list of dates with time ranges.
 */
package com.eltelor.prabhupay.eventticket.models;

import java.util.List;

public class Events {
    public String eventTypeId, eventType, eventId, eventName, organizer, location, ticketPriceRange, contactNo, webUrl, description, termsAndCondition, email, banner, logo;
    public List<Dates> dates;

    public Events() {
    }

    public static class Dates {
        public String dateBS, date, timeFrom, timeTo;

        public Dates() {

        }
    }
}
