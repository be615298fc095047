/*
 * Holds one fixture: its date, venue, whether tickets can be bought, the sub-event id and the
 * teams taking part, all set once by the constructor and left as public fields.
 */
package com.eltelor.prabhupay.digital.model;

import com.eltelor.ui.devents.FragmentDEventTieSheet;

import java.util.List;

public class FixtureData {
    public String date;
    public String venue;
    public boolean isTicketEnabled;
    public int subEventId;
    /**
     * Elements are FragmentDEventTieSheet.FixturesData.Team, a different type from the Team class
     * nested below.
     */
    public List<FragmentDEventTieSheet.FixturesData.Team> teams;

    public FixtureData(String date, String venue, boolean isTicketEnabled, int subEventId, List<FragmentDEventTieSheet.FixturesData.Team> teams) {
        this.date = date;
        this.venue = venue;
        this.isTicketEnabled = isTicketEnabled;
        this.subEventId = subEventId;
        this.teams = teams;
    }

    public class Team {
        public String name;
        public int teamId;
        public String abbName;
        public String logoImg;
        public String description;
        public String contactNo;
        public String email;
        public String web;
        public String fb;
        public String twitter;
        public String ig;
        public String yt;
    }
}
