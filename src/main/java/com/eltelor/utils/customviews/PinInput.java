package com.eltelor.utils.customviews;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * A 4-digit PIN field (MPIN, transaction PIN, card PIN). The digits are masked.
 */
public class PinInput extends TextInputLayout {

    public static final int PIN_LENGTH = 4;

    protected final TextInputEditText editText;

    public PinInput(Context context) {
        this(context, null);
    }

    public PinInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new TextInputEditText(getContext());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        addView(editText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (TextUtils.isEmpty(getHint())) setHint("PIN");
        setErrorEnabled(true);
    }

    /** The digits typed so far, never null. */
    public String getText() {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    /**
     * Exactly 4 digits. Shows the error on the field when not, clears it when so.
     */
    public boolean isValid() {
        String pin = getText();
        if (pin.isEmpty()) {
            setError("Please enter your PIN");
            return false;
        }
        if (!pin.matches("\\d{" + PIN_LENGTH + "}")) {
            setError("PIN must be " + PIN_LENGTH + " digits");
            return false;
        }
        setError(null);
        return true;
    }
}
