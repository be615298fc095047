/*
 * Formats input against a mask in which '#' stands for a typed character and any other character
 * is a literal added automatically. With mask "##-##", typing "1" then "2" gives "12-". Deletions
 * are never reformatted, so literals can be erased, and input longer than the mask is cut back to
 * its length.
 */
package com.eltelor.utils;

import android.text.Editable;
import android.text.TextWatcher;

public class TextMaskers implements TextWatcher {

    private final String mask;

    private boolean isRunning = false;
    private boolean isDeleting = false;

    public TextMaskers(String mask) {
        this.mask = mask;
    }

    public static TextMaskers newInstance(String mask) {
        return new TextMaskers(mask);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Deleting means more characters were removed than added.
        isDeleting = count > after;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (isRunning || isDeleting) {
            return;
        }
        // Editing the Editable below fires afterTextChanged again, and this flag makes that nested
        // call return at once.
        isRunning = true;

        int editableLength = editable.length();

        if (editableLength < mask.length()) {
            // With mask "##-##" and text "123", the next mask character is '#' and the previous
            // one is '-', so the insert below gives "12-3".
            char nextChar = mask.charAt(editableLength);

            if (nextChar != '#') {
                editable.append(mask.charAt(editableLength));

            } else if (editableLength > 0 && mask.charAt(editableLength - 1) != '#') {
                // the typed character took the place of a literal mask character; put the literal back before it
                editable.insert(editableLength - 1, mask, editableLength - 1, editableLength);
            }
        } else if (editableLength > mask.length()){
            // Drops everything past the mask's length.
            editable.delete(mask.length(), editableLength);
        }

        isRunning = false;
    }

}
