/*
 * Binds DropdownBase to plan items that carry an Id and Description besides Name and Value; it
 * shows Name, and setSelection matches Value, then Name. setRechargeSelection adds an Id pass
 * before those, and two listener setters feed the same Picked callback.
 */
package com.eltelor.utils.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Dropdown of plans/packages: each item has a Name shown, a Value (usually the amount), an Id
 * and a Description.
 */
public class DropdownViews extends DropdownBase<DropdownViews.NameValue> {

    public interface ItemSelectionListener {
        void onItemSelected(NameValue value);
    }

    /** The same callback as ItemSelectionListener, for anonymous subclasses. */
    public abstract static class OnChangeListener {
        public abstract void onItemSelected(NameValue value);
    }

    /**
     * Does not override equals, so items compare by identity; Id and Description stay null with
     * the two-argument constructor.
     */
    public static class NameValue {
        public String Name;
        public String Value;
        public String Id;
        public String Description;

        public NameValue(String name, String value) {
            Name = name;
            Value = value;
        }

        public NameValue(String name, String id, String value) {
            Name = name;
            Id = id;
            Value = value;
        }

        public NameValue(String name, String id, String value, String description) {
            Name = name;
            Id = id;
            Value = value;
            Description = description;
        }

        @NonNull
        @Override
        public String toString() {
            return String.valueOf(Name);
        }
    }

    public DropdownViews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<NameValue> items) {
        replaceData(items);
    }

    public List<NameValue> getDataList() {
        // A copy, so changes to the returned list do not alter the dropdown's items.
        return new ArrayList<>(data);
    }

    public void setOnItemSelectedListener(ItemSelectionListener listener) {
        setPicked(listener == null ? null : listener::onItemSelected);
    }

    public void setOnItemSelectedListener(OnChangeListener listener) {
        setPicked(listener == null ? null : listener::onItemSelected);
    }

    /** Restores a saved choice: the item whose Id, Value or Name equals the given text. */
    public void setRechargeSelection(String saved) {
        if (saved == null) return;
        // Id is tried over all items first; e.g. saved "42" picks the item with Id 42 even when
        // another item has Value "42". Value and Name are tried only after that.
        for (NameValue item : data) {
            if (saved.equals(item.Id)) {
                select(item);
                return;
            }
        }
        setSelection(saved);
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
        // Items made from strings have no Id, so setRechargeSelection can find them only by Value
        // or Name.
        return new NameValue(text, text);
    }
}
