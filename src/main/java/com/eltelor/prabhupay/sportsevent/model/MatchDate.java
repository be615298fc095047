package com.eltelor.prabhupay.sportsevent.model;

public class MatchDate implements MatchItemWrapper {

    /**
     * 0 matches ITEM_TYPE_DATE. The date keeps the placeholder text until a caller assigns a real
     * one.
     */
    public int type = 0;
    public String date = "Hello";

    @Override
    public int getType() {
        return type;
    }
}
