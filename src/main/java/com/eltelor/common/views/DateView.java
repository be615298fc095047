/*
 * Gives the form builder the picker's own calls under its own names: setTitle becomes the picker's
 * hint, validity comes from isValid, and the chosen date is read as AD.
 */
package com.eltelor.common.views;

import android.content.Context;
import android.util.AttributeSet;

import com.eltelor.utils.customviews.DatePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The date field of the server-defined forms: a DatePickerView (AD) whose bounds can also be
 * given as dates (yyyy-MM-dd).
 */
public class DateView extends DatePickerView {

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        setupHint(title);
    }

    public void setMaxDateFormat(String date) throws ParseException {
        // A new Locale.US formatter is made on each call, so no formatter is shared between
        // threads. Text that does not match, e.g. "05/01", throws ParseException before setMaxDate
        // runs, so the old bound stays.
        setMaxDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
    }

    public void setMinDateFormat(String date) throws ParseException {
        setMinDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
    }

    public boolean isValidManual() {
        return isValid();
    }

    public String getFinalDate() {
        return getDate(AD);
    }
}
