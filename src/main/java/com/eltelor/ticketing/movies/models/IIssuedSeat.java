/*
 * Holds a seat's name, category and rate; mapSeatNames joins a list's names as "A1, A2", or gives
 * "" when the list is empty.
 */
package com.eltelor.ticketing.movies.models;

import java.util.List;

public class IIssuedSeat {
	public String SeatName, Category, Rate;

	public static String mapSeatNames(List<IIssuedSeat> mSelectedSeats) {
		if (mSelectedSeats.size() == 0) return "";
		String seatNms = "";
		for (IIssuedSeat iIssuedSeat : mSelectedSeats) {
			seatNms += iIssuedSeat.SeatName + ", ";
		}
		return seatNms.substring(0, seatNms.length() - 2);
	}
}
