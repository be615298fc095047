/*
 * Builds the navigation request from the patient-type screen to the form screen, carrying one
 * integer patient type. The factory stores the value in an argument map, and getArguments copies
 * it into a Bundle under the same key the form screen reads. equals and hashCode compare that
 * value and the action id.
 */
package com.eltelor.prabhupay.hospital.newone.view;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.eltelor.prabhupay.R;

import java.util.HashMap;

public class HospitalPatientTypeFragmentDirections {
  private HospitalPatientTypeFragmentDirections() {
  }

  @NonNull
  public static ActionPatientTypeToForm actionPatientTypeToForm(int patientType) {
    return new ActionPatientTypeToForm(patientType);
  }

  public static class ActionPatientTypeToForm implements NavDirections {
    /**
     * A raw map keyed by argument name, so the int is boxed on put and cast back on get.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionPatientTypeToForm(int patientType) {
      this.arguments.put("patientType", patientType);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionPatientTypeToForm setPatientType(int patientType) {
      this.arguments.put("patientType", patientType);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // The key is always present because the constructor stores it, so the Bundle always carries
      // patientType.
      if (arguments.containsKey("patientType")) {
        int patientType = (int) arguments.get("patientType");
        __outBundle.putInt("patientType", patientType);
      }
      return __outBundle;
    }

    @SuppressWarnings("unchecked")
    public int getPatientType() {
      // The unboxing cast is safe from null because the constructor always puts a value.
      return (int) arguments.get("patientType");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionPatientTypeToForm that = (ActionPatientTypeToForm) object;
      if (arguments.containsKey("patientType") != that.arguments.containsKey("patientType")) {
        return false;
      }
      if (getPatientType() != that.getPatientType()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
          return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // For patient type p the hash is 31*(31+p)+actionId, so two requests for the same type hash
      // alike.
      result = 31 * result + getPatientType();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionPatientTypeToForm(actionId=" + getActionId() + "){"
          + "patientType=" + getPatientType()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_patient_type_to_form;
    }
  }
}
