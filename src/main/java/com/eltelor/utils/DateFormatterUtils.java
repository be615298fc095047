package com.eltelor.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Server date-times ("yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd hh:mm a" or "yyyy-MM-dd") for display.
 */
public class DateFormatterUtils {

    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd hh:mm a", "yyyy-MM-dd"};

    static Date parse(String text) {
        for (String p : PATTERNS) {
            try {
                return new SimpleDateFormat(p, Locale.ENGLISH).parse(text);
            } catch (ParseException ignored) {
            }
        }
        throw new IllegalArgumentException("Unparseable date: " + text);
    }

    /** "2021-05-03T10:00:00" -> "May 03, 2021". */
    public static String getDate(String text) {
        return new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(parse(text));
    }

    /** "2021-05-03T10:00:00" -> "10:00 AM". */
    public static String getTime(String text) {
        return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(parse(text));
    }

    /** "May 03 - May 05, 2021", or one date when both are the same day. */
    public static String setDateFormat(String start, String end) {
        String s = getDate(start);
        String e = getDate(end);
        if (s.equals(e)) return s;
        return new SimpleDateFormat("MMM dd", Locale.ENGLISH).format(parse(start)) + " - " + e;
    }

    /** "12345.5" -> "12,345.50"; the text itself when it is no number. */
    public static String moneyFormat(String amount) {
        try {
            return new DecimalFormat("#,##0.00").format(Double.parseDouble(amount));
        } catch (Exception e) {
            return amount;
        }
    }
}
