package com.eltelor.utils.customviews;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.eltelor.utils.Validators;

/**
 * A FormInputView for an e-mail address: required when the layout says so, and the text must be a
 * valid address.
 */
public class EmailInputView extends FormInputView {

    public EmailInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        if (textInputLayout.getHint() == null || " (optional)".contentEquals(textInputLayout.getHint())) updateHint("Email");
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) return false;
        if (isEmpty() || Validators.isValidEmail(getText())) return true;
        setError("Please enter a valid email");
        return false;
    }
}
