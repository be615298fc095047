/*
 * Seat grid for one bus: the seats in display order and the column count as a string.
 */
package com.eltelor.ticketing.bus.models;

import java.util.List;
import java.util.Objects;

public class ISeatLayout {
    public List<ISeat> SeatLayout;
    public String NoOfColumn;

    /**
     * Counts seats whose BookingStatus is exactly the string No, and returns 0 when the list is
     * null.
     */
    public int getSeatCount(){
        if(SeatLayout == null) return 0;
        int availableSeats = 0;

        for (ISeat sl: SeatLayout) {
            if(Objects.equals(sl.BookingStatus, "No")) availableSeats++;
        }
        
        return availableSeats;
    }
}
