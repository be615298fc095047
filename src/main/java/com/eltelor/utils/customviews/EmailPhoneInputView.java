package com.eltelor.utils.customviews;

/**
 * The login user name is an e-mail address or a mobile number.
 */
public class EmailPhoneInputView {

    /** A 10-digit number, e.g. "9812345678"; anything else counts as an e-mail address. */
    public static boolean isPhone(String text) {
        return text != null && text.trim().matches("\\d{10}");
    }
}
