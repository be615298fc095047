package com.eltelor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /** A session token is refreshed when it has less than this left. */
    private static final long EXPIRY_MARGIN_SECONDS = 60;

    private static final TimeZone NEPAL = TimeZone.getTimeZone("Asia/Kathmandu");

    /**
     * Whether a token expiring at expireTime (the JWT "exp": seconds since the epoch, as text)
     * has expired or expires within a minute. Text that is no number counts as expired.
     */
    public static boolean aboutToExpire(String expireTime) {
        long exp;
        try {
            exp = (long) Double.parseDouble(expireTime.trim());
        } catch (Exception e) {
            return true;
        }
        return System.currentTimeMillis() / 1000 >= exp - EXPIRY_MARGIN_SECONDS;
    }

    /** Duration between two times of day ("HH:mm", an arrival before the departure is next day) as "2h 05m". */
    public static String calculateTravelDuration(String departure, String arrival) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            long minutes = (f.parse(arrival.trim()).getTime() - f.parse(departure.trim()).getTime()) / 60000;
            if (minutes < 0) minutes += 24 * 60;
            return String.format(Locale.ENGLISH, "%dh %02dm", minutes / 60, minutes % 60);
        } catch (Exception e) {
            return "";
        }
    }

    /** Now as "yyyyMMddHHmmss", used as a request reference. */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
    }

    /** The given day ("yyyy-MM-dd") and the six after it, in the same format. */
    public static String[] getDateForNext7Days(String date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(f.parse(date));
        } catch (ParseException | NullPointerException ignored) {
        }
        String[] days = new String[7];
        for (int i = 0; i < 7; i++) {
            days[i] = f.format(c.getTime());
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /**
     * A timestamp parsed on this device from a Nepal wall-clock time, turned into the real
     * instant of that time in Nepal.
     */
    public static long toNepaliTimestamp(long localParsed) {
        return localParsed + TimeZone.getDefault().getOffset(localParsed) - NEPAL.getOffset(localParsed);
    }

    /** The current instant, comparable with toNepaliTimestamp results. */
    public static long getLocalToNepalTimeZone() {
        return System.currentTimeMillis();
    }
}
