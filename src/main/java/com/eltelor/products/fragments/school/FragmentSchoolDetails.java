/*
 * Shows a student's record from a fee lookup response and takes a fee payment for that student.
 * newInstance or onCreate fills the static response, operator code and school id, then
 * onCreateView calls initViews, which fills the student rows, hides empty ones, and shows either
 * the fee table or the advance-payment message. A tap on the pay button or Done on the keyboard
 * runs validateAmount, which stores the formatted amount; showBiometricPrompt then opens a payment
 * wall whose success callback runs paySchoolFee. paySchoolFee posts the bill payment and, on a
 * success flag or an unhandled failure, opens the transaction result screen and finishes the host
 * activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.common.adapters.TableViewRecyclerAdapter;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.CallRepo;
import com.eltelor.products.fragments.internet.InternetDetailsFragment;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.Transaction;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.interfaces.ApiCallBack;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FragmentSchoolDetails extends Fragment {
    private static JsonObject obj;
    private static String opCode;
    private static String schoolId;
    /**
     * Written only by validateAmount and read by showBiometricPrompt and paySchoolFee, so
     * validation must pass before either of them runs.
     */
    private String amount;
    private TextView tvAdvancePayment;
    private TextInputEditText tietAmount;
    private TextInputLayout tilAmount;
    private AnimButton btnPaySchool;
    private TextView tvFeeDetails, tvTotalAmount;
    private CardView cvFeeDetails;
    private RecyclerView rvFeeDetails;

    /**
     * The arguments go into static fields that initViews and paySchoolFee read later, and into the
     * fragment arguments, from which onCreate restores them when the system recreates the fragment.
     * A later call replaces the values for every instance.
     */
    public static FragmentSchoolDetails newInstance(JsonObject responseObject, String operatorCode, String subscriber) {
        obj = responseObject;
        opCode = operatorCode;
        schoolId = subscriber;
        FragmentSchoolDetails fragment = new FragmentSchoolDetails();
        Bundle args = new Bundle();
        args.putString("obj", responseObject == null ? null : responseObject.toString());
        args.putString("opCode", operatorCode);
        args.putString("schoolId", subscriber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only when the static obj is null, as after the process was recreated;
        // while obj is still set, its current value is used instead of this fragment's own
        // arguments.
        if (obj == null && getArguments() != null && getArguments().getString("obj") != null) {
            obj = new JsonParser().parse(getArguments().getString("obj")).getAsJsonObject();
            opCode = getArguments().getString("opCode");
            schoolId = getArguments().getString("schoolId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_school_details, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View root) {
        LinearLayout llClass = root.findViewById(R.id.ll_class);
        LinearLayout llRollNo = root.findViewById(R.id.ll_roll_no);
        LinearLayout llFather = root.findViewById(R.id.ll_father);
        LinearLayout llMother = root.findViewById(R.id.ll_mother);
        LinearLayout llGuardian = root.findViewById(R.id.ll_guardian);
        LinearLayout llMobileNo = root.findViewById(R.id.ll_mobile_no);
        LinearLayout llEmail = root.findViewById(R.id.ll_email);
        TextView tvStudentName = root.findViewById(R.id.tv_student_name);
        TextView tvClass = root.findViewById(R.id.tv_class);
        TextView tvRollNo = root.findViewById(R.id.tv_roll_no);
        TextView tvFather = root.findViewById(R.id.tv_father);
        TextView tvMother = root.findViewById(R.id.tv_mother);
        TextView tvGuardian = root.findViewById(R.id.tv_guardian);
        TextView tvMobileNo = root.findViewById(R.id.tv_mobile_no);
        TextView tvEmail = root.findViewById(R.id.tv_email);
        tilAmount = root.findViewById(R.id.til_amount);
        tietAmount = root.findViewById(R.id.tiet_amount);
        btnPaySchool = root.findViewById(R.id.btn_pay_school);
        tvAdvancePayment = root.findViewById(R.id.tv_advance_payment);
        tvFeeDetails = root.findViewById(R.id.tv_fee_details);
        cvFeeDetails = root.findViewById(R.id.cv_fee_details);
        rvFeeDetails = root.findViewById(R.id.rv_fee_details);
        tvTotalAmount = root.findViewById(R.id.tv_total_amount);

        String firstName = JsonUtils.safeString(obj.get("firstName"), "");
        String middleName = JsonUtils.safeString(obj.get("middleName"), "");
        String lastName = JsonUtils.safeString(obj.get("lastName"), "");

        // The middle name is included only when it is non-empty: first "A", middle "", last "C"
        // gives "A C", and a middle "B" gives "A B C".
        tvStudentName.setText(middleName.equals("") ? firstName + " " + lastName : firstName + " " + middleName + " " + lastName);
        // Class and section are joined by a space and trimmed, so a missing section leaves just
        // the class, and both missing leave an empty text, which hides the class row below.
        tvClass.setText(String.format("%s %s", JsonUtils.safeString(obj.get("className"), ""), JsonUtils.safeString(obj.get("sectionName"), "")).trim());
        tvRollNo.setText(JsonUtils.safeString(obj.get("rollNo"), ""));
        tvFather.setText(JsonUtils.safeString(obj.get("fatherName"), ""));
        tvMother.setText(JsonUtils.safeString(obj.get("motherName"), ""));
        tvGuardian.setText(JsonUtils.safeString(obj.get("guardianName"), ""));
        tvMobileNo.setText(JsonUtils.safeString(obj.get("mobileNo"), ""));
        tvEmail.setText(JsonUtils.safeString(obj.get("email"), ""));

        // set visibility for empty fields
        if (tvClass.getText().equals("")) llClass.setVisibility(View.GONE);
        // Each row is hidden when its value came back empty, so a field the response lacks shows
        // no label.
        if (tvRollNo.getText().equals("")) llRollNo.setVisibility(View.GONE);
        if (tvFather.getText().equals("")) llFather.setVisibility(View.GONE);
        if (tvMother.getText().equals("")) llMother.setVisibility(View.GONE);
        if (tvGuardian.getText().equals("")) llGuardian.setVisibility(View.GONE);
        if (tvMobileNo.getText().equals("")) llMobileNo.setVisibility(View.GONE);
        if (tvEmail.getText().equals("")) llEmail.setVisibility(View.GONE);

        // Only the exact text "0.0" or a missing value counts as nothing due; "0" or "0.00" would
        // take the fee table path.
        if (!JsonUtils.safeString(obj.get("remainingAmount"), "").isEmpty() && !JsonUtils.safeString(obj.get("remainingAmount"), "").equals("0.0")) {
            // remaining amount exists so show fee details recycler view
            setupFeeDetailsRecyclerView();
        } else {
            // remaining amount = 0.0 so show advance payment card
            setupAdvancePaymentView();
        }

        tietAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears the amount error set by setAmountError.
                tilAmount.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tietAmount.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Done goes through the button click, so the keyboard path gets the same
                // validation and busy state as a tap.
                btnPaySchool.doClick();
                return true;
            }
            return false;
        });

        btnPaySchool.setOnClickListener(v -> {
            if (validateAmount()) {
                // The button stays busy until the payment wall's onComplete or the payment
                // request's callbacks clear it.
                btnPaySchool.setBusy(true);
                showBiometricPrompt();
            }
        });
    }

    private void setupFeeDetailsRecyclerView() {
        // remaining amount exists so show fee details recycler view

        try {
            // A missing or non-array "fee" throws here and is caught below, which shows a toast
            // instead of the table.
            JsonArray feeArray = obj.get("fee").getAsJsonArray();
            if (!feeArray.isJsonNull()) {
                ArrayList<InternetDetailsFragment.WLinkTable> list = new ArrayList<>();
                // The first entry is a header row, so rows are numbered from 1 below it.
                list.add(new InternetDetailsFragment.WLinkTable("SN", "", "Fee Title", "Amount"));
                int i = 1;
                for (JsonElement elem : feeArray) {
                    String key = JsonUtils.safeString(elem.getAsJsonObject().get("feeTitle"), "N/A");
                    String value = JsonUtils.safeString(elem.getAsJsonObject().get("amount"), "N/A");
                    list.add(new InternetDetailsFragment.WLinkTable(String.valueOf(i), "", key, value));
                    i++;
                }

                if (list.size() > 0) {
                    TableViewRecyclerAdapter adapter = new TableViewRecyclerAdapter(requireContext(), list, false);
                    rvFeeDetails.setAdapter(adapter);
                    rvFeeDetails.setLayoutManager(new LinearLayoutManager(requireContext()));
                }

                // The total shows remainingAmount as sent, not a sum of the listed rows.
                tvTotalAmount.setText(String.format("%s NPR", JsonUtils.safeString(obj.get("remainingAmount"), "N/A")));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(requireContext(), "Sorry, there seems to be issue with fee details!", Toast.LENGTH_SHORT).show();
        }

        // Runs even after a failure above, so the amount field is still prefilled with the
        // remaining amount.
        tietAmount.setText(JsonUtils.safeString(obj.get("remainingAmount"), ""));
    }

    private void setupAdvancePaymentView() {
        // remaining amount = 0.0 so show advance payment card
        tvFeeDetails.setVisibility(View.GONE);
        // Both the fee heading and its card are hidden, since there are no dues to list.
        cvFeeDetails.setVisibility(View.GONE);

        try {
            // Only the first fee entry is shown as the balance; an empty or missing array throws
            // and the fallback message without a balance is used.
            JsonObject feeObject = obj.getAsJsonArray("fee").get(0).getAsJsonObject();
            tvAdvancePayment.setText(String.format("You have no dues left to pay!\n\nYour balance is:\n%s: %s\n\nYou can always make advanced payment by entering amount below:",
                    JsonUtils.safeString(feeObject.get("feeTitle"), "N/A"), JsonUtils.safeString(feeObject.get("amount"), "N/A")));
        } catch (Exception e) {
            e.printStackTrace();
            tvAdvancePayment.setText("You have no dues left to pay!\n\nYou can always make advanced payment by entering amount below:");
        }

        tvAdvancePayment.setVisibility(View.VISIBLE);
    }

    public boolean validateAmount() {
        // Empty text, a lone "." and any value equal to zero are rejected with the amount error.
        if (tietAmount != null && tietAmount.getText() != null && !tietAmount.getText().toString().isEmpty() && !tietAmount.getText().toString().equals(".") && Double.parseDouble(tietAmount.getText().toString()) != 0) {
            DecimalFormat formatter = new DecimalFormat("#.##");
            formatter.setDecimalSeparatorAlwaysShown(false);
            // At most two decimals and no trailing separator: "12.50" becomes "12.5", and "100.0"
            // becomes "100".
            amount = formatter.format(Double.parseDouble(tietAmount.getText().toString()));
            return true;
        }
        setAmountError();
        return false;
    }

    public void setAmountError() {
        tilAmount.setError("Please enter valid amount.");
    }

    public void showBiometricPrompt() {
        // paySchoolFee runs only from onSuccess; onComplete clears the busy state that the click
        // handler set.
        new PaymentWall.Builder(requireContext())
                .setAmount(amount)
                .setDescription("Pay Rs. " + amount + " for " + JsonUtils.safeString(obj.get("firstName"), "") + " " + JsonUtils.safeString(obj.get("lastName"), "") + " ?")
                .build()
                .submit(new PaymentWall.Callback() {
            @Override
            public void onSuccess() {
                paySchoolFee();
            }

            @Override
            public void onComplete() {
                btnPaySchool.setBusy(false);
            }
        });
    }

    public void paySchoolFee() {
        btnPaySchool.setBusy(true);

        JsonObject body = new JsonObject();
        // subscriber is the student id from the lookup response, while planId carries the school
        // id that was passed to newInstance.
        body.addProperty("isMPinEnable", UserCore.isMPINTrxnEnable);
        body.addProperty("operatorCode", opCode);
        body.addProperty("subscriber", JsonUtils.safeString(obj.get("studentId"), ""));
        // The formatted amount is parsed back, so the request sends at most two decimals.
        body.addProperty("amount", Double.parseDouble(amount));
        body.addProperty("serviceCharge", 0);
        body.addProperty("customerId", UserCore.customerId);
        body.addProperty("planId", schoolId);
        body.addProperty("requestFromFlag", 0);
        body.addProperty("appVersion", "2.10.3-wallet");
        body.addProperty("requestFromFlag", "0");
        body.addProperty("mpinNumber", UserCore.pinNumber);

        CallRepo.sendPost(requireContext(), "BillPayment/BillPayment", body, true, true, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject result) {
                btnPaySchool.setBusy(false);
                JsonObject data = result.get("data").getAsJsonObject();
                Bundle bundle = new Bundle();
                Intent intent = new Intent(requireContext(), TransactionFinalActivity.class);
                // The outcome comes from the top-level success flag; the code shown under data is
                // passed on as INTENT_CODE.
                boolean success = JsonUtils.safeBoolean(result.get("success"), false);
                String errorCode = JsonUtils.safeString(data.get("code"), "");
                bundle.putBoolean("INTENT_IS_SUCCESS", success);
                bundle.putString("INTENT_CODE", errorCode);
                // With success false, only the busy state is cleared and the user stays on this
                // screen.
                if (success) {
                    ArrayList<String> label = new ArrayList<>(),
                            value = new ArrayList<>();
                    String transactionMessage = JsonUtils.safeString(data.get("message"), "Internal Error!");
                    String transactionId = JsonUtils.safeString(data.get("transactionId"), "XXX");
                    label.add("Transaction Id");
                    label.add("Processed By");
                    value.add(transactionId);
                    value.add(UserCore.mobileNumber);
                    intent.putExtra("INTENT_MESSAGE", transactionMessage);
                    intent.putExtra("INTENT_IS_SUCCESS", true);
                    intent.putExtra("INTENT_TRANSACTION_ID", transactionId);
                    intent.putExtra("INTENT_TYPE", "television");
                    intent.putStringArrayListExtra("detail_labels", label);
                    intent.putStringArrayListExtra("detail_values", value);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // The host activity is finished, so the result screen replaces it in the back
                    // stack.
                    requireActivity().finish();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                btnPaySchool.setBusy(false);
                // ExceptionHandler gets the first chance at the error; the failure screen opens
                // only when it reports NOT_HANDLED.
                ExceptionHandler.handleException(requireActivity(), t, response -> {
                    if (response == ExceptionHandler.NOT_HANDLED) {
                        Intent intent = new Intent(requireContext(), TransactionFinalActivity.class);
                        intent.putExtra("INTENT_MESSAGE", t.getMessage());
                        intent.putExtra("INTENT_IS_SUCCESS", false);
                        // error_type is "pending" when Transaction.CODE equals "777", otherwise
                        // empty.
                        intent.putExtra("error_type", Transaction.CODE.equals("777") ? "pending" : "");
                        startActivity(intent);
                        requireActivity().finish();
                    }
                });
            }
        });
    }
}
