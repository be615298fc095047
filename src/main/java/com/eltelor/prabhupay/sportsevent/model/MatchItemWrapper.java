/*
 * A shared type for match-list rows; getType returns one of the two constants.
 */
package com.eltelor.prabhupay.sportsevent.model;

public interface MatchItemWrapper {
    int ITEM_TYPE_DATE = 0;
    int ITEM_TYPE_MATCH = 1;

    int getType();
}
