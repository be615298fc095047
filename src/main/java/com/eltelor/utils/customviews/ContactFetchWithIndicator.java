/*
 * Adds operator detection to the inherited contact input. A watcher on editText re-runs
 * detectOperator after every edit, and utilType and showOperatorName re-run it when the rule or
 * the display changes. It sets operatorCode, which getOP() returns, and the operatorSignal label.
 * For landlines, isValid relies on that code instead of the parent's check. editText, contactName,
 * button, contactFetchLayout, required, getText and setText are inherited from ContactFetchInput.
 */
package com.eltelor.utils.customviews;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.eltelor.prabhupay.core.UserCore;

/**
 * A ContactFetchInput that recognises the operator of the typed number and shows its name in
 * operatorSignal. getOP() gives the operator code used in top-up requests (the product
 * catalogue's codes): NT prepaid "1", NCELL "2", NT landline "3", Smartcell "4", NT CDMA prepaid
 * "9", NT CDMA postpaid "10", NT postpaid "14"; "" for an unknown prefix.
 */
public class ContactFetchWithIndicator extends ContactFetchInput {

    public static final int PhoneTYPE = 0;
    public static final int LandlineTYPE = 1;

    /** Called as the field becomes empty or gets text again. */
    public interface EmptyTextListener {
        void onEmpty();

        void onValue();
    }

    public final TextView operatorSignal;
    private int type = PhoneTYPE;
    private boolean operatorNameShown = true;
    private String operatorCode = "";

    public ContactFetchWithIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        operatorSignal = new TextView(context);
        operatorSignal.setGravity(Gravity.END);
        operatorSignal.setVisibility(View.GONE);
        ((android.view.ViewGroup) contactName.getParent()).addView(operatorSignal);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                detectOperator(s.toString());
            }
        });
    }

    /** PhoneTYPE (mobile, 10 digits) or LandlineTYPE (area code with 0, up to 10 digits). */
    public void utilType(int type) {
        this.type = type;
        // Both types get the same 10-character cap. setFilters replaces any filters set earlier on
        // editText.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        // Re-run because the same text can match under one type and not the other.
        detectOperator(getText());
    }

    public String getOP() {
        return operatorCode;
    }

    private void detectOperator(String number) {
        String name = "";
        String code = "";
        if (type == LandlineTYPE) {
            // Landline means 0 plus 7 to 9 digits, so 8 to 10 characters. For example "014123456"
            // gives code "3". Anything else leaves the code empty.
            if (number.matches("0\\d{7,9}")) {
                name = "NT Landline";
                code = "3";
            }
        } else if (number.length() >= 3) {
            switch (number.substring(0, 3)) {
                case "984":
                case "986":
                    name = "NTC";
                    code = "1";
                    break;
                case "974":
                case "976":
                    name = "NTC";
                    code = "9";
                    break;
                case "975":
                    name = "NTC";
                    code = "10";
                    break;
                case "985":
                    name = "NT POSTPAID";
                    code = "14";
                    break;
                case "980":
                case "981":
                case "982":
                    name = "NCELL";
                    code = "2";
                    break;
                case "961":
                case "988":
                    name = "Smartcell";
                    code = "4";
                    break;
            }
        }
        // Assigned on every run, so a prefix that stops matching clears the previous code.
        operatorCode = code;
        operatorSignal.setText(name);
        // Hidden when showOperatorName(false) was called or when no operator matched.
        operatorSignal.setVisibility(operatorNameShown && !name.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void showOperatorName(boolean show) {
        operatorNameShown = show;
        detectOperator(getText());
    }

    /** Shows or hides the button that picks a number from the contacts. */
    public void contactFetchEnabled(boolean enabled) {
        button.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** When on, an empty field starts with the user's own mobile number. */
    public void selfNumberEnabled(boolean enabled) {
        // Fills only an empty field and only when the stored number is known, so typed text is
        // never overwritten.
        if (enabled && TextUtils.isEmpty(getText()) && !TextUtils.isEmpty(UserCore.mobileNumber)) {
            setText(UserCore.mobileNumber, "");
        }
    }

    public TextInputLayout getTextInputLayout() {
        return contactFetchLayout;
    }

    /**
     * Each call adds one more watcher. It fires after every edit, not only when the field switches
     * between empty and filled. As a result onValue repeats for each keystroke while text remains.
     */
    public void addTextWatcher(EmptyTextListener listener) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) listener.onEmpty();
                else listener.onValue();
            }
        });
    }

    @Override
    public boolean isValid() {
        // Mobile numbers use the parent's check unchanged.
        if (type != LandlineTYPE) return super.isValid();
        if (TextUtils.isEmpty(getText())) {
            // An empty landline shows "Required" only when the field is required. An optional
            // empty field is valid.
            contactFetchLayout.setError(required ? "Required" : "");
            return !required;
        }
        // A non-empty landline is valid exactly when detectOperator matched it. For example
        // "0141234", with 7 characters, fails.
        if (!operatorCode.isEmpty()) {
            contactFetchLayout.setError("");
            return true;
        }
        contactFetchLayout.setError("Invalid");
        return false;
    }

    /** Shows "Invalid" under the field. */
    public void showError() {
        contactFetchLayout.setError("Invalid");
    }

    public void hideError() {
        contactFetchLayout.setError("");
    }

    public void clearError() {
        contactFetchLayout.setError(null);
    }
}
