/*
 * Shows a water bill from an earlier lookup, lets the user confirm or edit the amount, and submits
 * the payment, then opens TransactionFinalActivity with the result. newInstance stores the lookup
 * JSON and an operator code, and onCreateView restores them and binds views. onCreateView then
 * picks one of three detail builders by code ("40", "41", "191"); each fills the label/value rows,
 * prefills the amount field and sets the request* fields. A tap on pay validates the amount; for
 * code "191" it first fetches a service charge, and every accepted path ends in
 * showBiometricPrompt, whose PaymentWall success starts either beginBillPayment or payKUKL. Those
 * two calls keep the pay button busy with a ten-second timer, disable cancel while in flight, and
 * open the result screen on reply or error.
 */
package com.eltelor.products.fragments.water;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.billpaymentmodel.BillPaymentRequest;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.CallRepo;
import com.eltelor.products.fragments.DetailRecyclerAdapter;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.Transaction;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.interfaces.ApiCallBack;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class WaterDetailsFragment extends Fragment {
    /**
     * These keys are shared by the fragment arguments and the server JSON; DATA_KEY and CODE_KEY
     * each name both a Bundle argument and a response field.
     */
    private static final String AMOUNT_KEY = "amount";
    private static final String CODE_KEY = "code";
    private static final String DATA_KEY = "data";
    private static final String MESSAGE_KEY = "message";
    private static final String OFFICE_CODE_KEY = "officeCode";
    private static final String SERVICE_CHARGE_KEY = "serviceCharge";
    private static final String SUCCESS_KEY = "success";
    /**
     * obj and op_code are static, so every instance reads whatever the most recent newInstance
     * call stored. onCreateView restores both from the arguments when the system recreates it.
     */
    private static JsonObject obj;
    private static String op_code;
    private RecyclerView recyclerView, billDetailRecyclerView;
    private Button cancel;
    private AnimButton pay;
    /**
     * Set by setDetailsNWSC from the office code; when true, handleNepalWaterSupplyPayClick skips
     * its minimum and 300000 limit checks.
     */
    private Boolean isDigit = false;
    private ArrayList<String> mLabels, mValues;
    /**
     * The request* values are filled by whichever detail builder runs and later read by
     * handlePayment or payKUKL; the pay handler overwrites requestAmount from the field or the
     * board amount before use.
     */
    private String requestSubscriber = null;
    private String requestServiceCharge = null;
    private String requestAmount = null;
    private String requestOfficeCode = null;
    /**
     * The first bill entry's payableAmount under code "40"; it stays null when the details array
     * is empty, which turns off the minimum-amount check.
     */
    private String payableAmount = null;
    private String requestConsumerId = null;
    private String requestConsumerAddress = null;
    private String requestPolicyNumber = null;
    private String requestPolicyName = null;

    /**
     * Set only by setDetailKUKL, with a default of "0.0"; they stay null for other operator codes,
     * so every Float.parseFloat on them must sit behind a "191" check.
     */
    private String kuklPenalty = null;
    private String kuklBoardAmount = null;

    private LinearLayout boardAmountLayout;
    private TextView boardAmountText;
    private TextInputLayout inputLayoutPayAmount;
    private TextInputEditText editTextPayAmount;
    private TextView amountText, showBillDetails;

    /**
     * Final and kept across view recreation, so setDetailsNWSC clears it before refilling.
     */
    private final ArrayList<WaterBillDetail> waterBillDetails = new ArrayList<>();
    private LinearLayout detailLayout;
    private TextView billOfTextView, billAmountView, fineAmountView, meterRentView,
            discountView, payableAmountView;

    /**
     * One request object per fragment instance, overwritten field by field on each payKUKL call
     * and then serialized with gson.
     */
    private final BillPaymentRequest request = new BillPaymentRequest();
    /**
     * Holds the latest showTimer countdown so the response handlers can cancel it; null until the
     * first payment call.
     */
    private CountDownTimer timer;

    /**
     * Keeps the lookup JSON and code in the static fields for immediate use, and also in the
     * arguments, the JSON as text from String.valueOf, so onCreateView can rebuild them after the
     * system recreates the fragment.
     */
    public static WaterDetailsFragment newInstance(JsonObject responseObject, String operator_code) {
        obj = responseObject;
        op_code = operator_code;
        WaterDetailsFragment fragment = new WaterDetailsFragment();
        Bundle args = new Bundle();
        args.putString(DATA_KEY, String.valueOf(responseObject));
        args.putString(CODE_KEY, operator_code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the busy state set during payment. A failed payment opens the result screen
        // without finishing the activity, so coming back here re-enables the pay button; pay is
        // bound in onCreateView, which runs before onStart.
        pay.setBusy(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_water_details, container, false);
        // Restores the static fields from the arguments, parsing the JSON text back with the
        // shared gson instance, so later calls read this fragment's own data.
        if (getArguments() != null) {
            op_code = getArguments().getString(CODE_KEY);
            obj = JsonUtils.gson.fromJson(getArguments().getString(DATA_KEY), JsonObject.class);
        }

        // Views must be bound before the watcher and detail builders below touch them, and the row
        // lists must exist before the switch fills them.
        initViews(view);
        mLabels = new ArrayList<>();
        mValues = new ArrayList<>();

        editTextPayAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears any validation error on each keystroke.
                inputLayoutPayAmount.setError("");

                String _value = s.toString();
                boolean containsDot = _value.contains(".");
                boolean containsComma = _value.contains(",");
                boolean isNotEmpty = _value.length() > 0;
                // Holds when the text does not end in '.'. A trailing
                // separator is left alone so the user can keep typing.
                boolean lastIsNotDot = isNotEmpty && s.charAt(s.length() - 1) != '.';
                boolean lastIsNotComma = isNotEmpty && s.charAt(s.length() - 1) != ',';
                // position is the index just past two digits after the first dot, or 2 when there
                // is no dot because indexOf returns -1; containsLength is true once the text runs
                // past that index.
                int position = _value.indexOf(".") + 3;
                boolean containsLength = position <= _value.length() - 1;
                int commaPosition = _value.indexOf(",") + 3;
                boolean commaContainsLength = commaPosition <= _value.length() - 1;

                // Limit input to two digits after the decimal separator
                if (containsDot && lastIsNotDot && containsLength) {
                    // Example: "12.345" gives position 2 + 3 = 5 and last index 5, so it is cut to
                    // "12.34". setText fires this watcher again, but "12.34" has last index 4 and
                    // fails containsLength, so the second pass changes nothing. Moving the cursor
                    // to the end lets typing continue after the cut.
                    CharSequence _cs = _value.substring(0, position);
                    editTextPayAmount.setText(_cs);
                    editTextPayAmount.setSelection(_cs.length());
                } else {
                    if (containsComma && lastIsNotComma && commaContainsLength) {
                        // The comma path runs only when the dot path did not truncate. Example:
                        // "7,891" gives commaPosition 4 and last index 4, so it becomes "7,89";
                        // the pay handler later turns the comma into a dot.
                        CharSequence _cs = _value.substring(0, commaPosition);
                        editTextPayAmount.setText(_cs);
                        editTextPayAmount.setSelection(_cs.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Picks the detail builder for the operator code; any other code adds no rows and leaves
        // the request fields null. op_code must be non-null, since switching on a null String
        // throws NullPointerException.
        switch (op_code) {
            case "40":
                setDetailsNWSC(op_code);
                break;
            case "41":
                setDetailsUBS();
                break;
            case "191":
                setDetailKUKL();
                break;
        }


        // Built after the switch so the label and value lists already hold every row.
        DetailRecyclerAdapter adapter = new DetailRecyclerAdapter(mLabels, mValues, requireActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        pay.setOnClickListener(handlePaymentAction);

        // Cancel delegates to the host activity's back handling.
        cancel.setOnClickListener(view1 -> requireActivity().onBackPressed());
        return view;

    }

    /**
     * Validates the amount and dispatches by operator code. Checks run in order: non-empty,
     * parseable, at least 10, not matching "0.0", then the operator-specific handler.
     */
    public View.OnClickListener handlePaymentAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The && order matters: kuklBoardAmount is null unless setDetailKUKL ran, and
            // Float.parseFloat(null) throws. With a positive board amount the hidden input field
            // is ignored and the board amount becomes the amount. Otherwise commas in the typed
            // value become dots, so "150,5" is parsed as 150.5.
            boolean isKukl = op_code.equals("191") && Float.parseFloat(kuklBoardAmount) > 0;
            requestAmount = isKukl ? kuklBoardAmount : editTextPayAmount.getText().toString().replace(',', '.');

            if (requestAmount != null && !requestAmount.isEmpty()
            ) {
                float enteredAmount;
                try {
                    enteredAmount = Float.parseFloat(requestAmount);
                } catch (NumberFormatException e) {
                    inputLayoutPayAmount.setError(getResources().getString(R.string.please_enter_a_amount));
                    return;
                }
                // Example: "9.99" parses to 9.99 and is rejected here, with the typed text
                // repeated in the error.
                if (enteredAmount < 10) {
                    inputLayoutPayAmount.setError(getResources().getString(R.string.your_entered_amount_is)
                            + " " + requestAmount + ". " + getResources().getString(R.string.amount_needs_to_be_greater_than_10));
                } else {
                    // String.matches takes a regular expression, so the dot in "0.0" matches any
                    // single character, not only a literal dot.
                    if (requestAmount.matches("0.0")) {
                        inputLayoutPayAmount.setError(getResources().getString(R.string.your_total_due_amount_is)
                                + " " + requestAmount + ".");
                    } else {

                        if (op_code.equals("40")) {
                            handleNepalWaterSupplyPayClick();
                        } else {
                            if (op_code.equals("191")) {
                                handleKUKLPayClick();
                            } else {
                                // Code "41", and any code other than "40" and "191", goes straight
                                // to the prompt with zero amount and zero charge.
                                MiscUtils.hideKeyboard(requireActivity());
                                showBiometricPrompt(0, 0);
                            }
                        }

                    }
                }
            } else {
                inputLayoutPayAmount.setError(getResources().getString(R.string.please_enter_a_amount));
            }
        }
    };

    /**
     * Applies the code "40" limits unless isDigit is set, and compares against the minimum only
     * when payableAmount is known. Example: with payable "500", entering "450" shows the minimum
     * toast and "350000" hits the 300000 cap. Amounts from "500" to "300000" reach the prompt.
     */
    private void handleNepalWaterSupplyPayClick() {
        if (!isDigit) {
            if (requestAmount.isEmpty()
                    || (payableAmount != null && Float.parseFloat(requestAmount) < Float.parseFloat(payableAmount))
            ) {
                Toast.makeText(requireContext(),
                        getString(R.string.amount_should_be_greater_or_equals_to_payable_amount), Toast.LENGTH_SHORT).show();
            } else {
                if (Float.parseFloat(requestAmount) > 300000) {
                    Toast.makeText(requireContext(),
                            getString(R.string.amount_should_be_from_payable_amount_to_300000), Toast.LENGTH_SHORT).show();
                } else {
                    MiscUtils.hideKeyboard(requireActivity());
                    showBiometricPrompt(0, 0);
                }
            }
        } else {
            MiscUtils.hideKeyboard(requireActivity());
            showBiometricPrompt(0, 0);
        }
    }

    /**
     * Handles code "191" in three cases. A positive board amount always pays the board amount.
     * Otherwise a positive penalty requires the entered amount to reach it, and with no penalty
     * the field is read again. Example: board 0 and penalty 50 show the error for 40, while 60
     * requests the service charge on "60". Each accepted case continues in getServiceCharge, not
     * directly in the prompt.
     */
    private void handleKUKLPayClick() {
        float boardAmount = Float.parseFloat(kuklBoardAmount),
                penalty = Float.parseFloat(kuklPenalty),
                amount = Float.parseFloat(requestAmount);
        if (boardAmount > 0 || penalty > 0) {
            if (boardAmount > 0) {
                requestAmount = kuklBoardAmount;
                getServiceCharge(requestAmount);
            } else {
                if (penalty > 0 && amount >= penalty) {
                    getServiceCharge(requestAmount);
                } else {
                    inputLayoutPayAmount.setError(getString(R.string.amount_must_be_equal_or_greater_than_penalty));
                }
            }
        } else {
            // Float.parseFloat in the click handler accepts surrounding whitespace, but the string
            // sent on from here is trimmed, with commas turned into dots.
            requestAmount = editTextPayAmount.getText().toString().trim().replace(',', '.');
            getServiceCharge(requestAmount);
        }
    }


    /**
     * Starts a ten-second countdown that ticks once per second. Each tick sets the pay button busy
     * again if anything cleared it, such as the PaymentWall onComplete callback; after ten seconds
     * nothing re-asserts it. Each call replaces timer, and the response handlers cancel the latest
     * one.
     */
    public void showTimer() {
        timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long l) {
                // Any exception from the button is printed and swallowed so the countdown keeps
                // running.
                try {
                    if (pay.isBusy() != true) {
                        pay.setBusy(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {

            }
        }.start();

    }


    /**
     * Posts the amount to "BillPayment/GetKuklSCharge" and, on success, adds the returned sCharge
     * to it for the prompt. Example: amount "500" and sCharge 12.5 give a prompt total of 512.5
     * with 12.5 shown as the charge. The busy state set here is cleared only on a false success
     * flag or a failure; on success the prompt takes over.
     */
    public void getServiceCharge(String amount) {

        pay.setBusy(true);

        JsonObject object = new JsonObject();
        // additional1 is always sent empty; only the amount varies.
        object.addProperty("additional1", "");
        object.addProperty("amount", amount);

        CallRepo.sendPost(
                requireContext(),
                "BillPayment/GetKuklSCharge",
                object,
                true,
                true,
                new ApiCallBack() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        JsonObject data = jsonObject.getAsJsonObject("data");
                        boolean success = jsonObject.get("success").getAsBoolean();
                        if (success) {
                            double serviceCharge = data.get("sCharge").getAsDouble();
                            // Parsed with Double.parseDouble, so amount must be the dot-separated
                            // string prepared by the click handlers.
                            double totalAMount = Double.parseDouble(amount) + serviceCharge;
                            showBiometricPrompt(totalAMount, serviceCharge);
                        } else {
                            pay.setBusy(false);
                            // The server message is shown through safeString with an empty
                            // default.
                            Toast.makeText(requireContext(), JsonUtils.safeString(jsonObject.get(MESSAGE_KEY), ""), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        error.printStackTrace();
                        pay.setBusy(false);
                        // ExceptionHandler gets the first chance to handle the error; only
                        // NOT_HANDLED falls back to a toast of the exception message.
                        ExceptionHandler.handleException(requireActivity(), error, errorCode -> {
                            if (errorCode == ExceptionHandler.NOT_HANDLED) {
                                Toast.makeText(requireContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

    }


    /**
     * Only code "191" passes real values. Other codes call with 0, 0, so the PaymentWall amount is
     * "0.0" from String.valueOf. PaymentWall success continues to payKUKL for "191", passing the
     * service charge as text, and to handlePayment otherwise. onComplete clears the busy state set
     * here.
     */
    private void showBiometricPrompt(double amount, double serviceCharge) {

        pay.setBusy(true);
        // "#.##" drops trailing zeros and keeps up to two decimals: 512.5 prints "512.5", 510.0
        // prints "510" and 510.456 prints "510.46".
        DecimalFormat decim = new DecimalFormat("#.##");
        decim.setDecimalSeparatorAlwaysShown(false);

        String description;
        if (op_code.equals("191")) {
            description = "Pay Rs. " + decim.format(amount) + " for the water? (Rs. " + decim.format(serviceCharge) + " service charge included)";
        } else {
            description = "Pay for the water?";
        }

        new PaymentWall
                .Builder(requireContext())
                .setAmount(String.valueOf(amount))
                .setDescription(description)
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        if (!op_code.equals("191")) {
                            handlePayment();
                        } else {
                            // String.valueOf(double) gives text such as "12.5" or "10.0" for the
                            // serviceCharge request field.
                            payKUKL(String.valueOf(serviceCharge));
                        }
                    }

                    @Override
                    public void onComplete() {
                        pay.setBusy(false);
                    }
                });
    }

    private void handlePayment() {
        // Cancel stays disabled until a response handler re-enables it, so the user cannot back
        // out mid-request.
        cancel.setEnabled(false);
        beginBillPayment(op_code, requestSubscriber, requestServiceCharge, requestOfficeCode, requestAmount);
    }

    /**
     * Sends the payment for every code except "191". The parameters shadow the fields of the same
     * names, so the request uses only what handlePayment passes. Reflect.repoGet looks up a
     * "BillPayment" call on the products repository, and the result is cast to
     * Observable<JsonObject>; a non-Observable result throws ClassCastException at the cast.
     */
    public void beginBillPayment(String op_code, String requestSubscriber,
                                 String requestServiceCharge, String requestOfficeCode, String requestAmount) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("operatorCode", op_code);
        jsonObject.addProperty("subscriber", requestSubscriber);
        jsonObject.addProperty("serviceCharge", requestServiceCharge);
        jsonObject.addProperty("officeCode", requestOfficeCode);
        jsonObject.addProperty("amount", requestAmount);

        pay.setBusy(true);
        // The countdown is cancelled by each of the three observer callbacks below.
        showTimer();

        Observable<JsonObject> objectObservable = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO,"BillPayment"
                ,requireContext()
                ,jsonObject);

        // No scheduler is set here, so the callbacks run on whatever thread the returned
        // Observable emits on, and they touch views directly.
        objectObservable.subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                cancel.setEnabled(true);
                pay.setBusy(false);

                if (timer != null) {
                    timer.cancel();
                }

                // The response must carry data.code, a success flag and a top-level message; a
                // missing one makes the get or getAsString calls throw inside onNext.
                JsonObject jsonObject1 = jsonObject.get("data").getAsJsonObject();
                Bundle bundle = new Bundle();
                Intent inttoTransactionFinalActivity = new Intent(requireContext(), TransactionFinalActivity.class);
                boolean IS_SUCCESS = jsonObject.get(SUCCESS_KEY).getAsBoolean();
                String MESSAGE = jsonObject.get(MESSAGE_KEY).getAsString();
                String CODE = jsonObject1.get(CODE_KEY).getAsString();
                bundle.putBoolean("INTENT_IS_SUCCESS", IS_SUCCESS);
                bundle.putString("INTENT_CODE", CODE);
                // On success the result screen gets two detail rows, the transaction id and the
                // user's mobile number, and the activity is finished so back does not return to
                // this form. On failure only the top-level message is passed and the activity
                // stays, so back returns here and onStart re-enables pay.
                if (IS_SUCCESS) {

                    ArrayList<String> labels = new ArrayList<>(), values = new ArrayList<>();

                    // The message shown on success comes from data.message, while failures use the
                    // top-level message.
                    String message = jsonObject1.get("message").getAsString();
                    String transactionId = jsonObject1.get("transactionId").getAsString();

                    labels.add("Transaction Id");
                    labels.add("Processed By");

                    values.add(transactionId);
                    values.add(UserCore.mobileNumber);

                    // Success extras are set both directly and through the bundle;
                    // putExtras(bundle) runs last, so the bundle's INTENT_IS_SUCCESS and
                    // INTENT_CODE are also copied into the intent.
                    inttoTransactionFinalActivity.putExtra("INTENT_MESSAGE", message);
                    inttoTransactionFinalActivity.putExtra("INTENT_IS_SUCCESS", true);
                    inttoTransactionFinalActivity.putExtra("INTENT_TRANSACTION_ID", transactionId);
                    inttoTransactionFinalActivity.putExtra("INTENT_TYPE", "television");
                    inttoTransactionFinalActivity.putStringArrayListExtra("detail_labels", labels);
                    inttoTransactionFinalActivity.putStringArrayListExtra("detail_values", values);
                    inttoTransactionFinalActivity.putExtras(bundle);
                    startActivity(inttoTransactionFinalActivity);
                    requireActivity().finish();
                } else {
                    bundle.putString("INTENT_MESSAGE", MESSAGE);
                    inttoTransactionFinalActivity.putExtras(bundle);
                    startActivity(inttoTransactionFinalActivity);
                    pay.setBusy(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                pay.setBusy(false);
                if (timer != null) {
                    timer.cancel();
                }

                cancel.setEnabled(true);
                // Unhandled errors open the result screen as a failure with the exception message
                // and an empty error_type, then finish the activity.
                ExceptionHandler.handleException(requireActivity(), e, errorCode -> {
                    if (errorCode == ExceptionHandler.NOT_HANDLED) {
                        Intent intentToTransactionFinalActivity = new Intent(requireContext(), TransactionFinalActivity.class);
                        intentToTransactionFinalActivity.putExtra("INTENT_MESSAGE", e.getMessage());
                        intentToTransactionFinalActivity.putExtra("INTENT_IS_SUCCESS", false);
                        intentToTransactionFinalActivity.putExtra("error_type", "");
                        startActivity(intentToTransactionFinalActivity);
                        requireActivity().finish();
                    }
                });
            }

            @Override
            public void onComplete() {
                // Also cancels the timer and re-enables cancel, which covers a stream that
                // completes without calling onNext.
                cancel.setEnabled(true);
                if (timer != null) {
                    timer.cancel();
                }
            }
        });
    }



    /**
     * Fills the code "191" rows from data.billnfo, and takes the office name and code from the top
     * level of the lookup JSON. A missing penalty, board amount or amount defaults to "0.0", which
     * the later parses rely on. The board amount decides the input mode: a positive value is shown
     * read-only and the field is hidden. Zero or less prefills the field with the bill amount so
     * the user can edit it.
     */
    private void setDetailKUKL() {
        JsonObject data = obj.getAsJsonObject(DATA_KEY).getAsJsonObject("billnfo");

        requestSubscriber = JsonUtils.safeString(data.get("customerCode"), "");
        requestConsumerId = JsonUtils.safeString(data.get("consumerId"), "");
        // Because the default is "N/A", the Area row below is skipped only when the server sends
        // an empty string.
        requestConsumerAddress = JsonUtils.safeString(data.get("address"), "N/A");
        requestPolicyNumber = JsonUtils.safeString(data.get("areaNumber"), "N/A");
        requestPolicyName = JsonUtils.safeString(obj.get("officeName"), "N/A");
        requestOfficeCode = JsonUtils.safeString(obj.get(OFFICE_CODE_KEY), "");

        kuklPenalty = JsonUtils.safeString(data.get("penalty"), "0.0");
        kuklBoardAmount = JsonUtils.safeString(data.get("boardAmount"), "0.0");
        requestAmount = JsonUtils.safeString(data.get("amount"), "0.0");
        if (!requestConsumerAddress.equals("")) {
            mLabels.add("Area");
            mValues.add(requestConsumerAddress);
        }
        mLabels.add("Area Number");
        mValues.add(requestPolicyNumber);
        mLabels.add("Customer ID");
        mValues.add(requestSubscriber);
        mLabels.add("Customer Name");
        mValues.add(JsonUtils.safeString(data.get("customerName"), "N/A"));
        mLabels.add("Customer Code/Connection No.");
        mValues.add(JsonUtils.safeString(data.get("customerNo"), ""));
        mLabels.add("CounterName");
        mValues.add(requestPolicyName);

        // A non-numeric penalty or board amount from the server throws NumberFormatException here.
        double penaltyValue = Double.parseDouble(kuklPenalty);
        double boardValue = Double.parseDouble(kuklBoardAmount);
        if (penaltyValue > 0) {
            mLabels.add("Penalty");
            mValues.add(JsonUtils.safeString(data.get("penalty"), "0"));
        }
        if (boardValue > 0) {
            mLabels.add("Board Amount (NPR)");
            mValues.add(JsonUtils.safeString(data.get("boardAmount"), "0"));
        }

        if (boardValue <= 0) {
            mLabels.add("Payment Amount (NPR)");
            mValues.add(JsonUtils.safeString(data.get("amount"), "0"));
            editTextPayAmount.setText(requestAmount);
        } else {
            amountText.setVisibility(View.GONE);
            inputLayoutPayAmount.setVisibility(View.GONE);
            // String.valueOf(double) shows the parsed number, so "1200" displays as "1200.0".
            boardAmountText.setText(String.valueOf(boardValue));
            boardAmountLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sends the code "191" payment to "BillPayment/BillPayment" with the base amount and the
     * service charge as separate fields. requestAmount is the board amount or the entered amount
     * set by handleKUKLPayClick, not the total shown in the prompt. Response handling mirrors
     * beginBillPayment, except that a failure reply reads its message through safeString.
     */
    private void payKUKL(String serviceCharge) {

        pay.setBusy(true);

        showTimer();
        cancel.setEnabled(false);

        // These nine request fields are overwritten on every call, so none of them keeps a value
        // from an earlier attempt.
        request.operatorCode = op_code;
        request.subscriber = requestSubscriber;
        request.amount = requestAmount;
        request.consumerId = requestConsumerId;
        request.consumerAddress = requestConsumerAddress;
        request.policyNumber = requestPolicyNumber;
        request.policyName = requestPolicyName;
        request.officeCode = requestOfficeCode;
        request.serviceCharge = serviceCharge;

        // gson turns the request's fields into a JsonObject for CallRepo.
        JsonObject jsonObject = JsonUtils.gson.toJsonTree(request).getAsJsonObject();
        CallRepo.sendPost(
                requireContext(),
                "BillPayment/BillPayment",
                jsonObject,
                true,
                true,
                new ApiCallBack() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {

                        cancel.setEnabled(true);
                        pay.setBusy(false);
                        if (timer != null)
                            timer.cancel();
                        JsonObject jsonObject1 = jsonObject.get(DATA_KEY).getAsJsonObject();
                        Bundle bundle = new Bundle();
                        Intent inttoTransactionFinalActivity = new Intent(requireContext(), TransactionFinalActivity.class);
                        boolean IS_SUCCESS = jsonObject.get(SUCCESS_KEY).getAsBoolean();
                        String CODE = jsonObject1.get(CODE_KEY).getAsString();
                        bundle.putBoolean("INTENT_IS_SUCCESS", IS_SUCCESS);
                        bundle.putString("INTENT_CODE", CODE);
                        // When success is false, the result screen shows the failure message.
                        if (IS_SUCCESS) {

                            ArrayList<String> labels = new ArrayList<>(), values = new ArrayList<>();
                            String message = jsonObject1.get(MESSAGE_KEY).getAsString();
                            String transactionId = jsonObject1.get("transactionId").getAsString();

                            labels.add("Transaction Id");
                            labels.add("Processed By");

                            values.add(transactionId);
                            values.add(UserCore.mobileNumber);

                            inttoTransactionFinalActivity.putExtra("INTENT_MESSAGE", message);
                            inttoTransactionFinalActivity.putExtra("INTENT_IS_SUCCESS", true);
                            inttoTransactionFinalActivity.putExtra("INTENT_TRANSACTION_ID", transactionId);
                            inttoTransactionFinalActivity.putExtra("INTENT_TYPE", "television");
                            inttoTransactionFinalActivity.putStringArrayListExtra("detail_labels", labels);
                            inttoTransactionFinalActivity.putStringArrayListExtra("detail_values", values);
                            inttoTransactionFinalActivity.putExtras(bundle);
                            startActivity(inttoTransactionFinalActivity);
                            requireActivity().finish();
                        } else {
                            bundle.putString("INTENT_MESSAGE", JsonUtils.safeString(jsonObject.get(MESSAGE_KEY), ""));
                            inttoTransactionFinalActivity.putExtras(bundle);
                            startActivity(inttoTransactionFinalActivity);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        pay.setBusy(false);
                        if (timer != null)
                            timer.cancel();

                        cancel.setEnabled(true);
                        ExceptionHandler.handleException(requireActivity(), error, errorCode -> {
                            if (errorCode == ExceptionHandler.NOT_HANDLED) {
                                Intent intentToTransactionFinalActivity = new Intent(requireContext(), TransactionFinalActivity.class);
                                intentToTransactionFinalActivity.putExtra("INTENT_MESSAGE", error.getMessage());
                                intentToTransactionFinalActivity.putExtra("INTENT_IS_SUCCESS", false);
                                // error_type becomes "pending" only when Transaction.CODE equals
                                // "777", and is empty otherwise.
                                intentToTransactionFinalActivity.putExtra("error_type", Transaction.CODE.equals("777") ? "pending" : "");
                                startActivity(intentToTransactionFinalActivity);
                                requireActivity().finish();
                            }
                        });
                    }
                });

    }


    /**
     * Fills the code "40" rows: it collects per-bill entries for the expandable table, adds
     * summary rows, prefills the field with totalDueAmount and sets the request fields. The
     * op_code parameter shadows the static field, and onCreateView calls this only for "40".
     */
    private void setDetailsNWSC(String op_code) {

        // Cleared because the list outlives the view, and onCreateView refills it each time the
        // view is created.
        waterBillDetails.clear();
        JsonArray details = obj.getAsJsonArray("details");
        // When details holds at least one entry, the first entry's payableAmount becomes the
        // minimum accepted amount and the "Minimum Payable Amount" row.

        if (details.size() > 0) {
            payableAmount = details.get(0).getAsJsonObject().get("payableAmount").getAsString();
            // The loop variable obj shadows the static obj only inside the loop. Missing fields in
            // an entry become empty strings.
            for (JsonElement obj : details) {
                JsonObject object = obj.getAsJsonObject();
                String billFrom = JsonUtils.safeString(object.get("billFrom"), "");
                String billTo = JsonUtils.safeString(object.get("billTo"), "");
                String billAmount = JsonUtils.safeString(object.get("billAmount"), "");
                String fineAmount = JsonUtils.safeString(object.get("fineAmount"), "");
                String meterRent = JsonUtils.safeString(object.get("meterRent"), "");
                String discountAmount = JsonUtils.safeString(object.get("discountAmount"), "");
                String payable = JsonUtils.safeString(object.get("payableAmount"), "");
                waterBillDetails.add(new WaterBillDetail(billFrom, billTo, billAmount, fineAmount, meterRent, discountAmount, payable));
            }
        }

        if (waterBillDetails.size() > 0) {
            // The toggle link appears only when at least one bill entry exists.
            showBillDetails.setVisibility(View.VISIBLE);
        }

        showBillDetails.setOnClickListener(view -> {
            // The toggle compares the shown text with the show_bill_details resource text.
            if (showBillDetails.getText().toString().equals(getString(R.string.show_bill_details))) {
                showBillDetails.setText(R.string.hide_bill_details);
                detailLayout.setVisibility(View.VISIBLE);
                // A new adapter is built each time the table is opened.
                BillDetailsRecycler recycler = new BillDetailsRecycler(requireContext(), waterBillDetails);
                billDetailRecyclerView.setAdapter(recycler);
                billDetailRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
            } else {
                showBillDetails.setText(R.string.show_bill_details);
                detailLayout.setVisibility(View.GONE);
            }
        });

        mLabels.add("Area");
        // toString gives the JSON form, which keeps the quotes around a string; removing every
        // double quote turns a quoted A1 into A1, while numbers pass through as their digits.
        mValues.add(obj.get("area").toString().replace("\"",""));
        mLabels.add("Customer ID");
        mValues.add(obj.get("customerId").toString().replace("\"",""));
        mLabels.add("Customer Name");
        mValues.add(obj.get("customerName").toString().replace("\"",""));
        mLabels.add("Lagat");
        mValues.add(obj.get("lagat").toString().replace("\"",""));
        mLabels.add("Counter");
        mValues.add(obj.get("office").toString().replace("\"",""));

        String payAbleText = payableAmount +" NPR";
        mLabels.add("Minimum Payable Amount");
        mValues.add(payAbleText);

        String text = obj.get("totalServiceCharge").toString().replace("\"","");

        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale. Example:
        // "12.5" becomes "12.50 NPR".
        String serviceChargeText = String.format(java.util.Locale.ENGLISH, "%.2f", Float.parseFloat(text)) +" NPR";
        mLabels.add("Total Service Charge(NPR)");
        mValues.add(serviceChargeText);

        String dueText = obj.get("totalDueAmount").toString().replace("\"","");

        String dueAmountText = String.format(java.util.Locale.ENGLISH, "%.2f", Float.parseFloat(dueText)) +" NPR";
        mLabels.add("Payment Amount(NPR)");
        mValues.add(dueAmountText);

        requestSubscriber = obj.get("customerId").toString().replace("\"","");
        requestServiceCharge = obj.get("totalServiceCharge").toString().replace("\"","");

        String codeOffice = obj.get(OFFICE_CODE_KEY).getAsString();

        if (op_code.equals("40")) {
            // Each pass overwrites isDigit, so it ends as the result for the last character only:
            // "12A" gives false and "A12" gives true. An empty office code leaves isDigit
            // unchanged.
            char[] values = codeOffice.toCharArray();
            for (char val : values) {
                isDigit = Character.isDigit(val);
            }
            if (isDigit) {
                editTextPayAmount.setText(obj.get("totalDueAmount").toString().replace("\"",""));
            } else {
                editTextPayAmount.setText(obj.get("totalDueAmount").toString().replace("\"",""));
            }
        }
        // Reads back the prefilled text; the pay click reads the field again, so later edits win.
        requestAmount = editTextPayAmount.getText().toString();
        requestOfficeCode = obj.get("officeCode").toString().replace("\"","");
    }

    /**
     * Fills the code "41" rows from the top-level fields and the billDetail object, hides the
     * per-bill table and its toggle, and prefills the field with totalDueAmount. Row labels here
     * end in a colon, unlike the other builders.
     */
    private void setDetailsUBS() {
        detailLayout.setVisibility(View.GONE);
        showBillDetails.setVisibility(View.GONE);


        mLabels.add("Customer ID:");
        mValues.add(obj.get("customerId").toString().replace("\"",""));
        mLabels.add("Customer Name:");
        mValues.add(obj.get("customerName").toString().replace("\"",""));
        mLabels.add("Counter:");
        mValues.add(obj.get("office").toString().replace("\"",""));

        JsonObject billDetail = obj.get("billDetail").getAsJsonObject();

        String text = billDetail.get("serviceCharge").toString().replace("\"","");
        String serviceChargeText = String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(text))
                +" NPR";
        mLabels.add("Total Service Charge(NPR):");
        mValues.add(serviceChargeText);

        String text2 = billDetail.get("currentMonthFine").toString().replace("\"","");
        // A fine row is added unless the value matches the regular expression "0.0", whose dot
        // matches any character.
        if (!text2.matches("0.0")) {
            String value = text2 +" NPR";
            mLabels.add("Current Month Fine(NPR):");
            mValues.add(value);
        }

        String text3 = obj.get("totalDueAmount").toString().replace("\"","");

        String dueAmountText = String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(text3))
                +" NPR";
        mLabels.add("Total Due Amount(NPR):");
        mValues.add(dueAmountText);
        editTextPayAmount.setText(obj.get("totalDueAmount").toString().replace("\"",""));

        requestSubscriber = obj.get("customerId").toString().replace("\"","");
        requestServiceCharge = billDetail.get("serviceCharge").toString().replace("\"","");
        requestAmount = editTextPayAmount.getText().toString();
        requestOfficeCode = obj.get("officeCode").toString().replace("\"","");
    }


    /**
     * Binds every view the fragment uses. setRecyclerDimension must run after the six bill-table
     * header views are found, since it sets their widths.
     */
    private void initViews(View view) {

        recyclerView = view.findViewById(R.id.water_recycler);

        amountText = view.findViewById(R.id.amount_text);
        boardAmountText = view.findViewById(R.id.text_view_amount_value);
        inputLayoutPayAmount = view.findViewById(R.id.amount_text_input_layout);
        editTextPayAmount = view.findViewById(R.id.amount_text_input);

        boardAmountLayout = view.findViewById(R.id.water_pay_board_amount);

        pay = view.findViewById(R.id.payWater);
        cancel = view.findViewById(R.id.cancelWater);

        detailLayout = view.findViewById(R.id.bill_detail_layout);
        billOfTextView = view.findViewById(R.id.bill_of_textview);
        billAmountView = view.findViewById(R.id.bill_amount_textview);
        fineAmountView = view.findViewById(R.id.fine_amount_textview);
        meterRentView = view.findViewById(R.id.meter_rent_textview);
        discountView = view.findViewById(R.id.discount_textview);
        payableAmountView = view.findViewById(R.id.paying_amount_textview);
        showBillDetails = view.findViewById(R.id.show_bill_details);
        setRecyclerDimension();
        billDetailRecyclerView = view.findViewById(R.id.bill_detail_recycler);


    }

    /**
     * Sizes the bill table's header columns from the display width: the first takes 25% and the
     * other five 15% each, together 100%. Example: 1080 pixels gives 270 for the first and 162 for
     * each of the rest; the int casts drop fractions.
     */
    private void setRecyclerDimension() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int localWidth1 = (int) (0.25 * width);
        int localWidth2 = (int) (0.15 * width);
        billOfTextView.setWidth(localWidth1);
        billAmountView.setWidth(localWidth2);
        fineAmountView.setWidth(localWidth2);
        meterRentView.setWidth(localWidth2);
        discountView.setWidth(localWidth2);
        payableAmountView.setWidth(localWidth2);
    }


}
