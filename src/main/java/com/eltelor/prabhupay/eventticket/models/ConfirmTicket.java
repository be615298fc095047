/*
 * Ticket booking data, all held as strings: event and ticket ids, rate, quantity, amount and
 * customer, plus the attendee list.
 */
package com.eltelor.prabhupay.eventticket.models;

import java.util.List;

public class ConfirmTicket {
    public String transactionRefId, eventTypeId, eventType, eventId, eventName, ticketId, ticketDetailId, ticketCategoryId, rate, quantity, amount, customerId;
    public List<Audience> audiences;

    public ConfirmTicket() {
    }
}
