/*
 * A plain match record with the same fields as Match but no row type.
 */
package com.eltelor.prabhupay.sportsevent.model;

public class MockMatch {

    public String awayTeam;
    public String homeTeam;
    public String date;
    public String time;
    public String venue;
    public boolean today;
}
