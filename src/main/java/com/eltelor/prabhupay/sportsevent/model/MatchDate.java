/*
 * A date header row that reports the date type; its date starts as a fixed string until it is set.
 */
package com.eltelor.prabhupay.sportsevent.model;

public class MatchDate implements MatchItemWrapper {

    public int type = ITEM_TYPE_DATE;
    public String date = "Hello";

    @Override
    public int getType() {
        return type;
    }
}
