/*
 * Shows an account lookup for one internet operator, picked by the static op_code, and collects a
 * plan or amount before payment. newInstance stores the lookup JSON and cashback settings in
 * static fields. In onCreateView, setDetailsWithPlan fills the parallel mLabels/mValues lists and
 * sets up the plan dropdown or the manual amount field. Picking a plan writes requestPlanId and
 * requestAmount through setFinalTransactionDetail, which also refreshes the cashback banner.
 * handlePaymentAction validates per code, showBiometricPrompt authorizes through PaymentWall, and
 * beginBillPayment posts the request and opens TransactionFinalActivity. Code "51" adds a
 * service-type, box and plan-fetch chain.
 */
package com.eltelor.products.fragments.internet;

import android.content.Intent;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.fragments.DetailRecyclerAdapter;
import com.eltelor.products.fragments.television.TVDetailsFragment;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.observers.DisposableObserver;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InterntDetailsFragment extends Fragment {

    TextView planLeft;
    View overLay;
    DetailActivity parentActivity;
    /**
     * Cashback setting as text, parsed with Float.parseFloat in every guard. When cashback_type is
     * "1" it is a percentage (any "%" removed) of the amount; otherwise it is shown unchanged as a
     * fixed NPR value.
     */
    static String cash_back;
    static String internetTitle;
    /**
     * Operator code that picks every per-code branch in this class. When it is null at view
     * creation, it is refilled from the fragment arguments.
     */
    static String op_code;
    /**
     * Account lookup response. Some codes read their fields at its top level, others under its
     * "data" object; the code "51" and "34" helpers read it directly instead of taking a
     * parameter.
     */
    static JsonObject obj_response;
    /**
     * Identity entered before this screen. Codes 22, 29 and 30 use it as the subscriber sent with
     * the payment.
     */
    static String userIdentity = "";
    TextInputLayout amountTextInputLayout;
    TextInputEditText manualAmountEditText;
    TextView cashBack;
    DropdownViews userNameDropDownViews;
    TextView currentPlanLabel;
    RecyclerView currentPlanRecyclerView;
    TVDetailsFragment.RecyclerViewAdapter currentPlanAdapter;
    /**
     * "1" selects percentage cashback computed from the amount; any other value shows cash_back as
     * a flat figure.
     */
    static String cashback_type;
    LinearLayout checkBoxLayout;
    CheckBox checkTerms;
    RecyclerView tableRecyclerView;
    LinearLayout tableCardView;

    /**
     * Service chosen for code 51: "TV", "INTERNET" or "WALLET". handlePaymentAction treats null as
     * no service type chosen yet.
     */
    String webSurferType = null;
    /**
     * Box or line ids offered in userNameDropDownViews, produced by splitting a comma-separated
     * response field.
     */
    ArrayList<String> userName = new ArrayList<>();
    /**
     * Options currently loaded into selectPlans when it serves as the code 51 service-type picker.
     */
    String[] type = {};
    ArrayList<TVDetailsFragment.CurrentPlanClass> currentplanList = new ArrayList<>();

    /**
     * Only code 34 sets this flag, after its packageChange check. getPlans reads it to preselect
     * the first plan, so the first getPlans call in that branch sees the earlier value, while the
     * checkbox listener runs later and sees the new one.
     */
    Boolean isPackageChangesAvailable = false;
    DetailActivity detailActivity = new DetailActivity();

    /**
     * Comma-separated id list taken from the response's "stbId" or "internetUserName" field,
     * depending on the service type.
     */
    String stbId;
    /**
     * Id picked in userNameDropDownViews. It stays null until a pick, and handlePaymentAction asks
     * for a selection while it is null.
     */
    String selectedId = null;
    /**
     * Bill and non-commission amounts from the code 34 response, kept as text for
     * setWLinkCashBack. A missing field leaves "" here, which makes the later parse throw inside
     * that method's try.
     */
    String wLinkBillAmount = "";
    String wNonCommissionAmount = "";

    /**
     * Serves two roles: the plan dropdown for most codes, and the service-type dropdown
     * (Tv/Internet/Wallet) for code 51.
     */
    DropdownViews selectPlans;

    /**
     * Holds the plans fetched per selected box for code 51. The default pay branch also puts its
     * select-plan error here.
     */
    DropdownViews packageDropDownViews;

    TextView amountView;

    TextView amountLabel;

    RecyclerView recyclerView;

    AnimButton payInternet;

    Button cancelInternet;

    /**
     * Values that beginBillPayment sends. A null requestAmount is the signal that no plan or
     * amount has been chosen yet.
     */
    String requestPlanId = null;
    String requestAmount = null;
    String requestUsername = null;

    DetailRecyclerAdapter detailRecyclerAdapter;
    /**
     * Parallel lists: the label at each index describes the value at the same index. Every branch
     * in setDetailsWithPlan must add to both lists in the same order.
     */
    ArrayList<String> mLabels;
    ArrayList<String> mValues;

    LinearLayout cashBackLayout;

    /**
     * Arguments go into static fields, so every instance shares them and the latest call wins. A
     * copy kept in the fragment's arguments refills them when the fragment is recreated.
     * newInstance must run before onCreateView, which calls op_code.equals and fails on a null
     * op_code.
     */
    public static InterntDetailsFragment newInstance(JsonObject jobject, String mop_code, String cashback, String title, String identity, String cashbackType) {
        cash_back = cashback;
        internetTitle = title;
        op_code = mop_code;
        obj_response = jobject;
        userIdentity = identity;
        cashback_type = cashbackType;
        InterntDetailsFragment fragment = new InterntDetailsFragment();
        Bundle args = new Bundle();
        args.putString("cash_back", cashback);
        args.putString("internetTitle", title);
        args.putString("op_code", mop_code);
        // Gson's JsonObject cannot go into a Bundle directly, so it is stored as its JSON text and
        // parsed back in restoreArguments; a null response stays null.
        args.putString("obj_response", jobject == null ? null : jobject.toString());
        args.putString("userIdentity", identity);
        args.putString("cashback_type", cashbackType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies each value from the bundle written by newInstance back into the shared static fields,
     * replacing whatever another instance set. Its only caller runs it when op_code is null.
     */
    private static void restoreArguments(Bundle args) {
        cash_back = args.getString("cash_back");
        internetTitle = args.getString("internetTitle");
        op_code = args.getString("op_code");
        String response = args.getString("obj_response");
        // The text came from JsonObject.toString, so it parses back to an object; getAsJsonObject
        // would throw if it were any other JSON type.
        obj_response = response == null ? null : new JsonParser().parse(response).getAsJsonObject();
        userIdentity = args.getString("userIdentity");
        cashback_type = args.getString("cashback_type");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // With a null parent, the root's layout attributes are not resolved against a container
        // here; the fragment manager attaches the returned view itself.
        View view =  inflater.inflate(R.layout.fragment_internet_detail, null);

        // Restores state only when the statics are empty, for example after the process was
        // recreated. A live newInstance call is never overwritten by older arguments.
        if (op_code == null && getArguments() != null) {
            restoreArguments(getArguments());
        }

        // The lists are created fresh on each view creation, so rebuilding the view does not
        // append the account rows a second time.
        mLabels = new ArrayList<>();
        mValues = new ArrayList<>();

        planLeft = view.findViewById(R.id.planLeft);

        overLay = view.findViewById(R.id.click_blocker_02);

        // The host must be a DetailActivity; the cast throws otherwise. parentActivity is used
        // later for its toolbar and busy state.
        parentActivity = (DetailActivity) getActivity();

        amountTextInputLayout = view.findViewById(R.id.manual_text_layout);
        manualAmountEditText = view.findViewById(R.id.manual_edit_text);
        cashBack = view.findViewById(R.id.cashback_indicator_value);
        userNameDropDownViews = view.findViewById(R.id.select_user_id);
        currentPlanLabel = view.findViewById(R.id.current_plan_label);
        currentPlanRecyclerView = view.findViewById(R.id.current_plan_recycler_view);
        checkBoxLayout = view.findViewById(R.id.check_terms_layout);
        checkTerms = view.findViewById(R.id.check_terms);
        tableRecyclerView = view.findViewById(R.id.table_recycler_view);
        tableCardView = view.findViewById(R.id.table_card_view);

        payInternet = view.findViewById(R.id.payInternet);
        cancelInternet = view.findViewById(R.id.cancelInternet);

        selectPlans = view.findViewById(R.id.selectPlans);

        packageDropDownViews = view.findViewById(R.id.selectPackages);
        amountView = view.findViewById(R.id.amount);
        amountLabel = view.findViewById(R.id.textView30);

        recyclerView = view.findViewById(R.id.internet_recycler);

        cashBackLayout = view.findViewById(R.id.include);

        // Cancel goes through the activity's normal back handling instead of removing the fragment
        // here.
        cancelInternet.setOnClickListener(view1 -> {getActivity().onBackPressed();});

        // Only these 19 codes get account rows and input setup. Any other code leaves both lists
        // empty, and its pay click falls to the default branch, which requires a chosen plan.
        if (op_code.equals("22") ||
            op_code.equals("34") ||
            op_code.equals("39") ||
            op_code.equals("52") ||
            op_code.equals("53") ||
            op_code.equals("51") ||
            op_code.equals("28") ||
            op_code.equals("70") ||
            op_code.equals("29") ||
            op_code.equals("30") ||
            op_code.equals("86") ||
            op_code.equals("83") ||
            op_code.equals("92") ||
            op_code.equals("93") ||
            op_code.equals("94") ||
            op_code.equals("127") ||
            op_code.equals("128") ||
            op_code.equals("129") ||
            op_code.equals("165")
        ) {

            // Runs after every view lookup because each branch shows or hides those views, and
            // before the adapter is built from mLabels and mValues.
            setDetailsWithPlan(obj_response, op_code);
            Log.e("jobject", obj_response.toString());
        }

        // Built only after setDetailsWithPlan, so the adapter receives the lists already filled
        // for this code.
        detailRecyclerAdapter = new DetailRecyclerAdapter(mLabels, mValues, getActivity());
        recyclerView.setAdapter(detailRecyclerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // handlePaymentAction is a field initialized when the fragment is constructed, so it is
        // already set here.
        payInternet.setOnClickListener(handlePaymentAction);

        // Recomputes the cashback banner on each keystroke in the manual amount field. It reads
        // the typed text rather than requestAmount, which is only written when pay is pressed.
        manualAmountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Example: cash_back "2", cashback_type "1", typed "500" gives 2 * 500 / 100 =
                    // 10, shown as "NPR 10". An empty cash_back or a value of 0 hides the banner.
                    if (!cash_back.isEmpty() && Float.parseFloat(cash_back) != 0) {
                        if (s.length() > 0) {

                            if (cashback_type.equals("1")) {
                               Float cashBackAmount = Float.parseFloat(cash_back.replace("%", "")) * Float.parseFloat(s.toString()) / 100;
                               // The "#####.##" pattern gives at most two decimals with no
                               // grouping and drops trailing zeros, so 10.0 becomes "10" and 3.75
                               // stays "3.75".
                               String cashbackAmounts = new DecimalFormat("#####.##").format(Float.valueOf(Float.parseFloat(cashBackAmount.toString())));
                               cashBackLayout.setVisibility(View.VISIBLE);
                               cashBack.setText("NPR " + cashbackAmounts);
                               cashBackLayout.setContentDescription("You will be awarded Rs." + cashbackAmounts + "cashback");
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
                    // Any typing clears the error that handlePaymentAction set on the amount
                    // field; material's TextInputLayout hides the error when given empty text.
                    amountTextInputLayout.setError("");
                } catch (Exception e) {
                    // Non-numeric input such as "." or "-" ends here. The banner is hidden rather
                    // than left showing an older figure.
                    e.getStackTrace();
                    cashBackLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;

    }

    /**
     * Cashback for a chosen plan: same rules as the text watcher, but based on requestAmount.
     * Example: cash_back "3", type "1", requestAmount "1000" gives 30, shown as "NPR 30". A null
     * requestAmount makes Float.parseFloat throw NullPointerException, which the catch turns into
     * a hidden banner.
     */
    private void setCashBackVisibility() {
        if (!cash_back.isEmpty() && Float.parseFloat(cash_back) != 0) {
            try {
                if (cashback_type.equals("1")) {
                        Float cashBackAmount = Float.parseFloat(cash_back.replace("%", "")) * Float.parseFloat(requestAmount) / 100;
                        String cashbackAmounts = new DecimalFormat("#####.##").format(Float.valueOf(Float.parseFloat(cashBackAmount.toString())));
                        cashBackLayout.setVisibility(View.VISIBLE);
                        cashBack.setText("NPR " + cashbackAmounts);
                        cashBackLayout.setContentDescription("You will be awarded Rs." + cashbackAmounts + "cashback");
                } else {
                        cashBackLayout.setVisibility(View.VISIBLE);
                        cashBack.setText("NPR " + cash_back);
                        cashBackLayout.setContentDescription("You will be awarded Rs." + cash_back + "cashback");
                }
            } catch (Exception e) {
                e.getStackTrace();
                cashBackLayout.setVisibility(View.GONE);
            }
        } else {
            cashBackLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds label/value pairs in matching order for the given code and sets up the plan dropdown,
     * manual amount or fixed amount. Each branch expects its fields to be present; get returns
     * null for a missing key and the call on it then throws. The toString().replace("\"", "")
     * pattern turns JSON text like "\"abc\"" into abc, but a JSON null becomes the text null.
     */
    private void setDetailsWithPlan(JsonObject response, String mop_code) {
        switch (mop_code) {
            // Phone number and amount come from InternetFromUserFragment's static fields, not the
            // response. The manual amount is hidden because handlePaymentAction takes the amount
            // from that same class.
            case "22":
                selectPlans.setVisibility(View.GONE);
                mLabels.add("Subisu Username");
                mLabels.add("Customer Name");
                mLabels.add("Customer Address");
                mLabels.add("Mobile Number");
                mLabels.add("Bill Amount");
                requestUsername = userIdentity;
                mValues.add((response.getAsJsonObject("data").get("subisuUserName").toString()).replace("\"", ""));
                mValues.add((response.getAsJsonObject("data").get("customerName").toString()).replace("\"",""));
                mValues.add((response.getAsJsonObject("data").get("customerAddress").toString()).replace("\"",""));
                mValues.add(InternetFromUserFragment.SUBISUPHONENUMBER);
                String perfectSubisuAmount = InternetFromUserFragment.SUBISUAMOUNTS + " NPR";
                mValues.add(perfectSubisuAmount);
                amountTextInputLayout.setVisibility(View.GONE);
                manualAmountEditText.setVisibility(View.GONE);
                break;

            // Renewal plans are listed under "renewalPlans", not "plans"; the username read here
            // is also the payment subscriber.
            case "28":
                mLabels.add("Username");
                mLabels.add("Customer Name");
                mValues.add((response.get("classicTechUserName").toString()).replace("\"",""));
                requestUsername = ((response.get("classicTechUserName").toString()).replace("\"",""));
                mValues.add((response.get("customerName").toString()).replace("\"",""));
                getPlans(response, "renewalPlans");
                break;
            // A positive bill locks the amount. Example: billAmount "1200" parses to 1200.0 and is
            // shown and prefilled as "1200.0" in a disabled field. Zero or less hides the field
            // and lists the plans instead.
            case "29":
                mLabels.add("Username");
                mLabels.add("Customer Name");
                mLabels.add("Customer Id");
                requestUsername = userIdentity;
                mValues.add((response.get("userName").toString()).replace("\"",""));
                mValues.add((response.get("customerName").toString()).replace("\"",""));
                mValues.add(userIdentity);
                if (response.get("mobileNumber").getAsString() != null && !response.get("mobileNumber").getAsString().isEmpty()) {
                    mLabels.add("Mobile Number");
                    mValues.add(JsonUtils.safeString(response.get("mobileNumber"), ""));
                }
                if (response.get("email").getAsString() != null && !response.get("email").getAsString().isEmpty()) {
                    mLabels.add("Email");
                    mValues.add(JsonUtils.safeString(response.get("email"), ""));
                }
                String bAmount = JsonUtils.safeString(response.get("billAmount"), "");
                // safeString can return null here, which is treated as a zero bill and therefore
                // leads to the plan list.
                if (bAmount == null) {
                    bAmount = "0";
                }

                Double b = Double.parseDouble(bAmount);

                if (b > 0) {
                   mLabels.add("Bill Amount");
                   mValues.add(b.toString());
                   amountTextInputLayout.setVisibility(View.VISIBLE);
                   manualAmountEditText.setVisibility(View.VISIBLE);

                   manualAmountEditText.setText(b.toString());
                   manualAmountEditText.setEnabled(false);
                } else {
                    amountTextInputLayout.setVisibility(View.GONE);
                    manualAmountEditText.setVisibility(View.GONE);

                    getPlans(response, "plans");
                }
                break;

            // No plan list: the user types the amount, and handlePaymentAction limits it to
            // 750..100000.
            case "30":
                selectPlans.setVisibility(View.GONE);
                mLabels.add("Username");
                mLabels.add("Customer Name");
                mLabels.add("Mobile Number");
                mLabels.add("Address");
                requestUsername = userIdentity;
                mValues.add((response.get("userName").toString()).replace("\"",""));
                mValues.add((response.get("customerName").toString()).replace("\"",""));
                mValues.add((response.get("mobileNumber").toString()).replace("\"",""));
                mValues.add((response.get("address").toString()).replace("\"",""));
                amountTextInputLayout.setVisibility(View.VISIBLE);
                manualAmountEditText.setVisibility(View.VISIBLE);
                break;

            // The bill is preselected as requestAmount, so paying without any choice pays the
            // bill. setWLinkCashBack and the due table use the amounts stored just above, so those
            // two lines must stay before the calls.
            case "34":
                mLabels.add("Username");
                mLabels.add("Customer Name");
                mLabels.add("Subscribed Package");
                mLabels.add("Package Type");
                mLabels.add("Days Remaining");
                mLabels.add("Branch");
                mLabels.add("Payment Message");
                mValues.add((response.get("userName").toString()).replace("\"",""));
                requestUsername = (response.get("userName").toString()).replace("\"","");
                mValues.add((response.get("customerName").toString()).replace("\"",""));
                mValues.add(JsonUtils.safeString(response.get("currentPackageName"), ""));
                mValues.add(JsonUtils.safeString(response.get("currentPackageType"), ""));
                mValues.add(JsonUtils.safeString(response.get("daysRemaining"), ""));
                mValues.add(JsonUtils.safeString(response.get("branch"), ""));
                mValues.add(JsonUtils.safeString(response.get("paymentMessage"), ""));
                wLinkBillAmount = JsonUtils.safeString(response.get("billAmount"), "");
                wNonCommissionAmount = JsonUtils.safeString(response.get("nonCommissionAmount"), "");

                requestAmount = wLinkBillAmount;

                setWLinkCashBack();

                showWLinkTable();

                JsonArray list = response.getAsJsonArray("plans");
                int listLength = list.size();
                // The bill is read as a Double and passed back as String.valueOf, so "1500" is
                // shown and sent as "1500.0".
                Double billAmount = Double.parseDouble(response.get("billAmount").getAsString());

                // Checked: lists the plans and shows the package-change table; with the flag set,
                // getPlans preselects the first plan. Unchecked: goes back to paying the bill
                // alone with the due table.
                checkTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            getPlans(response, "plans");

                            showWLinkTableFromPackageChange();
                        } else {
                            setFinalTransactionDetail(String.valueOf(billAmount), "");
                            selectPlans.setVisibility(View.GONE);
                            showWLinkTable();
                        }
                    }
                });

                // With no plans, the bill is the only payable amount and the dropdown stays
                // hidden.
                if (listLength == 0) {
                    setFinalTransactionDetail(String.valueOf(billAmount), "");
                    selectPlans.setVisibility(View.GONE);
                } else {
                    getPlans(response, "plans");
                }

                new JsonObject();
                JsonObject packageObj;
                // A JSON null packageChange means no package change is offered. The checkbox
                // appears only when that object has entries and there is at least one plan to
                // switch to.
                if (!(response.get("packageChange").isJsonNull())) {
                    packageObj = (response.get("packageChange")).getAsJsonObject();
                    if  ((packageObj.size() > 0) && (list.size() > 0)) {
                        isPackageChangesAvailable = true;
                        checkBoxLayout.setVisibility(View.VISIBLE);

                        // Even with a package change on offer, the bill stays selected and the
                        // plan dropdown stays hidden until the box is checked.
                        setFinalTransactionDetail(String.valueOf(billAmount), "");
                        selectPlans.setVisibility(View.GONE);
                        checkTerms.setText((JsonUtils.safeString(packageObj.get("option"), "")));
                    } else {
                        isPackageChangesAvailable = false;
                        checkBoxLayout.setVisibility(View.GONE);
                    }
                } else {
                    isPackageChangesAvailable = false;
                    checkBoxLayout.setVisibility(View.GONE);
                }

                planLeft.setText((response.get("paymentMessage").toString()).replace("\"",""));
                break;

            // The customer id field fills the username row and is used as the subscriber; the
            // plan-left text is hidden for this code.
            case "39":
                mLabels.add("Username");
                mLabels.add("Customer Name");
                mValues.add((response.get("vianetCustomerId").toString()).replace("\"",""));
                requestUsername = (response.get("vianetCustomerId").toString()).replace("\"","");
                mValues.add((response.get("customerName").toString()).replace("\"",""));
                getPlans(response, "plans");
                planLeft.setVisibility(View.GONE);
                break;

            // Shows service counts; checkType then decides which service choices and id pickers
            // appear.
            case "51":
                mLabels.add("Customer Id");
                mLabels.add("Customer Name");
                mLabels.add("No of Tv");
                mLabels.add("No of Internet");
                mValues.add((response.get("customerId").toString()).replace("\"",""));
                mValues.add((response.get("customerName").toString()).replace("\"",""));
                mValues.add((response.get("noOfTv").toString()).replace("\"",""));
                mValues.add((response.get("noOfinternet").toString()).replace("\"",""));
                requestUsername = (response.get("customerId").toString()).replace("\"","");
                checkType(response);
                break;

            case "52":
                mLabels.add(("Username"));
                mLabels.add("Customer Name");
                mValues.add((response.get("arrownetUserName").toString()).replace("\"",""));
                requestUsername = (response.get("arrownetUserName").toString()).replace("\"","");
                mValues.add((response.get("customerName").toString()).replace("\"",""));
                getPlans(response, "renewalPlans");
                break;

            case "53":
                mLabels.add("Username");
                mLabels.add("Customer Name");
                mValues.add((response.get("techmindsUserName").toString()).replace("\"",""));
                requestUsername = (response.get("techmindsUserName").toString()).replace("\"","");
                mValues.add((response.get("customerName").toString()).replace("\"",""));
                planLeft.setText((response.get("paymentMessage").toString()).replace("\"",""));
                getPlans(response, "renewalPlans");
                break;

            case "70":
                mLabels.add("UserName");
                mLabels.add("Customer Name");
                mLabels.add("Account Status");
                mLabels.add("Current Plan");
                mLabels.add("Current Plan Expiry Date");
                mLabels.add("Due Amount");
                requestUsername = JsonUtils.safeString(response.get("userName"), "");
                mValues.add(JsonUtils.safeString(response.get("userName"), ""));
                mValues.add(JsonUtils.safeString(response.get("customerName"), ""));
                mValues.add(JsonUtils.safeString(response.get("accountStatus"), ""));
                mValues.add(JsonUtils.safeString(response.get("currentPlan"), ""));
                mValues.add(JsonUtils.safeString(response.get("currentPlanExpiryDate"), ""));
                // The due amount is formatted to two decimals with the default locale, so "1500"
                // becomes "1500.00 NPR". Non-numeric text throws NumberFormatException.
                String amt = String.format("%.2f", Float.parseFloat(JsonUtils.safeString(response.get("dueAmount"), "")));
                String dueAmountText = amt + " NPR";
                mValues.add(dueAmountText);
               getPlans(response, "plans");

                break;

            case "86":
                JsonObject customerResponse = response.getAsJsonObject("data");
                mLabels.add("Customer Id");
                requestUsername = JsonUtils.safeString(customerResponse.get("customerId"), "");
                mValues.add(JsonUtils.safeString(customerResponse.get("customerId"), ""));
                // matches("") is true only for an empty string, so the name row is added only when
                // the response has a name.
                if (!JsonUtils.safeString(customerResponse.get("customerName"), "").matches("")) {
                    mLabels.add("Customer Name");
                    mValues.add(JsonUtils.safeString(customerResponse.get("customerName"), ""));
                }
                mLabels.add("Bill Amount");
                mValues.add(JsonUtils.safeString(customerResponse.get("billAmount"), ""));
                JsonArray customerPlans = customerResponse.getAsJsonArray("plans");
                // With no plans, the bill is preselected as the amount to pay; otherwise the plans
                // from the nested "data" object are listed.
                Double customerBill = Double.parseDouble(customerResponse.get("billAmount").getAsString());
                if (customerPlans.size() == 0) {
                    setFinalTransactionDetail(String.valueOf(customerBill), "");
                    selectPlans.setVisibility(View.GONE);
                } else {
                    getPlans(customerResponse, "plans");
                }
                break;

            // Shows the package and its amount but takes the amount from manual entry, which
            // handlePaymentAction requires to be at least 50.
            case "94":
                selectPlans.setVisibility(View.GONE);
                JsonObject weLinkResponse = response.getAsJsonObject("data");
                mLabels.add("FirstLink Username");
                mLabels.add("Customer id");
                mLabels.add("Customer Name");
                mLabels.add("Customer Address");
                mLabels.add("Package");
                mLabels.add("Package Duration");
                mLabels.add("Package Amount");
                requestUsername = JsonUtils.safeString(weLinkResponse.get("firstlinkUsername"), "");
                mValues.add(JsonUtils.safeString(weLinkResponse.get("firstlinkUsername"), ""));
                mValues.add(JsonUtils.safeString(weLinkResponse.get("customerId"), ""));
                mValues.add(JsonUtils.safeString(weLinkResponse.get("customerName"), ""));
                mValues.add(JsonUtils.safeString(weLinkResponse.get("customerAddress"), ""));
                mValues.add(JsonUtils.safeString(weLinkResponse.get("package"), ""));
                mValues.add(JsonUtils.safeString(weLinkResponse.get("packageDuration"), ""));
                mValues.add(JsonUtils.safeString(weLinkResponse.get("billAmount"), ""));
                amountTextInputLayout.setVisibility(View.VISIBLE);
                manualAmountEditText.setVisibility(View.VISIBLE);
                break;

            // Same as code 86, but the due amount is the fallback when the plan list is empty.
            case "92":
                JsonObject askinaResponse = response.getAsJsonObject("data");
                mLabels.add("Askina Username");
                mLabels.add("Customer Name");
                mLabels.add("Account Status");
                mLabels.add("Current Plan");
                mLabels.add("Current Plan Expiry Date");
                mLabels.add("Due Amount");
                requestUsername = JsonUtils.safeString(askinaResponse.get("userName"), "");
                mValues.add(JsonUtils.safeString(askinaResponse.get("userName"), ""));
                mValues.add(JsonUtils.safeString(askinaResponse.get("customerName"), ""));
                mValues.add(JsonUtils.safeString(askinaResponse.get("accountStatus"), ""));
                mValues.add(JsonUtils.safeString(askinaResponse.get("currentPlan"), ""));
                mValues.add(JsonUtils.safeString(askinaResponse.get("currentPlanExpiryDate"), ""));
                mValues.add(JsonUtils.safeString(askinaResponse.get("dueAmount"), ""));
                JsonArray askinaPlans = askinaResponse.getAsJsonArray("plans");
                Double askinaDue = Double.parseDouble(askinaResponse.get("dueAmount").getAsString());
                if (askinaPlans.size() == 0) {
                    setFinalTransactionDetail(String.valueOf(askinaDue), "");
                    selectPlans.setVisibility(View.GONE);
                } else {
                    getPlans(askinaResponse, "plans");
                }
                break;

            // Codes 93 and 83 both use manual entry, limited by handlePaymentAction to 100..50000.
            case "93":
                selectPlans.setVisibility(View.GONE);
                JsonObject palsResponse = response.getAsJsonObject("data");
                mLabels.add("Pals Username");
                mLabels.add("Current Plan");
                mLabels.add("User Id");
                mLabels.add("Expiry Date");
                mLabels.add("Balance");
                requestUsername = JsonUtils.safeString(palsResponse.get("userName"), "");;
                mValues.add(JsonUtils.safeString(palsResponse.get("userName"), ""));
                mValues.add(JsonUtils.safeString(palsResponse.get("currentPlan"), ""));
                mValues.add(JsonUtils.safeString(palsResponse.get("userId"), ""));
                mValues.add(JsonUtils.safeString(palsResponse.get("expiryDate"), ""));
                mValues.add(JsonUtils.safeString(palsResponse.get("balance"), ""));
                amountTextInputLayout.setVisibility(View.VISIBLE);
                manualAmountEditText.setVisibility(View.VISIBLE);
                break;

            case "83":

                selectPlans.setVisibility(View.GONE);
                JsonObject aNetResponse = response.getAsJsonObject("data");
                mLabels.add("Loop Username");
                mLabels.add(("Current Plan"));
                mLabels.add("User Id");
                mLabels.add("Expiry Date");
                mLabels.add("Balance");
                requestUsername = JsonUtils.safeString(aNetResponse.get("loopUserName"), "");
                mValues.add(JsonUtils.safeString(aNetResponse.get("loopUserName"), ""));
                mValues.add(JsonUtils.safeString(aNetResponse.get("currentPlan"), ""));
                mValues.add(JsonUtils.safeString(aNetResponse.get("userId"), ""));
                mValues.add(JsonUtils.safeString(aNetResponse.get("expiryDate"), ""));
                mValues.add(JsonUtils.safeString(aNetResponse.get("balance"), ""));
                amountTextInputLayout.setVisibility(View.VISIBLE);
                manualAmountEditText.setVisibility(View.VISIBLE);
                break;

            // Codes 127, 128 and 129 list their plans with descriptions, because getPlans adds
            // planDescription for these codes; beginBillPayment sends it as policyNumber.
            case "127":
                mLabels.add("PrimeNet Username");
                mLabels.add("Package");
                mValues.add((response.getAsJsonObject("data").get("primeNetUsername").toString()).replace("\"", ""));
                mValues.add((response.getAsJsonObject("data").get("package").toString()).replace("\"",""));
                requestUsername = ((response.getAsJsonObject("data").get("primeNetUsername").toString()).replace("\"", ""));
                getPlans(response.getAsJsonObject("data"), "plans");
                break;
            case "128":
                mLabels.add("UniqueNet Username");
                mLabels.add("Customer Name");
                mLabels.add("Current Plan");
                mLabels.add("Due Amount (NPR)");
                mLabels.add("Expire Date");
                mValues.add((response.getAsJsonObject("data").get("uniqueNetUsername").toString()).replace("\"", ""));
                mValues.add((response.getAsJsonObject("data").get("customerName").toString()).replace("\"", ""));
                mValues.add((response.getAsJsonObject("data").get("currentPlan").toString()).replace("\"", ""));
                mValues.add((response.getAsJsonObject("data").get("dueAmount").toString()).replace("\"", ""));
                mValues.add((response.getAsJsonObject("data").get("currentPlanExpDate").toString()).replace("\"", ""));
                requestUsername = ((response.getAsJsonObject("data").get("uniqueNetUsername").toString()).replace("\"", ""));
                getPlans(response.getAsJsonObject("data"), "plans");
                break;
            case "129":
                mLabels.add("BroadBand Username");
                mValues.add((response.getAsJsonObject("data").get("broadBandUsername").toString()).replace("\"", ""));
                requestUsername = ((response.getAsJsonObject("data").get("broadBandUsername").toString()).replace("\"", ""));
                getPlans(response.getAsJsonObject("data"), "plans");
                break;
            // No plan list: the bill is preset as requestAmount, so the default pay branch goes
            // straight to authorization. Example: billAmount 999 shows "999 NPR" and sends "999".
            // The amount field keeps its layout visibility.
            case "165":

                selectPlans.setVisibility(View.GONE);
                mLabels.add("LifeNet Username");
                mLabels.add("Customer Id");
                mLabels.add("Customer Name");
                mLabels.add("Customer Email");
                mLabels.add("Customer Phone");
                mLabels.add("Current Package");
                mLabels.add("Package Duration");
                mLabels.add("Total Bill Amount");
                mValues.add((response.getAsJsonObject("data").get("lifeNetUserName").toString()).replace("\"", ""));
                mValues.add((response.getAsJsonObject("data").get("customerId").toString()).replace("\"", ""));
                mValues.add((response.getAsJsonObject("data").get("customerName").toString()).replace("\"", ""));
                mValues.add((response.getAsJsonObject("data").get("customerEmail").toString()).replace("\"", ""));
                mValues.add((response.getAsJsonObject("data").get("customerPhone").toString()).replace("\"", ""));
                mValues.add((response.getAsJsonObject("data").get("package").toString()).replace("\"", ""));
                mValues.add((response.getAsJsonObject("data").get("packageDuration").toString()).replace("\"", ""));
               String totalBillAmount = response.getAsJsonObject("data").get("billAmount").toString().replace("\"", "");
               String totalBillAmountText = totalBillAmount + " NPR";
               mValues.add(totalBillAmountText);
                requestUsername = ((response.getAsJsonObject("data").get("lifeNetUserName").toString()).replace("\"", ""));
                requestAmount = (response.getAsJsonObject("data").get("billAmount").toString()).replace("\"","");
                break;
        }
    }

     /**
      * Builds a two-row table: a header with blank first columns, then the packageChange remarks
      * with "Rs. " before its due amount. Hidden when packageChange is JSON null or empty.
      */
     private void showWLinkTableFromPackageChange() {

        final ArrayList<InternetDetailsFragment.WLinkTable> wLinkList = new ArrayList<>();
        wLinkList.add(new InternetDetailsFragment.WLinkTable("", "", "Particular", "Amount"));

         new JsonObject();
         JsonObject packageObj;
         if (!(obj_response.get("packageChange").isJsonNull())) {
             packageObj = (obj_response.get("packageChange")).getAsJsonObject();
             if (packageObj.size() > 0) {
                wLinkList.add(new InternetDetailsFragment.WLinkTable("", "", JsonUtils.safeString(packageObj.get("remarks"), ""), "Rs. " + JsonUtils.safeString(packageObj.get("dueAmount"), "")));

                final TableViewRecyclerAdapter adapter = new TableViewRecyclerAdapter(getContext(), wLinkList, false);
                tableRecyclerView.setAdapter(adapter);
                tableRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                tableCardView.setVisibility(View.VISIBLE);
             } else {
                tableCardView.setVisibility(View.GONE);
             }
         } else {
             tableCardView.setVisibility(View.GONE);
         }
    }

    /**
     * Builds the due table from the top-level "dueDetail" array, numbering rows from 1 in array
     * order; for example, two entries give rows "1" and "2" under the header. Hidden when the
     * array is JSON null or empty.
     */
    private void showWLinkTable() {

        final ArrayList<InternetDetailsFragment.WLinkTable> wLinkList = new ArrayList<>();
        wLinkList.add(new InternetDetailsFragment.WLinkTable("S.No", "Due For", "Particular", "Amount"));

        if (!(obj_response.get("dueDetail").isJsonNull())) {

            JsonArray wLinkTable = obj_response.getAsJsonArray("dueDetail");
            int tableLength = wLinkTable.size();

            if (tableLength > 0) {

                int i = 0;

                for (JsonElement element : wLinkTable) {
                    JsonObject itemList = element.getAsJsonObject();
                    i += 1;

                    wLinkList.add(new InternetDetailsFragment.WLinkTable(String.valueOf(i), JsonUtils.safeString(itemList.get("dueType"), ""), JsonUtils.safeString(itemList.get("particular"), ""), "Rs. " + JsonUtils.safeString(itemList.get("amount"), "")));
                }

                final TableViewRecyclerAdapter adapter = new TableViewRecyclerAdapter(getContext(), wLinkList, false);
                tableRecyclerView.setAdapter(adapter);
                tableRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                tableCardView.setVisibility(View.VISIBLE);
            } else {
                tableCardView.setVisibility(View.GONE);
            }

        } else {
            tableCardView.setVisibility(View.GONE);
        }
    }

    /**
     * One row of the four-column due table: serial number, due type, particular and amount text.
     * All fields are public and set once by the constructor.
     */
    public class WLinkTable {

        public String sNo;
        public String dueFor;
        public String particular;
        public String amount;

        public WLinkTable(String sNo, String dueFor, String particular, String amount) {
            this.sNo = sNo;
            this.dueFor = dueFor;
            this.particular = particular;
            this.amount = amount;
        }
    }

    /**
     * Cashback for code 34, which excludes the non-commission part of the amount. Percentage
     * example: cash_back "2", bill "1000", requestAmount "1000", non-commission "200" gives 2 *
     * (1000 - 200) / 100 = 16, shown as "NPR 16". A non-commission amount of 0 uses the whole
     * amount: 20. One equal to the bill, or at or below zero, gives no cashback.
     */
    private void setWLinkCashBack() {

       if (!cash_back.isEmpty() && Float.parseFloat(cash_back) != 0) {
           try {
               if (cashback_type.equals("1")) {
                   String wLinkCashBackAmounts = "";
                   // Empty non-commission text makes parseDouble throw; the catch below then hides
                   // the banner. The comparisons are exact Double equality against the bill.
                   if (Double.parseDouble(wNonCommissionAmount) != 0) {
                       if (Double.parseDouble(wNonCommissionAmount) > 0 && Double.parseDouble(wNonCommissionAmount) == Double.parseDouble(wLinkBillAmount) || !(Double.parseDouble(wNonCommissionAmount) > 0) || (Double.parseDouble(wNonCommissionAmount) == Double.parseDouble(wLinkBillAmount))) {
                           // leaves the cashback empty
                        } else if (Double.parseDouble(wNonCommissionAmount) > 0 && Double.parseDouble(wNonCommissionAmount) != Double.parseDouble(wLinkBillAmount)) {
                           // This uses requestAmount, which becomes the chosen plan's amount after
                           // a plan pick, minus the non-commission amount.
                           Float cashBackAmount = Float.parseFloat(cash_back.replace("%", "")) * (Float.parseFloat(requestAmount) - Float.parseFloat(wNonCommissionAmount)) / 100;
                           wLinkCashBackAmounts = new DecimalFormat("#####.##").format(Float.valueOf(Float.parseFloat(cashBackAmount.toString())));
                       }
                    } else {
                       // Zero non-commission: the percentage applies to requestAmount rounded to
                       // two decimals by getRequestAmount.
                       Double doubleValue = (double) Float.valueOf(Float.parseFloat(cash_back.replace("%", ""))).floatValue();
                       Double doubleReq = getRequestAmount(requestAmount);
                       Double cashBackAmount = doubleValue * doubleReq / 100;
                       wLinkCashBackAmounts = new DecimalFormat("#####.##").format(Float.valueOf(Float.parseFloat(cashBackAmount.toString())));
                   }

                   // An empty result, or one that formats to zero (for example 0.004 becomes "0"),
                   // hides the banner rather than showing "NPR 0".
                   if (wLinkCashBackAmounts.isEmpty()) {
                        cashBackLayout.setVisibility(View.GONE);
                   } else if (Double.parseDouble(wLinkCashBackAmounts) == 0) {
                        cashBackLayout.setVisibility(View.GONE);
                   } else {
                        cashBackLayout.setVisibility(View.VISIBLE);
                        cashBack.setText("NPR " + wLinkCashBackAmounts);
                        cashBackLayout.setContentDescription("You will be awarded Rs." + wLinkCashBackAmounts + "cashback");
                   }
               }
                else {
                    cashBackLayout.setVisibility(View.VISIBLE);
                    cashBack.setText("NPR " + cash_back);
                    cashBackLayout.setContentDescription("You will be awarded Rs." + cash_back + "cashback");
               }
           } catch (Exception e) {
               e.getStackTrace();
               cashBackLayout.setVisibility(View.GONE);
           }
       } else {
           cashBackLayout.setVisibility(View.GONE);
       }
    }

    /**
     * Rounds to at most two decimals by formatting and parsing back; for example, "1234.567"
     * becomes 1234.57. Null or non-numeric input throws, which the caller's try catches.
     */
    private Double getRequestAmount(String requestAmount) {
            Double amount = Double.parseDouble(requestAmount);
        return Double.valueOf((new DecimalFormat("#####.##")).format(amount));
    }

    /**
     * Returns -1 for text that is not a number, so every minimum-amount check in
     * handlePaymentAction rejects it.
     */
    private float parseAmount(String text) {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Sets the code 51 service choices from the tv and internet counts. Both counts must be
     * present as integer text, or parseInt throws. The four branches cover zero/positive
     * combinations only, so a negative count matches none.
     */
    private void checkType(JsonObject skyResponse) {
        type = new String[]{"Tv", "Internet", "Wallet"};
        int noOfTv = Integer.parseInt(JsonUtils.safeString(skyResponse.get("noOfTv"), ""));
        int noOfInternet = Integer.parseInt(JsonUtils.safeString(skyResponse.get("noOfinternet"), ""));
        selectPlans.setData(type);
        selectPlans.setupHint("Service Type");

        // Internet only. checkServiceType runs after these visibility settings and hides the
        // package and current-plan views again; they come back after an id is picked.
        if (noOfTv == 0 && noOfInternet >= 1) {
            type = new String[]{"Internet", "Wallet"};
            selectPlans.setData(type);
            webSurferType = "INTERNET";
            selectPlans.setSelection("Internet");
            selectPlans.setVisibility(View.VISIBLE);
            packageDropDownViews.setVisibility(View.VISIBLE);
            amountTextInputLayout.setVisibility(View.GONE);
            manualAmountEditText.setVisibility(View.VISIBLE);
            amountView.setVisibility(View.VISIBLE);
            checkServiceType();
            // The internet id field is a comma-separated list; selectUserId turns it into picker
            // entries.
            stbId = ((skyResponse.get("internetUserName").toString()).replace("\"", ""));
            selectUserId(stbId, webSurferType, skyResponse);
        } else if (noOfTv >= 1 && noOfInternet == 0) {
            type = new String[]{"Tv", "Wallet"};
            selectPlans.setData(type);

            webSurferType = "TV";
            selectPlans.setSelection("TV");
            selectPlans.setVisibility(View.VISIBLE);
            packageDropDownViews.setVisibility(View.VISIBLE);
            amountTextInputLayout.setVisibility(View.GONE);
            manualAmountEditText.setVisibility(View.GONE);
            amountView.setVisibility(View.VISIBLE);
            stbId = ((skyResponse.get("stbId").toString()).replace("\"", ""));
            checkServiceType();
            selectUserId(stbId, webSurferType, skyResponse);
        } else if (noOfTv == 0 && noOfInternet == 0) {
            webSurferType = "WALLET";
            selectPlans.setSelection("Wallet");
            selectPlans.setVisibility(View.VISIBLE);
            selectPlans.setEnabled(false);
            currentPlanLabel.setVisibility(View.GONE);
            currentPlanRecyclerView.setVisibility(View.GONE);
            packageDropDownViews.setVisibility(View.GONE);
            amountView.setVisibility(View.GONE);
            amountTextInputLayout.setVisibility(View.VISIBLE);
            manualAmountEditText.setVisibility(View.VISIBLE);
        } else if (noOfTv >= 1 && noOfInternet >= 1) {
            type = new String[]{"Tv", "Internet", "Wallet"};
            selectPlans.setData(type);
            selectPlans.setVisibility(View.VISIBLE);
               checkServiceType();
        }
    }

    /**
     * Splits the id list on commas without trimming, so "a,b" gives two entries but "a, b" keeps a
     * leading space on the second one. requestAmount is cleared so a plan chosen for another id
     * cannot be paid.
     */
    private void selectUserId(String userNames, String skyType, JsonObject skyResponse) {
        userNameDropDownViews.clearText();
        requestAmount = null;
        userName = new ArrayList<>(Arrays.asList(userNames.split(",")));
        String[] userNames1 = userName.toArray(new String[userName.size()]);
        if (skyType == "TV") {
            userNameDropDownViews.setupHint("Choose SetTop Box");
        } else {
            userNameDropDownViews.setupHint("Choose Internet");
        }
        userNameDropDownViews.setVisibility(View.VISIBLE);
        userNameDropDownViews.setData(userNames1);
        // Each pick clears the package state and disables its dropdown with a please-wait hint
        // until getRenderWebSurferPlans gets a response and enables it again.
        userNameDropDownViews.setOnItemSelectedListener(new DropdownViews.ItemSelectionListener() {
            @Override
            public void onItemSelected(DropdownViews.NameValue item) {
                packageDropDownViews.setVisibility(View.VISIBLE);
                packageDropDownViews.clearText();
                amountView.setVisibility(View.GONE);
                cashBackLayout.setVisibility(View.GONE);
                amountLabel.setVisibility(View.GONE);
                packageDropDownViews.setupHint(getContext().getResources().getString(R.string.please_wait));
                currentPlanLabel.setVisibility(View.GONE);
                currentPlanRecyclerView.setVisibility(View.GONE);
                packageDropDownViews.setEnabled(false);
                selectedId = item.Name;
                userNameDropDownViews.clearError();
                getRenderWebSurferPlans(obj_response, selectedId, skyType);
            }
        });
    }


    /**
     * Installs the service-type listener. Tv and Internet reset every dependent view and reload
     * the id picker from obj_response. Wallet hides the pickers and shows manual amount entry.
     */
    private void checkServiceType() {
        currentPlanLabel.setVisibility(View.GONE);
        currentPlanRecyclerView.setVisibility(View.GONE);
        packageDropDownViews.setVisibility(View.GONE);
        selectPlans.setOnItemSelectedListener(new DropdownViews.ItemSelectionListener() {
            @Override
            public void onItemSelected(DropdownViews.NameValue item) {
                switch (item.Name) {
                    case "Tv":
                        webSurferType = "TV";
                        amountTextInputLayout.setVisibility(View.GONE);
                        manualAmountEditText.setVisibility(View.GONE);
                        packageDropDownViews.setVisibility(View.GONE);
                        currentPlanLabel.setVisibility(View.GONE);
                        currentPlanRecyclerView.setVisibility(View.GONE);
                        amountView.setVisibility(View.GONE);
                        amountLabel.setVisibility(View.GONE);
                        cashBackLayout.setVisibility(View.GONE);
                        stbId = ((obj_response.get("stbId").toString()).replace("\"", ""));
                        selectUserId(stbId, webSurferType, obj_response);
                        break;
                    case "Internet":
                        webSurferType = "INTERNET";
                        amountTextInputLayout.setVisibility(View.GONE);
                        manualAmountEditText.setVisibility(View.GONE);
                        packageDropDownViews.setVisibility(View.GONE);
                        currentPlanLabel.setVisibility(View.GONE);
                        currentPlanRecyclerView.setVisibility(View.GONE);
                        amountView.setVisibility(View.GONE);
                        amountLabel.setVisibility(View.GONE);
                        cashBackLayout.setVisibility(View.GONE);
                        stbId = ((obj_response.get("internetUserName").toString()).replace("\"", ""));
                        selectUserId(stbId, webSurferType, obj_response);
                        break;

                    case "Wallet":
                        amountLabel.setVisibility(View.GONE);
                        amountView.setVisibility(View.GONE);
                        cashBackLayout.setVisibility(View.GONE);
                        userNameDropDownViews.setVisibility(View.GONE);
                        packageDropDownViews.setVisibility(View.GONE);
                        currentPlanLabel.setVisibility(View.GONE);
                        currentPlanRecyclerView.setVisibility(View.GONE);
                        amountView.setVisibility(View.GONE);
                        amountTextInputLayout.setVisibility(View.VISIBLE);
                        manualAmountEditText.setVisibility(View.VISIBLE);
                        webSurferType = "WALLET";
                        break;
                }
            }
        });
    }

    /**
     * Requests the plans for one box or line: serviceType, the chosen id as stbId, and the
     * response's customerId as subscriber. Reflect.repoGet's result is cast to an RxJava
     * Observable, and the callbacks run on whatever scheduler that repository uses.
     */
    private void getRenderWebSurferPlans(JsonObject skyObj, String selectedId, String skyType) {
        JsonObject prams = new JsonObject();
        prams.addProperty("serviceType", skyType);
        prams.addProperty("stbId", selectedId);
        prams.addProperty("subscriber", (skyObj.get("customerId").toString()).replace("\"", ""));
        ((io.reactivex.Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO,
                        "GetWebSurferBill", getContext(), prams))
                        .subscribe(new DisposableObserver<JsonObject>() {
                       @Override
                       public void onNext(JsonObject response1) {
                          // Only a response re-enables the package dropdown. On error nothing
                          // changes, so it keeps the please-wait hint and stays disabled.
                          packageDropDownViews.setupHint("Plans");
                          packageDropDownViews.setEnabled(true);
                          getWebSurferPlans(response1, "renewalPlans");
                        }

                   @Override
                   public void onError(Throwable e) {

                   }

                   @Override
                   public void onComplete() {

                   }
        });

    }

    /**
     * Fills the current-plan list from "currentPlans" and the package options from the given key;
     * both arrays must exist. Picking a package sets requestPlanId and requestAmount and refreshes
     * the cashback banner.
     */
    private void getWebSurferPlans(JsonObject surferResponse, String key) {
        packageDropDownViews.clearText();
        amountView.setVisibility(View.GONE);
        amountLabel.setVisibility(View.GONE);
        List<DropdownViews.NameValue> NameValueList = new ArrayList<>();
        JsonArray SurferPlanList = surferResponse.getAsJsonArray(key);

        currentplanList = new ArrayList<>();
        JsonArray currentPlanArrays = surferResponse.getAsJsonArray("currentPlans");
        for (JsonElement prod : currentPlanArrays) {
            JsonObject item = prod.getAsJsonObject();
            currentplanList.add(new TVDetailsFragment.CurrentPlanClass(item.get("planName").getAsString(), item.get("planExpiryDate").getAsString()));
        }

        // Current plans are shown only when there are any; otherwise they stay hidden from the
        // reset done on id selection.
        if (currentplanList.size() > 0) {
            currentPlanAdapter = new TVDetailsFragment.RecyclerViewAdapter(currentplanList);
            currentPlanRecyclerView.setAdapter(currentPlanAdapter);
            currentPlanRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            currentPlanLabel.setVisibility(View.VISIBLE);
            currentPlanRecyclerView.setVisibility(View.VISIBLE);
        }

        if (SurferPlanList.size() == 0) {
            packageDropDownViews.setupHint("No plans found");
        }

        for (JsonElement prod : SurferPlanList) {
            NameValueList.add(new DropdownViews.NameValue(prod.getAsJsonObject().get("planName").getAsString(), prod.getAsJsonObject().get("planId").getAsString(), prod.getAsJsonObject().get("planAmount").getAsString()));
        }

        packageDropDownViews.setData(NameValueList);
        packageDropDownViews.setOnItemSelectedListener(new DropdownViews.ItemSelectionListener() {
            @Override
            public void onItemSelected(DropdownViews.NameValue item) {
                amountView.setText(item.Value);
                requestPlanId = item.Id;
                requestAmount = item.Value;
                amountView.setVisibility(View.VISIBLE);
                amountLabel.setVisibility(View.VISIBLE);
                packageDropDownViews.clearError();
                setCashBackVisibility();
            }
        });
    }

    /**
     * Loads plan options where later reads treat the fields as Name (planName), Id (planId) and
     * Value (planAmount). Picking one passes Value and Id to setFinalTransactionDetail, so the
     * plan's amount becomes requestAmount.
     */
    private void getPlans(JsonObject response, String key) {
        List<DropdownViews.NameValue> list = new ArrayList<>();
        JsonArray plans = response.getAsJsonArray(key);
        // matches with a plain digit string behaves like equals here. These three codes also carry
        // a description that beginBillPayment sends.
        if (op_code.matches("128") || op_code.matches("127") || op_code.matches("129")) {
            for (JsonElement prod : plans) {
                String planDescription = "";
                try {
                    // A missing description makes get return null, so toString throws and the
                    // catch leaves "". A JSON null becomes the text "null", which is also reset to
                    // "". A quoted "\"abc\"" becomes abc.
                    planDescription = prod.getAsJsonObject().get("planDescription").toString();
                    if (planDescription.matches("null")) {
                        planDescription = "";
                    }
                    planDescription = planDescription.replace("\"", "");
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }
                Log.e("Plan", planDescription);
                list.add(new DropdownViews.NameValue(prod.getAsJsonObject().get("planName").getAsString(), prod.getAsJsonObject().get("planId").getAsString(), prod.getAsJsonObject().get("planAmount").getAsString(), planDescription));
            }
        }
        else {
            for (JsonElement prod : plans) {
                list.add(new DropdownViews.NameValue(prod.getAsJsonObject().get("planName").getAsString(), prod.getAsJsonObject().get("planId").getAsString(), prod.getAsJsonObject().get("planAmount").getAsString()));
            }
        }

        selectPlans.setData(list);
        selectPlans.setVisibility(View.VISIBLE);
        selectPlans.setOnItemSelectedListener((item) -> {
            setFinalTransactionDetail(item.Value, item.Id);
        });

        // For code 34 with a package change on offer, the loop runs once and preselects the first
        // plan, then copies its amount and id into the request. The plan list must not be empty
        // here.
        if (op_code.equals("34")) {
           if (isPackageChangesAvailable) {
               for (int i = 0; i < 1; i++) {
                   String planName = plans.get(i).getAsJsonObject().get("planName").getAsString();
                   selectPlans.setRechargeSelection(planName);
               }
               setFinalTransactionDetail(selectPlans.getSelectedItem().Value, selectPlans.getSelectedItem().Id);
           }
        }
    }


    /**
     * Adds the bill and the selected plan's amount; for example, "1000" and "500" give 1500.0,
     * shown as "1500.0". Both must parse as numbers.
     */
    private void setWLinkAutoSelectedTransactionDetail() {
        Double Amounts = Double.parseDouble(wLinkBillAmount) + Double.parseDouble(selectPlans.getSelectedItem().Value);
        amountView.setText(Amounts.toString());
        requestPlanId = selectPlans.getSelectedItem().Value;
        requestAmount = Amounts.toString();
        amountLabel.setVisibility(View.VISIBLE);
        selectPlans.clearError();
        setWLinkCashBack();
    }

    /**
     * Central point for a chosen amount: it updates the visible amount and the request fields,
     * then picks the cashback rule. Code 34 uses setWLinkCashBack, and every other code uses
     * setCashBackVisibility.
     */
    private void setFinalTransactionDetail(String requestedAmount, String planId) {
        amountView.setText(requestedAmount);
        requestPlanId = planId;
        requestAmount = requestedAmount;
        amountLabel.setVisibility(View.VISIBLE);
        selectPlans.clearError();
        if (op_code.equals("34")) {
            setWLinkCashBack();
        } else {
            setCashBackVisibility();
        }
    }

    // handle bill pay triggered from the continue button.
    public View.OnClickListener handlePaymentAction = view -> {

            // The keyboard is hidden first so the error text and the authorization prompt are not
            // covered.
            MiscUtils.hideKeyboard(getActivity());
            // Validates the input for the current code; every valid path ends in
            // showBiometricPrompt, while invalid input only sets error text and stays on screen.
            // Codes without their own case need requestAmount set by a plan pick or preset.
            switch (op_code) {
                case "22":
                    // The amount always comes from InternetFromUserFragment, so this code has no
                    // input to validate.
                    requestAmount = InternetFromUserFragment.SUBISUAMOUNT;
                    showBiometricPrompt();
                    break;
                case "83":
                case "93":
                    if (manualAmountEditText.getText().toString().isEmpty()) {
                        amountTextInputLayout.setError(getContext().getResources().getString(R.string.enter_amount));
                        break;
                    } else if (parseAmount(manualAmountEditText.getText().toString()) < 100 || parseAmount(manualAmountEditText.getText().toString()) > 50000) {
                        amountTextInputLayout.setError("Amount should be from 100 to 50000");
                        break;
                    } else {
                        requestAmount = manualAmountEditText.getText().toString();
                        showBiometricPrompt();
                        break;
                    }
                case "94":
                    if (manualAmountEditText.getText().toString().isEmpty()) {
                        amountTextInputLayout.setError(getContext().getResources().getString(R.string.enter_amount));
                        break;
                    } else if (parseAmount(manualAmountEditText.getText().toString()) < 50) {
                        amountTextInputLayout.setError("Amount should be greater than 50");
                        break;
                    } else {
                        requestAmount = manualAmountEditText.getText().toString();
                        showBiometricPrompt();
                        break;
                    }
                // Wallet needs a typed amount. Tv or Internet needs a picked id first, then a
                // picked package, since selectUserId resets requestAmount to null.
                case "51":
                    if (webSurferType == null) {
                        selectPlans.setErrorText(getContext().getResources().getString(R.string.select_service_type));
                    } else {
                        if (webSurferType.equals("WALLET")) {
                            if (manualAmountEditText.getText().toString().isEmpty()) {
                                amountTextInputLayout.setError(getContext().getResources().getString(R.string.enter_amount));
                                break;
                            } else {
                                requestAmount = manualAmountEditText.getText().toString();
                                showBiometricPrompt();
                                break;
                            }
                        } else {
                            if (selectedId == null) {
                                userNameDropDownViews.setErrorText("Select settop box or internet name");
                            } else if (requestAmount == null) {
                                packageDropDownViews.setErrorText(getContext().getResources().getString(R.string.select_plan));
                            } else {
                                showBiometricPrompt();
                            }
                        }
                    }
                    break;
                case "29":
                    // A visible manual field means the bill was locked in setDetailsWithPlan, so
                    // its prefilled text becomes the amount. Otherwise a plan must have been
                    // chosen.
                    if (manualAmountEditText.getVisibility() == View.VISIBLE) {
                        if (manualAmountEditText.getText().toString().isEmpty()) {
                            amountTextInputLayout.setError(getContext().getResources().getString(R.string.enter_amount));
                            break;
                        } else {
                            requestAmount = manualAmountEditText.getText().toString();
                            showBiometricPrompt();
                        }
                    } else {
                        if (requestAmount == null) {
                            packageDropDownViews.setErrorText(getContext().getResources().getString(R.string.select_plan));
                            // The plan dropdown's current hint text is reused in the error, giving
                            // "Select <hint>".
                            String planResId = selectPlans.getHint();
                            selectPlans.setErrorText("Select " + planResId);
                        } else {
                            showBiometricPrompt();
                        }
                    }
                    break;
                case "30":
                    if (manualAmountEditText.getText().toString().isEmpty()) {
                        amountTextInputLayout.setError(getContext().getResources().getString(R.string.enter_amount));
                        break;
                    } else if (parseAmount(manualAmountEditText.getText().toString()) < 750 || parseAmount(manualAmountEditText.getText().toString()) > 100000) {
                        amountTextInputLayout.setError("Amount should be from 750 to 100000");
                        break;
                    } else {
                        requestAmount = manualAmountEditText.getText().toString();
                        showBiometricPrompt();
                        break;
                    }
                default:
                if (requestAmount == null) {
                    packageDropDownViews.setErrorText(getContext().getResources().getString(R.string.select_plan));
                    String planResId = selectPlans.getHint();
                    selectPlans.setErrorText("Select " + planResId);
                } else {
                    showBiometricPrompt();
                }
                break;
        }
    };

    private void showBiometricPrompt() {
        // The busy state and overlay stay set until PaymentWall calls onComplete; the activity
        // busy flag goes through parentActivity.
        payInternet.setBusy(true);
        overLay.setVisibility(View.VISIBLE);
        setBusy(true);

        // PaymentWall.Builder() gets the context as a parameter.
        // call .submit to attempt to authorize the user.
        // authorization needs an amount to tell you the amount that requires authorization.
        // setDescription is a bit of information as to what the authorization is for (OPTIONAL).
        // provide a callback ...
        new PaymentWall.Builder(getContext())
        .setAmount(requestAmount)
        .setDescription(String.format("Pay for the Internet?")).build()
        .submit(new PaymentWall.Callback() {
            // Only a successful authorization starts the payment request; otherwise nothing is
            // sent.
            @Override
            public void onSuccess() {
                // perform internet payment.
                handlePayment();
            }

            // Clears the busy state set above; beginBillPayment shows the overlay again on its own
            // when it runs.
            @Override
            public void onComplete() {
                setBusy(false);
                payInternet.setBusy(false);
                overLay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Passes the request fields as they stand at authorization time, after the validation in
     * handlePaymentAction.
     */
    private void handlePayment () {
        beginBillPayment(op_code, requestPlanId, requestAmount, requestUsername);
    }

    /**
     * Blocks cancel and toolbar navigation and clears DetailActivity.isBackPressed until a
     * response arrives, then builds the parameters for the code. The callbacks restore navigation,
     * and onNext and onError both open TransactionFinalActivity and finish the host.
     */
    public void beginBillPayment(String opCode, String mPlanId, String mAmount, String mUserName) {

        overLay.setVisibility(View.VISIBLE);
        cancelInternet.setClickable(false);
        DetailActivity.isBackPressed = false;
        parentActivity.toolbar.setNavigationOnClickListener(null);
        String value;
        JsonObject prams = new JsonObject();
        // For code 51, planId carries the chosen service-type name and policyName the package id.
        // Wallet payments send neither policyName nor consumerId.
        if (opCode.equals("51")) {
            prams.addProperty("operatorCode", opCode);
            prams.addProperty("subscriber", mUserName);
            prams.addProperty("amount", mAmount);
            prams.addProperty("planId", selectPlans.getSelectedItem().Name);
            if (!selectPlans.getSelectedItem().Name.toUpperCase().equals("WALLET")) {
                prams.addProperty("policyName", mPlanId);
                prams.addProperty("consumerId", userNameDropDownViews.getSelectedItem().Name);
            }
        } else if (opCode.equals("127")) {
            prams.addProperty("operatorCode", opCode);
            prams.addProperty("subscriber", mUserName);
            prams.addProperty("amount", mAmount);
            prams.addProperty("planId", mPlanId);
            prams.addProperty("policyName", selectPlans.getSelectedItem().Name);
            prams.addProperty("policyNumber", selectPlans.getSelectedItem().Description);
        } else if (opCode.equals("128")) {
            prams.addProperty("operatorCode", opCode);
            prams.addProperty("subscriber", mUserName);
            prams.addProperty("amount", mAmount);
            prams.addProperty("planId", mPlanId);
            prams.addProperty("policyName", selectPlans.getSelectedItem().Name);
            prams.addProperty("policyNumber", selectPlans.getSelectedItem().Description);
        } else if (opCode.equals("129")) {
            prams.addProperty("operatorCode", opCode);
            prams.addProperty("subscriber", mUserName);
            prams.addProperty("amount", mAmount);
            prams.addProperty("planId", mPlanId);
            prams.addProperty("policyName", selectPlans.getSelectedItem().Name);
            prams.addProperty("policyNumber", selectPlans.getSelectedItem().Description);
        } else if (opCode.equals("165")) {
            prams.addProperty("operatorCode", opCode);
            prams.addProperty("subscriber", mUserName);
            prams.addProperty("amount", mAmount);
        } else if (opCode.equals("22")) {
            prams.addProperty("subscriber", mUserName);
            prams.addProperty("amount", InternetFromUserFragment.SUBISUAMOUNT);
            prams.addProperty("phoneNumber", InternetFromUserFragment.SUBISUPHONENUMBER);
        } else {
            prams.addProperty("operatorCode", opCode);
            prams.addProperty("subscriber", mUserName);
            prams.addProperty("amount", mAmount);
            prams.addProperty("planId", mPlanId);
        }

        payInternet.setBusy(true);
        // The endpoint name passed to Reflect.repoGet depends only on whether the code is "22".
        if (opCode.equals("22")) {
            value = "SUBISUPayment";
        } else {
            value = "BillPayment";
        }

        ((io.reactivex.Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO,
                value, getContext(), prams))
                .subscribe(new DisposableObserver<JsonObject>() {
            // Success requires data.code "000". On success the intent carries the message, the
            // transaction id and a detail table of the transaction id and UserCore.mobileNumber;
            // on failure it carries only the bundle values.
            @Override
            public void onNext(JsonObject jsonObject) {

                Log.e("The Next", jsonObject.toString());
                Bundle bundle = new Bundle();
                Intent i = new Intent(getContext(), TransactionFinalActivity.class);
                // "data" must be a JSON object with "code" and "message"; otherwise
                // getAsJsonObject or getAsString throws inside onNext.
                JsonObject data = jsonObject.get("data").getAsJsonObject();
                    if (jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000")) {

                        ArrayList<String> label = new ArrayList<>();
                        ArrayList<String> value = new ArrayList<>();

                        final String message = data.get("message").getAsString();
                        final String transactionId = data.get("transactionId").getAsString();
                        label.add("Transaction Id");
                        label.add("Processed By");
                        value.add(transactionId);
                        value.add(UserCore.mobileNumber);

                        i.putExtra("INTENT_MESSAGE", message);
                        i.putExtra("INTENT_IS_SUCCESS", true);
                        i.putExtra("INTENT_TRANSACTION_ID", transactionId);
                        i.putExtra("INTENT_TYPE", "Internet");
                        i.putStringArrayListExtra("detail_labels", label);
                        i.putStringArrayListExtra("detail_values", value);

                        bundle.putBoolean("success", true);
                        bundle.putString("type", "internet");
                        bundle.putString("INTENT_MESSAGE", jsonObject.get("data").getAsJsonObject().get("message").getAsString());
                    } else {
                        payInternet.setBusy(false);
                        bundle.putBoolean("success", false);
                        bundle.putString("INTENT_MESSAGE", jsonObject.get("data").getAsJsonObject().get("message").getAsString());
                    }
                    setBusy(false);
                    overLay.setVisibility(View.GONE);
                    parentActivity.toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
                    DetailActivity.isBackPressed = true;
                    // putExtras copies the bundle into the intent's extras, so on failure the
                    // result screen receives "success" false and the message, but no
                    // INTENT_IS_SUCCESS extra.
                    i.putExtras(bundle);

                // Both outcomes leave this screen: the result activity starts and the host
                // activity finishes.
                startActivity(i);
                getActivity().finish();
            }

            // Restores controls and navigation, then shows the error message on the result screen
            // and finishes the host, so the payment cannot be retried from here.
            @Override
            public void onError(Throwable e) {
                Log.e("The Error", e.toString());
                overLay.setVisibility(View.GONE);
                cancelInternet.setClickable(true);
                payInternet.setBusy(false);
                parentActivity.toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
                DetailActivity.isBackPressed = true;

                Intent s = new Intent(getContext(), TransactionFinalActivity.class);
                s.putExtra("INTENT_MESSAGE", e.getMessage());
                s.putExtra("INTENT_IS_SUCCESS", false);
                s.putExtra("error_type", "");
                startActivity(s);
                getActivity().finish();
            }

            // Restores the same controls as onError; by the time this runs, onNext has already
            // started the result screen and finished the host.
            @Override
            public void onComplete() {
                cancelInternet.setClickable(true);
                setBusy(false);
                DetailActivity.isBackPressed = true;
                overLay.setVisibility(View.GONE);
                parentActivity.toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
            }
        });
    }

    /**
     * True only when all three request fields are non-empty; a null field throws
     * NullPointerException instead of returning false.
     */
    public boolean checkReqParams () {
        if (!requestPlanId.isEmpty() && !requestAmount.isEmpty() && !requestUsername.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Busy state belongs to the host activity, so it spans the whole screen and not just this
     * fragment.
     */
    private void setBusy(boolean isBusy) {
        parentActivity.setBusy(isBusy);
    }
}
