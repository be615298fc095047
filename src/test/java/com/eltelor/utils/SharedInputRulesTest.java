/*
 * Tests the shared input widgets and helpers, each on a bare AppCompatActivity. It covers
 * DropdownSelectView's selection and listener, the Validators checks, the alphanumeric filter, the
 * ##/## text mask, and DatePickerView's AD/BS conversion and refusal of unreadable dates.
 * findEditText digs the dropdown's inner text field out of its view tree so it can be clicked and
 * read.
 */
package com.eltelor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.eltelor.R;
import com.eltelor.utils.customviews.DatePickerView;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.filters.TextFilters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** Rules of the shared inputs: the dropdown reports what is chosen; the date field's AD/BS conversion; the validators and the name filter. */
@RunWith(RobolectricTestRunner.class)
public class SharedInputRulesTest {

    @Test
    public void dropdownSelectionReachesItsListener() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The dropdown is taken from the inflated row layout, so it is built as the screens build
        // it.
        View row = LayoutInflater.from(activity).inflate(R.layout.event_dropdown_layout, null);
        activity.setContentView(row);
        DropdownSelectView gender = row.findViewById(R.id.drop_down);
        gender.setupHint("Gender");
        gender.setData(Arrays.asList(new DropdownSelectView.NameValue("Male", "M"),
                new DropdownSelectView.NameValue("Female", "F")));
        DropdownSelectView.NameValue[] picked = new DropdownSelectView.NameValue[1];
        gender.setOnItemSelectedListener(value -> picked[0] = value);
        // Before any choice the dropdown is invalid and its selected item has an empty name.
        assertFalse(gender.isValid());
        assertEquals("", gender.getSelectedItem().Name);

        // A tap opens the list; choosing "Female" shows it and reports it.
        findEditText(gender).performClick();
        // Tapping the text field opens an AlertDialog holding the list of names.
        Dialog list = ShadowDialog.getLatestDialog();
        ListView items = ((AlertDialog) list).getListView();
        // Idling lets the list lay out its rows before one is clicked.
        ShadowLooper.idleMainLooper();
        // Position 1 is "Female", following the order given to setData.
        items.performItemClick(items.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("F", picked[0].Value);
        assertEquals("Female", findEditText(gender).getText().toString());
        assertTrue(gender.isValid());

        // A saved value selects its item and reports it too.
        gender.setSelection("M");
        // setSelection matches by value, so "M" selects Male and the listener reports it.
        assertEquals("Male", picked[0].Name);
    }

    @Test
    public void validatorsOnGoodAndBadInput() {
        // Accepts the ten-digit number starting 984, but rejects both the one starting 971 and the
        // five-digit one.
        assertTrue(Validators.isValidPhone("9841000001"));
        assertFalse(Validators.isValidPhone("9712345678"));
        assertFalse(Validators.isValidPhone("98410"));
        assertTrue(Validators.isValidLandline("014123456"));
        assertFalse(Validators.isValidLandline("9841000001"));
        assertTrue(Validators.isValidEmail("sita.sharma@example.com"));
        assertFalse(Validators.isValidEmail("sita@"));
        assertTrue(Validators.isValidName("Sita K. Sharma"));
        assertFalse(Validators.isValidName("Sita2"));
        assertTrue(Validators.isValidAddress("Ward 4, Kathmandu"));
        assertFalse(Validators.isValidAddress("  "));
        // The card number with spaces passes the Luhn check; changing only its last digit makes it
        // fail.
        assertTrue(Validators.luhnCheck("4111 1111 1111 1111"));
        assertFalse(Validators.luhnCheck("4111111111111112"));
        // 100 is inside the accepted amount range and 5001 is outside it.
        assertTrue(Validators.checkAmountRange(100));
        assertFalse(Validators.checkAmountRange(5001));

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TextInputLayout layout = new TextInputLayout(activity);
        TextInputEditText amount = new TextInputEditText(activity);
        layout.addView(amount);
        // "0" is not a valid number, while "50" counts as non-zero.
        amount.setText("0");
        assertFalse(Validators.isValidNumber(amount));
        amount.setText("50");
        assertTrue(Validators.isNonZeroInputEditText(amount));
        amount.setText("");
        // validatePassword sets the error on the given layout when the input is empty and clears
        // it when the input is accepted.
        assertFalse(Validators.validatePassword(amount, layout));
        assertNotNull(layout.getError());
        amount.setText("Test@1234");
        assertTrue(Validators.validatePassword(amount, layout));
        assertNull(layout.getError());

        // The co-op receiver's name keeps letters, digits and spaces.
        EditText name = new EditText(activity);
        // The filter drops the hyphen but keeps the space and the digit.
        name.setFilters(new InputFilter[]{TextFilters.alphaNumericFilter()});
        name.setText("Bishnu Adhikari-2");
        assertEquals("Bishnu Adhikari2", name.getText().toString());
    }

    @Test
    public void expiryMaskDropsACharacterTypedPastItsEnd() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EditText expiry = new EditText(activity);
        expiry.addTextChangedListener(TextMaskers.newInstance("##/##"));
        // split("") yields the single characters, each appended as if typed. The mask adds the
        // slash after two digits and drops the fifth character, so "12345" becomes "12/34".
        for (String key : "12345".split("")) expiry.append(key);
        assertEquals("12/34", expiry.getText().toString());
    }

    @Test
    public void datePickerConvertsBetweenAdAndBsByTheBsMonthLengths() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DatePickerView date = new DatePickerView(activity, null);
        // AD and BS pairs of published calendars, across the years the pickers offer.
        String[][] adBs = {
                {"2024-04-13", "2081-01-01"}, {"2024-10-17", "2081-07-01"}, {"2002-08-16", "2059-04-31"},
                {"2001-06-14", "2058-02-32"}, {"1943-04-14", "2000-01-01"}, {"1930-01-01", "1986-09-18"},
                {"1985-01-20", "2041-10-07"}, {"2008-02-29", "2064-11-17"}, {"2026-12-17", "2083-09-02"},
                {"2034-04-12", "2090-12-29"}};
        // Each pair is checked both ways, setting the mode before each setText so the text is read
        // in the right calendar.
        for (String[] pair : adBs) {
            date.setDateMode(DatePickerView.AD);
            date.setText(pair[0]);
            assertEquals(pair[1], date.getDate(DatePickerView.BS));
            date.setDateMode(DatePickerView.BS);
            date.setText(pair[1]);
            assertEquals(pair[0], date.getDate(DatePickerView.AD));
        }
        // Switching the mode converts the date shown, as the KYC and form pickers do.
        date.updateDateMode(DatePickerView.AD);
        // The loop leaves BS 2090-12-29 shown, so switching to AD shows its pair, 2034-04-12.
        assertEquals("2034-04-12", date.getText());
    }

    @Test
    public void datePickerRefusesDatesItCannotRead() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DatePickerView date = new DatePickerView(activity, null);
        // February 30 does not exist, so the date is invalid.
        date.setText("2024-02-30");
        assertFalse(date.isValid());
        // a BS date before the conversion table is not passed on as an AD date
        date.setDateMode(DatePickerView.BS);
        // A BS year of 1960 lies before the conversion table, so asking for AD yields an empty
        // string and the field is invalid.
        date.setText("1960-01-01");
        assertEquals("", date.getDate(DatePickerView.AD));
        assertFalse(date.isValid());
    }

    /**
     * Searches depth first and returns the first EditText it finds, or null when the tree has
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText e = findEditText(((ViewGroup) view).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
