/*
 * Describes the single navigation action from the result-list screen to the result screen,
 * carrying eight required String arguments. actionResultListToResult is the only way to create an
 * ActionResultListToResult, and its constructor rejects any null argument. The setters replace one
 * value at a time and return the same object for chaining. getArguments turns the map into a
 * Bundle and getActionId gives the action's resource id; these are the two things a NavController
 * reads from NavDirections when navigate is called with it. equals, hashCode and toString all take
 * the eight values and the action id into account.
 */
package com.eltelor.prabhupay.hamrosamman.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.eltelor.prabhupay.R;

import java.util.HashMap;

public class HamroSammanResultListFragmentDirections {
  /**
   * Private and empty: the class only holds static factories and is never instantiated.
   */
  private HamroSammanResultListFragmentDirections() {
  }

  /**
   * Argument order matters because all eight parameters are Strings, so the compiler cannot catch
   * swapped values such as applicableFrom and applicableTo.
   */
  @NonNull
  public static ActionResultListToResult actionResultListToResult(String contentTitle,
      String contentSubTitle, String applicableFrom, String applicableTo, String contentDetail,
      String contentWebLink, String contentBannerImage, String categoryId) {
    return new ActionResultListToResult(contentTitle, contentSubTitle, applicableFrom, applicableTo, contentDetail, contentWebLink, contentBannerImage, categoryId);
  }

  @SuppressWarnings("unchecked")
  public static class ActionResultListToResult implements NavDirections {
    /**
     * Keys are the argument names and values are non-null Strings, since the constructor and every
     * setter check for null before putting.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Checks and stores the arguments in parameter order and throws IllegalArgumentException
     * naming the first null one. The partly filled object is discarded with the exception, so a
     * caller never receives one that lacks a key.
     */
    private ActionResultListToResult(String contentTitle, String contentSubTitle,
        String applicableFrom, String applicableTo, String contentDetail, String contentWebLink,
        String contentBannerImage, String categoryId) {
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
     * Replaces the title in place and returns this; for example,
     * actionResultListToResult(...).setContentTitle("New") yields the same action with only the
     * title changed.
     */
    @NonNull
    public ActionResultListToResult setContentTitle(String contentTitle) {
      if (contentTitle == null) {
        throw new IllegalArgumentException("Argument \"contentTitle\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("contentTitle", contentTitle);
      return this;
    }

    /**
     * Applies the same null rule as the constructor, so the map can never come to hold a null
     * subtitle.
     */
    @NonNull
    public ActionResultListToResult setContentSubTitle(String contentSubTitle) {
      if (contentSubTitle == null) {
        throw new IllegalArgumentException("Argument \"contentSubTitle\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("contentSubTitle", contentSubTitle);
      return this;
    }

    /**
     * applicableFrom and applicableTo are plain Strings, with no format check and no order check
     * between them.
     */
    @NonNull
    public ActionResultListToResult setApplicableFrom(String applicableFrom) {
      if (applicableFrom == null) {
        throw new IllegalArgumentException("Argument \"applicableFrom\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("applicableFrom", applicableFrom);
      return this;
    }

    @NonNull
    public ActionResultListToResult setApplicableTo(String applicableTo) {
      if (applicableTo == null) {
        throw new IllegalArgumentException("Argument \"applicableTo\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("applicableTo", applicableTo);
      return this;
    }

    @NonNull
    public ActionResultListToResult setContentDetail(String contentDetail) {
      if (contentDetail == null) {
        throw new IllegalArgumentException("Argument \"contentDetail\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("contentDetail", contentDetail);
      return this;
    }

    @NonNull
    public ActionResultListToResult setContentWebLink(String contentWebLink) {
      if (contentWebLink == null) {
        throw new IllegalArgumentException("Argument \"contentWebLink\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("contentWebLink", contentWebLink);
      return this;
    }

    @NonNull
    public ActionResultListToResult setContentBannerImage(String contentBannerImage) {
      if (contentBannerImage == null) {
        throw new IllegalArgumentException("Argument \"contentBannerImage\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("contentBannerImage", contentBannerImage);
      return this;
    }

    /**
     * Changing categoryId here leaves the action id as it is; equals and hashCode still include
     * both.
     */
    @NonNull
    public ActionResultListToResult setCategoryId(String categoryId) {
      if (categoryId == null) {
        throw new IllegalArgumentException("Argument \"categoryId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("categoryId", categoryId);
      return this;
    }

    /**
     * Builds a new Bundle on each call with one putString per key. Every key is set from
     * construction on, so all eight always appear, under the same names the getters use.
     */
    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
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
     * The getters read the map directly, and none returns null because every key is filled at
     * construction.
     */
    @SuppressWarnings("unchecked")
    public String getContentTitle() {
      return (String) arguments.get("contentTitle");
    }

    @SuppressWarnings("unchecked")
    public String getContentSubTitle() {
      return (String) arguments.get("contentSubTitle");
    }

    @SuppressWarnings("unchecked")
    public String getApplicableFrom() {
      return (String) arguments.get("applicableFrom");
    }

    @SuppressWarnings("unchecked")
    public String getApplicableTo() {
      return (String) arguments.get("applicableTo");
    }

    @SuppressWarnings("unchecked")
    public String getContentDetail() {
      return (String) arguments.get("contentDetail");
    }

    @SuppressWarnings("unchecked")
    public String getContentWebLink() {
      return (String) arguments.get("contentWebLink");
    }

    @SuppressWarnings("unchecked")
    public String getContentBannerImage() {
      return (String) arguments.get("contentBannerImage");
    }

    @SuppressWarnings("unchecked")
    public String getCategoryId() {
      return (String) arguments.get("categoryId");
    }

    /**
     * Two actions are equal only when they are of the same class, every key has the same presence,
     * every String value is equal and the action ids match.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionResultListToResult that = (ActionResultListToResult) object;
      if (arguments.containsKey("contentTitle") != that.arguments.containsKey("contentTitle")) {
        return false;
      }
      // Null-safe comparison, even though the constructor already forbids null values.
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
      // Action ids are ints from R, so they are compared with !=.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    /**
     * Folds the eight String hashes in parameter order and then the action id, each step as result
     * = 31 * result + term. equals compares the same nine values, so equal actions always get
     * equal hashes.
     */
    @Override
    @SuppressWarnings("unchecked")
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getContentTitle() != null ? getContentTitle().hashCode() : 0);
      result = 31 * result + (getContentSubTitle() != null ? getContentSubTitle().hashCode() : 0);
      result = 31 * result + (getApplicableFrom() != null ? getApplicableFrom().hashCode() : 0);
      result = 31 * result + (getApplicableTo() != null ? getApplicableTo().hashCode() : 0);
      result = 31 * result + (getContentDetail() != null ? getContentDetail().hashCode() : 0);
      result = 31 * result + (getContentWebLink() != null ? getContentWebLink().hashCode() : 0);
      result = 31 * result + (getContentBannerImage() != null ? getContentBannerImage().hashCode() : 0);
      result = 31 * result + (getCategoryId() != null ? getCategoryId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    /**
     * Prints the action id first and then each argument as name=value, e.g.
     * ActionResultListToResult(actionId=<id>){contentTitle=A, contentSubTitle=B, ...}.
     */
    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
      return "ActionResultListToResult(actionId=" + getActionId() + "){"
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
     * Resource id of this action in the navigation graph; it is the same for every instance,
     * whatever its arguments.
     */
    @Override
    public int getActionId() {
      return R.id.action_result_list_to_result;
    }
  }
}
