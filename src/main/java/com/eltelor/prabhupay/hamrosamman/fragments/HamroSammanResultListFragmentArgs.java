/*
 * Holds the two arguments this result-list screen opens with: a non-null String categoryId and an
 * int contentId, kept in a map keyed by argument name. fromBundle and fromSavedStateHandle check
 * that both keys exist and that categoryId is not null, and throw IllegalArgumentException
 * otherwise. toBundle and toSavedStateHandle write the same keys back. Builder creates or changes
 * an instance, and the getters cast the map values back to their types.
 */
package com.eltelor.prabhupay.hamrosamman.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class HamroSammanResultListFragmentArgs implements NavArgs {
  /**
   * Holds a String under "categoryId" and a boxed Integer under "contentId"; the same key strings
   * are used in every Bundle and SavedStateHandle.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Used only by the static readers, which fill the map themselves.
   */
  @SuppressWarnings("unchecked")
  private HamroSammanResultListFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private HamroSammanResultListFragmentArgs(HashMap argumentsMap) {
    // Copies the builder's entries, so later builder calls do not change this instance.
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  public static HamroSammanResultListFragmentArgs fromBundle(Bundle bundle) {
    HamroSammanResultListFragmentArgs __result = new HamroSammanResultListFragmentArgs();
    // Lets the Bundle resolve classes with this app's class loader when it unparcels its values.
    bundle.setClassLoader(HamroSammanResultListFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("categoryId")) {
      String categoryId;
      categoryId = bundle.getString("categoryId");
      if (categoryId == null) {
        throw new IllegalArgumentException("Argument \"categoryId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("categoryId", categoryId);
    } else {
      throw new IllegalArgumentException("Required argument \"categoryId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("contentId")) {
      int contentId;
      // Bundle.getInt returns 0 when the stored value is not an int, so a wrongly typed contentId
      // becomes 0 here instead of throwing.
      contentId = bundle.getInt("contentId");
      __result.arguments.put("contentId", contentId);
    } else {
      throw new IllegalArgumentException("Required argument \"contentId\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public static HamroSammanResultListFragmentArgs fromSavedStateHandle(
      SavedStateHandle savedStateHandle) {
    HamroSammanResultListFragmentArgs __result = new HamroSammanResultListFragmentArgs();
    if (savedStateHandle.contains("categoryId")) {
      String categoryId;
      categoryId = (String) savedStateHandle.get("categoryId");
      if (categoryId == null) {
        throw new IllegalArgumentException("Argument \"categoryId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("categoryId", categoryId);
    } else {
      throw new IllegalArgumentException("Required argument \"categoryId\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("contentId")) {
      int contentId;
      // The value is cast to Integer and then unboxed into an int, so a stored null throws
      // NullPointerException and a value of another type throws ClassCastException.
      contentId = (Integer) savedStateHandle.get("contentId");
      __result.arguments.put("contentId", contentId);
    } else {
      throw new IllegalArgumentException("Required argument \"contentId\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public String getCategoryId() {
    return (String) arguments.get("categoryId");
  }

  @SuppressWarnings("unchecked")
  public int getContentId() {
    // Unboxes the stored Integer; every construction path puts contentId, so the lookup does not
    // return null.
    return (int) arguments.get("contentId");
  }

  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Keys are written only when present. Every instance holds both keys, so the bundle always
    // carries both and fromBundle can read it back.
    if (arguments.containsKey("categoryId")) {
      String categoryId = (String) arguments.get("categoryId");
      __result.putString("categoryId", categoryId);
    }
    if (arguments.containsKey("contentId")) {
      int contentId = (int) arguments.get("contentId");
      __result.putInt("contentId", contentId);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("categoryId")) {
      String categoryId = (String) arguments.get("categoryId");
      __result.set("categoryId", categoryId);
    }
    if (arguments.containsKey("contentId")) {
      int contentId = (int) arguments.get("contentId");
      __result.set("contentId", contentId);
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
    HamroSammanResultListFragmentArgs that = (HamroSammanResultListFragmentArgs) object;
    // Compares key presence first, then values: categoryId with a null-safe equals and contentId
    // as a plain int.
    if (arguments.containsKey("categoryId") != that.arguments.containsKey("categoryId")) {
      return false;
    }
    if (getCategoryId() != null ? !getCategoryId().equals(that.getCategoryId()) : that.getCategoryId() != null) {
      return false;
    }
    if (arguments.containsKey("contentId") != that.arguments.containsKey("contentId")) {
      return false;
    }
    if (getContentId() != that.getContentId()) {
      return false;
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  @Override
  public int hashCode() {
    // Standard 31-multiplier fold: categoryId "5" (hash 53) and contentId 3 give 31 * (31 + 53) +
    // 3 = 2607.
    int result = 1;
    result = 31 * result + (getCategoryId() != null ? getCategoryId().hashCode() : 0);
    result = 31 * result + getContentId();
    return result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public String toString() {
    return "HamroSammanResultListFragmentArgs{"
        + "categoryId=" + getCategoryId()
        + ", contentId=" + getContentId()
        + "}";
  }

  @SuppressWarnings("unchecked")
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Starts from a copy of an existing instance, so one argument can be changed while the other
     * is kept.
     */
    public Builder(HamroSammanResultListFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * Both arguments are required up front, which matches what fromBundle demands.
     */
    public Builder(String categoryId, int contentId) {
      if (categoryId == null) {
        throw new IllegalArgumentException("Argument \"categoryId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("categoryId", categoryId);
      this.arguments.put("contentId", contentId);
    }

    @NonNull
    public HamroSammanResultListFragmentArgs build() {
      HamroSammanResultListFragmentArgs result = new HamroSammanResultListFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setCategoryId(String categoryId) {
      if (categoryId == null) {
        throw new IllegalArgumentException("Argument \"categoryId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("categoryId", categoryId);
      return this;
    }

    @NonNull
    public Builder setContentId(int contentId) {
      // No range check: any int, including 0 or a negative value, is accepted.
      this.arguments.put("contentId", contentId);
      return this;
    }

    @SuppressWarnings("unchecked")
    public String getCategoryId() {
      return (String) arguments.get("categoryId");
    }

    @SuppressWarnings("unchecked")
    public int getContentId() {
      return (int) arguments.get("contentId");
    }
  }
}
