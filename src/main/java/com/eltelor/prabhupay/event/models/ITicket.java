/*
 * Plain data holder for one ticket option: id, name, amounts, quantity and per-user count.
 */
package com.eltelor.prabhupay.event.models;

public class ITicket {
    public String Id;
    public String Name;
    public float Amount;
    public float DonationAmount;
    public int Quantity;
    public int UserTicketCount;
}
