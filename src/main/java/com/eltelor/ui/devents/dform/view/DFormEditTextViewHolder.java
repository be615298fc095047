/*
 * Binds one text field of a dynamic form: assignMeta applies the DWrappedText2 settings (hidden,
 * label, maxLength filter) to the TextInputLayout, isValid checks required and minLength and shows
 * the error on the layout, and getValue and getWrapper return the entry and its settings.
 * assignMeta must run before isValid or getWrapper, since both read formWrapper.
 */
package com.eltelor.ui.devents.dform.view;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.eltelor.R;
import com.eltelor.ui.devents.dform.DFormViewHolder;
import com.eltelor.ui.devents.dform.DFormWrapper;
import com.eltelor.ui.devents.dform.DWrappedText2;

/**
 * Form field for free text (TEXT and FULLNAME fields), on the same layout as DFormNumberViewHolder.
 * A required field must not be empty; a minLength / maxLength above 0 bounds the text length.
 */
public final class DFormEditTextViewHolder extends DFormViewHolder<String, DWrappedText2> {

    public TextInputLayout layoutEditText;
    public TextInputEditText editText;
    /**
     * Set by assignMeta; null until then.
     */
    public DWrappedText2 formWrapper;

    public DFormEditTextViewHolder(View itemView) {
        super(itemView);
        layoutEditText = itemView.findViewById(R.id.text_input_layout);
        editText = itemView.findViewById(R.id.edit_text);
    }

    @Override
    public void assignMeta(Context context, DFormWrapper wrapper) {
        this.formWrapper = (DWrappedText2) wrapper;
        // Hiding the layout hides the field, but isValid still checks it.
        layoutEditText.setVisibility(formWrapper.isHidden ? View.GONE : View.VISIBLE);
        layoutEditText.setHint(formWrapper.label);
        // Every field is forced to one line, whatever the layout file says.
        editText.setSingleLine(true);
        // The length filter stops input beyond maxLength, so isValid does not check the upper
        // bound; 0 or less sets no filter.
        if (formWrapper.maxLength > 0)
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(formWrapper.maxLength)});
    }

    @Override
    public boolean isValid() {
        // Checks run on the trimmed text, so spaces alone count as empty.
        String text = editText.getText().toString().trim();
        if (formWrapper.validators.isRequired && text.isEmpty()) {
            layoutEditText.setError("Required");
            return false;
        }
        // Empty optional text skips the minimum; with minLength 3, "" passes, "ab" fails and "abc"
        // passes.
        if (!text.isEmpty() && formWrapper.minLength > 0 && text.length() < formWrapper.minLength) {
            layoutEditText.setError("Minimum " + formWrapper.minLength + " characters");
            return false;
        }
        // Clears an error left by an earlier failed check.
        layoutEditText.setError(null);
        return true;
    }

    @Override
    public String getValue() {
        // Returns the text untrimmed, unlike the checks in isValid.
        return editText.getText().toString();
    }

    @Override
    public DWrappedText2 getWrapper() {
        return formWrapper;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
