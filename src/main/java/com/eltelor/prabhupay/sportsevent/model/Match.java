/*
 * A single fixture row that reports the match type, so a list can tell it apart from date headers.
 */
package com.eltelor.prabhupay.sportsevent.model;

public class Match implements MatchItemWrapper {

    public String awayTeam;
    public String homeTeam;
    public String date;
    public String time;
    public String venue;
    public boolean today;
    public int type  = ITEM_TYPE_MATCH;

    @Override
    public int getType() {
        return type;
    }
}
