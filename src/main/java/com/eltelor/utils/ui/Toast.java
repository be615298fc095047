/*
 * Shows a long or short platform toast whose view is the inflated toast_layout with the message in
 * its text view. Each overload inflates with the activity's root view as the parent, looks up the
 * text view in the result, then sets bottom gravity with a 100 pixel y offset, the duration, and
 * the view. The Context overloads cast the context to Activity, so they throw ClassCastException
 * for any other context.
 */
package com.eltelor.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eltelor.R;

public class Toast {

    public static void show(Activity activity, String message) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Passing a non-null parent attaches the inflated view and returns that parent, so the
        // text lookup below searches it.
        View layout = inflater.inflate(R.layout.toast_layout,activity.findViewById(R.id.root));


        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText( message);

        android.widget.Toast toast = new android.widget.Toast(activity);
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(android.widget.Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    public static void show(Context context, String message) {
        Activity activity = (Activity) context;
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,activity.findViewById(R.id.root));


        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText( message);

        android.widget.Toast toast = new android.widget.Toast(context);
        // Here the bottom gravity is applied only below API 30; on newer versions the toast keeps
        // its default position.
        if (Build.VERSION.SDK_INT<30)
            toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(android.widget.Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    public static void show(Context context, String message, Boolean isShort) {
        Activity activity = (Activity) context;
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,activity.findViewById(R.id.root));


        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText( message);

        android.widget.Toast toast = new android.widget.Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        // isShort is a boxed Boolean, so null throws NullPointerException on unboxing.
        if (isShort)
            toast.setDuration(android.widget.Toast.LENGTH_SHORT);
        else
            toast.setDuration(android.widget.Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
