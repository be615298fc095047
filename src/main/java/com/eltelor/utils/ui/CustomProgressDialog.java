/*
 * Wraps a ProgressDialog with guards. show() is skipped while the activity is finishing or the
 * dialog is already showing, and dismiss() acts only when it is showing, so repeated calls have no
 * effect.
 */
package com.eltelor.utils.ui;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A blocking "please wait" dialog with a message.
 */
public class CustomProgressDialog {

    private final Activity activity;
    private final ProgressDialog dialog;

    public CustomProgressDialog(Activity activity) {
        this.activity = activity;
        this.dialog = new ProgressDialog(activity);
        dialog.setMessage("Please wait...");
    }

    public void isCancelable(boolean cancelable) {
        // One flag controls both back-key and outside-touch cancelling.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setMessage(String message) {
        dialog.setMessage(message);
    }

    public void show() {
        if (!activity.isFinishing() && !dialog.isShowing()) dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
