/*
 * Builds a mobile number field: a numeric EditText capped at 10 characters, inside a Material
 * TextInputLayout. The hint, required flag and border tint come from the FormInputView attributes.
 * A text watcher clears the error once anything is typed. Losing focus runs isValid, which shows
 * an error for a missing required number or for a number that fails the static isValidPhone prefix
 * check.
 */
package com.eltelor.utils.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.textfield.TextInputLayout;
import com.eltelor.R;

public class PhoneInputView extends FrameLayout {
    private static final String TAG= "PhoneInputView";
    private TextInputLayout textInputLayout;
    private EditText editText;
    String hint;
    boolean required;

    TextWatcher handleTextChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clears an earlier error once the field has text, leaving the next check to focus
            // loss or an isValid call.
            if (!TextUtils.isEmpty(s)) textInputLayout.setError("");
        }
    };
    View.OnFocusChangeListener handleFocusChange = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Focus loss triggers validation, so the error appears without the caller asking.
            if (!hasFocus) isValid();
        }
    };

    public PhoneInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Reads the same attribute indices that NameInputView uses for hint, required and border
        // color, with opaque gray as the default border. The array is recycled once it has been
        // read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FormInputView, 0, 0);
        hint = typedArray.getString(2);
        required = typedArray.getBoolean(7, false);
        int borderColor = typedArray.getColor(8, Color.argb(255, 121, 121, 121));
        typedArray.recycle();

        textInputLayout = new TextInputLayout(new ContextThemeWrapper(context, R.style.InputFieldLayout));
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setHintTextAppearance(R.style.InputFieldLayout);
        textInputLayout.setErrorTextAppearance(R.style.InputFieldError);

        editText = new EditText(new ContextThemeWrapper(context, R.style.InputFieldLayout));
        // setBackgroundTintList exists only from API 21, so older devices keep the default
        // underline color.
        if (Build.VERSION.SDK_INT >= 21) {
            editText.setBackgroundTintList(ColorStateList.valueOf(borderColor));
        }

        // setupHint reads required, so it must run after the attributes are loaded.
        setupHint();

        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter matches the exact-length rule in isValidPhone, so the field can never
        // hold more digits than a valid number has.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        editText.setOnFocusChangeListener(handleFocusChange);
        editText.addTextChangedListener(handleTextChange);
        textInputLayout.addView(editText);
        addView(textInputLayout);
    }

    private void setupHint() {
        if (required) {
            textInputLayout.setHint(hint);
        } else {
            textInputLayout.setHint((hint == null ? "" : hint + " ") + "(optional)");
            textInputLayout.setError("");
        }
    }

    // Accepts 10-digit numbers with a known mobile prefix
    public static boolean isValidPhone(String phone) {
        // The length check comes first so that substring(0, 3) is always in range. "9812345678"
        // has prefix "981" and passes, while "9712345678" has prefix "971" and fails.
        if (phone.length() != 10) return false;
        switch (phone.substring(0, 3)) {
            case "981":
            case "982":
            case "985":
            case "986":
            case "984":
            case "988":
            case "961":
            case "962":
            case "972":
            case "974":
            case "976":
            case "980":
            case "989":
                return true;
        }
        return false;
    }

    public String getText() {
        // Returns an empty string rather than null when the field has no text.
        if (TextUtils.isEmpty(editText.getText())) return "";
        else return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * Only the inner EditText changes state; the frame's own enabled flag is untouched.
     */
    @Override
    public void setEnabled(boolean enabled) {
        editText.setEnabled(enabled);
    }

    /**
     * An empty field passes only when not required. Otherwise the number must pass isValidPhone,
     * and each branch sets or clears the matching error text.
     */
    public boolean isValid() {
        if (isEmpty()) {
            if (required) {
                textInputLayout.setError(getResources().getString(R.string.mobile_number_is_required));
                return false;
            } else {
                textInputLayout.setError("");
                return true;
            }
        } else if (isValidPhone(getText())) {
            textInputLayout.setError("");
            return true;
        } else {
            textInputLayout.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            return false;
        }
    }

    public boolean isEmpty() {
        if (TextUtils.isEmpty(editText.getText())) return true;
        else return false;
    }
}
