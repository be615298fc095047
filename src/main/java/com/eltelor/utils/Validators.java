package com.eltelor.utils;

import android.text.TextUtils;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.eltelor.utils.customviews.PhoneInputView;

import java.util.regex.Pattern;

/**
 * Input checks shared by the forms.
 */
public class Validators {

    /** Characters a field may hold, e.g. NameInputView rejects any other character as typed. */
    public static class ValidCharset {
        public static final String NAME = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ .";
    }

    private static final Pattern EMAIL = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    /** Mobile numbers: 10 digits with a known operator prefix (same rule as PhoneInputView). */
    public static boolean isValidPhone(String phone) {
        return phone != null && PhoneInputView.isValidPhone(phone.trim());
    }

    /** Landline numbers: area code starting with 0, 8 or 9 digits in all, e.g. "014123456". */
    public static boolean isValidLandline(String landline) {
        return landline != null && landline.trim().matches("0\\d{7,8}");
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** Letters, spaces and dots, at least one letter. */
    public static boolean isValidName(String name) {
        return name != null && name.trim().matches("[a-zA-Z .]*[a-zA-Z][a-zA-Z .]*");
    }

    /** Letters, digits, spaces and , . - / # ( ), at least one letter or digit. */
    public static boolean isValidAddress(String address) {
        return address != null && address.trim().matches("[a-zA-Z0-9 ,./#()\\-]*[a-zA-Z0-9][a-zA-Z0-9 ,./#()\\-]*");
    }

    /** Consumer ids: letters, digits, '/', '-' and '.', no spaces, e.g. "SL-0123/45". */
    public static boolean isValidSLRECName(String consumerId) {
        return consumerId != null && consumerId.trim().matches("[a-zA-Z0-9/.\\-]+");
    }

    public static boolean isNonEmptyInputEditText(TextInputEditText editText) {
        return editText.getText() != null && !TextUtils.isEmpty(editText.getText().toString().trim());
    }

    /** A number greater than zero. */
    public static boolean isNonZeroInputEditText(TextInputEditText editText) {
        return isPositiveNumber(editText.getText() == null ? null : editText.getText().toString());
    }

    /** A number greater than zero ("0", "" and "abc" are not). */
    public static boolean isValidNumber(TextInputEditText editText) {
        return isPositiveNumber(editText.getText() == null ? null : editText.getText().toString());
    }

    /** Amounts between Rs. 100 and 5000. */
    public static boolean checkAmountRange(int amount) {
        return amount >= 100 && amount <= 5000;
    }

    /** Luhn checksum of a card number, e.g. "4111111111111111" passes. */
    public static boolean luhnCheck(String cardNumber) {
        if (cardNumber == null) return false;
        String digits = cardNumber.replace(" ", "");
        if (!digits.matches("\\d{12,19}")) return false;
        int sum = 0;
        boolean alternate = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int n = digits.charAt(i) - '0';
            if (alternate) {
                n *= 2;
                if (n > 9) n -= 9;
            }
            sum += n;
            alternate = !alternate;
        }
        return sum % 10 == 0;
    }

    /** The password must be given; at least 4 characters. Sets or clears the layout's error. */
    public static boolean validatePassword(EditText password, TextInputLayout layout) {
        String text = password.getText() == null ? "" : password.getText().toString();
        if (text.isEmpty()) {
            layout.setError("Please enter your password");
            return false;
        }
        if (text.length() < 4) {
            layout.setError("Password must be at least 4 characters");
            return false;
        }
        layout.setError(null);
        return true;
    }

    private static boolean isPositiveNumber(String text) {
        if (text == null || text.trim().isEmpty()) return false;
        try {
            return Double.parseDouble(text.trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
