/*
 * Extends the masked four-digit PIN field with a show/hide switch for the digits, a "Go" keyboard
 * action and a focus helper, all acting on the inherited editText.
 */
package com.eltelor.utils.customviews;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

/**
 * PinInput whose digits can be shown or masked, and whose keyboard action is "Go".
 */
public class PinInputVTwo extends PinInput {

    public PinInputVTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void viewPIN(boolean visible) {
        editText.setTransformationMethod(visible
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Puts the cursor after the last digit once the transformation is swapped; because
        // getText() never returns null, an empty field gives position 0.
        editText.setSelection(getText().length());
    }

    public void keyButtonGo() {
        editText.setImeOptions(EditorInfo.IME_ACTION_GO);
    }

    public void requestFocusDot() {
        editText.requestFocus();
    }
}
