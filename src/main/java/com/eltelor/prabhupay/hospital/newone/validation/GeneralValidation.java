/*
 * Checks a hospital ticket form made of text inputs and dropdowns, and shows an error on each
 * field that fails. isTekuFormValid reads every field and trims text values. It routes each value
 * through an empty check or a specific rule for mobile, email or age, then combines the results.
 * The private checks share one pattern: on failure they request focus, set a string resource error
 * and return false. On success they clear the error and return true.
 */
package com.eltelor.prabhupay.hospital.newone.validation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.android.material.textfield.TextInputLayout;
import com.eltelor.prabhupay.R;
import com.eltelor.utils.customviews.DropdownSelectView;

public class GeneralValidation {


    public boolean isTekuFormValid(
            Context context,
            TextInputLayout textInputLayoutPatientName,
            TextInputLayout textInputLayoutPatientAddress,
            TextInputLayout textInputLayoutPatientMobile,
            TextInputLayout textInputLayoutPatientEmail,
            TextInputLayout textInputLayoutPatientAge,
            DropdownSelectView autoCompleteTextViewAgeType,
            DropdownSelectView autoCompleteTextViewDepartment,
            DropdownSelectView autoCompleteTextViewDistrict,
            DropdownSelectView autoCompleteTextViewLocalBody,
            DropdownSelectView autoCompleteTextViewGender,
            DropdownSelectView autoCompleteTextViewTicketTypes,
            TextInputLayout textInputLayoutPatientWardNo) {
        // Each result is stored before combining, so every check runs and every invalid field
        // shows its error at once rather than stopping at the first. Each failure also requests
        // focus, so later failures in this order take focus from earlier ones.
        boolean vName = checkEmptyField(context, textInputLayoutPatientName.getEditText().getText().toString().trim(), textInputLayoutPatientName, R.string.please_enter_patient_name);
        boolean vAddress = checkEmptyField(context, textInputLayoutPatientAddress.getEditText().getText().toString().trim(), textInputLayoutPatientAddress, R.string.please_enter_patient_address);
        boolean vMobile = validateMobileNo(context, textInputLayoutPatientMobile.getEditText().getText().toString().trim(), textInputLayoutPatientMobile);
        boolean vEmail = validateEmail(context, textInputLayoutPatientEmail.getEditText().getText().toString().trim(), textInputLayoutPatientEmail);
        // Dropdowns are judged by the Name of their selected item, so a selection whose name is
        // empty or null counts as missing.
        boolean vGender = checkEmptyField(context, autoCompleteTextViewGender.getSelectedItem().Name, autoCompleteTextViewGender, R.string.please_select_gender);

        boolean vAgeType = checkEmptyField(context, autoCompleteTextViewAgeType.getSelectedItem().Name, autoCompleteTextViewAgeType, R.string.please_select_age_types);
        boolean vAge = validateAge(context, textInputLayoutPatientAge.getEditText().getText().toString().trim(), textInputLayoutPatientAge);

        boolean vDepartment = checkEmptyField(context, autoCompleteTextViewDepartment.getSelectedItem().Name, autoCompleteTextViewDepartment, R.string.please_select_department);
        boolean vDistrict = checkEmptyField(context, autoCompleteTextViewDistrict.getSelectedItem().Name, autoCompleteTextViewDistrict, R.string.please_select_district);
        boolean vLocalBody = checkEmptyField(context, autoCompleteTextViewLocalBody.getSelectedItem().Name, autoCompleteTextViewLocalBody, R.string.please_select_local_body);
        boolean vWardNo = checkEmptyField(context, textInputLayoutPatientWardNo.getEditText().getText().toString().trim(), textInputLayoutPatientWardNo, R.string.please_enter_ward_number);
        boolean vTicketType = checkEmptyField(context, autoCompleteTextViewTicketTypes.getSelectedItem().Name, autoCompleteTextViewTicketTypes, R.string.please_select_ticket_type);


        // True only when all twelve checks pass.
        return vName && vAddress && vMobile && vEmail && vGender && vAgeType && vAge && vDepartment && vDistrict && vLocalBody && vWardNo && vTicketType;
    }


    /**
     * TextUtils.isEmpty treats null and the empty string alike. Text is trimmed before it reaches
     * here, so whitespace-only input fails too. Passing null to setError clears the message.
     */
    private boolean checkEmptyField(Context context, String field, TextInputLayout fieldLayout, int errorMessage) {
        if (TextUtils.isEmpty(field)) {

            fieldLayout.requestFocus();
            fieldLayout.setError(context.getString(errorMessage));
            return false;
        } else {
            fieldLayout.setError(null);
            return true;
        }

    }

    /**
     * The dropdown variant clears its error by setting an empty string through
     * DropdownSelectView's own setErrorText.
     */
    private boolean checkEmptyField(Context context, String field, DropdownSelectView fieldLayout, int errorMessage) {
        if (TextUtils.isEmpty(field)) {
            fieldLayout.requestFocus();
            fieldLayout.setErrorText(context.getString(errorMessage));
            return false;
        } else {
            fieldLayout.setErrorText("");
            return true;
        }
    }

    private boolean validateMobileNo(Context context, String contactNo, TextInputLayout textInputLayout) {

        if (TextUtils.isEmpty(contactNo)) {
            textInputLayout.requestFocus();
            textInputLayout.setError(context.getString(R.string.please_enter_patient_mobile_no));
            return false;
        } else if (contactNo.length() < 10) {
            textInputLayout.requestFocus();
            textInputLayout.setError(context.getString(R.string.please_enter_valid_mobile_number));
            return false;
        } else {
            textInputLayout.setError(null);
            return true;
        }

    }

    private boolean validateEmail(Context context, String email, TextInputLayout textInputLayout) {
        if (TextUtils.isEmpty(email)) {
            textInputLayout.requestFocus();
            textInputLayout.setError(context.getString(R.string.please_enter_patient_email_address));
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            textInputLayout.requestFocus();
            textInputLayout.setError(context.getString(R.string.please_enter_valid_email));
            return false;
        } else {
            textInputLayout.setError(null);
            return true;
        }
    }

    /**
     * Unparseable input maps to Integer.MAX_VALUE, so the caller's upper bound rejects it without
     * a separate error path. For example, "12a" or a number beyond the int range both become
     * MAX_VALUE and fail the over-150 test.
     */
    private static int parseAge(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * The value is parsed as an int and rejected when it cannot be parsed or is above 150. Both 0 and 150 pass.
     */
    private boolean validateAge(Context context, String age, TextInputLayout textInputLayout) {

        if (TextUtils.isEmpty(age)) {
            textInputLayout.requestFocus();
            textInputLayout.setError(context.getString(R.string.please_enter_age));
            return false;
        }else if (parseAge(age)>150) {
            textInputLayout.requestFocus();
            textInputLayout.setError(context.getString(R.string.please_enter_valid_age));
            return false;
        }else{
            textInputLayout.setError(null);
            return true;
        }

    }
}
