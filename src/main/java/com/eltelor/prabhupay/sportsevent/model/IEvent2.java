/*
 * Holds one event as parsed from JSON: its contact and social links, dates, season, images,
 * organiser, price range, venues, ticket rates, registration input fields and nested sub-events.
 * Apart from the renamed inputFields key, the field names match the JSON keys.
 */
package com.eltelor.prabhupay.sportsevent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IEvent2 implements Parcelable{

    private String web;
    private String email;
    private String ig;
    private String tac;
    private String fb;
    private String yt;
    private String twitter;
    private String endDate;
    private String startDate;
    private String description;
    private String entryType;
    private String season;
    private String dateType;
    private String name;
    private String genre;
    private String bannerImg;
    private String logoImg;
    private String organizer;
    private String contactNo;
    private String eventId;
    private String eventManager;
    private String priceRange;
    private Venue[] venues;

    /**
     * Gson fills this field from the JSON key "inputFileds", so the annotation value has to match
     * that spelling exactly.
     */
    @SerializedName("inputFileds")
    public InputField[] inputFields;
    public Ticket[] ticketRates;
    /**
     * Sub-events use the same type, so an event can hold a tree of events.
     */
    public IEvent2[] subEvents;

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Every venue attribute is a string, including capacity and the isLayoutAvailable flag, so
     * callers have to parse them.
     */
    public class Venue {
        public String capacity;
        public String layoutArea;
        public String city;
        public String name;
        public String isLayoutAvailable;
        public String parking;
        public String layoutImage;
        public String venueId;
    }

    public class Ticket {
        public String rate;
        public String discountedRate;
        public String groupDiscountAvailable;
        public String minimumGroup;
        public String category;
        public String groupDiscountRate;
        public String ticketLimit;
        public String rateId;
    }

    public class InputField {
        public String fieldId;
        public String fieldLabel;
        public String fieldName;
        public String fieldType;
        public String fieldValues;
        public String isMandatory;
        public String isRecursive;

    }
}
