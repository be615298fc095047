/*
 * Event model whose nested types describe venues, sub-events, input fields, ticket rates and
 * teams. Every type implements Serializable so a whole event graph can be passed as one serialized
 * object. Gson's SerializedName maps the JSON keys that differ from the field names. Dates,
 * prices, limits and capacities are kept as strings and never parsed here.
 */
package com.eltelor.core.models.devents;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DEvent implements Serializable {
    public String dateType;
    public String genre;
    public String eventId;
    public String name;
    public String startDate;
    public String endDate;
    public String status;
    public String entryType;
    public String season;
    public boolean hasSeatLayout;
    public String eventManager;
    public String organizer;
    public String priceRange;
    public String bannerImg;
    public String logoImg;
    public String description;
    public String contactNo;
    public String email;
    public String fb;
    public String ig;
    public String twitter;
    public String yt;
    public String web;
    public String tac;
    public Venue[] venues;
    public DSubEvent[] subEvents;
    /**
     * Gson reads this field from the JSON key "inputFileds", so that key must stay exactly as
     * written for the field to be filled.
     */
    @SerializedName("inputFileds")
    public InputField[] inputFields;
    public Ticket[] ticketRates;
    /**
     * Set independently of subEvents; nothing here keeps the flag and the array consistent.
     */
    public boolean haveSubEvents;

    public DEvent() {
    }

    /**
     * Sub-event with its own schedule, input fields and ticket rates, plus the teams taking part.
     */
    public static class DSubEvent implements Serializable {
        public String subEventId;
        public String name;
        public String startDate;
        public String endDate;
        public String status;
        public String entryType;
        public boolean hasSeatLayout;
        @SerializedName("inputFileds")
        public InputField[] inputFields;
        public String bannerImg;
        public String logoImg;
        /**
         * Holds a single Venue, unlike the array on DEvent, so a sub-event's JSON must give one
         * venue object here, not a list.
         */
        public Venue venues;
        public Ticket[] ticketRates;
        public Teams[] teams;
    }

    public static class InputField implements Serializable {
        public String fieldId;
        public String fieldName;
        public String fieldLabel;
        public String fieldType;
        /**
         * isMandatory and isRecursive are strings rather than booleans, so any check on them has
         * to compare text.
         */
        public String isMandatory;
        public String isRecursive;
        public String[] fieldValues;
    }

    /**
     * Rates, group minimums and limits are strings. The no-argument constructor lets a
     * deserializer create an empty instance and fill its fields afterwards.
     */
    public static class Ticket implements Serializable {
        public String rateId;
        public String category;
        public String rate;
        public String discountedRate;
        public boolean groupDiscountAvailable;
        public String minimumGroup;
        public String groupDiscountRate;
        public String ticketLimit;

        public Ticket() {
        }

        public Ticket(String rateId, String category, String rate, String discountedRate, boolean groupDiscountAvailable, String minimumGroup, String groupDiscountRate, String ticketLimit) {
            this.rateId = rateId;
            this.category = category;
            this.rate = rate;
            this.discountedRate = discountedRate;
            this.groupDiscountAvailable = groupDiscountAvailable;
            this.minimumGroup = minimumGroup;
            this.groupDiscountRate = groupDiscountRate;
            this.ticketLimit = ticketLimit;
        }
    }

    /**
     * Declared without static, so each Venue holds a hidden reference to an enclosing DEvent,
     * unlike the static nested classes beside it.
     */
    public class Venue implements Serializable {
        public String venueId;
        public String name;
        public String city;
        public String parking;
        public boolean isLayoutAvailable;
        public String layoutImage;
        public String layoutArea;
        public String capacity;
    }

    public static class Teams implements Serializable {
        public String teamId;
        public String name;
        public String abbName;
        public String logoImg;
        public String description;
        public String contactNo;
        public String email;
        public String fb;
        public String ig;
        public String twitter;
        public String yt;
        public String web;
    }


}
