/*
 * Builds the navigation request that moves from the hospital form screen to the detail screen,
 * carrying an AppointmentDetail and an integer patient type. The static factory creates an
 * ActionFormToDetail, its setters overwrite entries in one argument map, and getArguments turns
 * that map into a Bundle when the navigation library asks for it. equals, hashCode and toString
 * read values back through the getters, so two requests with equal arguments and the same action
 * id compare equal.
 */
package com.eltelor.prabhupay.hospital.newone.view;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.hospital.newone.model.AppointmentDetail;

import java.io.Serializable;
import java.util.HashMap;

public class HospitalFormFragmentDirections {
  private HospitalFormFragmentDirections() {
  }

  @NonNull
  public static ActionFormToDetail actionFormToDetail(@NonNull AppointmentDetail
      AppointmentDetail, int patientType) {
    return new ActionFormToDetail(AppointmentDetail, patientType);
  }

  public static class ActionFormToDetail implements NavDirections {
    /**
     * Argument values are stored by name in a raw map, so values are held as Objects, the int is
     * boxed, and getters cast on the way out.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionFormToDetail(@NonNull AppointmentDetail AppointmentDetail, int patientType) {
      // The NonNull annotation is not enforced at runtime, so this check is what keeps a null
      // detail out of the map.
      if (AppointmentDetail == null) {
        throw new IllegalArgumentException("Argument \"AppointmentDetail\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("AppointmentDetail", AppointmentDetail);
      this.arguments.put("patientType", patientType);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionFormToDetail setAppointmentDetail(@NonNull AppointmentDetail
        AppointmentDetail) {
      if (AppointmentDetail == null) {
        throw new IllegalArgumentException("Argument \"AppointmentDetail\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("AppointmentDetail", AppointmentDetail);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionFormToDetail setPatientType(int patientType) {
      this.arguments.put("patientType", patientType);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("AppointmentDetail")) {
        AppointmentDetail AppointmentDetail = (AppointmentDetail) arguments.get("AppointmentDetail");
        // The branch depends on the declared class rather than on the instance, so every call
        // takes the same path: Parcelable first, Serializable second, otherwise an exception.
        if (Parcelable.class.isAssignableFrom(AppointmentDetail.class) || AppointmentDetail == null) {
          __outBundle.putParcelable("AppointmentDetail", Parcelable.class.cast(AppointmentDetail));
        } else if (Serializable.class.isAssignableFrom(AppointmentDetail.class)) {
          __outBundle.putSerializable("AppointmentDetail", Serializable.class.cast(AppointmentDetail));
        } else {
          throw new UnsupportedOperationException(AppointmentDetail.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      if (arguments.containsKey("patientType")) {
        // The constructor always stores patientType, so this cast unboxes a present Integer.
        int patientType = (int) arguments.get("patientType");
        __outBundle.putInt("patientType", patientType);
      }
      return __outBundle;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public AppointmentDetail getAppointmentDetail() {
      return (AppointmentDetail) arguments.get("AppointmentDetail");
    }

    @SuppressWarnings("unchecked")
    public int getPatientType() {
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
      ActionFormToDetail that = (ActionFormToDetail) object;
      if (arguments.containsKey("AppointmentDetail") != that.arguments.containsKey("AppointmentDetail")) {
        return false;
      }
      // This null-safe comparison treats two null details as equal and a null detail and a
      // non-null one as different.
      if (getAppointmentDetail() != null ? !getAppointmentDetail().equals(that.getAppointmentDetail()) : that.getAppointmentDetail() != null) {
        return false;
      }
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
      // Each field is folded in with the multiplier 31: with detail hash h and patient type p, the
      // result is 31*(31*(31+h)+p)+actionId.
      result = 31 * result + (getAppointmentDetail() != null ? getAppointmentDetail().hashCode() : 0);
      result = 31 * result + getPatientType();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionFormToDetail(actionId=" + getActionId() + "){"
          + "AppointmentDetail=" + getAppointmentDetail()
          + ", patientType=" + getPatientType()
          + "}";
    }

    @Override
    public int getActionId() {
      // Every instance returns this same resource id, which names the navigation-graph action to
      // follow.
      return R.id.action_form_to_detail;
    }
  }
}
