/*
 * Booking result holding the transaction id, ticket serial number, timeout, and selectable
 * boarding and dropping points.
 */
package com.eltelor.ticketing.bus.models;

import com.eltelor.utils.customviews.DropdownViews;

import java.util.ArrayList;

public class ITicketBookResponse {
	public String TransactionId;
	public ArrayList<DropdownViews.NameValue> BoardingPoints;
	public ArrayList<DropdownViews.NameValue> DroppingPoints;
	public String TimeOut;
	public String TicketSrlNo;
}
