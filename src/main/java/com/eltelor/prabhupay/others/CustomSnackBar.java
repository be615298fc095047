package com.eltelor.prabhupay.others;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class CustomSnackBar {

    /** Shows the message under the given view's window for duration ms. */
    public static void show(View view, String message, int duration) {
        if (view == null) return;
        Snackbar.make(view, message, duration).show();
    }
}
