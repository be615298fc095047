/*
 * Carries eight required string arguments for a navigation destination, all stored in one map
 * keyed by argument name. An instance is filled in one of three ways: read from a Bundle, read
 * from a SavedStateHandle, or assembled through the nested Builder. The two readers insist that
 * every key is present and non-null, and the Builder's full constructor insists that every value
 * is non-null, so a finished instance always holds all eight. Typed getters cast entries back to
 * String, and toBundle and toSavedStateHandle write the same keys out again, so a round trip
 * through either format rebuilds an equal object.
 */
package com.eltelor.prabhupay.hamrosamman.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Implements the androidx Navigation NavArgs marker, so a destination can receive these values as
 * its argument object; every read and write below goes through the single map field.
 */
public class HamroSammanResultFragmentArgs implements NavArgs {
  /**
   * Raw map from argument name to its String value; all getters, converters, equals and hashCode
   * read it by the same eight literal keys, so a key renamed in one place must be renamed in all
   * of them.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Empty instance, used only by the two static readers, which fill the map key by key and throw
   * before returning if any key is bad.
   */
  private HamroSammanResultFragmentArgs() {
  }

  /**
   * Used by Builder.build; putAll copies the entries into this instance's own map, so later setter
   * calls on the builder do not reach an instance already built.
   */
  private HamroSammanResultFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  /**
   * Reads each argument from the bundle in a fixed order and fails fast: the first key that is
   * absent, or that maps to null, throws IllegalArgumentException and later keys are never
   * examined. For example, a bundle holding only contentTitle passes the first block and then
   * throws the missing-argument error naming contentSubTitle.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public static HamroSammanResultFragmentArgs fromBundle(@NonNull Bundle bundle) {
    // Built empty and filled one key at a time; it escapes only after all eight checks pass.
    HamroSammanResultFragmentArgs __result = new HamroSammanResultFragmentArgs();
    // Sets the class loader the bundle uses when it unparcels its contents, and does so before the
    // first containsKey call, which may trigger that unparcelling.
    bundle.setClassLoader(HamroSammanResultFragmentArgs.class.getClassLoader());
    // Presence and nullness are checked separately, because a key may be present yet map to null;
    // Bundle.getString also returns null when the stored value is not a String, so a wrongly typed
    // value ends in the non-null error rather than the missing one.
    if (bundle.containsKey("contentTitle")) {
      String contentTitle;
      contentTitle = bundle.getString("contentTitle");
      if (contentTitle == null) {
        throw new IllegalArgumentException("Argument \"contentTitle\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("contentTitle", contentTitle);
    } else {
      // No default exists for this argument, so absence is an error rather than a fallback value.
      throw new IllegalArgumentException("Required argument \"contentTitle\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("contentSubTitle")) {
      String contentSubTitle;
      contentSubTitle = bundle.getString("contentSubTitle");
      if (contentSubTitle == null) {
        throw new IllegalArgumentException("Argument \"contentSubTitle\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("contentSubTitle", contentSubTitle);
    } else {
      throw new IllegalArgumentException("Required argument \"contentSubTitle\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("applicableFrom")) {
      String applicableFrom;
      applicableFrom = bundle.getString("applicableFrom");
      if (applicableFrom == null) {
        throw new IllegalArgumentException("Argument \"applicableFrom\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("applicableFrom", applicableFrom);
    } else {
      throw new IllegalArgumentException("Required argument \"applicableFrom\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("applicableTo")) {
      String applicableTo;
      applicableTo = bundle.getString("applicableTo");
      if (applicableTo == null) {
        throw new IllegalArgumentException("Argument \"applicableTo\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("applicableTo", applicableTo);
    } else {
      throw new IllegalArgumentException("Required argument \"applicableTo\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("contentDetail")) {
      String contentDetail;
      contentDetail = bundle.getString("contentDetail");
      if (contentDetail == null) {
        throw new IllegalArgumentException("Argument \"contentDetail\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("contentDetail", contentDetail);
    } else {
      throw new IllegalArgumentException("Required argument \"contentDetail\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("contentWebLink")) {
      String contentWebLink;
      contentWebLink = bundle.getString("contentWebLink");
      if (contentWebLink == null) {
        throw new IllegalArgumentException("Argument \"contentWebLink\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("contentWebLink", contentWebLink);
    } else {
      throw new IllegalArgumentException("Required argument \"contentWebLink\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("contentBannerImage")) {
      String contentBannerImage;
      contentBannerImage = bundle.getString("contentBannerImage");
      if (contentBannerImage == null) {
        throw new IllegalArgumentException("Argument \"contentBannerImage\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("contentBannerImage", contentBannerImage);
    } else {
      throw new IllegalArgumentException("Required argument \"contentBannerImage\" is missing and does not have an android:defaultValue");
    }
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
    // Reached only when all eight keys passed, so the returned map has every key with a non-null
    // String.
    return __result;
  }

  /**
   * Same fixed-order, fail-fast checks as fromBundle, applied to a SavedStateHandle instead. A
   * value stored under one of these keys that is not a String fails at the assignment with
   * ClassCastException, since the generic get is cast to String there.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public static HamroSammanResultFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    // No class loader step is needed here, because a SavedStateHandle holds objects directly
    // rather than a parcel.
    HamroSammanResultFragmentArgs __result = new HamroSammanResultFragmentArgs();
    if (savedStateHandle.contains("contentTitle")) {
      String contentTitle;
      // get returns null both for a stored null and for an absent key; the contains check above
      // keeps the two cases apart, so each gets its own error message.
      contentTitle = savedStateHandle.get("contentTitle");
      if (contentTitle == null) {
        throw new IllegalArgumentException("Argument \"contentTitle\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("contentTitle", contentTitle);
    } else {
      throw new IllegalArgumentException("Required argument \"contentTitle\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("contentSubTitle")) {
      String contentSubTitle;
      contentSubTitle = savedStateHandle.get("contentSubTitle");
      if (contentSubTitle == null) {
        throw new IllegalArgumentException("Argument \"contentSubTitle\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("contentSubTitle", contentSubTitle);
    } else {
      throw new IllegalArgumentException("Required argument \"contentSubTitle\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("applicableFrom")) {
      String applicableFrom;
      applicableFrom = savedStateHandle.get("applicableFrom");
      if (applicableFrom == null) {
        throw new IllegalArgumentException("Argument \"applicableFrom\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("applicableFrom", applicableFrom);
    } else {
      throw new IllegalArgumentException("Required argument \"applicableFrom\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("applicableTo")) {
      String applicableTo;
      applicableTo = savedStateHandle.get("applicableTo");
      if (applicableTo == null) {
        throw new IllegalArgumentException("Argument \"applicableTo\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("applicableTo", applicableTo);
    } else {
      throw new IllegalArgumentException("Required argument \"applicableTo\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("contentDetail")) {
      String contentDetail;
      contentDetail = savedStateHandle.get("contentDetail");
      if (contentDetail == null) {
        throw new IllegalArgumentException("Argument \"contentDetail\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("contentDetail", contentDetail);
    } else {
      throw new IllegalArgumentException("Required argument \"contentDetail\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("contentWebLink")) {
      String contentWebLink;
      contentWebLink = savedStateHandle.get("contentWebLink");
      if (contentWebLink == null) {
        throw new IllegalArgumentException("Argument \"contentWebLink\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("contentWebLink", contentWebLink);
    } else {
      throw new IllegalArgumentException("Required argument \"contentWebLink\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("contentBannerImage")) {
      String contentBannerImage;
      contentBannerImage = savedStateHandle.get("contentBannerImage");
      if (contentBannerImage == null) {
        throw new IllegalArgumentException("Argument \"contentBannerImage\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("contentBannerImage", contentBannerImage);
    } else {
      throw new IllegalArgumentException("Required argument \"contentBannerImage\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("categoryId")) {
      String categoryId;
      categoryId = savedStateHandle.get("categoryId");
      if (categoryId == null) {
        throw new IllegalArgumentException("Argument \"categoryId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("categoryId", categoryId);
    } else {
      throw new IllegalArgumentException("Required argument \"categoryId\" is missing and does not have an android:defaultValue");
    }
    // As in fromBundle, every key is present and non-null once control reaches this return.
    return __result;
  }

  /**
   * Plain cast of the map entry; because every construction path stores all eight keys as non-null
   * Strings, this and the other seven getters never return null for an instance built through
   * those paths.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public String getContentTitle() {
    return (String) arguments.get("contentTitle");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getContentSubTitle() {
    return (String) arguments.get("contentSubTitle");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getApplicableFrom() {
    return (String) arguments.get("applicableFrom");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getApplicableTo() {
    return (String) arguments.get("applicableTo");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getContentDetail() {
    return (String) arguments.get("contentDetail");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getContentWebLink() {
    return (String) arguments.get("contentWebLink");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getContentBannerImage() {
    return (String) arguments.get("contentBannerImage");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getCategoryId() {
    return (String) arguments.get("categoryId");
  }

  /**
   * Writes the eight entries into a new Bundle under the same keys that fromBundle reads, so
   * fromBundle(args.toBundle()) gives an object equal to args.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    // A fresh bundle on each call, so callers may change the result without touching this
    // instance's map.
    Bundle __result = new Bundle();
    // Since every way of building an instance fills all eight keys, each containsKey guard in this
    // method holds and every argument gets written.
    if (arguments.containsKey("contentTitle")) {
      String contentTitle = (String) arguments.get("contentTitle");
      __result.putString("contentTitle", contentTitle);
    }
    if (arguments.containsKey("contentSubTitle")) {
      String contentSubTitle = (String) arguments.get("contentSubTitle");
      __result.putString("contentSubTitle", contentSubTitle);
    }
    if (arguments.containsKey("applicableFrom")) {
      String applicableFrom = (String) arguments.get("applicableFrom");
      __result.putString("applicableFrom", applicableFrom);
    }
    if (arguments.containsKey("applicableTo")) {
      String applicableTo = (String) arguments.get("applicableTo");
      __result.putString("applicableTo", applicableTo);
    }
    if (arguments.containsKey("contentDetail")) {
      String contentDetail = (String) arguments.get("contentDetail");
      __result.putString("contentDetail", contentDetail);
    }
    if (arguments.containsKey("contentWebLink")) {
      String contentWebLink = (String) arguments.get("contentWebLink");
      __result.putString("contentWebLink", contentWebLink);
    }
    if (arguments.containsKey("contentBannerImage")) {
      String contentBannerImage = (String) arguments.get("contentBannerImage");
      __result.putString("contentBannerImage", contentBannerImage);
    }
    if (arguments.containsKey("categoryId")) {
      String categoryId = (String) arguments.get("categoryId");
      __result.putString("categoryId", categoryId);
    }
    return __result;
  }

  /**
   * Mirror of toBundle for SavedStateHandle: the same keys and values, so fromSavedStateHandle on
   * the result gives back an equal object.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    // A new, empty handle on each call; set stores each value under its argument name.
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("contentTitle")) {
      String contentTitle = (String) arguments.get("contentTitle");
      __result.set("contentTitle", contentTitle);
    }
    if (arguments.containsKey("contentSubTitle")) {
      String contentSubTitle = (String) arguments.get("contentSubTitle");
      __result.set("contentSubTitle", contentSubTitle);
    }
    if (arguments.containsKey("applicableFrom")) {
      String applicableFrom = (String) arguments.get("applicableFrom");
      __result.set("applicableFrom", applicableFrom);
    }
    if (arguments.containsKey("applicableTo")) {
      String applicableTo = (String) arguments.get("applicableTo");
      __result.set("applicableTo", applicableTo);
    }
    if (arguments.containsKey("contentDetail")) {
      String contentDetail = (String) arguments.get("contentDetail");
      __result.set("contentDetail", contentDetail);
    }
    if (arguments.containsKey("contentWebLink")) {
      String contentWebLink = (String) arguments.get("contentWebLink");
      __result.set("contentWebLink", contentWebLink);
    }
    if (arguments.containsKey("contentBannerImage")) {
      String contentBannerImage = (String) arguments.get("contentBannerImage");
      __result.set("contentBannerImage", contentBannerImage);
    }
    if (arguments.containsKey("categoryId")) {
      String categoryId = (String) arguments.get("categoryId");
      __result.set("categoryId", categoryId);
    }
    return __result;
  }

  /**
   * Two instances are equal when, for each of the eight keys in turn, both hold or both lack the
   * key and the values match by String.equals with null equal to null. The first mismatch returns
   * false, and the remaining keys are skipped.
   */
  @Override
  @SuppressWarnings("unchecked")
  public boolean equals(Object object) {
    // Identity short cut, needed for reflexivity without walking the eight keys.
    if (this == object) {
        return true;
    }
    // getClass comparison rather than instanceof, so equality holds only between objects of
    // exactly this class; a null argument returns false here.
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    // Cast is valid because the class check above has just matched.
    HamroSammanResultFragmentArgs that = (HamroSammanResultFragmentArgs) object;
    // Presence is compared before value because the getter returns null both for a missing key and
    // for a stored null; checking presence first keeps those two states from being counted as
    // equal.
    if (arguments.containsKey("contentTitle") != that.arguments.containsKey("contentTitle")) {
      return false;
    }
    // Null-aware comparison: when this side is null, equality holds only if the other side is null
    // too; otherwise String.equals decides.
    if (getContentTitle() != null ? !getContentTitle().equals(that.getContentTitle()) : that.getContentTitle() != null) {
      return false;
    }
    if (arguments.containsKey("contentSubTitle") != that.arguments.containsKey("contentSubTitle")) {
      return false;
    }
    if (getContentSubTitle() != null ? !getContentSubTitle().equals(that.getContentSubTitle()) : that.getContentSubTitle() != null) {
      return false;
    }
    if (arguments.containsKey("applicableFrom") != that.arguments.containsKey("applicableFrom")) {
      return false;
    }
    if (getApplicableFrom() != null ? !getApplicableFrom().equals(that.getApplicableFrom()) : that.getApplicableFrom() != null) {
      return false;
    }
    if (arguments.containsKey("applicableTo") != that.arguments.containsKey("applicableTo")) {
      return false;
    }
    if (getApplicableTo() != null ? !getApplicableTo().equals(that.getApplicableTo()) : that.getApplicableTo() != null) {
      return false;
    }
    if (arguments.containsKey("contentDetail") != that.arguments.containsKey("contentDetail")) {
      return false;
    }
    if (getContentDetail() != null ? !getContentDetail().equals(that.getContentDetail()) : that.getContentDetail() != null) {
      return false;
    }
    if (arguments.containsKey("contentWebLink") != that.arguments.containsKey("contentWebLink")) {
      return false;
    }
    if (getContentWebLink() != null ? !getContentWebLink().equals(that.getContentWebLink()) : that.getContentWebLink() != null) {
      return false;
    }
    if (arguments.containsKey("contentBannerImage") != that.arguments.containsKey("contentBannerImage")) {
      return false;
    }
    if (getContentBannerImage() != null ? !getContentBannerImage().equals(that.getContentBannerImage()) : that.getContentBannerImage() != null) {
      return false;
    }
    if (arguments.containsKey("categoryId") != that.arguments.containsKey("categoryId")) {
      return false;
    }
    if (getCategoryId() != null ? !getCategoryId().equals(that.getCategoryId()) : that.getCategoryId() != null) {
      return false;
    }
    return true;
  }

  /**
   * Folds the eight values, in the same key order as equals, into one int with the usual
   * 31-multiplier scheme, so objects that are equal always produce the same hash.
   */
  @Override
  public int hashCode() {
    // The seed of 1 keeps a nonzero start, so the result depends on position as well as on each
    // value. For two values with hashes a then b, the fold gives 31*(31*1+a)+b = 961+31a+b,
    // whereas b then a gives 961+31b+a.
    int result = 1;
    // A null value adds 0, matching equals, which treats two nulls as equal; int multiplication
    // wraps on overflow, which only scrambles the hash and is harmless.
    result = 31 * result + (getContentTitle() != null ? getContentTitle().hashCode() : 0);
    result = 31 * result + (getContentSubTitle() != null ? getContentSubTitle().hashCode() : 0);
    result = 31 * result + (getApplicableFrom() != null ? getApplicableFrom().hashCode() : 0);
    result = 31 * result + (getApplicableTo() != null ? getApplicableTo().hashCode() : 0);
    result = 31 * result + (getContentDetail() != null ? getContentDetail().hashCode() : 0);
    result = 31 * result + (getContentWebLink() != null ? getContentWebLink().hashCode() : 0);
    result = 31 * result + (getContentBannerImage() != null ? getContentBannerImage().hashCode() : 0);
    result = 31 * result + (getCategoryId() != null ? getCategoryId().hashCode() : 0);
    // After eight steps the seed alone contributes 31 to the eighth power, wrapped to int, plus
    // each value's hash times a power of 31 set by its position.
    return result;
  }

  /**
   * Prints every argument as name=value in a fixed order; values go out as stored, so a null shows
   * as the text "null" and nothing is escaped.
   */
  @Override
  public String toString() {
    // Reads through the getters, so the printed values are exactly what equals and hashCode
    // compare.
    return "HamroSammanResultFragmentArgs{"
        + "contentTitle=" + getContentTitle()
        + ", contentSubTitle=" + getContentSubTitle()
        + ", applicableFrom=" + getApplicableFrom()
        + ", applicableTo=" + getApplicableTo()
        + ", contentDetail=" + getContentDetail()
        + ", contentWebLink=" + getContentWebLink()
        + ", contentBannerImage=" + getContentBannerImage()
        + ", categoryId=" + getCategoryId()
        + "}";
  }

  /**
   * Mutable companion used to create or change an argument set before freezing it with build; its
   * own map is separate from that of any instance it reads from or produces.
   */
  public static final class Builder {
    /**
     * The builder's working copy of the eight entries; setters overwrite entries here, and build
     * copies this map into the new instance.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Starts from an existing instance by copying its map, so edits made through the setters leave
     * original unchanged; passing null fails with NullPointerException on the field access.
     */
    public Builder(HamroSammanResultFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * Requires all eight values up front, which makes a builder made this way hold every key from
     * its first moment. Each value is checked and stored in turn, so a null in, say, the fourth
     * parameter throws after the first three are already in the map of a builder that is never
     * returned.
     */
    public Builder(@NonNull String contentTitle, @NonNull String contentSubTitle,
        @NonNull String applicableFrom, @NonNull String applicableTo, @NonNull String contentDetail,
        @NonNull String contentWebLink, @NonNull String contentBannerImage,
        @NonNull String categoryId) {
      // The @NonNull annotations are not enforced at run time for callers that ignore them, so the
      // explicit checks here turn a null into a named IllegalArgumentException.
      if (contentTitle == null) {
        throw new IllegalArgumentException("Argument \"contentTitle\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("contentTitle", contentTitle);
      if (contentSubTitle == null) {
        throw new IllegalArgumentException("Argument \"contentSubTitle\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("contentSubTitle", contentSubTitle);
      if (applicableFrom == null) {
        throw new IllegalArgumentException("Argument \"applicableFrom\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("applicableFrom", applicableFrom);
      if (applicableTo == null) {
        throw new IllegalArgumentException("Argument \"applicableTo\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("applicableTo", applicableTo);
      if (contentDetail == null) {
        throw new IllegalArgumentException("Argument \"contentDetail\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("contentDetail", contentDetail);
      if (contentWebLink == null) {
        throw new IllegalArgumentException("Argument \"contentWebLink\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("contentWebLink", contentWebLink);
      if (contentBannerImage == null) {
        throw new IllegalArgumentException("Argument \"contentBannerImage\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("contentBannerImage", contentBannerImage);
      if (categoryId == null) {
        throw new IllegalArgumentException("Argument \"categoryId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("categoryId", categoryId);
    }

    /**
     * May be called more than once; each call makes an independent instance from the builder's
     * current entries.
     */
    @NonNull
    public HamroSammanResultFragmentArgs build() {
      // The private map constructor copies the entries, so the builder can go on being changed and
      // reused after this without altering the result.
      HamroSammanResultFragmentArgs result = new HamroSammanResultFragmentArgs(arguments);
      return result;
    }

    /**
     * Replaces the stored title, rejecting null so the instance's non-null guarantee holds, and
     * returns this builder so calls can be chained; the other seven setters follow the same
     * pattern for their own keys.
     */
    @NonNull
    public Builder setContentTitle(@NonNull String contentTitle) {
      if (contentTitle == null) {
        throw new IllegalArgumentException("Argument \"contentTitle\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("contentTitle", contentTitle);
      return this;
    }

    @NonNull
    public Builder setContentSubTitle(@NonNull String contentSubTitle) {
      if (contentSubTitle == null) {
        throw new IllegalArgumentException("Argument \"contentSubTitle\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("contentSubTitle", contentSubTitle);
      return this;
    }

    @NonNull
    public Builder setApplicableFrom(@NonNull String applicableFrom) {
      if (applicableFrom == null) {
        throw new IllegalArgumentException("Argument \"applicableFrom\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("applicableFrom", applicableFrom);
      return this;
    }

    @NonNull
    public Builder setApplicableTo(@NonNull String applicableTo) {
      if (applicableTo == null) {
        throw new IllegalArgumentException("Argument \"applicableTo\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("applicableTo", applicableTo);
      return this;
    }

    @NonNull
    public Builder setContentDetail(@NonNull String contentDetail) {
      if (contentDetail == null) {
        throw new IllegalArgumentException("Argument \"contentDetail\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("contentDetail", contentDetail);
      return this;
    }

    @NonNull
    public Builder setContentWebLink(@NonNull String contentWebLink) {
      if (contentWebLink == null) {
        throw new IllegalArgumentException("Argument \"contentWebLink\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("contentWebLink", contentWebLink);
      return this;
    }

    @NonNull
    public Builder setContentBannerImage(@NonNull String contentBannerImage) {
      if (contentBannerImage == null) {
        throw new IllegalArgumentException("Argument \"contentBannerImage\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("contentBannerImage", contentBannerImage);
      return this;
    }

    @NonNull
    public Builder setCategoryId(@NonNull String categoryId) {
      if (categoryId == null) {
        throw new IllegalArgumentException("Argument \"categoryId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("categoryId", categoryId);
      return this;
    }

    /**
     * Reads the builder's current value, so it reflects any setter called since construction; it
     * is null only if the key was never set, which the two shown constructors rule out for a
     * non-null original.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public String getContentTitle() {
      return (String) arguments.get("contentTitle");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getContentSubTitle() {
      return (String) arguments.get("contentSubTitle");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getApplicableFrom() {
      return (String) arguments.get("applicableFrom");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getApplicableTo() {
      return (String) arguments.get("applicableTo");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getContentDetail() {
      return (String) arguments.get("contentDetail");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getContentWebLink() {
      return (String) arguments.get("contentWebLink");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getContentBannerImage() {
      return (String) arguments.get("contentBannerImage");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getCategoryId() {
      return (String) arguments.get("categoryId");
    }
  }
}
