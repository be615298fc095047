/*
 * Supplies an InputFilter that removes every character other than letters, digits and spaces from
 * typed or pasted text.
 */
package com.eltelor.utils.filters;

import android.text.InputFilter;

public class TextFilters {

    /** Drops every typed character that is not a letter, digit or space. */
    public static InputFilter alphaNumericFilter() {
        return (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            boolean changed = false;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isLetterOrDigit(c) || c == ' ') kept.append(c);
                else changed = true;
            }
            // Returning null accepts the input unchanged, so a new string is built only when
            // something was dropped.
            return changed ? kept.toString() : null;
        };
    }
}
