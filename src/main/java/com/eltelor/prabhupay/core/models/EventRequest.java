/*
 * Carries an event request's identifiers, date and cash-back value, all as plain Strings.
 */
package com.eltelor.prabhupay.core.models;

public class EventRequest {

    public String customerId;
    public String requestDate;
    public String cashBack;
    public String eventId;
    public String merchantId;
    public String eventParticipantId;
}
