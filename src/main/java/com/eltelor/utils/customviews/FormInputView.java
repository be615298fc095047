/*
 * Builds a Material text field from layout attributes that set its keyboard type, length limit,
 * starting text, border tint, error message and whether it is required. isValid checks emptiness
 * first and then, for email or phone types, checks the format through Validators, writing the
 * result to the layout's error line. It runs on each focus loss, and typing non-empty text clears
 * the error until the next check.
 */
package com.eltelor.utils.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.eltelor.R;
import com.eltelor.utils.Validators;

/**
 * A labelled text field. Attributes (FormInputView styleable): formHint, formRequired,
 * formInputType ("number", "email", "phone", "text"), formMaxLength, formText, formErrorText,
 * formBorderColor. An empty optional field is valid; a required one must be filled, and email /
 * phone fields must hold a valid email / mobile number.
 */
public class FormInputView extends FrameLayout {

    protected final TextInputLayout textInputLayout;
    protected final EditText editText;
    private String hint;
    private String errorText;
    /**
     * Raw attribute string; only "number", "phone" and "email" change behaviour, and any other
     * value is treated as plain text with no format check.
     */
    private String inputType;
    private boolean required;

    public FormInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indexes in the FormInputView styleable (see NameInputView for the same reads).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormInputView, 0, 0);
        errorText = a.getString(0);
        hint = a.getString(2);
        inputType = a.getString(3);
        int maxLength = a.getInt(4, 0);
        String text = a.getString(5);
        // Defaults to false here, unlike DropdownBase, which defaults to true.
        required = a.getBoolean(7, false);
        int borderColor = a.getColor(8, Color.argb(255, 121, 121, 121));
        a.recycle();
        if (hint == null) hint = "";
        // An empty or absent error attribute falls back to "Invalid", which is shown when an email
        // or phone check fails.
        if (TextUtils.isEmpty(errorText)) errorText = "Invalid";

        textInputLayout = new TextInputLayout(new ContextThemeWrapper(context, R.style.InputFieldLayout));
        textInputLayout.setErrorEnabled(true);
        editText = new TextInputEditText(textInputLayout.getContext());
        editText.setBackgroundTintList(ColorStateList.valueOf(borderColor));
        // Phone uses the number keyboard too; its format is checked only in isValid.
        if ("number".equals(inputType) || "phone".equals(inputType)) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("email".equals(inputType)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        }
        // Zero or less, including the unset default, adds no length limit.
        if (maxLength > 0) maxLength(maxLength);
        // Set before the watcher is attached, so the starting text triggers no watcher callback.
        if (text != null) editText.setText(text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field keeps any error shown; only non-empty text clears it.
                if (!TextUtils.isEmpty(s)) textInputLayout.setError(null);
            }
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) isValid();
        });
        textInputLayout.addView(editText);
        addView(textInputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setupHint();
    }

    private void setupHint() {
        textInputLayout.setHint(required ? hint : hint + " (optional)");
    }

    public void updateHint(String hint) {
        this.hint = hint == null ? "" : hint;
        setupHint();
    }

    public void setRequired(boolean required) {
        this.required = required;
        setupHint();
    }

    public void maxLength(int length) {
        // Replaces the whole filter array, so any earlier filters are dropped.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /** Never null; "" when empty. */
    public String getText() {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public boolean isEmpty() {
        // Whitespace-only text such as "   " counts as empty.
        return getText().trim().isEmpty();
    }

    /** Null or "" clears the error. */
    public void setError(String error) {
        textInputLayout.setError(TextUtils.isEmpty(error) ? null : error);
    }

    public boolean isValid() {
        if (isEmpty()) {
            if (required) {
                // E.g. hint "Name" gives "Name is required"; the bare hint is used, without the
                // optional suffix.
                textInputLayout.setError(hint + " is required");
                return false;
            }
            textInputLayout.setError(null);
            return true;
        }
        boolean ok = true;
        // The format checks get the untrimmed text, while the emptiness test above trims.
        if ("email".equals(inputType)) ok = Validators.isValidEmail(getText());
        else if ("phone".equals(inputType)) ok = Validators.isValidPhone(getText());
        textInputLayout.setError(ok ? null : errorText);
        return ok;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disables the inner field as well, so it stops taking input.
        editText.setEnabled(enabled);
    }
}
