package com.eltelor.utils.ui;

import android.app.Activity;

/**
 * The custom-layout alert (alert_dialog_message_new). Its Builder is CustomAlertDialogNew, whose
 * setters chain and whose show() displays it.
 */
public class CustomAlertDialog {

    public static class Builder extends CustomAlertDialogNew {
        public Builder(Activity activity) {
            super(activity);
        }
    }
}
