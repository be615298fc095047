/*
 * Shows a non-editable date field whose text is a yyyy-MM-dd date in the current mode, AD or BS.
 * Text arrives through the picker, setText or updateDateMode. The picker and isValid work in AD
 * and read BS text through toAd, while getDate converts either way. Conversion walks the BS
 * month-length table, counting days from a fixed AD/BS anchor. Min and max bounds are Calendars
 * frozen at the moment they are set, including their time of day.
 */
package com.eltelor.utils.customviews;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.eltelor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date field (yyyy-MM-dd). A tap opens a date picker bounded by setMinDate/setMaxDate (offsets
 * from today, e.g. setMaxDate(Calendar.YEAR, -16)). The date is shown in the current mode: "AD"
 * (Gregorian) or "BS" (Bikram Sambat); getDate(mode) gives it in either mode.
 */
public class DatePickerView extends FrameLayout {

    public static final String AD = "AD";
    public static final String BS = "BS";
    private static final String FORMAT = "yyyy-MM-dd";

    protected final TextInputLayout textInputLayout;
    protected final TextInputEditText editText;
    /**
     * Changed only through setDateMode and updateDateMode. It decides how the text is read.
     */
    private String mode = AD;
    private String hint = "";
    private boolean required = true;
    /**
     * Null means unbounded. Each bound keeps the time of day it was set at, which matters for the
     * max check in isValid.
     */
    private Calendar minDate;
    private Calendar maxDate;
    /**
     * The view's own context until setFragmentActivity replaces it.
     */
    private Context pickerContext;

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pickerContext = context;
        // The layout is styled through a themed context. editText is built from the layout's
        // context so it shares that theme.
        textInputLayout = new TextInputLayout(new ContextThemeWrapper(context, R.style.InputFieldLayout));
        textInputLayout.setErrorEnabled(true);
        editText = new TextInputEditText(textInputLayout.getContext());
        // With no focus and no cursor, the keyboard never opens, so a tap only opens the picker.
        editText.setFocusable(false);
        editText.setCursorVisible(false);
        editText.setOnClickListener(v -> showPicker());
        textInputLayout.addView(editText);
        addView(textInputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // formHint (2) and formRequired (7) of the FormInputView styleable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormInputView, 0, 0);
        // Read before the hint is built so the "(optional)" suffix is right from the start.
        // Defaults to true.
        required = a.getBoolean(7, true);
        String layoutHint = a.getString(2);
        a.recycle();
        if (layoutHint != null) setupHint(layoutHint);
    }

    /** The picker dialog is shown in this activity's window. */
    public void setFragmentActivity(FragmentActivity activity) {
        this.pickerContext = activity;
    }

    public void setupHint(String hint) {
        this.hint = hint == null ? "" : hint;
        // For example, hint "Date of birth" with required false shows "Date of birth (optional)".
        // A null hint becomes "".
        textInputLayout.setHint(required ? this.hint : this.hint + " (optional)");
    }

    public void setRequired(boolean required) {
        this.required = required;
        setupHint(hint);
    }

    /** Latest date allowed: today moved by amount in the Calendar field (e.g. YEAR, DATE). */
    public void setMaxDate(int field, int amount) {
        // Starts from now, so setMaxDate(Calendar.YEAR, -16) keeps today's clock time sixteen
        // years back.
        maxDate = Calendar.getInstance();
        maxDate.add(field, amount);
    }

    public void setMinDate(int field, int amount) {
        minDate = Calendar.getInstance();
        minDate.add(field, amount);
    }

    protected void setMaxDate(Date date) {
        maxDate = Calendar.getInstance();
        maxDate.setTime(date);
    }

    protected void setMinDate(Date date) {
        minDate = Calendar.getInstance();
        minDate.setTime(date);
    }

    /** The mode the text is shown and typed in; the text is kept as it is. */
    public void setDateMode(String mode) {
        // Any value but "BS", null included, means AD. Text already in the field is then read in
        // the new mode.
        this.mode = BS.equals(mode) ? BS : AD;
    }

    /** Switches the mode and converts the date already shown into it. */
    public void updateDateMode(String newMode) {
        // Converts while the old mode still applies; switching first would make getDate return the
        // text unchanged. Text that cannot be converted becomes "", which clears the field.
        String date = getDate(newMode);
        setDateMode(newMode);
        editText.setText(date);
    }

    public void setText(String date) {
        editText.setText(date == null ? "" : date);
    }

    /** The date as shown, "" when none. */
    public String getText() {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    /** The date in the given mode ("AD" or "BS"), "" when none is set. */
    public String getDate(String inMode) {
        String text = getText();
        if (TextUtils.isEmpty(text)) return "";
        String target = BS.equals(inMode) ? BS : AD;
        // Same mode: the text is returned as is, without being checked.
        if (target.equals(mode)) return text;
        // Toward BS the text is parsed as AD. Toward AD it is read as BS. Unreadable text, or a
        // year outside the table, gives null, which becomes "".
        String converted = BS.equals(target) ? toBs(parse(text)) : toAd(text);
        return converted == null ? "" : converted;
    }

    public void setErrorText(String error) {
        textInputLayout.setError(TextUtils.isEmpty(error) ? null : error);
    }

    /** Required: a date must be set. A set date must lie between the min and max dates. */
    public boolean isValid() {
        String text = getText();
        if (TextUtils.isEmpty(text)) {
            if (required) {
                // For example, hint "Date of birth" gives "Please select Date of birth".
                setErrorText("Please select " + (TextUtils.isEmpty(hint) ? "a date" : hint));
                return false;
            }
            setErrorText(null);
            return true;
        }
        // Checked in AD whatever the mode. Text that cannot be read or converted is invalid.
        Calendar ad = parse(getDate(AD));
        // The min bound is moved to midnight so its own day passes. The max keeps its clock time
        // while the parsed date sits at midnight, so the max day itself passes and the next day
        // fails.
        if (ad == null || (minDate != null && ad.before(dayStart(minDate))) || (maxDate != null && ad.after(maxDate))) {
            setErrorText("Invalid date");
            return false;
        }
        setErrorText(null);
        return true;
    }

    private void showPicker() {
        if (!isEnabled()) return;
        Calendar initial = parse(getDate(AD));
        // Opens at the current date. With none, it opens at maxDate when that lies in the past,
        // otherwise at today.
        if (initial == null) initial = maxDate != null && maxDate.before(Calendar.getInstance()) ? (Calendar) maxDate.clone() : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(pickerContext, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // Only the date fields change. The clock time from getInstance stays, but format and
            // toBs ignore it.
            picked.set(year, month, day);
            // Stored in the current mode, so in BS mode the AD pick is converted first.
            editText.setText(BS.equals(mode) ? toBs(picked) : format(picked));
            setErrorText(null);
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        // Same bound handling as isValid: min from its day start, max as stored.
        if (minDate != null) dialog.getDatePicker().setMinDate(dayStart(minDate).getTimeInMillis());
        if (maxDate != null) dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        dialog.show();
    }

    /**
     * Works on a copy so the stored bound keeps its clock time.
     */
    private static Calendar dayStart(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d;
    }

    /**
     * A BS year's row index is the year minus this value, so BS 2000 is row 30. A year before it,
     * or past the last row, throws ArrayIndexOutOfBoundsException, and toBs and toAd turn that
     * into null.
     */
    private static final int BS_FIRST_YEAR = 1970;
    /** Days in each month of each BS year from BS_FIRST_YEAR on (published calendar data). */
    private static final int[][] BS_MONTH_DAYS = {
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 1970
            {31, 31, 32, 31, 32, 30, 30, 29, 30, 29, 30, 30}, // 1971
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 1972
            {30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31}, // 1973
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 1974
            {31, 31, 32, 32, 30, 31, 30, 29, 30, 29, 30, 30}, // 1975
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 1976
            {30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31}, // 1977
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 1978
            {31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30}, // 1979
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 1980
            {31, 31, 31, 32, 31, 31, 29, 30, 30, 29, 30, 30}, // 1981
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 1982
            {31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30}, // 1983
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 1984
            {31, 31, 31, 32, 31, 31, 29, 30, 30, 29, 30, 30}, // 1985
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 1986
            {31, 32, 31, 32, 31, 30, 30, 29, 30, 29, 30, 30}, // 1987
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 1988
            {31, 31, 31, 32, 31, 31, 30, 29, 30, 29, 30, 30}, // 1989
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 1990
            {31, 32, 31, 32, 31, 30, 30, 29, 30, 29, 30, 30}, // 1991
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31}, // 1992
            {31, 31, 31, 32, 31, 31, 30, 29, 30, 29, 30, 30}, // 1993
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 1994
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 30}, // 1995
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31}, // 1996
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 1997
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 1998
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 1999
            {30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31}, // 2000
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2001
            {31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30}, // 2002
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 2003
            {30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31}, // 2004
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2005
            {31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30}, // 2006
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 2007
            {31, 31, 31, 32, 31, 31, 29, 30, 30, 29, 29, 31}, // 2008
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2009
            {31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30}, // 2010
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 2011
            {31, 31, 31, 32, 31, 31, 29, 30, 30, 29, 30, 30}, // 2012
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2013
            {31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30}, // 2014
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 2015
            {31, 31, 31, 32, 31, 31, 29, 30, 30, 29, 30, 30}, // 2016
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2017
            {31, 32, 31, 32, 31, 30, 30, 29, 30, 29, 30, 30}, // 2018
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31}, // 2019
            {31, 31, 31, 32, 31, 31, 30, 29, 30, 29, 30, 30}, // 2020
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2021
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 30}, // 2022
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31}, // 2023
            {31, 31, 31, 32, 31, 31, 30, 29, 30, 29, 30, 30}, // 2024
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2025
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 2026
            {30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31}, // 2027
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2028
            {31, 31, 32, 31, 32, 30, 30, 29, 30, 29, 30, 30}, // 2029
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 2030
            {30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31}, // 2031
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2032
            {31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30}, // 2033
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 2034
            {30, 32, 31, 32, 31, 31, 29, 30, 30, 29, 29, 31}, // 2035
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2036
            {31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30}, // 2037
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 2038
            {31, 31, 31, 32, 31, 31, 29, 30, 30, 29, 30, 30}, // 2039
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2040
            {31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30}, // 2041
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 2042
            {31, 31, 31, 32, 31, 31, 29, 30, 30, 29, 30, 30}, // 2043
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2044
            {31, 32, 31, 32, 31, 30, 30, 29, 30, 29, 30, 30}, // 2045
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 2046
            {31, 31, 31, 32, 31, 31, 30, 29, 30, 29, 30, 30}, // 2047
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2048
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 30}, // 2049
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31}, // 2050
            {31, 31, 31, 32, 31, 31, 30, 29, 30, 29, 30, 30}, // 2051
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2052
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 30}, // 2053
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31}, // 2054
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2055
            {31, 31, 32, 31, 32, 30, 30, 29, 30, 29, 30, 30}, // 2056
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 2057
            {30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31}, // 2058
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2059
            {31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30}, // 2060
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 2061
            {30, 32, 31, 32, 31, 31, 29, 30, 29, 30, 29, 31}, // 2062
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2063
            {31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30}, // 2064
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 2065
            {31, 31, 31, 32, 31, 31, 29, 30, 30, 29, 29, 31}, // 2066
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2067
            {31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30}, // 2068
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 2069
            {31, 31, 31, 32, 31, 31, 29, 30, 30, 29, 30, 30}, // 2070
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2071
            {31, 32, 31, 32, 31, 30, 30, 29, 30, 29, 30, 30}, // 2072
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31}, // 2073
            {31, 31, 31, 32, 31, 31, 30, 29, 30, 29, 30, 30}, // 2074
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2075
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 30}, // 2076
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31}, // 2077
            {31, 31, 31, 32, 31, 31, 30, 29, 30, 29, 30, 30}, // 2078
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2079
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 30}, // 2080
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31}, // 2081
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2082
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2083
            {31, 31, 32, 31, 31, 30, 30, 30, 29, 30, 30, 30}, // 2084
            {31, 32, 31, 32, 30, 31, 30, 30, 29, 30, 30, 30}, // 2085
            {30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 30, 30}, // 2086
            {31, 31, 32, 31, 31, 31, 30, 30, 29, 30, 30, 30}, // 2087
            {30, 31, 32, 32, 30, 31, 30, 30, 29, 30, 30, 30}, // 2088
            {30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 30, 30}, // 2089
            {30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 30, 30}, // 2090
    };
    /** BS 2000-01-01 is AD 1943-04-14: dates are converted by counting days from this pair. */
    private static final long BS_2000_AD_DAY = adDay(1943, Calendar.APRIL, 14);

    /** Days from 1970-01-01 to the given AD date. */
    private static long adDay(int year, int month, int day) {
        // UTC with cleared fields gives an exact midnight, so the division has no remainder and no
        // zone shift. For example (1970, Calendar.JANUARY, 2) gives 1. month is the 0-based
        // Calendar value.
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.US);
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis() / 86400000L;
    }

    private static int bsYearDays(int year) {
        int days = 0;
        for (int d : BS_MONTH_DAYS[year - BS_FIRST_YEAR]) days += d;
        return days;
    }

    /** The BS date (yyyy-MM-dd) of an AD date; null when none or outside the table. */
    private static String toBs(Calendar ad) {
        if (ad == null) return null;
        try {
            // Offset in days from BS_2000_AD_DAY, negative for earlier dates. Only the date fields
            // of ad are used.
            long days = adDay(ad.get(Calendar.YEAR), ad.get(Calendar.MONTH), ad.get(Calendar.DAY_OF_MONTH)) - BS_2000_AD_DAY;
            // Walks whole BS years: backwards, adding year lengths until the offset is
            // non-negative, or forwards, subtracting them until less than a year remains. The
            // month loop then does the same with month lengths.
            int year = 2000;
            while (days < 0) days += bsYearDays(--year);
            while (days >= bsYearDays(year)) days -= bsYearDays(year++);
            int[] months = BS_MONTH_DAYS[year - BS_FIRST_YEAR];
            int month = 0;
            while (days >= months[month]) days -= months[month++];
            // The +1 turns the 0-based month and day into calendar numbers. For example, AD
            // 1943-05-15 is 31 days on; BS 2000's first month has 30, which leaves day 1 of month
            // 1, so "2000-02-02".
            return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, days + 1);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The AD date (yyyy-MM-dd) of a BS date (yyyy-MM-dd); null when unreadable or outside the table. */
    private static String toAd(String bs) {
        try {
            // Missing parts or non-numbers throw and give null.
            String[] parts = bs.trim().split("-");
            int year = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            // The day is made 0-based to count from the anchor.
            int days = Integer.parseInt(parts[2]) - 1;
            // Adds the whole months before the given one. A month above 12 runs off the row and
            // gives null.
            for (int m = 0; m < month - 1; m++) days += BS_MONTH_DAYS[year - BS_FIRST_YEAR][m];
            // Brings the offset to BS 2000 by subtracting whole years before it or adding whole
            // years after it. For example, "2000-02-02" gives 1 + 30 = 31 days, and 1943-04-14
            // plus 31 days is 1943-05-15, the reverse of the toBs example.
            for (int y = year; y < 2000; y++) days -= bsYearDays(y);
            for (int y = 2000; y < year; y++) days += bsYearDays(y);
            Calendar c = Calendar.getInstance();
            // Cleared to midnight of the anchor in the local zone. Adding Calendar.DATE moves by
            // calendar days.
            c.clear();
            c.set(1943, Calendar.APRIL, 14);
            c.add(Calendar.DATE, days);
            return format(c);
        } catch (RuntimeException e) {
            return null;
        }
    }

    protected static Calendar parse(String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(FORMAT, Locale.US);
            // Strict parsing: "2000-02-30" gives null instead of rolling over into March.
            f.setLenient(false);
            Calendar c = Calendar.getInstance();
            // A null text throws NullPointerException, which is caught as a RuntimeException, so
            // null input also gives null.
            c.setTime(f.parse(text.trim()));
            return c;
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    protected static String format(Calendar c) {
        // Locale.US keeps ASCII digits whatever the device locale.
        return new SimpleDateFormat(FORMAT, Locale.US).format(c.getTime());
    }
}
