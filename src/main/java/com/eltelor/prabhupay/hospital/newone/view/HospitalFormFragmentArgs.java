/*
 * Holds the navigation arguments of the form screen, whose one required argument is the int
 * patientType, in a map keyed by the argument name. fromBundle and fromSavedStateHandle read it
 * and throw IllegalArgumentException when it is missing. toBundle and toSavedStateHandle write it
 * back under the same key. Builder starts from a given type or from a copy of an existing
 * instance's map. equals, hashCode and toString all go through the stored patientType.
 */
package com.eltelor.prabhupay.hospital.newone.view;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class HospitalFormFragmentArgs implements NavArgs {
    /**
     * Raw map keyed by argument name, so every getter casts the stored Integer back to int.
     */
    private final HashMap arguments = new HashMap();

    private HospitalFormFragmentArgs() {
    }

    @SuppressWarnings("unchecked")
    private HospitalFormFragmentArgs(HashMap argumentsMap) {
        this.arguments.putAll(argumentsMap);
    }

    @SuppressWarnings("unchecked")
    public static HospitalFormFragmentArgs fromBundle(Bundle bundle) {
        HospitalFormFragmentArgs __result = new HospitalFormFragmentArgs();
        // The class loader is set before reading so the bundle can unparcel its contents.
        bundle.setClassLoader(HospitalFormFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("patientType")) {
            int patientType;
            patientType = bundle.getInt("patientType");
            __result.arguments.put("patientType", patientType);
        } else {
            throw new IllegalArgumentException("Required argument \"patientType\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public static HospitalFormFragmentArgs fromSavedStateHandle(
            SavedStateHandle savedStateHandle) {
        HospitalFormFragmentArgs __result = new HospitalFormFragmentArgs();
        if (savedStateHandle.contains("patientType")) {
            int patientType;
            patientType = (Integer) savedStateHandle.get("patientType");
            __result.arguments.put("patientType", patientType);
        } else {
            throw new IllegalArgumentException("Required argument \"patientType\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public int getPatientType() {
        return (int) arguments.get("patientType");
    }

    public Bundle toBundle() {
        Bundle __result = new Bundle();
        // Writes only when the key is present, so an instance without it yields an empty bundle.
        if (arguments.containsKey("patientType")) {
            int patientType;
            patientType = (int) arguments.get("patientType");
            __result.putInt("patientType", patientType);
        }
        return __result;
    }

    public SavedStateHandle toSavedStateHandle() {
        SavedStateHandle __result = new SavedStateHandle();
        if (arguments.containsKey("patientType")) {
            int patientType;
            patientType = (int) arguments.get("patientType");
            __result.set("patientType", patientType);
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        HospitalFormFragmentArgs that = (HospitalFormFragmentArgs) object;
        // Two instances match only if both hold the key or both lack it, and then only if their
        // int values are equal.
        if (arguments.containsKey("patientType") != that.arguments.containsKey("patientType")) {
            return false;
        }
        if (getPatientType() != that.getPatientType()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // The hash is 31 times the seed 1 plus the type. For example, patientType 2 gives 33.
        result = 31 * result + getPatientType();
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String toString() {
        return "HospitalFormFragmentArgs{"
                + "patientType=" + getPatientType()
                + "}";
    }

    /**
     * setPatientType overwrites the stored value and returns the builder for chaining.
     */
    public static final class Builder {
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        public Builder(HospitalFormFragmentArgs original) {
            this.arguments.putAll(original.arguments);
        }

        @SuppressWarnings("unchecked")
        public Builder(int patientType) {
            this.arguments.put("patientType", patientType);
        }

        @NonNull
        public HospitalFormFragmentArgs build() {
            // The private constructor copies the builder's entries with putAll, so later builder
            // changes do not reach an instance that was already built.
            HospitalFormFragmentArgs result = new HospitalFormFragmentArgs(arguments);
            return result;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public HospitalFormFragmentArgs.Builder setPatientType(int patientType) {
            this.arguments.put("patientType", patientType);
            return this;
        }

        @SuppressWarnings("unchecked")
        public int getPatientType() {
            return (int) arguments.get("patientType");
        }
    }
}
