package com.eltelor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Hides the soft keyboard. Constructed on a layout, it hides the keyboard whenever a part of that
 * layout that is not a text field is touched.
 */
public class KeyboardUtils {

    private final Activity activity;

    @SuppressLint("ClickableViewAccessibility")
    public KeyboardUtils(Activity activity, View root) {
        this.activity = activity;
        attach(root);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void attach(View view) {
        if (view == null) return;
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                hideKeyboard(activity, v);
                return false;
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) attach(group.getChildAt(i));
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View focused = activity.getCurrentFocus();
        hideKeyboard(activity, focused != null ? focused : activity.findViewById(android.R.id.content));
    }

    private static void hideKeyboard(Activity activity, View view) {
        if (activity == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
