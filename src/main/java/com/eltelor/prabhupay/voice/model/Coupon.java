/*
 * Carries a vote bundle's count, amount and discounted amount as three strings that travel between
 * components as a Parcelable, written and read back in the same order.
 */
package com.eltelor.prabhupay.voice.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Coupon implements Parcelable {

    public String NoOfVotes;
    public String Amount;
    public String DiscountedAmount;

    /**
     * Leaves all three fields null, so callers set them by assignment afterwards.
     */
    public Coupon() {
    }

    protected Coupon(Parcel in) {
        NoOfVotes = in.readString();
        Amount = in.readString();
        DiscountedAmount = in.readString();
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(NoOfVotes);
        dest.writeString(Amount);
        dest.writeString(DiscountedAmount);
    }
}
