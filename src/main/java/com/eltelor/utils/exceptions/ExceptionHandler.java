package com.eltelor.utils.exceptions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

/**
 * The common error path of the screens. Connection failures (no network, host not found,
 * refused, timed out) are handled here: a dialog offers to retry, and the caller learns the
 * user's choice as RETRY or CANCEL. Everything else is a business error the caller shows itself:
 * it is told NOT_HANDLED at once.
 */
public class ExceptionHandler {

    public static final int NOT_HANDLED = 0;
    public static final int RETRY = 1;
    public static final int CANCEL = 2;

    public interface Callback {
        void actionId(int actionId);
    }

    public static void handleException(Context context, Throwable throwable, Callback callback) {
        if (isConnectionError(throwable) && context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle("Connection problem")
                    .setMessage("Please check your internet connection and try again.")
                    .setCancelable(false)
                    .setPositiveButton("Retry", (d, w) -> callback.actionId(RETRY))
                    .setNegativeButton("Cancel", (d, w) -> callback.actionId(CANCEL))
                    .show();
            return;
        }
        callback.actionId(NOT_HANDLED);
    }

    static boolean isConnectionError(Throwable t) {
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c instanceof UnknownHostException || c instanceof ConnectException
                    || c instanceof NoRouteToHostException || c instanceof SocketException
                    || c instanceof InterruptedIOException || c instanceof TimeoutException) {
                return true;
            }
            if (c.getCause() == c) break;
        }
        return false;
    }
}
