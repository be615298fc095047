/*
 * Plain data holder for one tab of a seat layout: tab and block details plus seats both as a flat
 * list and as rows. All fields are public and stay null or zero until a caller sets them.
 */
package com.eltelor.ui.seatmodel;

import com.eltelor.ticketing.movies.models.ISeatRow;

import java.util.List;

public class SeatTabList {
    public String tabName;
    public List<EventSeat> seats;
    public List<ISeatRow> seatRows;
    public int tabPosition;
    public String blockName;
    public String layoutArea;
    public String blockImage;
    public String blockId;

    /**
     * Each seat value, including price and status, is kept as a String.
     */
    public static class EventSeat {
        public String seatName;
        public String seatRow;
        public String seatColumn;
        public String price;
        public String status;

        public String seatId;
    }
}
