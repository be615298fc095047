/*
 * Shows a short toast whose view is a padded TextView with white text on a green or red
 * background, placed near the bottom of the screen.
 */
package com.eltelor.utils.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Short toast in green for success and red for errors.
 */
public class InfoToast {

    private final Context context;

    public InfoToast(Context context) {
        this.context = context;
    }

    public void showSuccessToast(Context context, String message) {
        show(context, message, Color.rgb(0x2E, 0x7D, 0x32));
    }

    public void showErrorToast(Context context, String message) {
        show(context, message, Color.rgb(0xC6, 0x28, 0x28));
    }

    private void show(Context ctx, String message, int color) {
        // The context passed to each call wins; the one given to the constructor is used only when
        // that argument is null.
        Context c = ctx != null ? ctx : context;
        TextView text = new TextView(c);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(color);
        // Padding is 12dp at the sides and 6dp at top and bottom, converted to pixels with the
        // screen density.
        int pad = (int) (12 * c.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        android.widget.Toast toast = new android.widget.Toast(c);
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(android.widget.Toast.LENGTH_SHORT);
        toast.setView(text);
        toast.show();
    }
}
