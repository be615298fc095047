/*
 * Search criteria: origin, destination, travel date string and shift.
 */
package com.eltelor.ticketing.bus.models;

public class IBusSearch {
    public String From, To, Date, Shift;
}
