/*
 * Shows one customer's television or internet account for a single operator code, collects the
 * amount or plan to pay, and submits the bill payment. newInstance stores the account JSON,
 * operator code, title and cashback settings in static fields. onCreateView binds the views and
 * calls getData, which fills the detail rows and wires the dropdowns and amount watchers for that
 * code. Selection listeners write the shared request* fields, skyType and ottType, and
 * checkEmptyCases validates them per code. showBiometricPrompt gates the charge through
 * PaymentWall, and beginBillPayment sends the request through the products repository and opens
 * TransactionFinalActivity with the result.
 */
package com.eltelor.products.fragments.television;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.CallRepo;
import com.eltelor.prabhupay.core.repo.RequestModel;
import com.eltelor.prabhupay.others.CustomSnackBar;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.fragments.rcpin.RcPinFragment;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.interfaces.ApiCallBack;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Most state lives in mutable fields that dropdown and text listeners set and that the payment
 * path reads later. The working order is: getData installs the listeners, the user selects or
 * types, the pay button runs checkEmptyCases, and then beginBillPayment runs. Changing a field a
 * listener writes therefore changes what is sent.
 */
public class TVDetailsFragment extends Fragment {
    private static final String TAG = "TVDetailsFragment";

    /**
     * Wired to the cancel button here. beginBillPayment sets the same kind of listener back on the
     * toolbar after it had been removed for the duration of a payment call.
     */
    public View.OnClickListener handleBackPressed = v -> getActivity().onBackPressed();
    /**
     * The pay button does not pay directly. It runs the per-operator validation, and that
     * validation opens the payment wall only when the inputs pass.
     */
    public View.OnClickListener handlePaymentAction = v -> checkEmptyCases();
    /**
     * Label/value rows shown by TvRecyclerAdapter. getData fills the list before the adapter is
     * attached in onCreateView, so the first layout already sees every row.
     */
    ArrayList<TvDetails> tvDetails = new ArrayList<>();
    /**
     * Holds the last denomination list parsed in requestDenos. The dropdown itself is fed from a
     * separate NameValue list.
     */
    ArrayList<RcPinFragment.Denominations> _denosArrayList;
    AnimButton pay_bill;
    Button cancel;
    ProgressDialog progressDialog;
    TextView planHint, planValue;
    LinearLayout planLayout;
    TextInputLayout textInputLayout;
    /**
     * Account lookup JSON shared by every instance because it is static. Some codes read it under
     * a "data" object (46, 33, 23, 42, 184, 82, 97), while others read top-level fields (19, 47,
     * 194).
     */
    static JsonObject obj;
    TextInputEditText amountEditText;
    /**
     * op_code selects the branch in getData, checkEmptyCases and beginBillPayment. tvTitle appears
     * only in the payment wall description.
     */
    static String tvTitle, op_code;
    TextView amountView;
    TextView amountTextView;
    LinearLayout linearLayout;
    DropdownViews amountDropdownViews, paymentDropDownViews, userNameDropDownViews;
    ConstraintLayout mainLayout;
    RecyclerView recyclerView;
    View overLay;
    DetailActivity parentActivity;
    /**
     * Started by showTimer when a payment request goes out, and cancelled in each observer
     * callback of that request.
     */
    CountDownTimer timer;
    /**
     * Set to the chosen set-top box or internet id for code 46 and reset to null whenever the
     * service type changes. checkEmptyCases refuses to continue while it is null.
     */
    String selectedId = null;
    ArrayList<String> userName = new ArrayList<>();
    /**
     * Service-type labels for code 46. checkType narrows them according to the TV and internet
     * counts.
     */
    String[] type = {};
    /**
     * Fields the payment request is built from. requestAmount and requestPlanId start as null, and
     * for codes 46, 33, 23 and 42 a null requestAmount is how validation detects that no plan or
     * amount has been chosen. The remaining fields default to empty strings and are sent as they
     * are when nothing overwrites them.
     */
    String requestPlanId = null, requestAmount = null, requestUsername = null, requestConsumerAddress = "", requestPolicyNumber = "", requestPolicyName = "",
            requestPaymentType = "", requestPackageID = "", requestPackageNAME = "";
    /**
     * Current plans for the selected box or internet id. getSkyCablePlans replaces it with a new
     * list on every lookup.
     */
    ArrayList<CurrentPlanClass> currentplanList;
    TextView currentPlanLabel;
    RecyclerView currentPlanRecyclerView;
    RecyclerViewAdapter currentPlanAdapter;
    LinearLayout cashBackLayout;
    TextView cashBack;
    /**
     * The three netTv fields are filled only in checkEmptyCases for code 194, right before the
     * payment wall, and beginBillPayment reads them there.
     */
    private String netTvUsername= "";
    private String netTvPackageSalesId= "";
    private String netTvSTBId= "";

    /**
     * Static cashback settings from newInstance. A cashback_type of "1" makes the value a
     * percentage of the amount. Any other value shows cash_back as a fixed figure. cash_back may
     * carry a "%" sign, which is stripped before parsing.
     */
    static String cashback_type;
    static String cash_back;
    String stbId;
    /**
     * skyType holds "TV", "INTERNET" or "WALLET" for code 46. ottType holds "Manual" or "Plan" for
     * codes 23 and 42. Null in either means the user has not picked a payment type yet, and
     * validation reports that case.
     */
    String skyType = null, ottType = null;

    /**
     * Only initialises the current-plan list. Everything else comes from the statics set by
     * newInstance or from restoreArgs.
     */
    public TVDetailsFragment() {
        currentplanList = new ArrayList<>();
    }

    /**
     * Everything passed here goes into static fields and is also kept in the fragment arguments.
     * The static values are shared by every instance and a later call overwrites them. When they
     * are missing, onCreateView reloads them from the arguments before it reads op_code.
     */
    public static TVDetailsFragment newInstance(JsonObject documentSnapshot, String operator_code, String cashBack_val, String title, String cash_back_type) {
        TVDetailsFragment mFragment = new TVDetailsFragment();
        tvTitle = title;
        obj = documentSnapshot;
        op_code = operator_code;
        cash_back = cashBack_val;
        cashback_type = cash_back_type;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("obj", documentSnapshot == null ? null : documentSnapshot.toString());
        args.putString("op_code", operator_code);
        args.putString("cash_back", cashBack_val);
        args.putString("cashback_type", cash_back_type);
        mFragment.setArguments(args);
        return mFragment;
    }

    /**
     * Rebuilds the static fields from the arguments Bundle, re-parsing the account JSON string
     * with Gson. When there are no arguments it returns and leaves the statics as they were.
     */
    private void restoreArgs() {
        Bundle args = getArguments();
        if (args == null) return;
        tvTitle = args.getString("title");
        String json = args.getString("obj");
        obj = json == null ? null : new Gson().fromJson(json, JsonObject.class);
        op_code = args.getString("op_code");
        cash_back = args.getString("cash_back");
        cashback_type = args.getString("cashback_type");
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null op_code means the statics were never set in this process, for example when the
        // fragment is recreated from saved arguments. They are restored here before anything below
        // switches on op_code.
        if (op_code == null) restoreArgs();
        // Inflates without a parent, so the root's layout params from the XML are not applied
        // against the container.
        View view = inflater.inflate(R.layout.fragment_tv_details, null);
        recyclerView = view.findViewById(R.id.tv_recycler);
        amountDropdownViews = view.findViewById(R.id.drop_down_view);
        paymentDropDownViews = view.findViewById(R.id.drop_down_view1);
        textInputLayout = view.findViewById(R.id.cityHolder);
        amountEditText = view.findViewById(R.id.amount_edit_text);
        linearLayout = view.findViewById(R.id.amount_view_linear_layout);
        amountView = view.findViewById(R.id.amount_text_view);
        amountTextView = view.findViewById(R.id.ticket_category);
        pay_bill = view.findViewById(R.id.btn_pay);
        cancel = view.findViewById(R.id.btn_cancel);
        cashBack = view.findViewById(R.id.cashback_indicator_value);
        userNameDropDownViews = view.findViewById(R.id.drop_down_view_2);
        currentPlanLabel = view.findViewById(R.id.current_plan_label);
        currentPlanRecyclerView = view.findViewById(R.id.current_plan_recycler_view);
        cashBackLayout = view.findViewById(R.id.include);
        parentActivity = (DetailActivity) getActivity();
        overLay = view.findViewById(R.id.click_blocker_03);
        mainLayout = view.findViewById(R.id.linearLayout5);
        planHint = view.findViewById(R.id.planNameHint);
        planValue = view.findViewById(R.id.planNameValue);
        planLayout = view.findViewById(R.id.show_plan_name_layout);

        // Limits the amount field to five characters, for example "99999" or "12.50". The decimal
        // watcher below trims further.
        amountEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

        // Only code "33" loads its amounts from the server. The call is asynchronous, so the
        // dropdown fills after getData has already set its hint and listener.
        if ( op_code.equals("33") ) requestDenos();

        // Non-cancelable, so the user cannot dismiss it while the package lookups for codes 194
        // and 19 are running. Each of those callbacks dismisses it.
        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait!!!");
        // Must run after the view binding above because every branch touches these views. It must
        // also run before the adapter is created so tvDetails is already filled.
        getData();
        DebugMode.log(TAG, "gotData- " + obj);
        TvRecyclerAdapter adapter = new TvRecyclerAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Applies to every operator code. The per-code cashback watchers added later in getData
        // and amountWatcher are stacked on the same field alongside it.
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keep at most two digits after the decimal separator
                String text = s.toString();
                // The check skips text ending in the separator so "12." can still be typed. For
                // "12.345", indexOf(".") is 2, and 2+3 = 5 is not more than length-1 = 5, so the
                // text is cut to substring(0,5) = "12.34" and the cursor moves to its end. Calling
                // setText re-enters this watcher, but the shortened text no longer meets the
                // condition.
                if (text.contains(".") && s.charAt(s.length() - 1) != '.') {
                    if (text.indexOf(".") + 3 <= text.length() - 1) {
                        String amntVal = text.substring(0, text.indexOf(".") + 3);
                        amountEditText.setText(amntVal);
                        amountEditText.setSelection(amntVal.length());
                    }
                } else if (text.contains(",") && s.charAt(s.length() - 1) != ',') {
                    if (text.indexOf(",") + 3 <= text.length() - 1) {
                        String amntVal = text.substring(0, text.indexOf(",") + 3);
                        amountEditText.setText(amntVal);
                        amountEditText.setSelection(amntVal.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pay_bill.setOnClickListener(handlePaymentAction);
        cancel.setOnClickListener(handleBackPressed);
        return view;
    }

    /**
     * Loads denominations for the current operator code into the amount dropdown. When the server
     * returns an empty list it falls back to the fixed amounts in getDenos. On error it changes
     * only the hint, and the dropdown stays without data.
     */
    private void requestDenos() {
        JsonObject request = new JsonObject();
        request.addProperty("operatorCode", op_code);
        ((Observable) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "GetProductDenomination", getContext(), request)).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject response) {
                ArrayList<RcPinFragment.Denominations> list = new ArrayList<>();
                // The response must hold a "data" array. Each element maps onto
                // RcPinFragment.Denominations through Gson.
                JsonArray data = response.get("data").getAsJsonArray();

                if (data.size() < 1) {
                    getDenos();
                } else {
                    Gson gson = new Gson();
                    list = gson.fromJson(data, new TypeToken<ArrayList<RcPinFragment.Denominations>>() {
                    }.getType());
                    _denosArrayList = list;
                    ArrayList<DropdownViews.NameValue> items = new ArrayList<>();
                    for (RcPinFragment.Denominations t : list) {
                        // Two-argument NameValue holds name and value. The listener installed for
                        // code "33" in getData reads Value as the amount to charge.
                        items.add(new DropdownViews.NameValue(t.name, t.amount));
                    }
                    amountDropdownViews.setData(items);
                    amountDropdownViews.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                amountDropdownViews.setupHint("No plans found");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Fixed amount lists used when the server has no denominations. The list is chosen by op_code,
     * and values go straight into the dropdown as plain strings.
     */
    private void getDenos() {
        String[] amounts = op_code.equals("19") ? new String[]{"500", "600", "700", "1000", "2000", "3000", "4000", "5000", "6000", "7000", "9000", "10000"} : new String[]{"50", "100", "250", "350", "395", "400", "500", "550", "1000", "2000", "5000", "7000", "9000", "10000"};
        amountDropdownViews.setData(amounts);
        amountDropdownViews.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the cashback line for requestAmount. It runs only when cash_back is non-empty
     * and not zero after stripping "%". Inside the try, a requestAmount that is null or not a
     * number makes parseFloat throw, and the catch hides the layout.
     */
    private void setCashBackVisibility() {
        if (!cash_back.isEmpty() && Float.parseFloat(cash_back.replace("%", "")) != 0) {
            try {
                if (cashback_type.equals("1")) {
                    // Worked example: cash_back "2%" and requestAmount "1500" give 2*1500/100 =
                    // 30.0. The "#####.##" pattern prints that as "30", so the text reads "NPR
                    // 30". An amount of "1234" gives 24.68, shown as "NPR 24.68".
                    Float cback = ((Float.parseFloat(cash_back.replace("%", ""))) * (Float.parseFloat(requestAmount))) / 100;
                    @SuppressLint("DefaultLocale") final String resultAmount = new DecimalFormat("#####.##").format(Float.parseFloat(cback.toString()));
                    cashBackLayout.setVisibility(View.VISIBLE);
                    cashBack.setText("NPR " + resultAmount);
                    cashBackLayout.setContentDescription("You will be awarded Rs." + resultAmount + "cashback");
                } else {
                    cashBackLayout.setVisibility(View.VISIBLE);
                    cashBack.setText("NPR " + cash_back);
                    cashBackLayout.setContentDescription("You will be awarded Rs." + cash_back + "cashback");

                }
            } catch (Exception ex) {
                ex.getStackTrace();
                cashBackLayout.setVisibility(View.GONE);
            }
        } else {
            cashBackLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the detail rows and sets up the inputs for the current operator code. Each case reads
     * its own JSON shape and sets requestUsername, which beginBillPayment sends as the subscriber.
     * Codes that need a choice install listeners that later write requestAmount and requestPlanId.
     * Codes with a fixed bill set those values here directly.
     */
    @SuppressLint("SetTextI18n")
    private void getData() {
        switch (op_code) {
            case "46": {
                JsonObject obj_data = obj.getAsJsonObject("data");
                // Calling toString on a JsonElement keeps JSON quotes, so a string value prints as
                // "\"C123\"". Replacing the quote characters leaves C123. getAsString would give
                // the same for plain strings.
                tvDetails.add(new TvDetails(getResources().getString(R.string.customer_id), obj_data.get("customerId").toString().replace("\"", "")));
                tvDetails.add(new TvDetails(getResources().getString(R.string.customer_name), obj_data.get("customerName").toString().replace("\"", "")));
                tvDetails.add(new TvDetails(getResources().getString(R.string.no_of_tv), obj_data.get("noOfTv").toString().replace("\"", "")));
                tvDetails.add(new TvDetails(getResources().getString(R.string.no_of_internet), obj_data.get("noOfinternet").toString().replace("\"", "")));
                requestUsername = obj_data.get("customerId").toString().replace("\"", "");
                // Code 46 chooses the service type and set-top box or internet id before any plan
                // can be picked. checkType decides which of those inputs appear.
                checkType(obj_data);
                break;
            }
            // Code 33 picks from the denomination dropdown that requestDenos fills. Each selection
            // sets requestAmount and refreshes the cashback line.
            case "33":
                JsonObject obj_data = obj.getAsJsonObject("data");
                amountDropdownViews.setupHint(getContext().getResources().getString(R.string.amount));
                amountDropdownViews.setVisibility(View.VISIBLE);
                tvDetails.add(new TvDetails(getResources().getString(R.string.customer_id), obj_data.get("customerId").toString().replace("\"", "")));
                tvDetails.add(new TvDetails(getResources().getString(R.string.customer_name), obj_data.get("customerName").toString().replace("\"", "")));
                tvDetails.add(new TvDetails(getResources().getString(R.string.no_of_tv), obj_data.get("noOfTv").toString()));
                requestUsername = obj_data.get("customerId").toString().replace("\"", "");
                amountDropdownViews.setOnItemSelectedListener(t -> {
                    requestAmount = t.Value;
                    amountDropdownViews.clearError();
                    setCashBackVisibility();

                });
                break;
            // Code 19 reads fields from the top level of obj, not from a "data" object. The
            // customer name row is added only when the field is present and non-empty.
            case "19":
                amountDropdownViews.setupHint(getContext().getResources().getString(R.string.amount));
                amountDropdownViews.setVisibility(View.GONE);
                tvDetails.add(new TvDetails(getResources().getString(R.string.customer_id_cas_id), obj.get("customerId").toString().replace("\"", "")));
                String customerName = JsonUtils.safeString(obj.get("customerName"), "");
                if (customerName != null && !customerName.isEmpty()) {
                    tvDetails.add(new TvDetails(getResources().getString(R.string.customer_name), customerName));
                }
                tvDetails.add(new TvDetails("Package", obj.get("package").toString().replace("\"", "")));
                tvDetails.add(new TvDetails("Expiry Date", obj.get("expiryDate").toString().replace("\"", "")));
                tvDetails.add(new TvDetails("Customer Class", JsonUtils.safeString(obj.get("customerClass"),"")));
                tvDetails.add(new TvDetails("Customer Type", JsonUtils.safeString(obj.get("customerType"),"")));
                tvDetails.add(new TvDetails("Bill Type", JsonUtils.safeString(obj.get("billType"),"")));

                requestUsername = obj.get("customerId").toString().replace("\"", "");
                // Three-argument NameValue carries the package id and name. These become planId
                // and policyName in the code 19 request, and Value becomes the amount.
                amountDropdownViews.setOnItemSelectedListener(t -> {
                    requestAmount = t.Value;
                    amountDropdownViews.clearError();
                    setCashBackVisibility();
                    requestPackageID = t.Id;
                    requestPackageNAME = t.Name;
                });

                // Payment types come from paymentTypeLists in the lookup. The displayed name and
                // the value sent as billType are kept separately.
                paymentDropDownViews.setVisibility(View.VISIBLE);
                List<DropdownViews.NameValue> items = new ArrayList<>();
                JsonArray payment_array = obj.get("paymentTypeLists").getAsJsonArray();
                for (JsonElement t : payment_array) {
                    JsonObject pay_obj = t.getAsJsonObject();
                    items.add(new DropdownViews.NameValue(JsonUtils.safeString(pay_obj.get("paymentTypeName"),""), JsonUtils.safeString(pay_obj.get("paymentTypeValue"),"")));
                }
                paymentDropDownViews.setData(items);
                // Choosing a payment type clears any earlier amount and cashback, then asks the
                // server for that type's packages. For "offer" the amount dropdown stays hidden,
                // because getDishHomePaymentType picks the first package itself. Other types show
                // the dropdown and hide the single-plan views.
                paymentDropDownViews.setOnItemSelectedListener(t -> {
                    JsonObject request = new JsonObject();
                    request.addProperty("subscriber", requestUsername);
                    request.addProperty("billType", t.Value);
                    requestPaymentType = t.Value;
                    amountDropdownViews.clearText();
                    cashBackLayout.setVisibility(View.GONE);
                    if (requestPaymentType.equals("offer")) {
                        amountDropdownViews.setVisibility(View.GONE);
                    } else {
                        amountDropdownViews.setVisibility(View.VISIBLE);
                        planLayout.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.GONE);
                    }
                    getDishHomePaymentType(request);
                });
                break;
            // Code 47 takes a typed amount. The watcher below only updates the cashback preview,
            // and checkEmptyCases reads the field when the pay button is pressed.
            case "47":
                JsonArray plansObject = obj.getAsJsonArray("currentPlans");
                for (JsonElement plan : plansObject) {
                    JsonObject plan_data = plan.getAsJsonObject();
                    JsonUtils.safeString(plan_data.get("planName"), "N/A");
                }
                // These fields are read with getAsString, so each must be a JSON primitive, unlike
                // the quote-stripping used in other cases.
                tvDetails.add(new TvDetails(getResources().getString(R.string.cas_id), obj.get("casId").getAsString()));
                tvDetails.add(new TvDetails(getResources().getString(R.string.customer_id), obj.get("customerId").getAsString()));
                tvDetails.add(new TvDetails(getResources().getString(R.string.customer_name), obj.get("customerName").getAsString()));

                amountEditText.setVisibility(View.VISIBLE);
                textInputLayout.setVisibility(View.VISIBLE);
                // Repeats the percentage or fixed cashback calculation of setCashBackVisibility on
                // the typed text instead of requestAmount. Parsing text such as "." throws, and
                // the catch keeps the previous cashback state.
                amountEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence amount, int start, int before, int count) {
                        try {
                            if (amount.length() > 0) {
                                if (!cash_back.isEmpty() && Float.parseFloat(cash_back.replace("%", "")) != 0) {
                                    if (cashback_type.equals("1")) {
                                        Float cback = ((Float.parseFloat(cash_back.replace("%", ""))) * (Float.parseFloat(amount.toString()))) / 100;
                                        @SuppressLint("DefaultLocale") final String resultAmount = new DecimalFormat("#####.##").format(Float.parseFloat(cback.toString()));
                                        cashBackLayout.setVisibility(View.VISIBLE);
                                        cashBack.setText("NPR " + resultAmount);
                                        cashBackLayout.setContentDescription("You will be awarded Rs." + resultAmount + "cashback");
                                    } else {
                                        cashBackLayout.setVisibility(View.VISIBLE);
                                        cashBack.setText("NPR " + cash_back);
                                        cashBackLayout.setContentDescription("You will be awarded Rs." + cash_back + "cashback");

                                    }
                                } else {
                                    cashBackLayout.setVisibility(View.GONE);
                                }
                            } else {
                                cashBackLayout.setVisibility(View.GONE);
                            }
                            // Clears any "enter amount" error as soon as the text changes.
                            textInputLayout.setError("");
                        } catch (Exception ex) {
                            ex.getStackTrace();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Hides the cashback line once the field is emptied, in addition to the
                        // empty-text branch above.
                        if (editable.length() == 0) {
                            cashBackLayout.setVisibility(View.GONE);
                        }
                    }
                });
                break;
            // Code 23 offers a typed manual top-up or a plan from the account's renewalPlans.
            // ottType records the choice for validation and for how beginBillPayment reads the
            // amount.
            case "23": {
                JsonObject obj_data2 = obj.getAsJsonObject("data");
                String[] paymentTypes = {"Plan Based", "Manual Topup"};
                paymentDropDownViews.setData(paymentTypes);
                paymentDropDownViews.setVisibility(View.VISIBLE);
                paymentDropDownViews.setOnItemSelectedListener(t -> {
                    switch (t.Name){
                        // Manual top-up has no plan, so requestPlanId becomes an empty string. The
                        // amount captured here is a snapshot, and validation reads the field again
                        // before paying.
                        case "Manual Topup":
                            ottType = "Manual";
                            textInputLayout.setVisibility(View.VISIBLE);
                            amountEditText.setVisibility(View.VISIBLE);
                            amountDropdownViews.setVisibility(View.GONE);
                            linearLayout.setVisibility(View.GONE);
                            paymentDropDownViews.clearError();
                            requestPlanId = "";
                            requestAmount = amountEditText.getText().toString();
                            amountWatcher();
                            setCashBackVisibility();
                            break;
                        // Plan-based mode fills the amount dropdown from the lookup data without a
                        // network call. Clearing the dropdown's text removes an earlier choice
                        // from view.
                        case "Plan Based":
                            ottType = "Plan";
                            getPlans(obj_data2);
                            amountDropdownViews.clearText();
                            textInputLayout.setVisibility(View.GONE);
                            amountEditText.setVisibility(View.GONE);
                            paymentDropDownViews.clearError();
                            break;
                        default:
                            linearLayout.setVisibility(View.GONE);
                            amountDropdownViews.setVisibility(View.GONE);
                            textInputLayout.setVisibility(View.GONE);
                            amountEditText.setVisibility(View.GONE);
                            setCashBackVisibility();
                            break;
                    }
                });
                tvDetails.add(new TvDetails(getResources().getString(R.string.customer_name), obj_data2.get("customerName").toString().replace("\"", "")));
                tvDetails.add(new TvDetails(getResources().getString(R.string.email), obj_data2.get("email").toString().replace("\"", "")));
                tvDetails.add(new TvDetails(getResources().getString(R.string.available_balance), obj_data2.get("balance").toString().replace("\"", "")));
                // The e-mail address, not a customer id, is what this code sends as the
                // subscriber.
                requestUsername = obj_data2.get("email").toString().replace("\"", "");
                break;
            }
            // Code 42 works like 23, except the manual top-up sends the account's openPlanId as
            // planId and uses a different allowed amount range in checkEmptyCases.
            case "42": {
                JsonObject obj_data3 = obj.getAsJsonObject("data");
                tvDetails.add(new TvDetails(getResources().getString(R.string.customer_id), obj_data3.get("smartCardId").toString().replace("\"", "")));
                tvDetails.add(new TvDetails(getResources().getString(R.string.customer_name), obj_data3.get("customerName").toString().replace("\"", "")));
                tvDetails.add(new TvDetails(getResources().getString(R.string.no_of_tv), obj_data3.get("noOfTv").toString().replace("\"", "")));
                tvDetails.add(new TvDetails("Balance", obj_data3.get("balance").toString().replace("\"", "")));
                requestUsername = obj_data3.get("smartCardId").toString().replace("\"", "");
                String[] paymentTypes = {"Plan Based", "Manual Topup"};
                paymentDropDownViews.setData(paymentTypes);
                paymentDropDownViews.setVisibility(View.VISIBLE);
                paymentDropDownViews.setOnItemSelectedListener(t -> {
                    switch (t.Name){
                        case "Manual Topup":
                            ottType = "Manual";
                            textInputLayout.setVisibility(View.VISIBLE);
                            amountEditText.setVisibility(View.VISIBLE);
                            amountDropdownViews.setVisibility(View.GONE);
                            linearLayout.setVisibility(View.GONE);
                            paymentDropDownViews.clearError();
                            requestPlanId = JsonUtils.safeString(obj_data3.get("openPlanId"), "");
                            requestAmount = amountEditText.getText().toString();
                            cashBackLayout.setVisibility(View.GONE);
                            amountWatcher();
                            setCashBackVisibility();
                            break;
                        case "Plan Based":
                            ottType = "Plan";
                            getPlans(obj_data3);
                            amountDropdownViews.clearText();
                            textInputLayout.setVisibility(View.GONE);
                            amountEditText.setVisibility(View.GONE);
                            paymentDropDownViews.clearError();
                            cashBackLayout.setVisibility(View.GONE);
                            break;
                        default:
                            linearLayout.setVisibility(View.GONE);
                            amountDropdownViews.setVisibility(View.GONE);
                            textInputLayout.setVisibility(View.GONE);
                            amountEditText.setVisibility(View.GONE);
                            setCashBackVisibility();
                            break;
                    }
                });

                break;
            }
            // Code 184 has no input. Every request value comes from the lookup, including the
            // amount, so checkEmptyCases goes straight to the payment wall for it.
            case "184":
                JsonObject obj_data4 = obj.getAsJsonObject("data");
                tvDetails.add(new TvDetails("Customer/CAS ID", JsonUtils.safeString(obj_data4.get("customerId"),"")));
                tvDetails.add(new TvDetails("Customer Name", JsonUtils.safeString(obj_data4.get("customerName"),"")));
                tvDetails.add(new TvDetails("Package", JsonUtils.safeString(obj_data4.get("package"),"")));
                tvDetails.add(new TvDetails("Expire Date", JsonUtils.safeString(obj_data4.get("expiryDate"),"")));
                tvDetails.add(new TvDetails("Customer Class", JsonUtils.safeString(obj_data4.get("customerClass"),"")));
                tvDetails.add(new TvDetails("Customer Type", JsonUtils.safeString(obj_data4.get("customerType"),"")));
                tvDetails.add(new TvDetails("Bill Amount(NPR)", JsonUtils.safeString(obj_data4.get("amount"),"")));
                requestUsername = JsonUtils.safeString(obj_data4.get("customerId"),"");
                requestAmount = JsonUtils.safeString(obj_data4.get("amount"),"");
                requestPlanId = JsonUtils.safeString(obj_data4.get("ispCustomerId"),"");
                requestPolicyName = JsonUtils.safeString(obj_data4.get("package"),"");
                requestPolicyNumber = JsonUtils.safeString(obj_data4.get("customerClass"),"");
                requestConsumerAddress = JsonUtils.safeString(obj_data4.get("expiryDate"),"");
                break;
            // Code 82 pays the bill amount from the lookup. It is written into the amount field,
            // which is then disabled so it cannot be edited, and requestAmount is taken from it.
            case "82":
                JsonObject obj_data1 = obj.getAsJsonObject("data");
                tvDetails.add(new TvDetails(getResources().getString(R.string.customer_id), obj_data1.get("customerId").toString().replace("\"", "")));
                tvDetails.add(new TvDetails(getResources().getString(R.string.customer_name), obj_data1.get("customerName").toString().replace("\"", "")));
                tvDetails.add(new TvDetails(getResources().getString(R.string.no_of_tv), obj_data1.get("noOfTv").toString().replace("\"", "")));
                tvDetails.add(new TvDetails(getResources().getString(R.string.bill_amount), obj_data1.get("billAmount").toString().replace("\"", "")));
                // All set-top box numbers are joined into one row. For stbNo values "A1" and "B2"
                // the loop builds "A1, B2, ", and cutting the last two characters leaves "A1, B2".
                // The row is skipped when the list is empty.
                JsonArray tvLists = obj_data1.getAsJsonArray("tvLists");
                if (tvLists.size() > 0) {
                    String tvNo = "";
                    for (JsonElement listObject : tvLists) {
                        JsonObject tvNoObjects = listObject.getAsJsonObject();
                        tvNo = tvNo + tvNoObjects.get("stbNo").getAsString() + ", ";
                    }
                    int tvNoLength = tvNo.length() - 2;
                    String stbNumbers = tvNo.substring(0, tvNoLength);
                    tvDetails.add(new TvDetails("Stb No", stbNumbers));
                }
                requestUsername = obj_data1.get("customerId").toString().replace("\"", "");
                textInputLayout.setVisibility(View.VISIBLE);
                amountEditText.setVisibility(View.VISIBLE);
                amountEditText.setText(obj_data1.get("billAmount").getAsString());
                amountEditText.setEnabled(false);
                amountWatcher();
                requestAmount = amountEditText.getText().toString();
                break;
            // Code 97 takes a typed amount, with the cashback preview computed as for code 47. The
            // 10 to 20000 range is checked only when the pay button is pressed.
            case "97":
                JsonObject dataObj3 = obj.getAsJsonObject("data");
                tvDetails.add(new TvDetails(getResources().getString(R.string.customer_name), dataObj3.get("customerName").toString().replace("\"", "")));
                tvDetails.add(new TvDetails("UserName / Email / Mobile", dataObj3.get("moMoUserName").toString().replace("\"", "")));
                amountEditText.setVisibility(View.VISIBLE);
                textInputLayout.setVisibility(View.VISIBLE);
                amountEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence amount, int start, int before, int count) {
                        try {
                            if (amount.length() > 0) {
                                if (!cash_back.isEmpty() && Float.parseFloat(cash_back.replace("%", "")) != 0) {
                                    if (cashback_type.equals("1")) {
                                        Float cback = ((Float.parseFloat(cash_back.replace("%", ""))) * (Float.parseFloat(amount.toString()))) / 100;
                                        @SuppressLint("DefaultLocale") final String resultAmount = new DecimalFormat("#####.##").format(Float.parseFloat(cback.toString()));
                                        cashBackLayout.setVisibility(View.VISIBLE);
                                        cashBack.setText("NPR " + resultAmount);
                                        cashBackLayout.setContentDescription("You will be awarded Rs." + resultAmount + "cashback");
                                    } else {
                                        cashBackLayout.setVisibility(View.VISIBLE);
                                        cashBack.setText("NPR " + cash_back);
                                        cashBackLayout.setContentDescription("You will be awarded Rs." + cash_back + "cashback");
                                    }
                                } else {
                                    cashBackLayout.setVisibility(View.GONE);
                                }
                            } else {
                                cashBackLayout.setVisibility(View.GONE);
                            }
                            textInputLayout.setError("");
                        } catch (Exception ex) {
                            ex.getStackTrace();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                break;
            // Code 194 first lists the account's set-top boxes, using each "value" as both the
            // name and the value. Picking one loads that box's packages.
            case "194":
                ArrayList<DropdownViews.NameValue> stbItems = new ArrayList<>();
                JsonArray stbArray = obj.get("data").getAsJsonArray();
                for (JsonElement t : stbArray) {
                    JsonObject stbObj = t.getAsJsonObject();
                    stbItems.add(new DropdownViews.NameValue(JsonUtils.safeString(stbObj.get("value"),""), JsonUtils.safeString(stbObj.get("value"),"")));
                }
                tvDetails.add(new TvDetails("Username", JsonUtils.safeString(obj.get("Name"), "")));
                userNameDropDownViews.setVisibility(View.VISIBLE);
                userNameDropDownViews.setupHint("Select STB no");
                userNameDropDownViews.setData(stbItems);
                // The progress dialog stays up until getNetTvPackage gets an answer. The amount
                // field and the package dropdown are hidden so nothing from an earlier box remains
                // visible.
                userNameDropDownViews.setOnItemSelectedListener(selectedItem -> {
                    progressDialog.show();
                    textInputLayout.setVisibility(View.GONE);
                    amountDropdownViews.setVisibility(View.GONE);
                    amountDropdownViews.setupHint("Select package");
                    getNetTvPackage(selectedItem.Value);
                });
                break;
        }
    }

    /**
     * Posts the chosen set-top box id to the package endpoint with header auth. On success it
     * lists packages as name, package sales id and total amount. Choosing a package writes the
     * amount into the disabled amount field, which checkEmptyCases reads for code 194. A false
     * success flag or a failure only shows a toast.
     */
    private void getNetTvPackage(String nettvId) {
        ArrayList<DropdownViews.NameValue> netTvPackageList = new ArrayList<>();
        RequestModel request = new RequestModel();
        request.url = "BillPayment/GetNetTvPackages";
        request.header = true;
        request.body = false;
        request.req = new JsonObject();
        request.req.addProperty("netTvStbId", nettvId);

        CallRepo.sendPost(requireContext(), request, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject response) {
                progressDialog.dismiss();
                if ( response.get("success").getAsBoolean() ) {
                    JsonArray dataListArray = response.get("data").getAsJsonArray();
                    for ( JsonElement data : dataListArray ) {
                        JsonObject packageObj = data.getAsJsonObject();
                        // Name is the slug, Id is the package sales id sent as packageSalesId, and
                        // Value is the total amount.
                        netTvPackageList.add(new DropdownViews.NameValue(JsonUtils.safeString(packageObj.get("slug"), ""), JsonUtils.safeString(packageObj.get("packageSalesId"), ""),
                                JsonUtils.safeString(packageObj.get("totalAmount"), "")));
                    }
                    amountDropdownViews.setVisibility(View.VISIBLE);
                    amountDropdownViews.setupHint("Select package");
                    amountDropdownViews.setData(netTvPackageList);
                    amountDropdownViews.setOnItemSelectedListener(selectedItem -> {
                        textInputLayout.setVisibility(View.VISIBLE);
                        textInputLayout.getEditText().setText(selectedItem.Value);
                        textInputLayout.getEditText().setEnabled(false);
                    });
                } else {
                    QuickUI.showToast(requireContext(), response.get("message").toString());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                progressDialog.dismiss();
                QuickUI.showToast(requireContext(), error.getMessage());
            }
        });
    }

    /**
     * Adds another cashback watcher to the amount field each time it is called. Every call site
     * runs it when a manual or wallet amount becomes editable, and it also clears the field error
     * on each change.
     */
    private void amountWatcher() {
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence amount, int start, int before, int count) {
                textInputLayout.setError("");
                try {
                    if (amount.length() > 0) {
                        if (!cash_back.isEmpty() && Float.parseFloat(cash_back.replace("%", "")) != 0) {
                            if (cashback_type.equals("1")) {
                                Float cback = ((Float.parseFloat(cash_back.replace("%", ""))) * (Float.parseFloat(amount.toString()))) / 100;
                                @SuppressLint("DefaultLocale") final String resultAmount = new DecimalFormat("#####.##").format(Float.parseFloat(cback.toString()));
                                cashBackLayout.setVisibility(View.VISIBLE);
                                cashBack.setText("NPR " + resultAmount);
                                cashBackLayout.setContentDescription("You will be awarded Rs." + resultAmount + "cashback");
                            } else {
                                cashBackLayout.setVisibility(View.VISIBLE);
                                cashBack.setText("NPR " + cash_back);
                                cashBackLayout.setContentDescription("You will be awarded Rs." + cash_back + "cashback");
                            }
                        } else {
                            cashBackLayout.setVisibility(View.GONE);
                        }
                    } else {
                        cashBackLayout.setVisibility(View.GONE);
                    }
                    textInputLayout.setError("");
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Decides the code 46 service choices from the TV and internet counts. With only internet,
     * "Internet" is preselected and ids come from internetUserName. With only TV, "Tv" is
     * preselected and ids come from stbId. With neither, only a wallet top-up is allowed and the
     * dropdown is disabled. With both, nothing is preselected and skyType stays null until the
     * user picks.
     */
    private void checkType(JsonObject obj_data) {
        type = new String[]{"Tv", "Internet", "Wallet"};
        // The counts must be integer text, since parseInt throws on anything else before any view
        // is changed.
        int tvCount = Integer.parseInt(obj_data.get("noOfTv").toString().replace("\"", ""));
        int internetCount = Integer.parseInt(obj_data.get("noOfinternet").toString().replace("\"", ""));
        paymentDropDownViews.setData(type);
        textInputLayout.setVisibility(View.GONE);
        paymentDropDownViews.setupHint(getContext().getResources().getString(R.string.service_type));
        // Example: noOfTv "0" and noOfinternet "2" give the options Internet and Wallet, set
        // skyType to "INTERNET", and list the comma-separated internetUserName values for
        // selection.
        if (tvCount == 0 && internetCount >= 1) {
            type = new String[]{"Internet", "Wallet"};
            paymentDropDownViews.setData(type);
            paymentDropDownViews.setSelection("Internet");
            paymentDropDownViews.setVisibility(View.VISIBLE);
            paymentDropDownViews.setEnabled(true);
            skyType = "INTERNET";
            amountDropdownViews.clearText();
            linearLayout.setVisibility(View.GONE);
            textInputLayout.setVisibility(View.GONE);
            amountEditText.setVisibility(View.GONE);
            amountView.setVisibility(View.VISIBLE);
            stbId = obj_data.get("internetUserName").toString().replace("\"", "");
            checkServiceType(obj_data);
            selectUserId(stbId, skyType, obj_data);
        } else if (tvCount >= 1 && internetCount == 0) {
            type = new String[]{"Tv", "Wallet"};
            paymentDropDownViews.setData(type);
            skyType = "TV";
            paymentDropDownViews.setSelection("Tv");
            paymentDropDownViews.setVisibility(View.VISIBLE);
            paymentDropDownViews.setEnabled(true);
            linearLayout.setVisibility(View.GONE);
            textInputLayout.setVisibility(View.GONE);
            amountEditText.setVisibility(View.GONE);
            amountView.setVisibility(View.VISIBLE);
            checkServiceType(obj_data);
            stbId = obj_data.get("stbId").toString().replace("\"", "");
            selectUserId(stbId, skyType, obj_data);
        } else if (tvCount == 0 && internetCount == 0) {
            paymentDropDownViews.setSelection("Wallet");
            currentPlanLabel.setVisibility(View.GONE);
            currentPlanRecyclerView.setVisibility(View.GONE);
            paymentDropDownViews.setVisibility(View.VISIBLE);
            paymentDropDownViews.setEnabled(false);
            textInputLayout.setVisibility(View.VISIBLE);
            amountEditText.setVisibility(View.VISIBLE);
            requestAmount = amountEditText.getText().toString();
            requestPlanId = "Wallet";
            skyType = "WALLET";
            amountWatcher();
        } else if (tvCount >= 1 && internetCount >= 1) {
            type = new String[]{"Tv", "Internet", "Wallet"};
            paymentDropDownViews.setData(type);
            paymentDropDownViews.setVisibility(View.VISIBLE);
            checkServiceType(obj_data);
        }
    }

    /**
     * Installs the code 46 service-type listener. Every change first hides plans, cashback and
     * amounts, then either lists box or internet ids for Tv and Internet or switches to a typed
     * wallet amount.
     */
    private void checkServiceType(JsonObject obj_data) {
        paymentDropDownViews.setOnItemSelectedListener(t -> {
            currentPlanLabel.setVisibility(View.GONE);
            currentPlanRecyclerView.setVisibility(View.GONE);
            amountDropdownViews.clearText();
            cashBackLayout.setVisibility(View.GONE);
            amountDropdownViews.setVisibility(View.GONE);
            paymentDropDownViews.clearError();
            switch (t.Name) {
                case "Tv":
                    skyType = "TV";
                    // Clearing selectedId makes validation ask for a new box or internet id, so an
                    // id from the other service type cannot carry over.
                    selectedId = null;
                    amountDropdownViews.clearText();
                    linearLayout.setVisibility(View.GONE);
                    textInputLayout.setVisibility(View.GONE);
                    amountEditText.setVisibility(View.GONE);
                    currentPlanRecyclerView.setVisibility(View.GONE);
                    currentPlanLabel.setVisibility(View.GONE);
                    cashBackLayout.setVisibility(View.GONE);
                    amountDropdownViews.setVisibility(View.GONE);
                    stbId = obj_data.get("stbId").toString().replace("\"", "");
                    selectUserId(stbId, skyType, obj_data);
                    break;
                case "Internet":
                    skyType = "INTERNET";
                    selectedId = null;
                    amountDropdownViews.clearText();
                    linearLayout.setVisibility(View.GONE);
                    textInputLayout.setVisibility(View.GONE);
                    amountEditText.setVisibility(View.GONE);
                    currentPlanRecyclerView.setVisibility(View.GONE);
                    currentPlanLabel.setVisibility(View.GONE);
                    cashBackLayout.setVisibility(View.GONE);
                    amountDropdownViews.setVisibility(View.GONE);
                    stbId = obj_data.get("internetUserName").toString().replace("\"", "");
                    selectUserId(stbId, skyType, obj_data);
                    break;
                case "Wallet":
                    skyType = "WALLET";
                    currentPlanLabel.setVisibility(View.GONE);
                    currentPlanRecyclerView.setVisibility(View.GONE);
                    amountDropdownViews.setVisibility(View.GONE);
                    userNameDropDownViews.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.GONE);
                    amountView.setVisibility(View.GONE);
                    amountTextView.setVisibility(View.GONE);
                    textInputLayout.setVisibility(View.VISIBLE);
                    amountEditText.setVisibility(View.VISIBLE);
                    requestAmount = amountEditText.getText().toString();
                    requestPlanId = "Wallet";
                    amountWatcher();
                    break;
            }
        });
    }


    /**
     * Lists the comma-separated ids in the username dropdown and resets requestAmount to null, so
     * checkEmptyCases demands a fresh plan. For example, "STB1,STB2" becomes the two entries STB1
     * and STB2.
     */
    private void selectUserId(String stbId, String skyType, JsonObject obj_data) {
        currentPlanLabel.setVisibility(View.GONE);
        currentPlanRecyclerView.setVisibility(View.GONE);
        userNameDropDownViews.clearText();
        requestAmount = null;
        userName = new ArrayList<String>(Arrays.asList(stbId.split(",")));

        String[] userNames = userName.toArray(new String[userName.size()]);

        if (skyType == "TV") {
            userNameDropDownViews.setupHint("Choose SetTop Box");
        } else {
            userNameDropDownViews.setupHint("Choose Internet");
        }

        userNameDropDownViews.setVisibility(View.VISIBLE);
        userNameDropDownViews.setData(userNames);
        // Choosing an id disables the amount dropdown with a please-wait hint. getSkyCablePlans
        // enables it again once the plans arrive.
        userNameDropDownViews.setOnItemSelectedListener(t -> {
            amountDropdownViews.setVisibility(View.VISIBLE);
            currentPlanLabel.setVisibility(View.GONE);
            currentPlanRecyclerView.setVisibility(View.GONE);
            cashBackLayout.setVisibility(View.GONE);
            amountView.setVisibility(View.GONE);
            amountTextView.setVisibility(View.GONE);
            amountDropdownViews.clearText();
            amountDropdownViews.setupHint(getContext().getResources().getString(R.string.please_wait));
            amountDropdownViews.setEnabled(false);
            selectedId = t.Name;
            userNameDropDownViews.clearError();
            getRenderSkyPlans(obj_data, selectedId, skyType);
        });
    }

    /**
     * Asks the repository for the bills of one box or internet id, sending the service type, the
     * id and the customer id. A success hands the response's "data" object to getSkyCablePlans. An
     * error leaves the amount dropdown disabled with a "No plans found" hint.
     */
    private void getRenderSkyPlans(JsonObject obj_data, String stbId, String skyType) {
        JsonObject request = new JsonObject();
        request.addProperty("serviceType", skyType);
        request.addProperty("stbId", stbId);
        request.addProperty("subscriber", obj_data.get("customerId").toString().replace("\"", ""));
        ((Observable) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "GetSkyCableBill", getContext(), request)).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject planObjects) {
                amountDropdownViews.setupHint("Plans");
                getSkyCablePlans(planObjects.getAsJsonObject("data"));
            }

            @Override
            public void onError(@NonNull Throwable e) {
                amountDropdownViews.setupHint("No plans found");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Rebuilds the current-plan list and the renewal-plan dropdown from one lookup. currentPlans
     * and renewalPlans must both be arrays, and each entry needs every field read here as a
     * primitive.
     */
    private void getSkyCablePlans(JsonObject plans) {
        currentplanList = new ArrayList<>();
        amountDropdownViews.clearText();
        amountView.setVisibility(View.GONE);
        amountTextView.setVisibility(View.GONE);
        cashBackLayout.setVisibility(View.GONE);
        String currentPlanName, currentPlanExpiryDate;
        JsonArray currentPlans = plans.getAsJsonArray("currentPlans");
        List<DropdownViews.NameValue> items = new ArrayList<>();
        for (JsonElement current : currentPlans) {
            JsonObject curr_plans = current.getAsJsonObject();
            currentPlanName = curr_plans.get("planName").getAsString();
            currentPlanExpiryDate = curr_plans.get("planExpiryDate").getAsString();
            currentplanList.add(new CurrentPlanClass(currentPlanName, currentPlanExpiryDate));

        }
        // The current-plan header and list appear only when the account has at least one current
        // plan.
        if (currentplanList.size() > 0) {
            currentPlanAdapter = new RecyclerViewAdapter(currentplanList);
            currentPlanRecyclerView.setAdapter(currentPlanAdapter);
            currentPlanRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            currentPlanLabel.setVisibility(View.VISIBLE);
            currentPlanRecyclerView.setVisibility(View.VISIBLE);
        }

        JsonArray renewPlans = plans.getAsJsonArray("renewalPlans");
        // An empty renewal list sets a hint, but the dropdown is still filled with the empty list
        // and enabled below.
        if (renewPlans.size() == 0) {
            amountDropdownViews.setupHint("No plans found");
        }
        for (JsonElement renew : renewPlans) {

            items.add(new DropdownViews.NameValue(renew.getAsJsonObject().get("planName").getAsString(), renew.getAsJsonObject().get("planId").getAsString(), renew.getAsJsonObject().get("planAmount").getAsString()));
        }
        amountDropdownViews.setData(items);
        amountDropdownViews.setEnabled(true);
        // A renewal choice shows its amount and sets requestAmount and requestPlanId. These are
        // the values checkEmptyCases and beginBillPayment use for TV and internet payments.
        amountDropdownViews.setOnItemSelectedListener(t -> {
            amountTextView.setVisibility(View.VISIBLE);
            amountView.setVisibility(View.VISIBLE);
            amountView.setText(t.Value);
            linearLayout.setVisibility(View.VISIBLE);
            requestAmount = t.Value;
            requestPlanId = t.Id;
            amountDropdownViews.clearError();
            setCashBackVisibility();
        });
    }

    /**
     * Fills the plan dropdown for codes 23 and 42 from renewalPlans already in the lookup data.
     * Choosing a plan sets the amount and plan id and refreshes the cashback line.
     */
    private void getPlans(JsonObject plans) {
        List<DropdownViews.NameValue> items = new ArrayList<>();
        JsonArray renewPlans = plans.getAsJsonArray("renewalPlans");
        for (JsonElement renew1 : renewPlans) {
            items.add(new DropdownViews.NameValue(renew1.getAsJsonObject().get("planName").getAsString(), renew1.getAsJsonObject().get("planId").getAsString(), renew1.getAsJsonObject().get("planAmount").getAsString()));
        }
        amountDropdownViews.setVisibility(View.VISIBLE);
        amountDropdownViews.setData(items);
        amountDropdownViews.setOnItemSelectedListener(t -> {
            amountView.setText(t.Value);
            linearLayout.setVisibility(View.VISIBLE);
            requestAmount = t.Value;
            requestPlanId = t.Id;
            amountDropdownViews.clearError();
            setCashBackVisibility();
        });
    }

    /**
     * Validates the inputs for the current operator code. It calls showBiometricPrompt only when
     * they pass, and otherwise sets an error on the field involved. An operator code with no case
     * here does nothing.
     */
    private void checkEmptyCases() {
        MiscUtils.hideKeyboard(getActivity());

        switch (op_code) {
            case "46":

                if (skyType == null) {
                    paymentDropDownViews.setErrorText(getContext().getResources().getString(R.string.select_service_type));
                } else if (skyType.equals("WALLET")) {
                    if (amountEditText.getText().toString().isEmpty()) {
                        textInputLayout.setError(getContext().getResources().getString(R.string.enter_amount));
                    } else {
                        Float amt = parseAmount();
                        // A wallet amount of zero or less, or one parseAmount could not read,
                        // stops here without opening the payment wall. Only the unreadable case
                        // gets an error message, set by parseAmount.
                        if (amt != null && amt > 0) {
                            requestAmount = amountEditText.getText().toString();
                            showBiometricPrompt();
                        }
                    }
                } else {
                    if (selectedId == null) {
                        userNameDropDownViews.setErrorText("Select settop box or internet name");
                    } else {
                        if (requestAmount == null) {
                            amountDropdownViews.setErrorText(getContext().getResources().getString(R.string.select_plan));
                        } else {
                            showBiometricPrompt();
                        }
                    }
                }
                break;
            // Both null and empty count as no amount chosen, since requestAmount can be either
            // depending on how the dropdown was left.
            case "33":
                if (requestAmount == null) {
                    amountDropdownViews.setErrorText(getContext().getResources().getString(R.string.select_amount));
                } else if (requestAmount.isEmpty()) {
                    amountDropdownViews.setErrorText(getContext().getResources().getString(R.string.select_amount));
                } else {
                    showBiometricPrompt();
                }
                break;
            // Payment types other than "offer" and "regular" pass the emptiness check but never
            // reach the payment wall.
            case "19":
                if (paymentDropDownViews.isEmpty()) {
                    paymentDropDownViews.setErrorText("Please Select Payment Type");
                } else {
                    if (requestPaymentType.equals("offer")) {
                        showBiometricPrompt();
                    } else if (requestPaymentType.equals("regular")) {
                        if (amountDropdownViews.isEmpty()) {
                            amountDropdownViews.setErrorText("Please Select Amount (NPR)");
                        } else {
                            showBiometricPrompt();
                        }
                    }
                }
                break;
            // Only emptiness is checked for code 47. The cas id from the lookup becomes the
            // subscriber at this point, not in getData.
            case "47":
                if (amountEditText.getText().toString().isEmpty()) {
                    textInputLayout.setError(getContext().getResources().getString(R.string.enter_amount));
                } else {
                    requestUsername = obj.get("casId").getAsString();
                    requestAmount = amountEditText.getText().toString();
                    showBiometricPrompt();
                }
                break;
            case "97":
                if (amountEditText.getText().toString().isEmpty()) {
                    textInputLayout.setError(getContext().getResources().getString(R.string.enter_amount));
                } else {
                    Float amt = parseAmount();
                    if (amt == null) {
                        break;
                    }
                    // The bounds are inclusive: 10 and 20000 pass, while 9.99 and 20000.01 show
                    // the range error.
                    if (amt < 10 || amt > 20000) {
                        textInputLayout.setError("Amount should be from Rs.10 to Rs.20000");
                    } else {
                        requestUsername = obj.getAsJsonObject("data").get("moMoUserName").getAsString();
                        requestAmount = amountEditText.getText().toString();
                        showBiometricPrompt();
                    }
                }
                break;
            case "23":
                if (ottType == null) {
                    paymentDropDownViews.setErrorText(getContext().getResources().getString(R.string.select_payment_type));
                } else if (ottType.equals("Manual")) {
                    if (amountEditText.getText().toString().isEmpty()) {
                        textInputLayout.setError(getContext().getResources().getString(R.string.enter_amount));
                    } else {
                        Float amt = parseAmount();
                        if (amt == null) {
                            break;
                        }
                        float amt1 = 0.0f;
                        // The Float is unboxed for the comparison. Zero shows the
                        // greater-than-zero error, a positive amount proceeds, and a negative
                        // amount matches neither branch, so nothing happens.
                        if (amt == amt1) {
                            textInputLayout.setError(getContext().getResources().getString(R.string.amount_should_be_greater_than_0));
                        } else if (amt > amt1) {
                            requestAmount = amountEditText.getText().toString();
                            showBiometricPrompt();
                        }
                    }
                } else if (ottType.equals("Plan")) {
                    if (requestAmount == null) {
                        amountDropdownViews.setErrorText(getContext().getResources().getString(R.string.select_plan));
                    } else {
                        showBiometricPrompt();
                    }
                }
                break;
            case "42":

                if (ottType == null) {
                    paymentDropDownViews.setErrorText(getContext().getResources().getString(R.string.select_payment_type));
                } else if (ottType.equals("Manual")) {
                    if (amountEditText.getText().toString().isEmpty()) {
                        textInputLayout.setError(getContext().getResources().getString(R.string.enter_amount));
                    } else {
                        Float amt = parseAmount();
                        if (amt == null) {
                            break;
                        }
                        // Accepts amounts greater than 9 and up to 50000. For example, 9 is
                        // rejected, while 10 and 50000 pass and 50001 is rejected.
                        if (!(amt <= 9) && !(amt > 50000)) {
                            requestAmount = amountEditText.getText().toString();
                            showBiometricPrompt();
                        } else {
                            textInputLayout.setError("Amount should be from Rs.10 to Rs.50000");
                        }
                    }
                } else if (ottType.equals("Plan")) {
                    if (requestAmount == null) {
                        amountDropdownViews.setErrorText(getContext().getResources().getString(R.string.select_plan));
                    } else {
                        showBiometricPrompt();
                    }
                }
                break;
            // Codes 184 and 82 have the amount fixed from the lookup, so there is nothing to
            // validate.
            case "184":
                showBiometricPrompt();
                break;
            case "82":
                showBiometricPrompt();
                break;

            case "194":
                // Both dropdowns must have a selection. The ids then come from the selected items
                // and the amount from the disabled field that the package listener filled.
                if (userNameDropDownViews.isEmpty()){
                    userNameDropDownViews.setErrorText("Please select STB no");

                } else if (amountDropdownViews.isEmpty()) {
                    amountDropdownViews.setErrorText("Please select a package");

                } else {
                    netTvUsername = JsonUtils.safeString(obj.get("Name"), "");
                    netTvSTBId = userNameDropDownViews.getSelectedItem().Value;
                    netTvPackageSalesId = amountDropdownViews.getSelectedItem().Id;
                    requestAmount = textInputLayout.getEditText().getText().toString().trim();

                    showBiometricPrompt();
                }

                break;
        }
    }

    /**
     * Parses the amount field as a float. Text such as "1,5" or "." throws NumberFormatException,
     * which sets the enter-amount error and returns null, and callers stop on null.
     */
    private Float parseAmount() {
        try {
            return Float.parseFloat(amountEditText.getText().toString());
        } catch (NumberFormatException e) {
            textInputLayout.setError(getContext().getResources().getString(R.string.enter_amount));
            return null;
        }
    }

    /**
     * Marks the pay button busy and hands the amount and a description built from requestAmount
     * and tvTitle to PaymentWall. Its onSuccess runs handlePayment, and onComplete clears the busy
     * state.
     */
    private void showBiometricPrompt() {
        pay_bill.setBusy(true);
        PaymentWall paymentWall = new PaymentWall.Builder(getContext())
                .setAmount(requestAmount)
                .setDescription(String.format("Pay %s for the %s ?", requestAmount, tvTitle))
                .build();

        paymentWall.submit(new PaymentWall.Callback() {
            @Override
            public void onSuccess() {
                handlePayment();
            }

            @Override
            public void onComplete() {
                pay_bill.setBusy(false);
            }

        });
    }

    /**
     * Wallet payments for code 46 re-read the typed amount, so an edit made after validation is
     * still what gets charged.
     */
    private void handlePayment() {

        if ((op_code.equals("46")) && (skyType.equals("WALLET"))) {
            requestAmount = amountEditText.getText().toString();
        }
        beginBillPayment(op_code, requestPlanId, requestAmount, requestUsername);
    }

    /**
     * Builds the request for the operator code and sends it as a BillPayment call. While it runs,
     * the back flag and toolbar navigation are cleared, the cancel button stops responding, and
     * the overlay blocks touches. Each observer callback restores these, except the paths that
     * finish the activity.
     */
    public void beginBillPayment(String opCode, String requestPlanId, String requestAmount, String requestUserName) {

        parentActivity.isBackPressed = false;
        parentActivity.toolbar.setNavigationOnClickListener(null);
        cancel.setClickable(false);
        overLay.setVisibility(View.VISIBLE);
        JsonObject request = new JsonObject();
        switch (opCode) {
            case "46":
                request.addProperty("operatorCode", opCode);
                request.addProperty("subscriber", requestUserName);
                // A wallet payment takes the amount from the field at send time. TV and internet
                // payments use the chosen plan's amount.
                request.addProperty("amount", (skyType.equals("WALLET")) ? amountEditText.getText().toString() : requestAmount);
                // For code 46, planId carries the service type string, and the chosen plan id goes
                // in policyName instead.
                request.addProperty("planId", skyType);
                if (!(skyType.equals("WALLET"))) {
                    request.addProperty("policyName", requestPlanId);
                    // The selected box or internet id is sent as consumerId. It is omitted for
                    // wallet payments, which have no selected id.
                    request.addProperty("consumerId", userNameDropDownViews.getSelectedItem().Name);
                }
                break;
            case "19":
                request.addProperty("operatorCode", opCode);
                request.addProperty("subscriber", requestUserName);
                request.addProperty("amount", requestAmount);
                request.addProperty("InsuredType", requestPaymentType);
                request.addProperty("policyName", requestPackageNAME);
                request.addProperty("planId", requestPackageID);
                break;
            case "184":
                request.addProperty("operatorCode", opCode);// 184
                request.addProperty("subscriber", requestUserName);// customer id
                request.addProperty("amount", requestAmount);
                request.addProperty("consumerAddress", requestConsumerAddress); //customerExpiryDate
                request.addProperty("policyNumber", requestPolicyNumber);//customer Class
                request.addProperty("policyName", requestPolicyName);//customer package
                request.addProperty("planId", requestPlanId); //ispcustomer id
                break;
            case "42":
                request.addProperty("operatorCode", opCode);// 42
                request.addProperty("subscriber", requestUserName);
                request.addProperty("amount", requestAmount);
                request.addProperty("planId", requestPlanId);
                break;
            case "23":
                request.addProperty("operatorCode", opCode);//23
                request.addProperty("subscriber", requestUserName);//userName
                // Manual mode sends the field's current text. Plan mode sends the chosen plan's
                // amount.
                request.addProperty("amount", (ottType.equals("Manual")) ? amountEditText.getText().toString() : requestAmount);
                request.addProperty("planId", requestPlanId);
                break;
            case "194":
                request.addProperty("operatorCode", opCode);//194
                request.addProperty("amount", requestAmount);
                // The username read from the lookup fills netTvUserName, consumerId and subscriber
                // alike.
                request.addProperty("netTvUserName", netTvUsername);
                request.addProperty("stbId", netTvSTBId);
                request.addProperty("consumerId", netTvUsername);
                request.addProperty("packageSalesId", netTvPackageSalesId);
                request.addProperty("subscriber", netTvUsername);
                break;
            // Codes 33, 47, 82 and 97 need only the operator code, subscriber and amount.
            default:
                request.addProperty("operatorCode", opCode);
                request.addProperty("subscriber", requestUserName);
                request.addProperty("amount", requestAmount);
                break;
        }
        pay_bill.setBusy(true);
        showTimer();
        Log.e(TAG, "beginBillPayment: " + request);
        ((Observable) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "BillPayment", getContext(), request)).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject response) {
                DebugMode.log(TAG, "Response Data - " + response);
                if (timer != null) {
                    timer.cancel();
                }
                // The response must carry success, message and a "data" object with a "code". On
                // success it also needs "message" and "transactionId" inside data, and any of
                // these missing makes the getAs calls throw.
                JsonObject data = response.get("data").getAsJsonObject();
                Bundle extras = new Bundle();
                Intent gotoTransactionFinal = new Intent(getContext(), TransactionFinalActivity.class);
                boolean isSuccess = response.get("success").getAsBoolean();
                String message = response.get("message").getAsString();
                String code = data.get("code").getAsString();
                extras.putBoolean("INTENT_IS_SUCCESS", isSuccess);
                extras.putString("INTENT_CODE", code);

                // The success screen shows the transaction id and the signed-in user's number. The
                // activity is then finished, so back cannot return to a paid bill.
                if (isSuccess) {
                    ArrayList<String> details_label = new ArrayList<>();
                    ArrayList<String> details_value = new ArrayList<>();
                    message = data.get("message").getAsString();
                    String transactionId = data.get("transactionId").getAsString();
                    details_label.add("Transaction Id");
                    details_label.add("Processed By");
                    details_value.add(transactionId);
                    details_value.add(UserCore.mobileNumber);

                    gotoTransactionFinal.putExtra("INTENT_MESSAGE", message);
                    gotoTransactionFinal.putExtra("INTENT_IS_SUCCESS", true);
                    gotoTransactionFinal.putExtra("INTENT_TRANSACTION_ID", transactionId);
                    gotoTransactionFinal.putExtra("INTENT_TYPE", "television");
                    gotoTransactionFinal.putStringArrayListExtra("detail_labels", details_label);
                    gotoTransactionFinal.putStringArrayListExtra("detail_values", details_value);
                    gotoTransactionFinal.putExtras(extras);
                    startActivity(gotoTransactionFinal);
                    getActivity().finish();
                } else {

                    // A declined payment unlocks this screen and opens the result screen without
                    // finishing, so the user can come back and try again.
                    extras.putString("INTENT_MESSAGE", message);
                    parentActivity.toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
                    parentActivity.isBackPressed = true;
                    cancel.setClickable(true);
                    overLay.setVisibility(View.GONE);
                    gotoTransactionFinal.putExtras(extras);
                    startActivity(gotoTransactionFinal);
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                if (timer != null) {
                    timer.cancel();
                }
                Log.e("TVDetailsFragment", "onError: " + e.getMessage());
                // For code 47 a transport error is shown on the amount field and the screen stays
                // open. Every other code opens the failure screen and finishes.
                if (opCode.equals("47")) {
                    String message = e.getMessage();
                    textInputLayout.setError(message);
                    pay_bill.setBusy(false);
                    parentActivity.toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
                    parentActivity.isBackPressed = true;
                    cancel.setClickable(true);
                    overLay.setVisibility(View.GONE);
                } else {
                    pay_bill.setBusy(false);
                    parentActivity.toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
                    parentActivity.isBackPressed = true;
                    cancel.setClickable(true);
                    overLay.setVisibility(View.GONE);
                    Intent gotoTransactionFinal = new Intent(getContext(), TransactionFinalActivity.class);
                    gotoTransactionFinal.putExtra("INTENT_MESSAGE", e.getMessage());
                    gotoTransactionFinal.putExtra("INTENT_IS_SUCCESS", false);
                    gotoTransactionFinal.putExtra("error_type", "");
                    startActivity(gotoTransactionFinal);
                    getActivity().finish();
                }
            }

            // The controls are re-enabled after a 500 ms delay, which also follows a declined
            // payment since onComplete runs after onNext.
            @Override
            public void onComplete() {
                if (timer != null) {
                    timer.cancel();
                }
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pay_bill.setBusy(false);
                        cancel.setClickable(true);
                        overLay.setVisibility(View.GONE);
                        parentActivity.toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
                        parentActivity.isBackPressed = true;
                    }
                }, 500);
            }
        });

    }

    /**
     * Clears a busy state left from before the fragment went to the background. pay_bill is bound
     * in onCreateView, which runs before onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        pay_bill.setBusy(false);
    }

    /**
     * Counts down ten seconds in one-second ticks. On each tick it sets the pay button busy again
     * if something cleared it, so the button stays blocked while the payment request is
     * outstanding. The timer is cancelled when the request answers.
     */
    public void showTimer() {
        timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e(TAG, "onTick: " + pay_bill.isBusy() + "  " + millisUntilFinished);
                try {
                    if (!pay_bill.isBusy()) {
                        pay_bill.setBusy(true);
                        Log.e(TAG, "onTick: " + pay_bill.isBusy());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onTick: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Delegates the busy state to the hosting activity rather than to the pay button.
     */
    private void setBusy(boolean busy) {
        parentActivity.setBusy(busy);
    }

    /**
     * Fetches the packages for the chosen bill type of code 19, sending the subscriber and
     * billType in the request. Each package becomes a NameValue of package name, id and amount.
     * The dialog is dismissed on both success and failure.
     */
    public void getDishHomePaymentType(JsonObject request) {
        progressDialog.show();
        CallRepo.sendPost(
                this.requireContext(), "BillPayment/GetDishHomeBillTypePackage", request, true, true, new ApiCallBack() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        DebugMode.log(TAG, " DishHome BillType Success " + response);
                        JsonObject data = response.get("data").getAsJsonObject();
                        JsonArray packageoffers = data.get("packageOffers").getAsJsonArray();
                        List<DropdownViews.NameValue> offerDataList = new ArrayList<>();
                        for (JsonElement t : packageoffers) {
                            JsonObject offer = t.getAsJsonObject();
                            offerDataList.add(new DropdownViews.NameValue(JsonUtils.safeString(offer.get("packageName"),""),JsonUtils.safeString( offer.get("packageId"),""),JsonUtils.safeString(offer.get("amount"),"")));
                        }
                        // For offers the first package is taken without a choice. Its name and
                        // amount are shown and become requestAmount, requestPackageID and
                        // requestPackageNAME. An empty list leaves those fields unchanged.
                        if (requestPaymentType.equals("offer")) {
                            amountDropdownViews.setVisibility(View.GONE);
                            planLayout.setVisibility(View.VISIBLE);
                            linearLayout.setVisibility(View.VISIBLE);
                            if (!offerDataList.isEmpty()) {
                                planValue.setText(offerDataList.get(0).Name);
                                amountView.setText(offerDataList.get(0).Value);
                                requestAmount = offerDataList.get(0).Value;
                                requestPackageID = offerDataList.get(0).Id;
                                requestPackageNAME = offerDataList.get(0).Name;
                                setCashBackVisibility();
                            }
                        } else {
                            amountDropdownViews.setVisibility(View.VISIBLE);
                            planLayout.setVisibility(View.GONE);
                            linearLayout.setVisibility(View.GONE);
                        }
                        // The dropdown gets the package list for either bill type, though for
                        // offers it stays hidden.
                        amountDropdownViews.setData(offerDataList);
                        progressDialog.dismiss();

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        progressDialog.dismiss();
                        CustomSnackBar.show(mainLayout, error.getMessage(), 20);
                        DebugMode.log(TAG, " DishHome BillType  Error " + error.getMessage());
                    }
                });
    }

    /**
     * One current plan row, holding its name and expiry date exactly as received from the lookup.
     */
    public static class CurrentPlanClass {
        public String planName, planExpiryDate;

        public CurrentPlanClass(String planName, String planExpiryDate) {
            this.planName = planName;
            this.planExpiryDate = planExpiryDate;
        }
    }

    /**
     * Static adapter for the current-plan list. It keeps the list reference it is given, and
     * getSkyCablePlans builds a new adapter for each new list rather than updating this one.
     */
    public static class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
        ArrayList<CurrentPlanClass> currentPlanList;

        public RecyclerViewAdapter(ArrayList<CurrentPlanClass> currentPlanList) {
            this.currentPlanList = currentPlanList;
        }

        @NonNull
        @Override
        public RecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.current_plan_layout, parent, false);
            return new RecyclerViewAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewAdapter.ViewHolder holder, int position) {
            holder.planName.setText(currentPlanList.get(position).planName);
            // The expiry date is shown after a fixed "Expiry Date: " prefix.
            holder.planExpiryDate.setText("Expiry Date: " + currentPlanList.get(position).planExpiryDate);
        }

        @Override
        public int getItemCount() {
            return currentPlanList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView planName, planExpiryDate;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                planName = itemView.findViewById(R.id.current_plan_name);
                planExpiryDate = itemView.findViewById(R.id.plan_expiry_date);
            }
        }
    }

    /**
     * Inner, non-static adapter that reads the enclosing fragment's tvDetails directly, so it
     * needs no list of its own.
     */
    public class TvRecyclerAdapter extends RecyclerView.Adapter<TvRecyclerAdapter.ViewHolder> {
        @NonNull
        @Override
        public TvRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_recycler_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TvRecyclerAdapter.ViewHolder holder, int position) {
            holder.textLabel.setText(tvDetails.get(position).Label);
            holder.textValue.setText(tvDetails.get(position).Value);
        }

        @Override
        public int getItemCount() {
            return tvDetails.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView textLabel, textValue;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                textLabel = itemView.findViewById(R.id.detail_label);
                textValue = itemView.findViewById(R.id.detail_value);
            }
        }
    }

    /**
     * One label/value row of account details. Label is either a string resource or a literal set
     * in getData.
     */
    public class TvDetails {
        public String Label, Value;

        public TvDetails(String Label, String Value) {
            this.Label = Label;
            this.Value = Value;
        }
    }
}
