/*
 * Shows the bill details from a lookup response for one of two operator codes, adds up the
 * per-bill payable amounts into the amount to pay, and submits a bill payment. newInstance stores
 * the response and cashback settings in static fields. onCreateView then fills four parallel bill
 * lists and a label/value list through getData, binds two RecyclerView adapters to them, shows the
 * total and cashback, and wires the pay button. Pay goes through PaymentWall, then handlePayment
 * picks one of two request builders. Each builder posts JSON through a repository observable and
 * opens TransactionFinalActivity with the outcome.
 */
package com.eltelor.products.fragments.electricity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Must be hosted by a DetailActivity, because onCreateView casts getActivity() to it and setBusy
 * forwards to it.
 */
public class ElectricityDetailsFragment extends Fragment {

    RecyclerView recyclerView;
    DetailActivity parentActivity;
    CheckBox checkBox;
    TextInputLayout amountLayout;
    TextInputEditText amountEditText;
    RecyclerView neaListRecyclerView;
    Button btn_cancel;
    LinearLayout cashBackLayout;
    TextView cashBackTextView;
    /**
     * Cashback figure as text, possibly with a trailing "%". setCashBackVisibility strips the sign
     * before parsing and treats an empty or zero value as no cashback.
     */
    static String cash_back;
    /**
     * When this is "1", cash_back is a percentage of requestAmount; any other value shows
     * cash_back as a fixed amount.
     */
    static String cashBackType;

    NeaRecyclerAdapter adapter;
    NeaItemsRecyclerAdapter neaAdapter;
    AnimButton btn_pay;
    /**
     * Lookup response; getData reads its "data" object, so it must be non-null when the view is
     * created.
     */
    static JsonObject obj;

    TextView neaCashBack, finalTotal;
    LinearLayout newCashBackLayout;

    /**
     * Total due parsed from "totalDueAmount". It stays null when that parse fails, and then the
     * pay click skips its minimum-amount check.
     */
    Float payableAmount;
    /**
     * total is the string form of sum; PaymentWall's onSuccess compares the entered amount against
     * it.
     */
    String paymentType, total;
    /**
     * Chooses the "31" or "69" branch in onCreateView, getData, handlePayment and the bill
     * adapter; other values match no branch.
     */
    static String op_code;

    public String TAG = "ElectricityDetailsFragment";
    /**
     * Built in onCreateView by adding every entry of amountList; it also backs the amount field
     * when the checkbox is unchecked.
     */
    Double sum = 0.0;



    /**
     * Parallel lists, one entry per billDetails element and indexed together by
     * NeaItemsRecyclerAdapter. dateList holds the formatted billAmount, statusList holds
     * dueBillOf, amountList holds payableAmount, and deuBill holds "rebate" for "69" or "status"
     * for "31".
     */
    ArrayList<String> dateList = new ArrayList<>(),
            deuBill = new ArrayList<>(),
            statusList = new ArrayList<>(),
            amountList = new ArrayList<>();
    /**
     * Rows for the upper detail list, appended by getDataNEA or getDataSLREC.
     */
    ArrayList<ArrayType> neaItems = new ArrayList<>();

    /**
     * Filled by getData and passed to the payment builders; for "69" only requestSubscriber is
     * set, so requestOfficeCode and requestScNo stay null.
     */
    String requestSubscriber = null,
            requestAmount = null,
            requestOfficeCode = null,
            requestScNo = null;

    /**
     * Created by showTimer and cancelled by whichever observer callback runs first, so that its
     * ticks stop forcing the pay button busy.
     */
    CountDownTimer timer;

    /**
     * The arguments go into static fields, so every instance reads the values from the most
     * recent call. They are also kept in the arguments Bundle, from which onCreateView restores
     * them when the static fields are empty after the process is recreated. This must run before
     * onCreateView, which reads op_code, obj, cash_back and cashBackType.
     */
    public static ElectricityDetailsFragment newInstance(JsonObject response, String id, String cash, String type) {
        op_code = id;
        obj = response;
        cash_back = cash;
        cashBackType = type;
        Bundle args = new Bundle();
        args.putString("op_code", id);
        // A Bundle cannot hold a JsonObject, so the response is kept as JSON text; onCreateView
        // parses it back with JsonParser.
        args.putString("obj", response == null ? null : response.toString());
        args.putString("cash_back", cash);
        args.putString("cash_back_type", type);
        ElectricityDetailsFragment fragment = new ElectricityDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; all data
     * arrives through newInstance or the arguments.
     */
    public ElectricityDetailsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nea_details, null);
        // Kept for setBusy, which forwards the busy flag to the host activity.
        parentActivity = (DetailActivity) getActivity();

        // Arguments are read only when op_code is null. If the static fields still hold values
        // from another newInstance call, those values are used instead of this fragment's own
        // arguments.
        if (op_code == null && getArguments() != null) {
            Bundle args = getArguments();
            op_code = args.getString("op_code");
            String json = args.getString("obj");
            obj = json == null ? null : new JsonParser().parse(json).getAsJsonObject();
            cash_back = args.getString("cash_back");
            cashBackType = args.getString("cash_back_type");
        }

        initUIComponents(view, op_code);

        switch (op_code) {
            case "31":
                makeArrangementsNEA();
                break;
            case "69":
                makeArrangementsSLREC();
                break;
        }
        // Must run before the adapters are attached and before the sum loop, because it fills
        // neaItems and the four bill lists that both depend on.
        getData();

        checkKeyListener();

        adapter = new NeaRecyclerAdapter();
        neaAdapter = new NeaItemsRecyclerAdapter();

        recyclerView.setAdapter(adapter);
        neaListRecyclerView.setAdapter(neaAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        neaListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Example: amountList ["120.50", "79.50"] gives sum 200.0, so total is "200.0", the field
        // shows "200.0" and finalTotal shows "200.0 NPR".
        for (int i = 0; i < amountList.size(); i++) {
            Double d = Double.valueOf(amountList.get(i));
            sum = sum + d;
        }

        total = sum.toString();
        amountEditText.setText(total);
        String finalText = total + " NPR";
        finalTotal.setText(finalText);
        // Disabled by default, so the amount paid is exactly the bill total unless the checkbox is
        // ticked.
        amountEditText.setEnabled(false);

        // Captured once here; setCashBackVisibility uses it for percentage cashback, while the
        // payment builders read the field text directly when they build the request.
        requestAmount = amountEditText.getText().toString();

        // Ticking the box lets the user type a different amount. Unticking it restores the field
        // and requestAmount to sum and locks the field again.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    amountEditText.setEnabled(true);
                    paymentType = "ADVANCE";
                } else {
                    paymentType = "NONADVANCE";
                    amountEditText.setText(sum.toString());
                    amountEditText.setEnabled(false);
                    requestAmount = sum.toString();
                }
            }
        });

        btn_pay.setClickable(true);
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checked in order: an empty field shows an error; an amount below payableAmount
                // only shows a toast (for example 150 against 200.0); otherwise the keyboard is
                // hidden and payment starts.
                if (amountEditText.getText().toString().isEmpty()) {
                    amountLayout.setError(getContext().getResources().getString(R.string.enter_amount));
                } else if (payableAmount != null && Float.parseFloat(amountEditText.getText().toString()) < payableAmount) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.amount_should_be_greater_than_total_bill_amount), Toast.LENGTH_SHORT).show();
                } else {
                    MiscUtils.hideKeyboard(getActivity());
                    // A tap that arrives while the button is not clickable does nothing, so
                    // PaymentWall is opened at most once per 500 ms window.
                    if (btn_pay.isClickable()) {
                        btn_pay.setClickable(false);
                        showBiometricPrompt();

                        // Re-enable the button shortly after to block double taps
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                btn_pay.setClickable(true);
                            }
                        }, 500);
                    }
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel simply runs the activity's back handling.
                getActivity().onBackPressed();
            }
        });

        // Runs last because a percentage cashback is computed from requestAmount, which is set
        // above.
        setCashBackVisibility();

        return view;
    }

    private void initUIComponents(View view, String op_code) {
        recyclerView = view.findViewById(R.id.nea_recycler);
        checkBox = view.findViewById(R.id.checkBox);
        amountLayout = (TextInputLayout) view.findViewById(R.id.nea_amount_text_layout);
        amountEditText = view.findViewById(R.id.nea_amount_edit_text);
        neaListRecyclerView = view.findViewById(R.id.total_nea_bill);
        btn_pay = view.findViewById(R.id.btn_pay_nea);
        btn_cancel = view.findViewById(R.id.btn_cancel_nea);
        cashBackTextView = view.findViewById(R.id.cashback_indicator_value);
        cashBackLayout = view.findViewById(R.id.include);
        neaCashBack = view.findViewById(R.id.nea_cashback);
        newCashBackLayout = view.findViewById(R.id.new_cash_back_layout);
        finalTotal = view.findViewById(R.id.final_total);
    }

    private void checkKeyListener() {

        // Clears the error on each change, trims extra decimals, and flags an empty field after
        // the change.
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                amountLayout.setError("");

                String str = s.toString();

                // Limit input to two decimal places
                if (str.contains(".")) {
                    // A trailing separator is left alone so the user can keep typing. Example:
                    // "12.345" has the dot at index 2, and 2 + 3 = 5 <= 5, so it becomes "12.34"
                    // with the cursor at the end. The setText call fires this watcher again, but
                    // "12.34" fails the test (5 <= 4), so there is no loop.
                    if (s.charAt(s.length() - 1) != '.') {
                        if (str.indexOf(".") + 3 <= str.length() - 1) {
                            String substring = str.substring(0, str.indexOf(".") + 3);
                            amountEditText.setText(substring);
                            amountEditText.setSelection(substring.length());
                        }
                    }
                } else if (str.contains(",")) {
                    if (s.charAt(s.length() - 1) != ',') {
                        if (str.indexOf(",") + 3 <= str.length() - 1) {
                            String substring = str.substring(0, str.indexOf(",") + 3);
                            amountEditText.setText(substring);
                            amountEditText.setSelection(substring.length());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // onTextChanged has already cleared the error, so the error shows only while the
                // field is empty.
                if (s.toString().isEmpty()) {
                    amountLayout.setError(getContext().getResources().getString(R.string.enter_amount));
                }
            }
        });

    }

    private void setCashBackVisibility() {
        // Both layouts are hidden when there is no cashback. Example for type "1": cash_back "2%"
        // and requestAmount "200.0" give 2 * 200 / 100 = 4.0, shown as "You will be awarded NPR
        // 4.0". Any parse failure or a null cashBackType inside the try hides both layouts.
        if (cash_back.isEmpty() || Float.parseFloat(cash_back.replace("%", "")) == 0) {
            cashBackLayout.setVisibility(View.GONE);
            newCashBackLayout.setVisibility(View.GONE);
        } else {
            try {
                if (cashBackType.equals("1")) {
                    Float final_cash_back = ((Float.parseFloat(cash_back.replace("%", "")) * Float.parseFloat(requestAmount)) / 100);
                    cashBackLayout.setVisibility(View.GONE);
                    neaCashBack.setText("You will be awarded NPR " + final_cash_back);
                    newCashBackLayout.setVisibility(View.VISIBLE);
                    cashBackTextView.setText("NPR " + cash_back.toString());
                } else {
                    cashBackLayout.setVisibility(View.GONE);
                    newCashBackLayout.setVisibility(View.VISIBLE);
                    neaCashBack.setText("You will be awarded NPR " + cash_back + " when Payment amount is above NPR 200.00");
                    cashBackTextView.setText("NPR " + cash_back);
                }
            } catch (Exception e) {
                e.getStackTrace();
                newCashBackLayout.setVisibility(View.GONE);
                cashBackLayout.setVisibility(View.GONE);
            }
        }
    }

    private void showBiometricPrompt() {
        // Amount and description both come from the current field text, so they match the amount
        // the request builders will send.
        PaymentWall paymentWall = new PaymentWall.Builder(getContext())
                .setAmount(amountEditText.getText().toString())
                .setDescription(String.format("Pay Rs.%s for the Electricity?",
                        amountEditText.getText().toString()))
                .build();
        paymentWall.submit(new PaymentWall.Callback() {
            @Override
            public void onSuccess() {
                // Checks again after PaymentWall succeeds, this time against total (the bill sum)
                // rather than payableAmount. Example: total "200.0" and entered "199.99" gives a
                // toast, and no request is made.
                if (Double.valueOf(Double.parseDouble(amountEditText.getText().toString())) < Float.parseFloat(total.toString())) {
                    Toast.makeText(getContext(), "Amount should be greater than payable amount", Toast.LENGTH_SHORT).show();
                } else {
                    handlePayment();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void handlePayment() {

        // Sends the stored request fields to the builder for the current code; no request is made
        // for any other code.
        switch (op_code) {
            case "31":
                beginNEABillPayment(op_code, requestSubscriber, requestOfficeCode, requestAmount, requestScNo);
                break;
            case "69":
                beginSLRECBillPayment(op_code, requestSubscriber, requestAmount);
                break;
        }

    }

    /**
     * Sends operatorCode, subscriber and the field's amount text. The pay button, the countdown
     * timer and the activity busy flag are all switched on before the request starts.
     */
    private void beginSLRECBillPayment(String op_code, String requestSubscriber, String requestAmount) {
        String amount = amountEditText.getText().toString();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("operatorCode", op_code);
        jsonObject.addProperty("subscriber", requestSubscriber);
        jsonObject.addProperty("amount", amount);

        btn_pay.setBusy(true);
        showTimer();

        setBusy(true);
        // The repository call is looked up by URI and the name "BillPayment", and its result is
        // cast to an Observable of JSON responses.
        Observable<JsonObject> jsonObjectObservable =
                (Observable<JsonObject>)
                        Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "BillPayment", getContext(), jsonObject);

        jsonObjectObservable.subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                // The timer is stopped first so that its ticks no longer set the button busy once
                // a response has arrived.
                if (timer != null) {
                    timer.cancel();
                }
                // The response must contain "data" with a "code", plus top-level "success" and
                // "message"; these are read whether or not the payment succeeded.
                JsonObject responseData = jsonObject.get("data").getAsJsonObject();
                Bundle bundle = new Bundle();

                // If the fragment is no longer attached, the result is dropped without navigating.
                if (getContext() == null) {
                    return;
                }

                Intent intent = new Intent(getContext(),
                        TransactionFinalActivity.class);

                boolean success = jsonObject.get("success").getAsBoolean();
                String msg = jsonObject.get("message").getAsString();
                String errorCode = responseData.get("code").getAsString();

                // The success flag and code travel in a bundle that is merged into the intent on
                // both paths.
                bundle.putBoolean("INTENT_IS_SUCCESS", success);
                bundle.putString("INTENT_CODE", errorCode);
                // labels and values are paired by index on the result screen. The activity is
                // finished so that Back does not return to a bill that has already been paid.
                if (success) {
                    ArrayList<String> labels = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();
                    String message1 = responseData.get("message").getAsString();
                    String transactionnumber = responseData.get("transactionId").getAsString();

                    labels.add("Transaction Id");
                    labels.add("Processed By");

                    values.add(transactionnumber);
                    values.add(UserCore.mobileNumber);

                    intent.putExtra("INTENT_MESSAGE", message1);
                    intent.putExtra("INTENT_IS_SUCCESS", true);
                    intent.putExtra("INTENT_TRANSACTION_ID", transactionnumber);
                    intent.putExtra("INTENT_TYPE", "Insurance");
                    intent.putStringArrayListExtra("detail_labels", labels);
                    intent.putStringArrayListExtra("detail_values", values);

                    intent.putExtras(bundle);
                    setBusy(false);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    bundle.putString("INTENT_MESSAGE", msg);
                    btn_pay.setBusy(false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Busy states are cleared before ExceptionHandler runs. Only when it reports
                // NOT_HANDLED is the result screen opened with the exception message, and this
                // activity finished.
                if (timer != null) {
                    timer.cancel();
                }
                btn_pay.setBusy(false);
                setBusy(false);
                if (getContext() == null) {
                    return;
                }
                ExceptionHandler.handleException(getActivity(), e, operation -> {
                    if (operation == ExceptionHandler.NOT_HANDLED) {
                        Intent intent = new Intent(getContext(),
                                TransactionFinalActivity.class);
                        intent.putExtra("INTENT_MESSAGE", e.getMessage());
                        intent.putExtra("INTENT_IS_SUCCESS", false);
                        intent.putExtra("error_type", "");
                        startActivity(intent);
                        getActivity().finish();
                    }
                });

            }

            @Override
            public void onComplete() {
                // Here only the timer and the activity busy flag are reset; the button's busy
                // state is left to onNext, onError or onStart.
                if (timer != null) {
                    timer.cancel();
                }
                setBusy(false);

            }
        });
    }

    /**
     * Same flow as the "69" builder. The body also carries officeCode, scNo, and serviceCharge and
     * quantity fixed at 0, and onComplete here also releases the pay button.
     */
    public void beginNEABillPayment(String op_code, String requestSubscriber, String requestOfficeCode, String requestAmount, String requestScNo) {
        String amount = amountEditText.getText().toString();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("operatorCode", op_code);
        jsonObject.addProperty("subscriber", requestSubscriber);
        jsonObject.addProperty("serviceCharge", 0);
        jsonObject.addProperty("officeCode", requestOfficeCode);
        jsonObject.addProperty("amount", amount);
        jsonObject.addProperty("scNo", requestScNo);
        jsonObject.addProperty("quantity", 0);

        btn_pay.setBusy(true);
        showTimer();


        setBusy(true);
        Observable<JsonObject> jsonObjectObservable =
                (Observable<JsonObject>)
                        Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "BillPayment", getContext(), jsonObject);

        jsonObjectObservable.subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                if (timer != null) {
                    timer.cancel();
                }
                JsonObject responseData = jsonObject.get("data").getAsJsonObject();
                Bundle bundle = new Bundle();
                if (getContext() == null) {
                    return;
                }
                Intent intent = new Intent(getContext(),
                        TransactionFinalActivity.class);

                boolean success = jsonObject.get("success").getAsBoolean();
                String msg = jsonObject.get("message").getAsString();
                String errorCode = responseData.get("code").getAsString();

                bundle.putBoolean("INTENT_IS_SUCCESS", success);
                bundle.putString("INTENT_CODE", errorCode);
                if (success) {
                    ArrayList<String> labels = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();
                    String message1 = responseData.get("message").getAsString();
                    String transactionnumber = responseData.get("transactionId").getAsString();

                    labels.add("Transaction Id");
                    labels.add("Processed By");

                    values.add(transactionnumber);
                    values.add(UserCore.mobileNumber);

                    intent.putExtra("INTENT_MESSAGE", message1);
                    intent.putExtra("INTENT_IS_SUCCESS", true);
                    intent.putExtra("INTENT_TRANSACTION_ID", transactionnumber);
                    intent.putExtra("INTENT_TYPE", "Insurance");
                    intent.putStringArrayListExtra("detail_labels", labels);
                    intent.putStringArrayListExtra("detail_values", values);

                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    bundle.putString("INTENT_MESSAGE", msg);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Throwable e) {
                btn_pay.setBusy(false);
                if (timer != null) {
                    timer.cancel();
                }
                setBusy(false);
                if (getContext() == null) {
                    return;
                }
                ExceptionHandler.handleException(getActivity(), e, operation -> {
                    if (operation == ExceptionHandler.NOT_HANDLED) {
                        Intent intent = new Intent(getContext(),
                                TransactionFinalActivity.class);
                        intent.putExtra("INTENT_MESSAGE", e.getMessage());
                        intent.putExtra("INTENT_IS_SUCCESS", false);
                        intent.putExtra("error_type", "");
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
            }

            @Override
            public void onComplete() {
                // Runs after onNext, so the button is released here even on the success path.
                if (timer != null) {
                    timer.cancel();
                }
                btn_pay.setBusy(false);
                setBusy(false);
            }
        });
    }

    private void makeArrangementsNEA() {
    }


    public void getData() {
        // Lists are appended and never cleared, so this must run once per view creation, before
        // the adapters and the sum loop read them.
        JsonObject data = obj.getAsJsonObject("data");

        switch (op_code) {
            case "31":
                getDataNEA(data);
                break;
            case "69":
                getDataSLREC(data);
                break;
        }

    }

    /**
     * Missing fields fall back to "---" through JsonUtils.safeString. When totalDueAmount is
     * missing, parsing "---" throws, the exception is caught, and payableAmount stays null.
     */
    private void getDataSLREC(JsonObject data) {
        neaItems.add(new ArrayType("Full Name", JsonUtils.safeString(data.getAsJsonObject().get("customerName"), "---")));
        neaItems.add(new ArrayType("Customer Id", JsonUtils.safeString(data.getAsJsonObject().get("customerId"), "---")));
        neaItems.add(new ArrayType("Location", JsonUtils.safeString(data.getAsJsonObject().get("areaName"), "---")));
        neaItems.add(new ArrayType("Connection Type", JsonUtils.safeString(data.getAsJsonObject().get("connectionType"), "---")));
        neaItems.add(new ArrayType("Total Bill", JsonUtils.safeString(data.getAsJsonObject().get("totalDueAmount"), "---")));
        try {
            payableAmount = Float.parseFloat(JsonUtils.safeString(data.getAsJsonObject().get("totalDueAmount"), "---"));
        } catch (Exception e) {
            e.getStackTrace();
        }


        // Defaults to an empty subscriber when customerId is absent.
        requestSubscriber = JsonUtils.safeString(
                data.getAsJsonObject().get("customerId"), "");

        for (JsonElement jObj : data.getAsJsonArray("billDetails")) {
            // toString on a JSON string includes its quotes, so replace strips them; for example
            // "\"1500\"" becomes 1500, which is formatted as "1500.00". Each billDetails element
            // must contain billAmount, dueBillOf, payableAmount and rebate.
            String date = String.format("%.2f", Float.parseFloat(jObj.getAsJsonObject().get("billAmount").toString().replace("\"", "")));
            dateList.add(date);
            statusList.add(jObj.getAsJsonObject().get("dueBillOf").toString().replace("\"", ""));
            amountList.add(jObj.getAsJsonObject().get("payableAmount").toString().replace("\"", ""));
            deuBill.add(jObj.getAsJsonObject().get("rebate").toString().replace("\"", ""));
        }
    }

    private void getDataNEA(JsonObject data) {
        Log.e(TAG, "getDataSLREC: " + data);

        // Unlike the "69" path, these keys are read directly, so office, scNo, consumerId,
        // customerName, totalDueAmount and officeCode must all be present in data.
        neaItems.add(new ArrayType("NEA Counter", data.getAsJsonObject().get("office").toString().replace("\"", "")));
        neaItems.add(new ArrayType("SC No.", data.getAsJsonObject().get("scNo").toString().replace("\"", "")));
        neaItems.add(new ArrayType("Consumer ID", data.getAsJsonObject().get("consumerId").toString().replace("\"", "")));
        neaItems.add(new ArrayType("Customer Name", data.getAsJsonObject().get("customerName").toString().replace("\"", "")));
        // Example: totalDueAmount "1234.5" is shown as "1234.50 NPR".
        String billAmount = String.format("%.2f", Float.parseFloat(data.getAsJsonObject().get("totalDueAmount").toString().replace("\"", ""))) + " NPR";
        neaItems.add(new ArrayType("Payment Amount", billAmount));

        try {
            payableAmount = Float.parseFloat(data.getAsJsonObject().get("totalDueAmount").toString().replace("\"", ""));
        } catch (Exception e) {
            e.getStackTrace();
        }


        // These values go into the "31" payment request as scNo, subscriber and officeCode.
        requestScNo = data.getAsJsonObject().get("scNo").toString().replace("\"", "");
        requestSubscriber = data.getAsJsonObject().get("consumerId").toString().replace("\"", "");
        requestOfficeCode = data.getAsJsonObject().get("officeCode").toString().replace("\"", "");

        for (JsonElement jObj : data.getAsJsonArray("billDetails")) {
            String date = String.format("%.2f", Float.parseFloat(jObj.getAsJsonObject().get("billAmount").toString().replace("\"", "")));
            dateList.add(date);
            statusList.add(jObj.getAsJsonObject().get("dueBillOf").toString().replace("\"", ""));
            // Locale.US keeps a dot as the decimal separator, so onCreateView's Double.valueOf can
            // parse each entry; for example 99.5 becomes "99.50".
            String payAmount = String.format(Locale.US, "%.2f", Float.parseFloat(jObj.getAsJsonObject().get("payableAmount").toString().replace("\"", "")));
            amountList.add(payAmount);
            // Stores "status" here; the bill adapter shows it in the status column for codes other
            // than "69".
            deuBill.add(jObj.getAsJsonObject().get("status").toString().replace("\"", ""));
        }
    }

    /**
     * One label/value row for the upper list; NeaRecyclerAdapter binds label and value straight to
     * its two text views.
     */
    public class ArrayType {
        public String label;
        public String value;

        public ArrayType(String label, String Value) {
            this.label = label;
            this.value = Value;
        }
    }

    /**
     * Forwards to the host activity; this flag is separate from the pay button's own busy state.
     */
    private void setBusy(boolean busy) {
        parentActivity.setBusy(busy);
    }

    private void makeArrangementsSLREC() {
    }

    /**
     * Releases the pay button whenever the fragment becomes visible again, for example when the
     * user returns from the failure screen opened over it.
     */
    @Override
    public void onStart() {
        super.onStart();
        btn_pay.setBusy(false);
    }

    /**
     * One row per neaItems entry. No notify calls are made, because the list is filled before the
     * adapter is attached.
     */
    public class NeaRecyclerAdapter extends RecyclerView.Adapter<NeaRecyclerAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.detail_recycler_item, viewGroup, false
            );
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            viewHolder.textLabel.setText(neaItems.get(i).label);
            viewHolder.textValue.setText(neaItems.get(i).value);
        }

        @Override
        public int getItemCount() {
            return neaItems.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView textLabel;
            TextView textValue;


            public ViewHolder(View view) {
                super(view);
                this.textLabel = (TextView) view.findViewById(R.id.detail_label);
                this.textValue = view.findViewById(R.id.detail_value);
            }
        }
    }

    /**
     * The row count comes from dateList, and the other three lists are indexed at the same
     * position, so all four must have the same length.
     */
    public class NeaItemsRecyclerAdapter extends RecyclerView.Adapter<NeaItemsRecyclerAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.total_nea_bill_item, viewGroup, false
            );
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            String billDate = dateList.get(i);
            viewHolder.billDate.setText(billDate);
            viewHolder.dueBill.setText(statusList.get(i));
            String payableAmount = amountList.get(i);
            viewHolder.billAmount.setText(payableAmount);
            // The status column is cleared for "69" instead of left unset, because recycled row
            // views would otherwise keep older text.
            if (!op_code.equals("69")) {
                viewHolder.billStatus.setText(deuBill.get(i));
            } else {
                viewHolder.billStatus.setText("");
            }
        }

        @Override
        public int getItemCount() {
            return dateList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView billDate;
            TextView dueBill;
            TextView billAmount;
            TextView billStatus;

            public ViewHolder(View view) {
                super(view);
                this.billDate = view.findViewById(R.id.date_nea_text);
                this.dueBill = view.findViewById(R.id.due_bill_of);
                this.billAmount = view.findViewById(R.id.bill_amount);
                this.billStatus = view.findViewById(R.id.bill_status);

            }

        }
    }

    /**
     * Runs for 10 s with a tick every second; each tick puts the button back into busy if
     * something cleared it. onFinish does nothing, so after 10 s the button stays in whatever
     * state it has.
     */
    public void showTimer() {
        // Keeps the pay button in its busy state while the payment request runs
        timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e(TAG, "onTick: " + btn_pay.isBusy() + "  " + millisUntilFinished);
                try {
                    if (!btn_pay.isBusy()) {
                        btn_pay.setBusy(true);
                        Log.e(TAG, "onTick: " + btn_pay.isBusy());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onTick: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
        // Started after the button is set busy, so the first tick usually finds it busy already
        // and only logs.
        timer.start();
    }
}
