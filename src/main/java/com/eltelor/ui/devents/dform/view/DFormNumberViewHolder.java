/*
 * Binds one numeric text field of a dynamic form to its DWrappedNumber wrapper and checks what the
 * user types. assignMeta must run first: it stores the wrapper that the text watcher, the focus
 * listener, isValid and getWrapper all read, and it sets up the hint, visibility and input type. A
 * field whose name is exactly "mobile" gets a length filter and is checked in three places. The
 * watcher checks the length as the text changes, the focus listener checks length and the
 * three-digit prefix, and isValid repeats both. isValid also applies the required flag and the
 * ward rule, while getValue hands back the raw text.
 */
package com.eltelor.ui.devents.dform.view;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.eltelor.R;
import com.eltelor.ui.devents.dform.DFormViewHolder;
import com.eltelor.ui.devents.dform.DFormWrapper;
import com.eltelor.ui.devents.dform.DWrappedNumber;

public final class DFormNumberViewHolder extends DFormViewHolder<String, DWrappedNumber> {

    public static final int LAYOUT = R.layout.event_textview;

    public static final String TAG = "DFormNumberViewHolder";

    public TextInputLayout layoutEditText;
    public DWrappedNumber formWrapper;
    /**
     * This is both the input cap for mobile fields and the exact length a mobile number must have.
     * The text watcher also compares mobile fields against it.
     */
    private int maxLength = 10;
    public TextInputEditText editText;
    String temp;

    /**
     * Only afterTextChanged does any work. For a mobile field it sets "Invalid" while the length
     * differs from maxLength and clears the error once the length matches, so 9 digits show the
     * error and 10 clear it. Other fields only clear an error once they are non-empty and never
     * set one here.
     */
    TextWatcher handleTextChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {


            // String.matches needs the whole name to match the pattern, so only a name exactly
            // equal to "mobile" takes this branch.
            if (formWrapper.getName().matches("mobile")) {
                if (editable.length() != maxLength)
                    layoutEditText.setError("Invalid");
                else
                    layoutEditText.setError("");
            } else if (!TextUtils.isEmpty(editable))
                layoutEditText.setError("");
        }
    };

    String validCharset = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ., -0123456789/\\&():;'@#_°";

    public DFormNumberViewHolder(View itemView) {
        super(itemView);

        layoutEditText = itemView.findViewById(R.id.text_input_layout);
        editText = itemView.findViewById(R.id.edit_text);
    }

    @Override
    public void assignMeta(Context context, DFormWrapper wrapper) {

        this.formWrapper = (DWrappedNumber) wrapper;
        if (this.formWrapper.isHidden) {
            layoutEditText.setVisibility(View.GONE);
        } else {
            layoutEditText.setVisibility(View.VISIBLE);
        }
        layoutEditText.setHint(this.formWrapper.label);
        editText.setSingleLine(true);
        editText.addTextChangedListener(handleTextChange);
        // This default allows digits and a decimal point. Mobile fields replace it further down
        // with digits only, and ward values that contain a point fail parsing in isValid.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // Runs on both gaining and losing focus. For a mobile field it flags a wrong length, and
        // once there are more than five characters it also checks the prefix. It only ever sets
        // errors, so clearing is left to the text watcher.
        editText.setOnFocusChangeListener((view, hasFocus) -> {
            if (formWrapper.getName().matches("mobile")) {
                if (editText.getText().toString().length() != maxLength) {
                    layoutEditText.setError("Invalid Mobile Number");
                }
                if (editText.getText().toString().length() > 5) {

                    if (!isPhoneNumber(editText.getText().toString())) {

                        layoutEditText.setError("Invalid Mobile Number");
                    }
                }
            }

        });
        // Comes after the generic setup so that the digit-only type replaces the decimal one and
        // the length cap is applied only to mobile fields.
        if (formWrapper.getName().matches("mobile")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            maxLength();
        }

    }

    /**
     * Replaces any existing filters with a single LengthFilter, so typed or pasted text past
     * maxLength characters is cut off.
     */
    public void maxLength() {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * No activity result applies to a plain text field.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        return;
    }

    /**
     * Checks run in a fixed order: required, then mobile length, then mobile prefix, then ward.
     * The first failure sets its error and returns false. An empty, optional mobile field still
     * fails, because 0 is not equal to 10.
     */
    @Override
    public boolean isValid() {
        if (formWrapper.validators.isRequired) {
            if (editText.getText().toString().isEmpty()) {

                layoutEditText.setError("Required");
                return false;
            }

        }
        if (formWrapper.getName().matches("mobile")) {
            if (editText.getText().toString().length() != maxLength) {
                layoutEditText.setError("Invalid Mobile Number");
                return false;

            }
            // The length already equals maxLength here, and maxLength is 10 in this code. So this
            // guard holds and isPhoneNumber always gets at least three characters.
            if (editText.getText().toString().length() > 4) {

                if (!isPhoneNumber(editText.getText().toString())) {
                    layoutEditText.setError("Invalid Mobile Number");
                    return false;
                }
            }
        }
        if (formWrapper.getName().matches("ward")) {

            // A filled-in ward must be a whole number of 1 or more. For example, "0" is rejected.
            String ward = editText.getText().toString();
            if (!ward.isEmpty()) {
                int wardNumber;
                try {
                    // parseInt rejects text with a decimal point and values outside int range. For
                    // example, "2.5" ends with the "Invalid" error.
                    wardNumber = Integer.parseInt(ward);
                } catch (NumberFormatException e) {
                    layoutEditText.setError("Invalid");
                    return false;
                }
                if (wardNumber < 1) {
                    layoutEditText.setError("Ward number cannot be less than one");
                    return false;
                }
            }


        }

        return true;

    }

    @Override
    public String getValue() {
        // Returns the text as typed, possibly empty. It is not parsed or trimmed.
        return editText.getText().toString();
    }

    @Override
    public DWrappedNumber getWrapper() {
        return formWrapper;
    }

    /**
     * Returns false at the first character not found in validCharset. An empty string returns
     * true.
     */
    private boolean containsValidCharset(String toCheck) {
        for (int i = 0; i < toCheck.length(); i++)
            if (validCharset.contains(String.valueOf(toCheck.charAt(i))) == false)
                return false;

        return true;
    }

    // Accepts only known mobile operator prefixes
    private boolean isPhoneNumber(String number) {
        // The first three characters are compared against a fixed list of thirteen codes. For
        // example, "9841234567" gives "984", which is listed, so the result is true.
        String sub = number.substring(0, 3);
        switch (sub) {
            case "972":
            case "980":
            case "984":
            case "985":
            case "986":
            case "988":
            case "961":
            case "981":
            case "982":
            case "975":
            case "962":
            case "963":
            case "974":
                return true;
            default:
                return false;

        }

    }
}
