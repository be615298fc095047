/*
 * Email checks go to Validators.isValidEmail, with no added logic.
 */
package com.eltelor.utils;

public class TextValidators {

    public static boolean isEmail(final String text) {
        return Validators.isValidEmail(text);
    }

}
