/*
 * Wraps the appcompat AlertDialog. The nested Builder forwards title, message, cancel flag and
 * buttons to the appcompat builder, and show() creates the dialog, displays it and can tint one
 * button. The returned wrapper only allows dismissing the dialog and checking whether it is
 * showing.
 */
package com.eltelor.utils.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;

/**
 * The app's message dialog: title, message and up to two buttons. A Builder collects the parts and
 * show() puts the dialog on screen; setButtonHighlight(which) colours that button
 * (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE).
 */
public class AlertDialog {

    private final androidx.appcompat.app.AlertDialog dialog;

    private AlertDialog(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public static class Builder {
        private final Activity activity;
        private final androidx.appcompat.app.AlertDialog.Builder builder;
        /**
         * 0 means no button is tinted; otherwise the field holds a DialogInterface button
         * constant, all of which are non-zero.
         */
        private int buttonHighlight = 0;

        public Builder(Activity activity) {
            this.activity = activity;
            this.builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setCancellable(boolean cancellable) {
            builder.setCancelable(cancellable);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setButtonHighlight(int which) {
            this.buttonHighlight = which;
            return this;
        }

        public AlertDialog show() {
            androidx.appcompat.app.AlertDialog d = builder.create();
            // The dialog is not shown while the activity is finishing, but the wrapper is still
            // returned, so callers need no null check; isShowing then reports false.
            if (activity == null || !activity.isFinishing()) d.show();
            if (buttonHighlight != 0) {
                // getButton finds the button only after show() has built the dialog's views, so
                // the tint must come after show. If the dialog was not shown, the button is null
                // and the tint is skipped.
                Button button = d.getButton(buttonHighlight);
                if (button != null) button.setTextColor(Color.rgb(0xC6, 0x28, 0x28));
            }
            return new AlertDialog(d);
        }
    }
}
