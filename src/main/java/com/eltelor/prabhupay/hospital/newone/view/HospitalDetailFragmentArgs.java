/*
 * Carries the two navigation arguments of HospitalDetailFragment: a non-null AppointmentDetail and
 * an int patientType, kept in a raw HashMap under "AppointmentDetail" and "patientType".
 * fromBundle and fromSavedStateHandle read them and throw IllegalArgumentException when either is
 * missing or the detail is null. toBundle and toSavedStateHandle write them back, storing the
 * detail as Parcelable or Serializable depending on what AppointmentDetail implements. Builder
 * puts together a fresh set for navigating to the fragment.
 */
package com.eltelor.prabhupay.hospital.newone.view;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import com.eltelor.prabhupay.hospital.newone.model.AppointmentDetail;

import java.io.Serializable;
import java.util.HashMap;

public class HospitalDetailFragmentArgs implements NavArgs {
  /**
   * A raw map lets values of different types share one store. The getters cast back and depend on
   * each key having been put.
   */
  private final HashMap arguments = new HashMap();

  private HospitalDetailFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private HospitalDetailFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static HospitalDetailFragmentArgs fromBundle(@NonNull Bundle bundle) {
    HospitalDetailFragmentArgs __result = new HospitalDetailFragmentArgs();
    // Setting the class loader lets the Bundle unparcel AppointmentDetail, which the default
    // loader may fail to find.
    bundle.setClassLoader(HospitalDetailFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("AppointmentDetail")) {
      // Throws UnsupportedOperationException when AppointmentDetail implements neither Parcelable
      // nor Serializable, because a Bundle could not have carried it.
      if (!Parcelable.class.isAssignableFrom(AppointmentDetail.class) &&
          !Serializable.class.isAssignableFrom(AppointmentDetail.class)) {
        throw new UnsupportedOperationException(AppointmentDetail.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      AppointmentDetail appointmentDetail = (AppointmentDetail) bundle.get("AppointmentDetail");
      if (appointmentDetail == null) {
        throw new IllegalArgumentException("Argument \"AppointmentDetail\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("AppointmentDetail", appointmentDetail);
    } else {
      throw new IllegalArgumentException("Required argument \"AppointmentDetail\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("patientType")) {
      int patientType;
      // Bundle.getInt returns 0 when the value stored under the key is not an int.
      patientType = bundle.getInt("patientType");
      __result.arguments.put("patientType", patientType);
    } else {
      throw new IllegalArgumentException("Required argument \"patientType\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static HospitalDetailFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    HospitalDetailFragmentArgs __result = new HospitalDetailFragmentArgs();
    // Unlike fromBundle, this path has no Parcelable or Serializable check and takes the value as
    // the handle stores it.
    if (savedStateHandle.contains("AppointmentDetail")) {
      AppointmentDetail appointmentDetail = savedStateHandle.get("AppointmentDetail");
      if (appointmentDetail == null) {
        throw new IllegalArgumentException("Argument \"AppointmentDetail\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("AppointmentDetail", appointmentDetail);
    } else {
      throw new IllegalArgumentException("Required argument \"AppointmentDetail\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("patientType")) {
      int patientType;
      // Unboxes the stored Integer, which throws NullPointerException if null was stored under
      // "patientType".
      patientType = savedStateHandle.get("patientType");
      __result.arguments.put("patientType", patientType);
    } else {
      throw new IllegalArgumentException("Required argument \"patientType\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public AppointmentDetail getAppointmentDetail() {
    return (AppointmentDetail) arguments.get("AppointmentDetail");
  }

  @SuppressWarnings("unchecked")
  public int getPatientType() {
    // Unboxing throws NullPointerException when "patientType" was never put. Instances from
    // fromBundle, fromSavedStateHandle or the two-argument Builder always have it.
    return (int) arguments.get("patientType");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("AppointmentDetail")) {
      AppointmentDetail appointmentDetail = (AppointmentDetail) arguments.get("AppointmentDetail");
      // A null detail also takes the Parcelable branch, and casting null succeeds, so the Bundle
      // stores null under the key.
      if (Parcelable.class.isAssignableFrom(AppointmentDetail.class) || appointmentDetail == null) {
        __result.putParcelable("AppointmentDetail", (Parcelable) Parcelable.class.cast(appointmentDetail));
      } else if (Serializable.class.isAssignableFrom(AppointmentDetail.class)) {
        __result.putSerializable("AppointmentDetail", (Serializable) Serializable.class.cast(appointmentDetail));
      } else {
        throw new UnsupportedOperationException(AppointmentDetail.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("patientType")) {
      int patientType;
      patientType = (int) arguments.get("patientType");
      __result.putInt("patientType", patientType);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("AppointmentDetail")) {
      AppointmentDetail appointmentDetail = (AppointmentDetail) arguments.get("AppointmentDetail");
      if (Parcelable.class.isAssignableFrom(AppointmentDetail.class) || appointmentDetail == null) {
        __result.set("AppointmentDetail", (Parcelable) Parcelable.class.cast(appointmentDetail));
      } else if (Serializable.class.isAssignableFrom(AppointmentDetail.class)) {
        __result.set("AppointmentDetail", (Serializable) Serializable.class.cast(appointmentDetail));
      } else {
        throw new UnsupportedOperationException(AppointmentDetail.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("patientType")) {
      int patientType;
      patientType = (int) arguments.get("patientType");
      __result.set("patientType", patientType);
    }
    return __result;
  }

  @SuppressWarnings({"unchecked", "Arguments"})
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    HospitalDetailFragmentArgs that = (HospitalDetailFragmentArgs) object;
    // Compares key presence first and values second. getAppointmentDetail returns null only when
    // the key was never set.
    if (arguments.containsKey("AppointmentDetail") != that.arguments.containsKey("AppointmentDetail")) {
      return false;
    }
    if (getAppointmentDetail() != null ? !getAppointmentDetail().equals(that.getAppointmentDetail()) : that.getAppointmentDetail() != null) {
      return false;
    }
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
    // Combines with the multiplier 31. For example, a null detail and patientType 2 give 31 * (31
    // * 1 + 0) + 2 = 963.
    result = 31 * result + (getAppointmentDetail() != null ? getAppointmentDetail().hashCode() : 0);
    result = 31 * result + getPatientType();
    return result;
  }

  @Override
  public String toString() {
    return "HospitalDetailFragmentArgs{"
        + "AppointmentDetail=" + getAppointmentDetail()
        + ", patientType=" + getPatientType()
        + "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Both arguments are required here, so build() on this path always yields a complete set.
     */
    public Builder(@NonNull AppointmentDetail appointmentDetail, int patientType) {
      if (appointmentDetail == null) {
        throw new IllegalArgumentException("Argument \"AppointmentDetail\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("AppointmentDetail", appointmentDetail);
      this.arguments.put("patientType", patientType);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull HospitalDetailFragmentArgs original) {
      // putAll copies the map entries but shares the AppointmentDetail reference.
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public HospitalDetailFragmentArgs build() {
      HospitalDetailFragmentArgs result = new HospitalDetailFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setAppointmentDetail(@NonNull AppointmentDetail appointmentDetail) {
      if (appointmentDetail == null) {
        throw new IllegalArgumentException("Argument \"AppointmentDetail\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("AppointmentDetail", appointmentDetail);
      return this;
    }

    @NonNull
    public Builder setPatientType(int patientType) {
      this.arguments.put("patientType", patientType);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public AppointmentDetail getAppointmentDetail() {
      return (AppointmentDetail) arguments.get("AppointmentDetail");
    }

    @SuppressWarnings("unchecked")
    public int getPatientType() {
      // Unboxes like the outer getter and throws NullPointerException if "patientType" is absent.
      return (int) arguments.get("patientType");
    }
  }
}
