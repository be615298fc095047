/*
 * Bus trip data from a search, holding the per-seat ticket price as a string and the seat layout
 * used for seat selection.
 */
package com.eltelor.ticketing.bus.models;

public class IBus {

	public String TicketPrice;
	public String BusNo;
	public String BusType;
	public String Date;
	public String Id;
	public String Operator;
	public String OperatorName;
	public String Rating;
	public String DepartureTime;
	public String InputTypeCode;
	public String[] PassengerDetail;
	public String availableSeat;

	public String Shift;
	public ISeatLayout SeatLayout;

	public String FaceImage;
	public String DetailImage;
	public String Amenities;
	public String DateEN;
	public boolean LockStatus;
	public String[] ImgList;
	public boolean MultiPrice;

}
