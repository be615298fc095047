/*
 * Checks the entrance-payment form, fetches the service charge, asks for confirmation of the total
 * through the payment wall, then submits the payment and hands the outcome to
 * TransactionFinalActivity. The steps must run in order: valid() gates getServiceCharge(), and
 * that call's response passes its charge string to pay() only after the wall's onSuccess. prevRes
 * supplies operatorCode to both requests. The text fields are read again at each step, so each
 * request sends what the form holds at that moment.
 */
package com.eltelor.prabhupay.education;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.api.MiscAPI;
import com.eltelor.prabhupay.core.repo.ProductsRepo;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.ui.QuickUI;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import io.reactivex.observers.DisposableObserver;

/**
 * Entrance-exam fee (FormActivity, category Entrance_Payment): applicant number, name, e-mail,
 * bank voucher number and amount. The service charge comes from
 * BillPayment/GetMECEntrancePaymentServiceCharge; the payment wall confirms, BillPayment pays,
 * and TransactionFinalActivity shows the result. The history receipt reads the same keys
 * (subscriber, option2, option3, documentNumber).
 */
public class FragmentEducation extends Fragment {

    /**
     * Starts as an empty object, so operatorCode() yields "" when no previous response was passed
     * in.
     */
    private JsonObject prevRes = new JsonObject();
    private TextInputEditText applicantNumber, applicantName, applicantEmail, voucherNumber, amount;
    private TextInputLayout applicantNumberLayout, applicantNameLayout, voucherNumberLayout, amountLayout;
    private AnimButton proceed;

    /**
     * The previous response is stored as JSON text, or "" for null, because a Bundle cannot hold a
     * JsonObject; onCreateView parses it back. fieldData may be null or empty, which leaves the
     * form blank.
     */
    public static FragmentEducation newInstance(JsonObject prevResponder, String fieldData) {
        FragmentEducation fragment = new FragmentEducation();
        Bundle args = new Bundle();
        args.putString("INTENT_FORM_PREV_RES", prevResponder == null ? "" : prevResponder.toString());
        args.putString("INTENT_FORM_FIELD_DATA", fieldData);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_education, container, false);
        applicantNumberLayout = view.findViewById(R.id.applicant_number_layout);
        applicantNumber = view.findViewById(R.id.applicant_number);
        applicantNameLayout = view.findViewById(R.id.applicant_name_layout);
        applicantName = view.findViewById(R.id.applicant_name);
        applicantEmail = view.findViewById(R.id.applicant_email);
        voucherNumberLayout = view.findViewById(R.id.voucher_number_layout);
        voucherNumber = view.findViewById(R.id.voucher_number);
        amountLayout = view.findViewById(R.id.amount_layout);
        amount = view.findViewById(R.id.amount);
        proceed = view.findViewById(R.id.proceed);

        // Both arguments are optional: an empty or missing string skips parsing and keeps the
        // empty prevRes and the blank form.
        Bundle args = getArguments();
        if (args != null) {
            if (!TextUtils.isEmpty(args.getString("INTENT_FORM_PREV_RES")))
                prevRes = JsonUtils.parser.parse(args.getString("INTENT_FORM_PREV_RES")).getAsJsonObject();
            if (!TextUtils.isEmpty(args.getString("INTENT_FORM_FIELD_DATA"))) {
                // Pay again from a saved payment: the saved fields fill the form.
                JsonObject saved = JsonUtils.parser.parse(args.getString("INTENT_FORM_FIELD_DATA")).getAsJsonObject();
                // Only four fields are restored; documentNumber is not copied back, so the voucher
                // number has to be typed again.
                applicantNumber.setText(JsonUtils.safeString(saved.get("subscriber"), ""));
                applicantName.setText(JsonUtils.safeString(saved.get("option2"), ""));
                applicantEmail.setText(JsonUtils.safeString(saved.get("option3"), ""));
                amount.setText(JsonUtils.safeString(saved.get("amount"), ""));
            }
        }
        proceed.setOnClickListener(v -> {
            if (valid()) getServiceCharge();
        });
        return view;
    }

    private boolean valid() {
        // The non-short-circuit & runs every required() call, so each empty field gets its error
        // and each filled field has its error cleared in one pass; with && the first empty field
        // would hide the rest.
        boolean ok = required(applicantNumberLayout, applicantNumber) & required(applicantNameLayout, applicantName)
                & required(voucherNumberLayout, voucherNumber) & required(amountLayout, amount);
        if (ok) {
            try {
                // The amount must parse as a float of at least 10: "10" passes, "9.5" fails, and
                // "abc" throws and fails. The e-mail field is optional and never checked.
                if (Float.parseFloat(amount.getText().toString()) < 10) ok = false;
            } catch (NumberFormatException e) {
                ok = false;
            }
            // required() has already cleared this layout's error because the field was filled, so
            // the amount message set here is the only one shown.
            if (!ok) amountLayout.setError(getString(R.string.please_enter_valid_amount));
        }
        return ok;
    }

    private static boolean required(TextInputLayout layout, TextInputEditText field) {
        // Whitespace-only input counts as empty.
        boolean filled = field.getText() != null && !field.getText().toString().trim().isEmpty();
        layout.setError(filled ? null : "Required");
        return filled;
    }

    private String operatorCode() {
        return JsonUtils.safeString(prevRes.get("operatorCode"), "");
    }

    private void getServiceCharge() {
        // The busy state is set before the request and cleared in both onNext and onError.
        proceed.setBusy(true);
        JsonObject req = new JsonObject();
        req.addProperty("operatorCode", operatorCode());
        req.addProperty("amount", amount.getText().toString());
        req.addProperty("requestFromFlag", 0);
        MiscAPI.GetMECEntrancePaymentServiceCharge(getContext(), req).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject response) {
                proceed.setBusy(false);
                // A missing charge defaults to "0". The total is amount plus charge: amount "1000"
                // with charge "25" gives 1025.0, which is shown in the description and passed to
                // the wall.
                String charge = JsonUtils.safeString(response.getAsJsonObject("data").get("serviceCharge"), "0");
                float total = Float.parseFloat(amount.getText().toString()) + Float.parseFloat(charge);
                new PaymentWall.Builder(getContext())
                        .setAmount(total)
                        .setDescription("Pay Rs. " + total + " (service charge Rs. " + charge + ") for the entrance exam?")
                        .build()
                        .submit(new PaymentWall.Callback() {
                            @Override
                            public void onSuccess() {
                                // The charge string the user confirmed is the one sent with the
                                // payment.
                                pay(charge);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }

            @Override
            public void onError(@NonNull Throwable e) {
                proceed.setBusy(false);
                // RETRY repeats only the charge request, CANCEL does nothing, and any other action
                // shows the exception message in a dialog.
                ExceptionHandler.handleException(getActivity(), e, action -> {
                    if (action == ExceptionHandler.RETRY) getServiceCharge();
                    else if (action != ExceptionHandler.CANCEL) QuickUI.errDialog(getContext(), e.getMessage());
                });
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void pay(String serviceCharge) {
        proceed.setBusy(true);
        JsonObject req = new JsonObject();
        req.addProperty("operatorCode", operatorCode());
        req.addProperty("subscriber", applicantNumber.getText().toString().trim());
        req.addProperty("amount", amount.getText().toString());
        req.addProperty("serviceCharge", serviceCharge);
        req.addProperty("option2", applicantName.getText().toString().trim());
        req.addProperty("option3", applicantEmail.getText().toString().trim());
        req.addProperty("documentNumber", voucherNumber.getText().toString().trim());
        // The PIN comes from UserCore's static field rather than from this form.
        req.addProperty("mpinNumber", UserCore.pinNumber);
        req.addProperty("requestFromFlag", 0);
        ProductsRepo.BillPayment(getContext(), req).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject response) {
                proceed.setBusy(false);
                // On success, the message and transactionId from data go to the result screen
                // (both default to ""), and the hosting activity is finished so Back does not
                // return to the paid form.
                JsonObject data = response.getAsJsonObject("data");
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                intent.putExtra(TransactionFinalActivity.INTENT_IS_SUCCESS, true);
                intent.putExtra(TransactionFinalActivity.INTENT_MESSAGE, JsonUtils.safeString(data.get("message"), ""));
                intent.putExtra(TransactionFinalActivity.INTENT_TRANSACTION_ID, JsonUtils.safeString(data.get("transactionId"), ""));
                startActivity(intent);
                requireActivity().finish();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                proceed.setBusy(false);
                // On failure the result screen opens with the exception message and an empty error
                // type, while the activity stays open, so Back returns to the still-filled form.
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                intent.putExtra(TransactionFinalActivity.INTENT_IS_SUCCESS, false);
                intent.putExtra(TransactionFinalActivity.INTENT_MESSAGE, e.getMessage());
                intent.putExtra(TransactionFinalActivity.INTENT_ERR_TYPE, "");
                startActivity(intent);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
