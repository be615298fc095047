/*
 * One ticket option of an event, all as strings: event and ticket type, category, rate in two
 * forms, offer with its applicable range, issued count, currency and exchange rate.
 */
package com.eltelor.prabhupay.eventticket.models;

public class EventTicketList {
    public String transactionRefId, eventTypeId, eventType, eventId, eventName, ticketTypeId, ticketType,
            ticketCategoryId, ticketCategory, ticketDetailId, ticketRate, ticketRateLocal,
            eventOfferId, eventOffer, applicableFrom, applicableTo, totalTicketIssued, currencyCode, exchangeRate;

    public EventTicketList() {
    }
}
