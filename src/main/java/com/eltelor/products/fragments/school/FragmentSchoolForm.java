/*
 * Collects an admission number and a full student name, looks up that student's fees, and opens
 * the detail screen with the result. newInstance reads the operator code and school id from the
 * previous response, and onCreate restores them from the arguments. A tap on the button or Done on
 * the name field runs both validators, which store the entered values in static fields, and then
 * getFees posts the lookup. A successful response starts DetailActivity with the response data,
 * school id, operator code and the type "School".
 */
package com.eltelor.products.fragments.school;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.CallRepo;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.interfaces.ApiCallBack;
import com.eltelor.utils.ui.QuickUI;

public class FragmentSchoolForm extends Fragment {
    /**
     * These values are shared by every instance; admissionNo and studentName are written only by
     * the validators and read by getFees.
     */
    private static String schoolId, op_code, studentName, admissionNo;
    private TextInputLayout tilAdmissionNumber, tilStudentName;
    private TextInputEditText tietAdmissionNumber, tietStudentName;
    private AnimButton btnNext;

    /**
     * Values are kept in static fields that getFees reads, and in the arguments, from which onCreate
     * restores them. Missing keys become "N/A" and are sent as that text.
     */
    public static FragmentSchoolForm newInstance(JsonObject prevResponder) {
        op_code = JsonUtils.safeString(prevResponder.get("operatorCode"), "N/A");
        schoolId = JsonUtils.safeString(prevResponder.get("denotions"), "N/A");
        FragmentSchoolForm fragment = new FragmentSchoolForm();
        Bundle args = new Bundle();
        args.putString("op_code", op_code);
        args.putString("school_id", schoolId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The current static value is the default, so a missing key leaves it unchanged.
            op_code = getArguments().getString("op_code", op_code);
            schoolId = getArguments().getString("school_id", schoolId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_school_form, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View root) {
        tilAdmissionNumber = root.findViewById(R.id.til_admission_no);
        tilStudentName = root.findViewById(R.id.til_student_name);
        tietAdmissionNumber = root.findViewById(R.id.et_admission_no);
        tietStudentName = root.findViewById(R.id.et_student_name);
        btnNext = root.findViewById(R.id.btn_next);

        btnNext.setOnClickListener(view -> {
            // The checks short-circuit, so the name is not checked and shows no error while the
            // admission number is invalid.
            if (validateAdmissionNo() && validateStudentName()) {
                // The busy state is cleared in both onSuccess and onFailure of getFees.
                btnNext.setBusy(true);
                getFees();
            }
        });

        tietStudentName.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Done on the name field goes through the button click, so the keyboard path is
                // validated the same way as a tap.
                btnNext.doClick();
                return true;
            }
            return false;
        });

        tietAdmissionNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing clears the error that setAdmissionNoError set; the watcher below does the
                // same for the name.
                tilAdmissionNumber.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tietStudentName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tilStudentName.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public void getFees() {
        JsonObject body = new JsonObject();
        body.addProperty("customerId", UserCore.customerId);
        body.addProperty("schoolId", schoolId);
        // These hold the text from the last successful validation.
        body.addProperty("admissionNo", admissionNo);
        body.addProperty("studentName", studentName);
        body.addProperty("requestFromFlag", 0);
        body.addProperty("mpinNumber", UserCore.pinNumber);
        body.addProperty("appVersion", "2.10.3-wallet");
        body.addProperty("promoCode", "");

        CallRepo.sendPost(requireContext(), "BillPayment/GetEshikshyaStudentFeeAmount", body, true, true, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject result) {
                btnNext.setBusy(false);
                // On success, the JSON text of "data" is passed on as "response_obj".
                // With success false, the busy state is cleared and the user stays on the form.
                if (JsonUtils.safeBoolean(result.get("success"), false)) {
                    JsonObject data = result.getAsJsonObject("data");
                    Intent intent = new Intent(requireContext(), DetailActivity.class);
                    intent.putExtra("response_obj", String.valueOf(data));
                    intent.putExtra("subscriber", schoolId);
                    intent.putExtra("op_code", op_code);
                    intent.putExtra("response_type", "School");
                    // The form activity is not finished, so the user can come back to change the
                    // input.
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                btnNext.setBusy(false);
                ExceptionHandler.handleException(requireActivity(), t, response -> {
                    if (response == ExceptionHandler.NOT_HANDLED) {
                        // The raw exception message is shown only when ExceptionHandler did not
                        // handle the error itself.
                        QuickUI.showToast(requireActivity(), t.getMessage());
                    }
                });
            }
        });
    }

    public boolean validateAdmissionNo() {
        if (tietAdmissionNumber != null && tietAdmissionNumber.getText() != null && !tietAdmissionNumber.getText().toString().isEmpty()) {
            admissionNo = tietAdmissionNumber.getText().toString();
            return true;
        }
        setAdmissionNoError();
        return false;
    }

    public boolean validateStudentName() {
        // A space is required as a check for a full name: "A" is rejected and "A B" passes; the
        // text is not trimmed, so "A " passes as well.
        if (tietStudentName != null && tietStudentName.getText() != null && !tietStudentName.getText().toString().isEmpty() && tietStudentName.getText().toString().contains(" ")) {
            // The name is stored as entered, with no trimming.
            studentName = tietStudentName.getText().toString();
            return true;
        }
        setStudentNameError();
        return false;
    }

    public void setAdmissionNoError() {
        tilAdmissionNumber.setError("Please provide valid admission number.");
    }

    public void setStudentNameError() {
        tilStudentName.setError("Please provide valid student name (Full Name).");
    }
}
