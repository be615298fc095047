package com.eltelor.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a second tap within a second, so a double tap does not start the
 * same action twice.
 */
public class ButtonUtils {

    private static final long MIN_INTERVAL_MS = 1000;

    public static void clickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            private long lastClick = 0;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (lastClick != 0 && now - lastClick < MIN_INTERVAL_MS) return;
                lastClick = now;
                listener.onClick(v);
            }
        });
    }
}
