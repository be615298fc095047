/*
 * Builds a name entry field by wrapping a themed EditText in a Material TextInputLayout inside
 * this frame, configured from the FormInputView attributes read in the constructor. While the user
 * types, a text watcher reverts any edit that contains a character outside validCharset to the
 * last accepted text, and it clears the error. Validation runs when the field loses focus or when
 * a caller invokes isValid. It checks emptiness against required, then the letter pattern, then,
 * for the "fullname" extra, a space, and shows the result as the layout's error text. A "dropdown"
 * extra makes the field non-focusable and skips the pattern check.
 */
package com.eltelor.utils.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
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
import com.eltelor.utils.Validators;

public class NameInputView extends FrameLayout {
    private static final String TAG = "NameInputView";
    TextInputLayout textInputLayout;
    EditText editText;
    String hint;
    String errorText;
    boolean required;
    String extra;
    boolean isFullName = false;
    String validCharset = Validators.ValidCharset.NAME;
    /**
     * Text of the last edit that passed the charset check; it stays null until the first such
     * edit.
     */
    String lastValidText;

    TextWatcher handleTextChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Revert to the last accepted text when a disallowed character is entered
            if (containsValidCharset(s.toString())) lastValidText = s.toString();
            else {
                // setText here re-enters this watcher with text that already passed the check, so
                // the revert does not loop. The cursor then moves to the end of the restored text.
                editText.setText(lastValidText);
                editText.setSelection(getText().length());
            }
            // Clears any earlier error as soon as there is text, so a stale message does not stay
            // while the user types.
            if (!TextUtils.isEmpty(s)) textInputLayout.setError("");
        }
    };
    View.OnFocusChangeListener handleFocusChange = (view, hasFocus) -> {
        // Running isValid on focus loss shows the error under the field without the caller asking.
        if (!hasFocus) isValid();
    };

    /**
     * Returns true only when every character is found in validCharset. An empty string returns
     * true, so clearing the field is never reverted.
     */
    private boolean containsValidCharset(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!validCharset.contains(String.valueOf(text.charAt(i)))) return false;
        }
        return true;
    }

    public NameInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FormInputView, 0, 0);
        hint = typedArray.getString(2);
        errorText = typedArray.getString(0);
        if (TextUtils.isEmpty(errorText)) errorText = "Invalid";
        extra = typedArray.getString(1);
        int borderColor = typedArray.getColor(8, Color.argb(255, 121, 121, 121));
        if (extra != null && extra.equals("fullname")) isFullName = true;
        required = typedArray.getBoolean(7, false);
        typedArray.recycle();

        textInputLayout = new TextInputLayout(new ContextThemeWrapper(context, R.style.InputFieldLayout));
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setHintTextAppearance(R.style.InputFieldLayout);
        textInputLayout.setErrorTextAppearance(R.style.InputFieldError);

        editText = new EditText(new ContextThemeWrapper(context, R.style.InputFieldLayout));
        setupHint();

        // With the "dropdown" extra the field shows a caret and cannot take focus, so taps reach
        // the listener routed by setOnClickListener, and isValidName accepts any value.
        if (extra != null && extra.equals("dropdown")) {
            int drawableId = R.drawable.ic_caret;
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
            editText.setFocusable(false);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            editText.setBackgroundTintList(ColorStateList.valueOf(borderColor));
        }
        textInputLayout.addView(editText);
        addView(textInputLayout);

        editText.setOnFocusChangeListener(handleFocusChange);
        editText.addTextChangedListener(handleTextChange);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

    }

    private void setupHint() {
        if (required) {
            textInputLayout.setHint(hint);
        } else {
            // Optional fields get a suffix: the hint "Middle name" becomes "Middle name
            // (optional)", and a null hint gives just "(optional)". The error is cleared because
            // an empty optional field passes isValid.
            textInputLayout.setHint((hint == null ? "" : hint + " ") + "(optional)");
            textInputLayout.setError("");
        }
    }

    /**
     * After trimming, the name must be one or more ASCII letters, spaces or dots, so " J. Smith "
     * passes and "O'Neil" fails. This check is separate from the per-character charset filter
     * applied while typing.
     */
    public boolean isValidName(String fullName) {
        if (extra != null && extra.equals("dropdown")) return true;
        String regexPattern = "[a-zA-Z .]+";
        return fullName.trim().matches(regexPattern);
    }

    public String getText() {
        if (TextUtils.isEmpty(editText.getText())) {
            return "";
        } else {
            return editText.getText().toString();
        }
    }

    public void setText(String text) {
        if (editText != null) {
            editText.setText(text);
        }
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required=required;
        setupHint();
    }

    /**
     * Only the inner EditText changes state; the frame's own enabled flag is left as it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        editText.setEnabled(enabled);
    }

    public boolean isValid() {
        // isFullName is recomputed from extra on each call rather than trusted from the
        // constructor.
        isFullName = extra != null && extra.equals("fullname");
        if (isEmpty()) {
            if (required) {
                textInputLayout.setError(hint + " " + getResources().getString(R.string.is_required));
                return false;
            } else {
                textInputLayout.setError("");
                return true;
            }
        } else if (isValidName(getText())) {
            // A full name needs a space inside the trimmed text, so "Ann Lee" passes while "Ann"
            // gets the full name error.
            if (isFullName) {
                if (getText().trim().contains(" ")) {
                    textInputLayout.setError("");
                    return true;
                } else {
                    textInputLayout.setError("Please enter full name");
                    return false;
                }
            } else {
                textInputLayout.setError("");
                return true;
            }
        } else {
            textInputLayout.setError(errorText);
            return false;
        }
    }

    public boolean isEmpty() {
        if (TextUtils.isEmpty(editText.getText()))
            return true;
        else
            return false;
    }

    public void setEditable(boolean editable) {
        editText.setFocusable(editable);
        // TYPE_NULL stops the keyboard from editing, and turning editing back on restores the
        // input type set in the constructor.
        if (!editable) editText.setInputType(InputType.TYPE_NULL);
        else editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.editText.setOnClickListener(onClickListener);
    }

    /**
     * Adds to, rather than replaces, the internal watcher that performs the charset revert.
     */
    public void addOnTextChange(TextWatcher onTextChange) {
        editText.addTextChangedListener(onTextChange);
    }
}
