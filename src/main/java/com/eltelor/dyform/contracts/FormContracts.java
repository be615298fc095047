/*
 * Describes one form page: its title, whether it has a read part and a write part, their
 * instruction bundles and fragment class names. It is Parcelable so it can travel as a fragment
 * argument. The Parcel constructor reads fields in exactly the order writeToParcel writes them, so
 * a new field must be added to both in the same position.
 */
package com.eltelor.dyform.contracts;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class FormContracts {
    public static class FormPolicy implements Parcelable {
        public String title = "";
        public boolean write = false;
        public boolean read = false;
        public Bundle writerInstructions = new Bundle();
        public Bundle readerInstructions = new Bundle();
        public String writeFragmentClass = "";
        public String readFragmentClass = "";


        public FormPolicy(Parcel in) {
            title = in.readString();
            write = in.readBoolean();
            read = in.readBoolean();
            // The bundles are read with this class's class loader so Parcelable values inside them
            // can be rebuilt.
            writerInstructions = in.readBundle(getClass().getClassLoader());
            readerInstructions = in.readBundle(getClass().getClassLoader());
            writeFragmentClass = in.readString();
            readFragmentClass = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeBoolean(write);
            dest.writeBoolean(read);
            dest.writeBundle(writerInstructions);
            dest.writeBundle(readerInstructions);
            dest.writeString(writeFragmentClass);
            dest.writeString(readFragmentClass);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable needs this static CREATOR field to rebuild instances from a Parcel.
         */
        public static final Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new FormPolicy(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new FormPolicy[size];
            }
        };

        /**
         * Keeps the field defaults: empty strings, false flags and empty bundles.
         */
        public FormPolicy() {

        }
    }
}
