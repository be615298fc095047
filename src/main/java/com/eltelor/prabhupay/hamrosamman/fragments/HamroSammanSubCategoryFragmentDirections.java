/*
 * Builds the navigation step from the subcategory screen to the result list. The factory creates
 * an action that keeps categoryId and contentId in a map. getArguments copies them into a Bundle
 * for the destination, and equals, hashCode and toString read them back through the getters
 * together with the action id.
 */
package com.eltelor.prabhupay.hamrosamman.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.eltelor.prabhupay.R;

import java.util.HashMap;

/**
 * Holds the navigation action that leaves the subcategory screen for the result list. The private
 * constructor leaves only the static factory.
 */
public class HamroSammanSubCategoryFragmentDirections {
  private HamroSammanSubCategoryFragmentDirections() {
  }

  @NonNull
  public static ActionSubCategoryToResult actionSubCategoryToResult(@NonNull String categoryId,
      int contentId) {
    return new ActionSubCategoryToResult(categoryId, contentId);
  }

  /**
   * Carries categoryId and contentId for the subcategory-to-result action, under the same names in
   * the bundle.
   */
  public static class ActionSubCategoryToResult implements NavDirections {
    /**
     * A raw map whose values are stored boxed, so contentId is kept as an Integer and the getters
     * cast it back. The constructor puts both keys and nothing removes them, so every containsKey
     * check below finds its key.
     */
    private final HashMap arguments = new HashMap();

    private ActionSubCategoryToResult(@NonNull String categoryId, int contentId) {
      // @NonNull is only an annotation, so a null categoryId is rejected here at run time with
      // IllegalArgumentException.
      if (categoryId == null) {
        throw new IllegalArgumentException("Argument \"categoryId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("categoryId", categoryId);
      this.arguments.put("contentId", contentId);
    }

    @NonNull
    public ActionSubCategoryToResult setCategoryId(@NonNull String categoryId) {
      if (categoryId == null) {
        throw new IllegalArgumentException("Argument \"categoryId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("categoryId", categoryId);
      // Returning this lets setters chain: actionSubCategoryToResult("a", 1).setContentId(2) later
      // gives getContentId() == 2.
      return this;
    }

    @NonNull
    public ActionSubCategoryToResult setContentId(int contentId) {
      this.arguments.put("contentId", contentId);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("categoryId")) {
        String categoryId = (String) arguments.get("categoryId");
        __result.putString("categoryId", categoryId);
      }
      if (arguments.containsKey("contentId")) {
        // The cast unboxes the stored Integer; the key is always present, so the value is never
        // null here.
        int contentId = (int) arguments.get("contentId");
        __result.putInt("contentId", contentId);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_sub_category_to_result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getCategoryId() {
      return (String) arguments.get("categoryId");
    }

    @SuppressWarnings("unchecked")
    public int getContentId() {
      return (int) arguments.get("contentId");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionSubCategoryToResult that = (ActionSubCategoryToResult) object;
      if (arguments.containsKey("categoryId") != that.arguments.containsKey("categoryId")) {
        return false;
      }
      // Null-safe comparison of the two category ids by value rather than by reference.
      if (getCategoryId() != null ? !getCategoryId().equals(that.getCategoryId()) : that.getCategoryId() != null) {
        return false;
      }
      if (arguments.containsKey("contentId") != that.arguments.containsKey("contentId")) {
        return false;
      }
      if (getContentId() != that.getContentId()) {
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
      // Starting from 1, each step multiplies by 31 and adds the next value. With category hash h,
      // contentId 5 and action id a, the result is (31·(31 + h) + 5)·31 + a, wrapping on int
      // overflow.
      result = 31 * result + (getCategoryId() != null ? getCategoryId().hashCode() : 0);
      result = 31 * result + getContentId();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionSubCategoryToResult(actionId=" + getActionId() + "){"
          + "categoryId=" + getCategoryId()
          + ", contentId=" + getContentId()
          + "}";
    }
  }
}
