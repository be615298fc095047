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
import java.util.Locale;

/**
 * A date field (yyyy-MM-dd). A tap opens a date picker bounded by setMinDate/setMaxDate (offsets
 * from today, e.g. setMaxDate(Calendar.YEAR, -16)). The date is shown in the current mode: "AD"
 * (Gregorian) or "BS" (Bikram Sambat); getDate(mode) gives it in either mode.
 * <p>
 * AD and BS are converted with the fixed offset of 56 years, 8 months and 17 days, which can be a
 * day or two off near the start of a BS month.
 */
public class DatePickerView extends FrameLayout {

    public static final String AD = "AD";
    public static final String BS = "BS";
    private static final String FORMAT = "yyyy-MM-dd";

    protected final TextInputLayout textInputLayout;
    protected final TextInputEditText editText;
    private String mode = AD;
    private String hint = "";
    private boolean required = true;
    private Calendar minDate;
    private Calendar maxDate;
    private Context pickerContext;

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pickerContext = context;
        textInputLayout = new TextInputLayout(new ContextThemeWrapper(context, R.style.InputFieldLayout));
        textInputLayout.setErrorEnabled(true);
        editText = new TextInputEditText(textInputLayout.getContext());
        editText.setFocusable(false);
        editText.setCursorVisible(false);
        editText.setOnClickListener(v -> showPicker());
        textInputLayout.addView(editText);
        addView(textInputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // formHint (2) and formRequired (7) of the FormInputView styleable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormInputView, 0, 0);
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
        textInputLayout.setHint(required ? this.hint : this.hint + " (optional)");
    }

    public void setRequired(boolean required) {
        this.required = required;
        setupHint(hint);
    }

    /** Latest date allowed: today moved by amount in the Calendar field (e.g. YEAR, DATE). */
    public void setMaxDate(int field, int amount) {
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
        this.mode = BS.equals(mode) ? BS : AD;
    }

    /** Switches the mode and converts the date already shown into it. */
    public void updateDateMode(String newMode) {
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
        if (target.equals(mode)) return text;
        Calendar c = parse(text);
        if (c == null) return text;
        if (BS.equals(target)) toBs(c);
        else toAd(c);
        return format(c);
    }

    public void setErrorText(String error) {
        textInputLayout.setError(TextUtils.isEmpty(error) ? null : error);
    }

    /** Required: a date must be set. A set date must lie between the min and max dates. */
    public boolean isValid() {
        String text = getText();
        if (TextUtils.isEmpty(text)) {
            if (required) {
                setErrorText("Please select " + (TextUtils.isEmpty(hint) ? "a date" : hint));
                return false;
            }
            setErrorText(null);
            return true;
        }
        Calendar ad = parse(getDate(AD));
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
        if (initial == null) initial = maxDate != null && maxDate.before(Calendar.getInstance()) ? (Calendar) maxDate.clone() : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(pickerContext, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, day);
            if (BS.equals(mode)) toBs(picked);
            editText.setText(format(picked));
            setErrorText(null);
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        if (minDate != null) dialog.getDatePicker().setMinDate(dayStart(minDate).getTimeInMillis());
        if (maxDate != null) dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        dialog.show();
    }

    private static Calendar dayStart(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d;
    }

    private static void toBs(Calendar c) {
        c.add(Calendar.DATE, 17);
        c.add(Calendar.MONTH, 8);
        c.add(Calendar.YEAR, 56);
    }

    private static void toAd(Calendar c) {
        c.add(Calendar.YEAR, -56);
        c.add(Calendar.MONTH, -8);
        c.add(Calendar.DATE, -17);
    }

    protected static Calendar parse(String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(FORMAT, Locale.US);
            f.setLenient(true);
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(text.trim()));
            return c;
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    protected static String format(Calendar c) {
        return new SimpleDateFormat(FORMAT, Locale.US).format(c.getTime());
    }
}
