package com.eltelor.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * setTimeout/clearTimeout on the main thread.
 */
public class TimerUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** Runs the task once after delay ms on the main thread; the returned handle cancels it. */
    public static Object setTimeout(Runnable task, long delay) {
        Runnable r = task::run;
        handler.postDelayed(r, delay);
        return r;
    }

    public static void clearTimeout(Object handle) {
        if (handle instanceof Runnable) handler.removeCallbacks((Runnable) handle);
    }
}
