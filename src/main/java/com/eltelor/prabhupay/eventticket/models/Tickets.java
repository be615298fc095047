/*
 * One ticket category row: its ids, category name, rate, quantity and total, all held as strings.
 */
package com.eltelor.prabhupay.eventticket.models;

public class Tickets {
    public String transactionRefId, ticketId, ticketDetailId, ticketCategoryId, category, total, rate, quantity;

    public Tickets() {
    }
}
