/*
 * Holds one renewal plan offered to the user, with id, name, amount and description all kept as
 * strings. Plans come in as a JSON array through getFromJsonArray and travel between Android
 * components as a Parcelable, whose reader and writer share one field order.
 */
package com.eltelor.core.models.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class IRenewalPlan implements Parcelable {

    public String PlanName;
    public String PlanDescription;
    public String PlanId;
    public String PlanAmount;

    /**
     * Reads id, name, amount, description in that order, which is the order writeToParcel writes,
     * not the order the fields are declared; both sides must change together.
     */
    public IRenewalPlan(Parcel in) {
        PlanId = in.readString();
        PlanName = in.readString();
        PlanAmount = in.readString();
        PlanDescription = in.readString();

    }

    public IRenewalPlan() {

    }

    public IRenewalPlan(String PlanId, String PlanName, String PlanAmount, String PlanDescription) {
        this.PlanId = PlanId;
        this.PlanName = PlanName;
        this.PlanAmount = PlanAmount;
        this.PlanDescription = PlanDescription;

    }


    public static final Creator CREATOR = new Creator() {
        @Override
        public IRenewalPlan createFromParcel(Parcel in) {
            return new IRenewalPlan(in);
        }

        @Override
        public IRenewalPlan[] newArray(int size) {
            return new IRenewalPlan[size];
        }
    };

    /**
     * Each element must be an object holding all four keys, or getAsString is called on null; the
     * amount stays a string, so a numeric JSON amount 100 becomes "100", and an empty array gives
     * an empty list.
     */
    public static ArrayList<IRenewalPlan> getFromJsonArray(JsonArray jsonArray) {
        ArrayList<IRenewalPlan> renewalPlans = new ArrayList<>();

        for (JsonElement e : jsonArray) {
            JsonObject o = e.getAsJsonObject();
            renewalPlans.add(new IRenewalPlan(o.get("PlanId").getAsString(),
                    o.get("PlanName").getAsString(),
                    o.get("PlanAmount").getAsString(),
                    o.get("PlanDescription").getAsString()));
        }
        return renewalPlans;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(PlanId);
        parcel.writeString(PlanName);
        parcel.writeString(PlanAmount);
        parcel.writeString(PlanDescription);
    }
}
