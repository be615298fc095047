/*
 * One cell of a bus seat layout, with status constants and helpers the seat screen uses to track,
 * name and compare seats.
 */
package com.eltelor.ticketing.bus.models;

import java.util.List;
import java.util.Objects;

public class ISeat {

    public String DisplayName;
    public String BookingStatus;
    public String SeatCode;
    public Boolean isSeat;

    /**
     * BookingStatus values the seat screen compares against; it sets Selected itself, while the
     * other two mark available and reserved seats.
     */
    public static final String SEAT_STATUS_SELECTED = "Selected";
    public static final String BOOKED_YES = "Yes";
    public static final String BOOKED_NO = "available";

    public ISeat(String displayName, String seatCode, Boolean isSeat, String bookingStatus) {
        this.DisplayName = displayName;
        this.SeatCode = seatCode;
        this.isSeat = isSeat;
        this.BookingStatus = bookingStatus;
    }

    /*CUSTOM SELECTED SEAT CONCATENATOR*/

    public static String mapSeatNames(List<ISeat> selectedSeats) {
        // Joins display names with a comma and a space, then cuts the trailing separator; seats A1
        // and A2 give "A1, A2", and an empty list gives an empty string.
        if (selectedSeats.size() == 0) return "";

        String concatSeats = "";
        for (ISeat seat: selectedSeats) {
            concatSeats += seat.DisplayName + ", ";
        }
        return  concatSeats.substring(0, concatSeats.length()-2);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass()) return false;
        ISeat iSeat = (ISeat) o;
        return Objects.equals(DisplayName, iSeat.DisplayName);
    }

}
