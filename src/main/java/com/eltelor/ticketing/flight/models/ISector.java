/*
 * Pairs an airport code with an airport name and offers static lookups in both directions over a
 * list of sectors.
 */
package com.eltelor.ticketing.flight.models;

import java.util.List;

public class ISector {
    public String AirportCode;
    public String AirportName;


    public ISector(String airportCode, String airportName) {
        this.AirportCode = airportCode;
        this.AirportName = airportName;
    }

    /**
     * Keeps list order, so index i of the result matches index i of sectorList.
     */
    public static String[] getAddressList(List<ISector> sectorList) {
        String[] names = new String[sectorList.size()];
        for (int i = 0; i < sectorList.size(); i++) {
            names[i] = sectorList.get(i).AirportName;
        }
        return names;
    }

    /**
     * Linear search returning the code of the first exact name match, or "" when nothing matches.
     */
    public static String getSectorCodeFromAddress(List<ISector> sectorList, String airportName) {

        for (ISector sector : sectorList) {
            if (sector.AirportName.equals(airportName)) {
                return sector.AirportCode;
            }
        }
        return "";
    }

    /**
     * Mirror of the lookup above, matching on code and returning the name.
     */
    public static String getAddressFromSectorCode(List<ISector> sectorList, String airportCode) {

        for (ISector sector : sectorList) {
            if (sector.AirportCode.equals(airportCode)) {
                return sector.AirportName;
            }
        }
        return "";
    }
}
