/*
 * Turns values into display text or other units: millisecond durations into clock-style strings, a
 * birth date into an age, dp into pixels and a bitmap into base64 JPEG. Each method is an
 * independent static helper, and none shares state.
 */
package com.eltelor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Converter {

    /** Milliseconds as "mm:ss" (minutes may exceed 59). */
    public static String beautifyTime(long millis) {
        long s = millis / 1000;
        // Integer division drops leftover milliseconds, so 61999 ms gives s=61 and "01:01".
        return String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60);
    }

    /** Milliseconds as "DDd HHh MMm SSs". */
    public static String beautifyLongTime(long millis) {
        long s = millis / 1000;
        // Example: 90061000 ms gives s=90061, which is 1 day, 1 hour, 1 minute and 1 second, "01d
        // 01h 01m 01s".
        return String.format(Locale.ENGLISH, "%02dd %02dh %02dm %02ds", s / 86400, (s / 3600) % 24, (s / 60) % 60, s % 60);
    }

    /** Milliseconds as "D days HH:MM:SS". */
    public static String beautifyLongTimePrediction(long millis) {
        long s = millis / 1000;
        return String.format(Locale.ENGLISH, "%d days %02d:%02d:%02d", s / 86400, (s / 3600) % 24, (s / 60) % 60, s % 60);
    }

    /** Full years since a date of birth ("yyyy-MM-dd", time part ignored); 0 when it cannot be read. */
    public static int calculateAge(String dob) {
        // Shorter text cannot hold the ten-character date, so it is treated as unreadable.
        if (dob == null || dob.length() < 10) return 0;
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(dob.substring(0, 10));
            Calendar birth = Calendar.getInstance();
            birth.setTime(d);
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            // Lower the year difference by one when this year's birthday has not come yet, e.g.
            // born on the 15th of June and checked on the 14th of June.
            if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                    || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) age--;
            // A birth date in the future would give a negative age, so it is clamped to 0.
            return Math.max(age, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** The bitmap as base64 JPEG text. */
    public static String encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // NO_WRAP keeps the base64 text on one line, without inserted line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
