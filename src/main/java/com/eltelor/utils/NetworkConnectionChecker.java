package com.eltelor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Registered for connectivity changes while a screen is open; tells the user when the
 * connection is lost.
 */
public class NetworkConnectionChecker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Connectivity.ping(context)) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }
}
