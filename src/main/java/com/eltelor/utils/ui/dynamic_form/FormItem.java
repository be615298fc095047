/*
 * Holds one form field's type, name and value, and carries it through a Parcel so whole lists can
 * travel in fragment arguments. writeToParcel writes type, name and data in that order. The Parcel
 * constructor, reached through CREATOR, reads them back in the same order. Only null, String or
 * string-list data can be written.
 */
package com.eltelor.utils.ui.dynamic_form;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FormItem<T> implements Parcelable {

    /**
     * Not part of the parcel, so it is null in any item rebuilt by CREATOR.
     */
    public String dataType;

    private final String type;
    private final String name;
    public T data;

    public FormItem(Parcel in) {
        // Reads type then name, then data, the order writeToParcel writes them.
        this(in.readString(), in.readString());
        // readValue gives back the same kind of value writeValue stored, a String or a List, and
        // the result is cast unchecked to T.
        data = (T) in.readValue(FormItem.class.getClassLoader());
    }

    public FormItem(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(name);
        writeToParcel(dest, data);
    }

    /**
     * Null data and an empty list are written as values; only the first element's class is
     * checked.
     */
    private void writeToParcel(Parcel parcel, T t) {
        // Any other data type throws, so a writeToParcel call fails for, say, an Integer value.
        if (t == null) {
            parcel.writeValue(null);
        } else if (t instanceof String) {
            parcel.writeValue(t);
        } else if (t instanceof List) {
            List<String> list = (List<String>)t;
            if (list.size() > 0) {
                if (list.get(0) instanceof String) {
                    parcel.writeValue(list);
                } else {
                    throw new RuntimeException("Unhandled class casting");
                }
            } else {
                parcel.writeValue(list);
            }
        } else {
            throw new RuntimeException("Unknown type");
        }
    }

    private void readFromParcel(Parcel in) {

    }

    /**
     * Used by Bundle.getParcelableArrayList in DynamicFormFragment to rebuild items.
     */
    public static Creator CREATOR = new Creator() {
        @Override
        public FormItem createFromParcel(Parcel source) {
            return new FormItem(source);
        }

        @Override
        public FormItem[] newArray(int size) {
            return new FormItem[size];
        }
    };

    public enum Type {
        TEXT, RADIO, CHECKBOX, EMAIL, DATE, CHECKBOX_LIST, RADIO_LIST
    }
}
