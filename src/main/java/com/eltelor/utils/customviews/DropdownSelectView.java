/*
 * Binds DropdownBase to NameValue pairs, taking the display text from Name and the key that
 * setSelection matches first from Value. Static helpers on NameValue look up one field by the
 * other in a plain list and return the first match or null.
 */
package com.eltelor.utils.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Dropdown of name/value pairs: shows the Name, callers read the Value.
 */
public class DropdownSelectView extends DropdownBase<DropdownSelectView.NameValue> {

    public interface ItemSelectionListener {
        void onItemSelected(NameValue value);
    }

    /**
     * Equality and hashing use both Name and Value, while ordering uses only Name and ignores
     * case. Two pairs with the same name and different values therefore compare as 0 yet are not
     * equal.
     */
    public static class NameValue implements Comparable<NameValue> {
        public String Name;
        public String Value;

        public NameValue() { }

        public NameValue(String name, String value) {
            Name = name;
            Value = value;
        }

        /** The name of the pair whose value is given, or null. */
        public static String getNameOfValue(String value, List<NameValue> list) {
            if (value == null || list == null) return null;
            // Returns the first match in list order; later pairs with the same value are not
            // reached.
            for (NameValue nv : list) if (value.equals(nv.Value)) return nv.Name;
            return null;
        }

        /** The value of the pair whose name is given, or null. */
        public static String getValueOfName(String name, List<NameValue> list) {
            if (name == null || list == null) return null;
            for (NameValue nv : list) if (name.equals(nv.Name)) return nv.Value;
            return null;
        }

        public static String[] getNamesFromList(List<NameValue> list) {
            List<String> names = new ArrayList<>();
            if (list != null) for (NameValue nv : list) names.add(nv.Name);
            return names.toArray(new String[0]);
        }

        /** Ordered by name. */
        @Override
        public int compareTo(@NonNull NameValue o) {
            // String.valueOf turns a null Name into "null", so nulls compare instead of throwing;
            // e.g. "apple" sorts before "Banana".
            return String.valueOf(Name).compareToIgnoreCase(String.valueOf(o.Name));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof NameValue)) return false;
            NameValue that = (NameValue) o;
            return Objects.equals(Name, that.Name) && Objects.equals(Value, that.Value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(Name, Value);
        }

        @NonNull
        @Override
        public String toString() {
            return String.valueOf(Name);
        }
    }

    public DropdownSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<NameValue> items) {
        replaceData(items);
    }

    /** The selected item; with nothing selected an empty one (Name and Value ""), as callers read its Name to validate. */
    @Override
    public NameValue getSelectedItem() {
        NameValue item = super.getSelectedItem();
        // A new placeholder on each call that is not stored, so isEmpty still reports no
        // selection.
        return item == null ? new NameValue("", "") : item;
    }

    public void setOnItemSelectedListener(ItemSelectionListener listener) {
        // The method reference adapts the listener to Picked; passing null removes it.
        setPicked(listener == null ? null : listener::onItemSelected);
    }

    @Override
    protected String nameOf(NameValue item) {
        return item.Name;
    }

    @Override
    protected String valueOf(NameValue item) {
        return item.Value;
    }

    @Override
    protected NameValue fromText(String text) {
        // A plain string serves as both Name and Value, so setSelection finds it by either.
        return new NameValue(text, text);
    }
}
