/*
 * One league table row; every column, numbers included, is held as a string.
 */
package com.eltelor.prabhupay.sportsevent.model;

public class MockTable {
    public String teamPosition;
    public String teamName;
    public String teamGamesPlayed;
    public String teamGoalDifference;
    public String teamPoints;
}
