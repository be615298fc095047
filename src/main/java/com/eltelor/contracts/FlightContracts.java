/*
 * Keeps one static airline list for the whole app, and getAirlines returns that same list, not a
 * copy.
 */
package com.eltelor.contracts;

import java.util.ArrayList;
import java.util.List;

/**
 * Airlines offered in the flight filter; filled from the latest flight search.
 */
public class FlightContracts {

    /**
     * final only fixes the reference: the list starts empty and its contents can still be changed
     * in place.
     */
    public static final List<Airline> airlinesDynamic = new ArrayList<>();

    public static List<Airline> getAirlines() {
        return airlinesDynamic;
    }

    public static class Airline {
        public String Name;
        public String Code;
        public int Icon;
        public int Icon2;

        public Airline(String name, String code, int icon, int icon2) {
            Name = name;
            Code = code;
            Icon = icon;
            Icon2 = icon2;
        }
    }
}
