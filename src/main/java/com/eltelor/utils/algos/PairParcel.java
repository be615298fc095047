/*
 * Wraps a pair of strings so it can be written into an Android Parcel and rebuilt from one through
 * its CREATOR, for example as an Intent or Bundle extra.
 */
package com.eltelor.utils.algos;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

public class PairParcel extends Pair<String, String> implements Parcelable
{
    public PairParcel(String first, String second) {
        super(first, second);
    }

    /**
     * Reads first and then second, matching the order writeToParcel writes them; changing either
     * order would swap the two values.
     */
    public PairParcel(Parcel in) {
        super(in.readString(), in.readString());
    }

    public static Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new PairParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new PairParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(first);
        dest.writeString(second);
    }
}
