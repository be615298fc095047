/*
 * Holds per-field form metadata in four maps keyed by field name: view type, validations,
 * restrictions and an extra bundle. addFormMeta writes one entry into each map, so the maps share
 * one key set. The class is Parcelable so it can travel in a fragment's arguments. writeToParcel
 * and the Parcel constructor must keep the same map order: types, restrictions, validations,
 * extra.
 */
package com.eltelor.dynamicform.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class FormMeta implements Parcelable {
    // ---------- FORM META DATA ------------------
    private Map<String, String> formMetaTypes;
    private Map<String, ViewFormFactory.Validations> formMetaRestrictions;
    private Map<String, ViewFormFactory.Validations> formMetaValidations;
    private Map<String, Bundle> formMetaExtra;


    public FormMeta() {
        formMetaTypes = new HashMap<>();
        formMetaValidations = new HashMap<>();
        formMetaRestrictions = new HashMap<>();
        formMetaExtra = new HashMap<>();
    }

    public FormMeta(Parcel parcel) {
        formMetaTypes = new HashMap<>();
        formMetaValidations = new HashMap<>();
        formMetaRestrictions = new HashMap<>();
        formMetaExtra = new HashMap<>();

        // Read order must match writeToParcel; swapping two reads would put the values into the
        // wrong maps.
        parcel.readMap(formMetaTypes, FormMeta.class.getClassLoader());
        parcel.readMap(formMetaRestrictions, FormMeta.class.getClassLoader());
        parcel.readMap(formMetaValidations, FormMeta.class.getClassLoader());
        parcel.readMap(formMetaExtra, FormMeta.class.getClassLoader());

    }

    /**
     * A repeated name replaces that field's entries in all four maps.
     */
    public void addFormMeta( String name,String type, ViewFormFactory.Validations validations, ViewFormFactory.Validations restriction ,Bundle extra) {
        formMetaTypes.put(name,type);
        formMetaValidations.put(name, validations);
        formMetaRestrictions.put(name, restriction);
        formMetaExtra.put(name, extra);
    }

    /**
     * This and the other getters return the live maps, so a caller's changes alter this meta.
     */
    public Map<String, String> getAllFormMetaTypes() {
        return formMetaTypes;
    }

    public Map<String, ViewFormFactory.Validations> getFormMetaValidations() {
        return formMetaValidations;
    }

    public Map<String, ViewFormFactory.Validations> getFormMetaRestrictions() {
        return formMetaRestrictions;
    }

    public Map<String, Bundle> getFormMetaExtra() {
        return formMetaExtra;
    }

    // ------------------Parcelable --------------

    public static final Creator CREATOR = new Creator() {
        public FormMeta createFromParcel(Parcel in) {
            return new FormMeta(in);
        }

        public FormMeta[] newArray(int size) {
            return new FormMeta[size];
        }
    };

    @Override
    public int describeContents() {
        // Merges the content flags of each non-null extra bundle, so a file descriptor held in any
        // extra is reported.
        int flags = 0;
        for (Bundle extra : formMetaExtra.values()) {
            if (extra != null) flags |= extra.describeContents();
        }
        return flags;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeMap(formMetaTypes);
        parcel.writeMap(formMetaRestrictions);
        parcel.writeMap(formMetaValidations);
        parcel.writeMap(formMetaExtra);

    }
}
