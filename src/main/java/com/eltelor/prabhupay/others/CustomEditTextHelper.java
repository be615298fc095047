/*
 * Wraps a Material text field and its layout so screens can read the input, show or clear errors
 * and run validation in one call. Each check reads the current text, then either clears the error
 * and returns true or sets a message naming the field and returns false. A watcher added in the
 * constructor clears any error on the next edit, so a shown error lasts only until the user types.
 */
package com.eltelor.prabhupay.others;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.eltelor.prabhupay.R;
import com.eltelor.utils.Validators;

public class CustomEditTextHelper {

    private Context context;
    TextInputLayout layout;
    TextInputEditText editText;

    public CustomEditTextHelper(Context context, TextInputLayout layout, TextInputEditText editText) {
        this.context = context;
        this.layout = layout;
        this.editText = editText;
        layout.setHintTextAppearance(R.style.InputFieldLayout);
        layout.setErrorTextAppearance(R.style.InputFieldError);
        addTextWatcher();
    }

    public void setHint(String hint) {
        layout.setHint(hint);
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Shows "Required" and returns true only when the field has no characters; any text, even
     * spaces, clears the error and returns false.
     */
    public boolean isEmpty() {
        if (editText.getText().length() == 0) {
            layout.setError("Required");
            return true;
        }
        layout.setError("");
        return false;
    }

    public void requestFocus() {
        editText.requestFocus();
    }

    public void setError(String error) {
        layout.setError(error);
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setVisibility(int visibility) {
        layout.setVisibility(visibility);
    }

    public void getVisibility() {
        layout.getVisibility();
    }

    /**
     * Replaces every filter on the field with this one length limit, so any earlier filters are
     * dropped.
     */
    public void setMaxLength(int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Adds a listener beside the built-in error-clearing one; repeated calls pile up listeners
     * rather than replace them.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    private void addTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on any change, including text set by checkDecimal.
                layout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /*Validations...*/

    public boolean isValidName(String name) {
        if (Validators.isValidName(getText())) {
            setError("");
            return true;
        }
        setError("Invalid " + name);
        return false;
    }

    public boolean isValidID(String idName) {
        if (Validators.isValidAddress(getText())) {
            setError("");
            return true;
        }
        setError("Invalid " + idName);
        return false;
    }

    public boolean isValidAddress() {
        if (Validators.isValidAddress(getText())) {
            setError("");
            return true;
        }
        setError("Invalid Address");
        return false;
    }

    /**
     * Only values above 9 pass: "10" or "9.5" pass, "9" fails. Empty or non-numeric text makes
     * parseFloat throw NumberFormatException.
     */
    public boolean isValidAmount() {
        if (Float.parseFloat(getText()) > 9) {
            setError("");
            return true;
        }
        setError("Amount must be greater than 9.");
        return false;
    }

    public boolean isValidMobileNo(String errorName) {
        if (Validators.isValidPhone(getText())) {
            setError("");
            return true;
        }
        setError("Invalid " + errorName);
        return false;
    }

    /**
     * Trims the field to two digits after the first '.' or, failing that, ','. For "12.345" the
     * dot is at 2, and 2 + 3 = 5 <= 5, so the field becomes "12.34" with the cursor at the end.
     * Nothing is trimmed while source ends with the separator.
     */
    public void checkDecimal(String text, CharSequence source) {
        if (text.contains(".") && source.charAt(source.length() - 1) != '.') {
            if (text.indexOf(".") + 3 <= text.length() - 1) {
                text = text.substring(0, text.indexOf(".") + 3);
                editText.setText(text);
                editText.setSelection(text.length());
            }
        } else if (text.contains(",")) {
            if (source.charAt(source.length() - 1) != ',') {
                if (text.indexOf(",") + 3 <= text.length() - 1) {
                    text = text.substring(0, text.indexOf(",") + 3);
                    editText.setText(text);
                    editText.setSelection(text.length());
                }
            }
        }
    }
}
