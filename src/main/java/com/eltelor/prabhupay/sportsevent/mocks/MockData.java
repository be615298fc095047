/*
 * Builds hard-coded sample data for the sports event screens: a mixed list of date headers and
 * match rows, and a league table. getMatches puts MatchDate markers and Match entries in one list,
 * and readers tell them apart by getType(). getTableList adds its rows out of position order, so a
 * caller that wants ranked order must sort them. Every value in the table is a string. Each call
 * builds new lists and new objects, so a caller can change what it gets back without affecting
 * later calls.
 */
package com.eltelor.prabhupay.sportsevent.mocks;

import com.eltelor.prabhupay.sportsevent.model.Match;
import com.eltelor.prabhupay.sportsevent.model.MatchDate;
import com.eltelor.prabhupay.sportsevent.model.MatchItemWrapper;
import com.eltelor.prabhupay.sportsevent.model.MockTable;

import java.util.ArrayList;

public class MockData {

    /**
     * Returns 15 items: a header, 4 matches, a second header, then 9 matches, so reading getType()
     * by index gives 0,1,1,1,1,0,1,1 and so on.
     */
    public static ArrayList<MatchItemWrapper> getMatches() {

        ArrayList<MatchItemWrapper> matchItemWrapperArrayList = new ArrayList<>();

        // The header's date field is never set here, so it keeps the default from MatchDate.
        MatchDate matchDate = new MatchDate();
        matchItemWrapperArrayList.add(matchDate);

        // Each row is a new Match assigned to the same variable; adding one instance again and
        // again would put the same object in every row.
        Match match = new Match();
        match.awayTeam = "JYC";
        match.homeTeam = "MCC";
        match.date = "12-12-2019";
        match.time = "12:00AM";
        // The first three matches are flagged today; the fourth is not, though it sits under the
        // same header.
        match.today = true;
        match.venue = "Dashrath Stadium";
        matchItemWrapperArrayList.add(match);

        match = new Match();
        match.awayTeam = "APF";
        match.homeTeam = "BBC";
        match.date = "12-12-2019";
        match.time = "12:00AM";
        match.today = true;
        match.venue = "Dashrath Stadium";
        matchItemWrapperArrayList.add(match);

        match = new Match();
        match.awayTeam = "CYC";
        match.homeTeam = "FC";
        match.date = "12-12-2019";
        match.time = "12:00AM";
        match.today = true;
        match.venue = "Dashrath Stadium";
        matchItemWrapperArrayList.add(match);

        match = new Match();
        match.awayTeam = "HSP";
        match.homeTeam = "MCC";
        match.date = "12-12-2019";
        match.time = "12:00AM";
        match.today = false;
        match.venue = "Anfa Stadium";
        matchItemWrapperArrayList.add(match);

        // Second header; the nine rows after it share the same teams, venue, date and time.
        matchDate = new MatchDate();
        matchItemWrapperArrayList.add(matchDate);


        match = new Match();
        match.awayTeam = "HSP";
        match.homeTeam = "MCC";
        match.date = "12-12-2019";
        match.time = "12:00AM";
        match.today = false;
        match.venue = "Anfa Stadium";
        matchItemWrapperArrayList.add(match);


        match = new Match();
        match.awayTeam = "HSP";
        match.homeTeam = "MCC";
        match.date = "12-12-2019";
        match.time = "12:00AM";
        match.today = false;
        match.venue = "Anfa Stadium";
        matchItemWrapperArrayList.add(match);

        match = new Match();
        match.awayTeam = "HSP";
        match.homeTeam = "MCC";
        match.date = "12-12-2019";
        match.time = "12:00AM";
        match.today = false;
        match.venue = "Anfa Stadium";
        matchItemWrapperArrayList.add(match);

        match = new Match();
        match.awayTeam = "HSP";
        match.homeTeam = "MCC";
        match.date = "12-12-2019";
        match.time = "12:00AM";
        match.today = false;
        match.venue = "Anfa Stadium";
        matchItemWrapperArrayList.add(match);

        match = new Match();
        match.awayTeam = "HSP";
        match.homeTeam = "MCC";
        match.date = "12-12-2019";
        match.time = "12:00AM";
        match.today = false;
        match.venue = "Anfa Stadium";
        matchItemWrapperArrayList.add(match);

        match = new Match();
        match.awayTeam = "HSP";
        match.homeTeam = "MCC";
        match.date = "12-12-2019";
        match.time = "12:00AM";
        match.today = false;
        match.venue = "Anfa Stadium";
        matchItemWrapperArrayList.add(match);

        match = new Match();
        match.awayTeam = "HSP";
        match.homeTeam = "MCC";
        match.date = "12-12-2019";
        match.time = "12:00AM";
        match.today = false;
        match.venue = "Anfa Stadium";
        matchItemWrapperArrayList.add(match);

        match = new Match();
        match.awayTeam = "HSP";
        match.homeTeam = "MCC";
        match.date = "12-12-2019";
        match.time = "12:00AM";
        match.today = false;
        match.venue = "Anfa Stadium";
        matchItemWrapperArrayList.add(match);

        match = new Match();
        match.awayTeam = "HSP";
        match.homeTeam = "MCC";
        match.date = "12-12-2019";
        match.time = "12:00AM";
        match.today = false;
        match.venue = "Anfa Stadium";
        matchItemWrapperArrayList.add(match);


        return matchItemWrapperArrayList;

    }

    /**
     * Returns eight rows whose positions arrive as 1,3,2,5,6,4,7,8, so the list order is not the
     * standings order.
     */
    public static ArrayList<MockTable> getTableList() {

        ArrayList<MockTable> mockTableArrayList = new ArrayList<>();

        MockTable mockTable = new MockTable();
        // The numbers are strings, and comparing them as text misorders them: "10" sorts before
        // "9", so the points column must be parsed before sorting. Integer.parseInt accepts the
        // signed form "+5" as well as "-15".
        mockTable.teamPosition = "1";
        mockTable.teamName = "AFC";
        mockTable.teamGamesPlayed = "3";
        mockTable.teamGoalDifference = "+5";
        mockTable.teamPoints = "10";
        mockTableArrayList.add(mockTable);

        mockTable = new MockTable();
        mockTable.teamPosition = "3";
        mockTable.teamName = "DFC";
        mockTable.teamGamesPlayed = "3";
        mockTable.teamGoalDifference = "+5";
        mockTable.teamPoints = "8";
        mockTableArrayList.add(mockTable);


        mockTable = new MockTable();
        mockTable.teamPosition = "2";
        mockTable.teamName = "GFC";
        mockTable.teamGamesPlayed = "3";
        mockTable.teamGoalDifference = "+5";
        mockTable.teamPoints = "9";
        mockTableArrayList.add(mockTable);

        mockTable = new MockTable();
        mockTable.teamPosition = "5";
        mockTable.teamName = "KFC";
        mockTable.teamGamesPlayed = "3";
        mockTable.teamGoalDifference = "+5";
        mockTable.teamPoints = "6";
        mockTableArrayList.add(mockTable);

        mockTable = new MockTable();
        mockTable.teamPosition = "6";
        mockTable.teamName = "EFC";
        mockTable.teamGamesPlayed = "3";
        mockTable.teamGoalDifference = "+2";
        mockTable.teamPoints = "5";
        mockTableArrayList.add(mockTable);

        mockTable = new MockTable();
        mockTable.teamPosition = "4";
        mockTable.teamName = "UFC";
        mockTable.teamGamesPlayed = "3";
        mockTable.teamGoalDifference = "+5";
        mockTable.teamPoints = "7";
        mockTableArrayList.add(mockTable);


        mockTable = new MockTable();
        mockTable.teamPosition = "7";
        mockTable.teamName = "LFC";
        mockTable.teamGamesPlayed = "3";
        mockTable.teamGoalDifference = "0";
        mockTable.teamPoints = "2";
        mockTableArrayList.add(mockTable);

        // This team has played 2 games while the others have played 3.
        mockTable = new MockTable();
        mockTable.teamPosition = "8";
        mockTable.teamName = "MFC";
        mockTable.teamGamesPlayed = "2";
        mockTable.teamGoalDifference = "-15";
        mockTable.teamPoints = "1";
        mockTableArrayList.add(mockTable);

        return mockTableArrayList;

    }

}
