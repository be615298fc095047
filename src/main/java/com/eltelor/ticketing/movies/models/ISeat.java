/*
 * Models one seat with its price, id, name, status and rate id, along with string constants for
 * the known seat statuses and row categories that the seat adapter compares against.
 */
package com.eltelor.ticketing.movies.models;

import java.util.List;
import java.util.Objects;

public class ISeat {
	public static final String SEAT_STATUS_ACTIVE = "active";
	public static final String SEAT_STATUS_AVAILABLE = "available";
	public static final String SEAT_STATUS_BOOKED = "booked";
	public static final String SEAT_STATUS_RESERVED = "reserved";
	public static final String SEAT_STATUS_UNAVAILABLE = "unavailable";
	public static final String SEAT_STATUS_SOLD_OUT = "sold";
	public static final String SEAT_STATUS_SELECTED = "selected";
	public String Price;
	public String SeatId;
	public String SeatName;
	public String Status;
	public String RateId;

	public static final String SEAT_CAT_PLATINUM = "Platinum";
	public static final String SEAT_CAT_GOLD = "Gold";
	public static final String SEAT_CAT_SILVER = "Silver";
	public static final String SEAT_CAT_SPECIAL = "Special";
	public static final String SEAT_CAT_BALCONY = "Balcony";

	public static final String SEAT_CAT_NORMAL = "Normal";

	public ISeat(String price, String seatId, String seatName, String status) {
		Price = price;
		SeatId = seatId;
		SeatName = seatName;
		// Stored in lower case so it matches the lower-case status constants; a null status throws
		// here.
		Status = status.toLowerCase();
	}

	public ISeat(String price, String seatId, String seatName, String status, String rateId) {
		Price = price;
		SeatId = seatId;
		SeatName = seatName;
		Status = status.toLowerCase();
		RateId = rateId;
	}

	/**
	 * Joins names with ", " and then cuts the last two characters, so seats named A1 and A2 give
	 * "A1, A2"; an empty list gives "". A null name appears as "null".
	 */
	public static String mapSeatNames(List<ISeat> mSelectedSeats) {
		if (mSelectedSeats.size() == 0) return "";
		String seatNms = "";
		for (ISeat seat : mSelectedSeats) {
			seatNms += seat.SeatName + ", ";
		}
		return seatNms.substring(0, seatNms.length() - 2);
	}

	/**
	 * Two seats are equal when price, id, name and status all match; RateId is ignored, and a null
	 * field matches only null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		ISeat that = (ISeat) obj;
		return Objects.equals(this.Price, that.Price)
				&& Objects.equals(this.SeatId, that.SeatId)
				&& Objects.equals(this.SeatName, that.SeatName)
				&& Objects.equals(this.Status, that.Status);
	}
}
