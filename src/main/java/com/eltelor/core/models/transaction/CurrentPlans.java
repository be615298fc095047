/*
 * Holds one current plan's name and expiry date, read from a JSON array or carried between Android
 * components as a Parcelable. Both fields are plain strings, and the parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.eltelor.core.models.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class CurrentPlans implements Parcelable {
    public String PlanName;
    public String PlanExpiryDate;

    /**
     * Reads the name before the expiry date, matching writeToParcel; swapping either side would
     * mix up the two fields.
     */
    public CurrentPlans(Parcel in) {
        PlanName = in.readString();
        PlanExpiryDate = in.readString();
    }

    public CurrentPlans() {

    }

    public CurrentPlans(String PlanName, String PlanExpiryDate) {
        this.PlanName = PlanName;
        this.PlanExpiryDate = PlanExpiryDate;
    }


    public static final Creator CREATOR = new Creator() {
        @Override
        public CurrentPlans createFromParcel(Parcel in) {
            return new CurrentPlans(in);
        }

        @Override
        public CurrentPlans[] newArray(int size) {
            return new CurrentPlans[size];
        }
    };

    /**
     * Every element must be an object whose PlanName and PlanExpiryDate are present; a missing key
     * fails when getAsString is called on null, and an empty array gives an empty list.
     */
    public static ArrayList<CurrentPlans> getFromJsonArray(JsonArray jsonArray) {
        ArrayList<CurrentPlans> isrPlans = new ArrayList<>();

        for (JsonElement e : jsonArray) {
            JsonObject o = e.getAsJsonObject();
            isrPlans.add(new CurrentPlans(o.get("PlanName").getAsString(),
                    o.get("PlanExpiryDate").getAsString()));
        }
        return isrPlans;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(PlanName);
        parcel.writeString(PlanExpiryDate);
    }
}
