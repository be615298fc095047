/*
 * Shows a form for a government payment: the user enters a voucher code and an amount, and the
 * form checks them and sends them to MiscRepo.GetGoNRevenueDetail. When a response arrives, it
 * opens DetailActivity with that response and with the operator data that createFromResponse
 * stored in static fields. Those fields are shared by every instance, and each call to
 * createFromResponse replaces them. While a request is running, the host FormActivity is marked
 * busy and FormActivity.isBackPressed is false. Both are reset on error, on completion, or when
 * the view is destroyed with the request still pending.
 */
package com.eltelor.prabhupay.govermentpayment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.observers.DisposableObserver;

public class FragmentGovPaymentForm extends Fragment {

    /**
     * Keys for the extras that onNext puts on the DetailActivity intent.
     */
    private static final String RESPONSE_OBJ = "response_obj";
    private static final String RESPONSE_TYPE = "response_type";
    private static final String RESPONSE_TITLE = "title";
    private static final String RESPONSE_CASHBACK = "cashback";
    /**
     * These statics are written by createFromResponse, not by fragment arguments, so they must be
     * set before the fragment's view is created.
     */
    static String govInstruction;
    static String cashBack;
    static String title;
    static String operatorId = "";
    TextView instruction;
    private AnimButton getDetails;
    private TextInputLayout ebpNumberLayout, voucherAmountLayout;
    private TextInputEditText ebpNumberEditText, voucherAmountEditText;
    private FormActivity parentActivity;
    /**
     * Kept so onDestroyView can dispose a request that is still running.
     */
    private DisposableObserver<JsonObject> detailObserver;

    /**
     * The fields read with JsonUtils.safeString fall back to an empty string, but "operatorCode"
     * is read directly with getAsString, so the JSON must contain it.
     */
    public static FragmentGovPaymentForm createFromResponse(JsonObject prevResponder) {
        FragmentGovPaymentForm fragment = new FragmentGovPaymentForm();
        govInstruction = JsonUtils.safeString(prevResponder.get("instructions"), "");
        operatorId = prevResponder.get("operatorCode").getAsString();
        cashBack = JsonUtils.safeString(prevResponder.get("reward"),"");
        title = JsonUtils.safeString(prevResponder.get("name"),"");
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gov_payment_form, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Lets the user tap links in the HTML instruction text.
        instruction.setMovementMethod(LinkMovementMethod.getInstance());
        getDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isValid sets its own error text on the failing layout, so a failed check just
                // ignores the click.
                if (isValid()) {
                    getPaymentDetails();
                }
            }
        });

        // A missing or empty instruction hides the view; otherwise it is shown as HTML.
        if (govInstruction != null && govInstruction.length() > 0) {
            instruction.setText(Html.fromHtml(govInstruction));
            instruction.setVisibility(View.VISIBLE);
        } else {
            instruction.setVisibility(View.GONE);
        }
        // Each watcher clears the error isValid left on its layout as soon as that field is
        // edited.
        addTextWatcher(ebpNumberLayout, ebpNumberEditText);
        addTextWatcher(voucherAmountLayout, voucherAmountEditText);
    }

    private void addTextWatcher(TextInputLayout layout, TextInputEditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                layout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Marks both the activity and the button as busy before the request, so a second tap cannot
     * start another call.
     */
    private void getPaymentDetails() {
        setBusy(true);
        // Stays false until onNext, onError or onComplete sets it back to true.
        FormActivity.isBackPressed = false;
        getDetails.setBusy(true);
        JsonObject object = new JsonObject();
        // Both values are sent as the raw typed strings; isValid has already checked that the
        // amount parses.
        object.addProperty("voucherCode", ebpNumberEditText.getText().toString());
        object.addProperty("voucherAmount", voucherAmountEditText.getText().toString());
        // The observer is stored in detailObserver so that onDestroyView can cancel it.
        MiscRepo.GetGoNRevenueDetail(getContext(), object)
                .safeSubscribe(detailObserver = new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject s) {
                        Intent intent = new Intent(getContext(), DetailActivity.class);
                        // The whole response is passed on as its JSON string form.
                        intent.putExtra(RESPONSE_OBJ, String.valueOf(s));
                        intent.putExtra(RESPONSE_TITLE, title);
                        intent.putExtra("op_code", operatorId);
                        intent.putExtra(RESPONSE_TYPE, "Government Payment");
                        intent.putExtra(RESPONSE_CASHBACK, cashBack);
                        startActivity(intent);
                        // The busy state is left on here and cleared in onComplete.
                        FormActivity.isBackPressed = true;
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        setBusy(false);
                        getDetails.setBusy(false);
                        FormActivity.isBackPressed = true;
                        // The generic handler gets the first chance; only when it reports
                        // NOT_HANDLED is the raw exception message shown as a toast.
                        ExceptionHandler.handleException(getActivity(), e, new ExceptionHandler.Callback() {
                            @Override
                            public void actionId(int actionId) {
                                if (actionId == ExceptionHandler.NOT_HANDLED)
                                    QuickUI.showToast(getActivity(), e.getMessage());
                            }
                        });

                    }

                    @Override
                    public void onComplete() {
                        setBusy(false);
                        FormActivity.isBackPressed = true;
                        getDetails.setBusy(false);

                    }
                });
    }

    /**
     * Checks run in order and stop at the first failure, so only one error shows at a time. The
     * accepted amount range is 1 inclusive to 1000000 exclusive. For example, "0.5" and "1000000"
     * fail the range check, "999999.99" passes, and "abc" throws NumberFormatException and gets
     * the "Enter voucher amount" error.
     */
    private boolean isValid() {
        if (ebpNumberEditText.getText().toString().length() <= 0) {
            ebpNumberLayout.setError("Enter EBP number/ request code/ कारोबार सङ्केत नं.");
            return false;
        }
        if (voucherAmountEditText.getText().toString().length() <= 0) {
            voucherAmountLayout.setError("Enter voucher amount");
            return false;
        }
        try {
            if(Double.parseDouble(voucherAmountEditText.getText().toString()) < 1 ||
                    Double.parseDouble(voucherAmountEditText.getText().toString()) >= 1000000){
                voucherAmountLayout.setError("Amount should be between 1 to 1000000");
                return false;
            }
        } catch (NumberFormatException e) {
            voucherAmountLayout.setError("Enter voucher amount");
            return false;
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        // After dispose, onError and onComplete no longer run, so the busy state and back flag are
        // reset here instead.
        if (detailObserver != null && !detailObserver.isDisposed()) {
            detailObserver.dispose();
            setBusy(false);
            FormActivity.isBackPressed = true;
            getDetails.setBusy(false);
        }
        super.onDestroyView();
    }

    private void initViews(View view) {
        ebpNumberLayout = view.findViewById(R.id.ebp_input_layout);
        ebpNumberEditText = view.findViewById(R.id.ebp_input_edittext);
        voucherAmountLayout = view.findViewById(R.id.voucher_amount_layout);
        voucherAmountEditText = view.findViewById(R.id.voucher_amount_edittext);
        getDetails = view.findViewById(R.id.btn_get_details);
        instruction = view.findViewById(R.id.gov_instruction);
        // The cast needs the host to be a FormActivity; any other host throws ClassCastException.
        parentActivity = (FormActivity) getActivity();
    }

    private void setBusy(boolean busy) {
        parentActivity.setBusy(busy);
    }
}
