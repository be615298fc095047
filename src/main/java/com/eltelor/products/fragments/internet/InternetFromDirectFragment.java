/*
 * Shows an internet bill-payment form whose fields depend on the operator code in a static JSON
 * artifact, then validates, confirms and submits the payment. onCreateView hides every optional
 * field, and directForm reveals one field group per code through the visibility helpers. The pay
 * button runs handlePayment, which picks a confirm method. Once its checks pass,
 * showBiometricPrompt opens PaymentWall, whose success callback calls the matching payInternetType
 * method; that method posts a BillPayment request and opens TransactionFinalActivity. The save
 * button stores the visible fields as a saved payment, and restorePaymentDetails refills them from
 * the arguments that newInstance set.
 */
package com.eltelor.products.fragments.internet;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.common.views.PaymentsSaveBottomSheet;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.landing.AddMyPayment;
import com.eltelor.prabhupay.landing.fragments.MyPaymentFragment;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.products.interfaces.SavablePayment;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.Validators;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements SavablePayment through savePaymentDetails and restorePaymentDetails. The host
 * activity must be a FormActivity, because initViews casts it and later code uses its toolbar and
 * busy state.
 */
public class InternetFromDirectFragment extends Fragment implements SavablePayment {

    /**
     * Log tag for the request bodies printed before payment and for the timer ticks.
     */
    public static final String TAG = "InternetFromDirectF";

    /**
     * Hints for operator 171, passed to visibility3 and shown as the field labels.
     */
    public static final String AIRLINK_USERNAME_USER_ID_HINT = "Username/User Id";
    public static final String AIRLINK_MOBILE_NUMBER_HINT = "Mobile Number";
    public static final String AIRLINK_CUSTOMER_ADDRESS_HINT = "Customer Address";
    public static final String AIRLINK_BILL_AMOUNT_HINT = "Bill Amount";


    /**
     * Per-operator hint strings used by directForm. Where operators share wording, the text is
     * still declared separately for each group.
     */
    private static String EAST_USER_HINT = "Username";
    private static String EAST_PHONE_HINT = "Mobile Number";

    private static String HOMS_USER_HINT = "Subscriber";
    private static String HOMS_PHONE_HINT = "Mobile Number";

    private static String ROYAL_USER_HINT = "Username";
    private static String ROYAL_PHONE_HINT = "Mobile Number";

    private static String VIRTUAL_USER_HINT = "Username";
    private static String VIRTUAL_PHONE_HINT = "Mobile Number";

    private static String WEB_USER_HINT = "Username";
    private static String WEB_PHONE_HINT = "Mobile Number";

    /**
     * Operators 16 and 45 show only an identifier and an amount, so they carry a single user hint
     * each.
     */
    private static String ADSL_USER_HINT = "Telephone Number";

    private static String NTFTTH_USER_HINT = "Subscriber Number";

    private static String SUBISU_USER_HINT = "Subscriber ID";
    private static String SUBISU_PHONE_HINT = "Phone No";

    private static String ALISHA_USER_HINT = "Username";

    private static String WIMAX_USER_HINT = "WiMax Subscriber Number";

    private static String POKHARA_USER_HINT = "Username";
    private static String POKHARA_PHONE_HINT = "Mobile Number";
    private static String POKHARA_ADDRESS_HINT = "Address";

    /**
     * Amount hint shared by the type 1, 2, 3 and 4 field groups. Operators 171 and 166 use their
     * own amount hints instead.
     */
    private static String AMOUNT_HINT = "Bill Amount";

    /**
     * Labels for operator 163. visibility4 takes the package and month labels as dropdown hints.
     */
    private static String PATHIBHARA_CUSTOMER_NAME = "Customer Name";
    private static String PATHIBHARA_MOBILE_NUMBER = "Mobile Number";
    private static String PATHIBHARA_PACKAGE = "Select Package";
    private static String PATHIBHARA_MONTH = "Select Month";
    private static String PATHIBHARA_ADDRESS = "Address";

    /**
     * Labels for operator 164, laid out the same way as the 163 set.
     */
    private static String COSMICNET_CUSTOMER_NAME = "Username/User Id";
    private static String COSMICNET_MOBILE_NUMBER = "Mobile Number";
    private static String COSMICNET_PACKAGE = "Select Package";
    private static String COSMICNET_MONTH = "Select Month";
    private static String COSMICNNET_ADDRESS = "Address";

    /**
     * Six hints for operator 166, which visibility5 uses for the id, mobile, amount, address,
     * remarks and name fields.
     */
    private static String KSHIRESHWARUSERID = "User Id";
    private static String KSHIRESHWARMOBILENUMBER = "Mobile Number";
    private static String KSHIRESHWARBILLAMOUNT = "Bill Amount (NPR)";
    private static String KSHIRESHWARADDRESS = "Address";
    private static String KSHIRESHWARREMARKS = "Remarks";
    private static String KSHIRESHWARNAME = "Full Name";



    /**
     * Operator data set by newInstance and read in onCreateView, in setSavePaymentSettings and in
     * savePaymentDetails. The field is static, so every instance sees whatever value the last
     * newInstance call stored. It must be set before the view is created.
     */
    private static JsonObject artifact;
    /**
     * Reminder date and type come from the bottom sheet's reminder listener. savePaymentDetails
     * reads them only when reminders is true.
     */
    String reminderDate;
    String reminderType;
    /**
     * Created by showTimer when a payment starts. Each response callback cancels it once the
     * request finishes.
     */
    CountDownTimer timer;
    /**
     * Value strings of the chosen month and package items. The amount is computed only after both
     * have been picked.
     */
    String selectedMonth;
    String selectedPackage;
    TextInputEditText identificationUser;
    TextInputEditText amount;
    TextInputEditText phone;
    TextInputEditText address;
    TextInputLayout identificationUserHolder;
    TextInputLayout amountHolder;
    TextInputLayout phoneHolder;
    TextInputLayout addressHolder;
    TextInputLayout nameHolder;
    TextInputEditText name;
    TextView instruction;
    /**
     * Set by the save-sheet listeners. It decides whether savePaymentDetails sends a filled or an
     * empty reminder.
     */
    boolean reminders = false;
    AnimButton paynow;
    View save;
    DropdownViews selectMonth;
    DropdownViews selectPackages;
    TextInputLayout remarksHolder;
    TextInputEditText remarks;



    /**
     * Cast from getActivity in initViews. It is used to lock and unlock toolbar back navigation
     * and to set the activity-wide busy state.
     */
    private FormActivity parentActivity;
    /**
     * Operator code with its quotes stripped. It drives every switch that chooses fields,
     * validation and the request layout.
     */
    private String OP;
    private String INSTRUCT = null;
    /**
     * Label typed in the save sheet. It is written just before savePaymentDetails runs and sent as
     * the saved payment's label.
     */
    private String saveName;
    /**
     * Last computed month-times-package total for operators 163 and 164. The request itself sends
     * the amount field's text.
     */
    float totalAmount;



    /**
     * Reward text from the artifact, for example "2%". setCashBackVisibility parses it after
     * removing the percent sign.
     */
    static String cashBack;
    LinearLayout cashBackLayout;
    TextView cashBackTextView;
    /**
     * Title handed to newInstance, kept statically alongside the artifact.
     */
    static String internetTitle;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     * newInstance is what fills the static state and the arguments.
     */
    public InternetFromDirectFragment() {
    }

    /**
     * Stores the operator data and title in static fields and puts the saved-form JSON into the
     * arguments under INTENT_FORM_FIELD_DATA. restorePaymentDetails reads that key, and a null
     * savedData makes it return without filling anything.
     */
    public static InternetFromDirectFragment newInstance(JsonObject artifacts, String savedData, String name) {

        artifact = artifacts;
        internetTitle = name;

        InternetFromDirectFragment fragment = new InternetFromDirectFragment();
        Bundle args = new Bundle();
        args.putString("INTENT_FORM_FIELD_DATA", savedData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The order matters here. The views must be bound before any listener is added, directForm
     * must run before the save settings so restore can test field visibility, and directForm runs
     * after the length filters so that visibility4 can remove the amount filter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_internet_direct, null);
        initViews(view);
        checkKeyListener();

        // The reward key is read with an empty default. setCashBackVisibility treats an empty
        // value as no cashback and hides the row.
        cashBack = JsonUtils.safeString(artifact.get("reward"), "");

        // stop characters exceeding the limit
        amount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

        // The ten-character cap matches the length check in the phone watcher, so a valid number
        // is exactly ten digits.
        phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        // JsonElement.toString keeps the quotes around a string, so "16" with its quotes becomes
        // 16. A numeric operatorCode has no quotes, and the replace leaves it unchanged.
        OP = artifact.get("operatorCode").toString().replace("\"", "");

        textWatcher();

        // The instructions are rendered as HTML. If reading or rendering throws, a fixed prompt is
        // shown instead.
        try {
            INSTRUCT = JsonUtils.safeString(artifact.get("instructions"), "");
            instruction.setText(Html.fromHtml(INSTRUCT));
        } catch (Exception e) {
            instruction.setText("Please fill the fields above");
        }


        // Maps each operator code to a field group. Codes not listed leave every optional field
        // hidden, because initViews hid them all.
        switch (OP) {
            case "44":
            case "45":
            case "16": // adsl
                directForm(OP, 1, view);
                break;
            case "57":
            case "171": // AirLink
                directForm(OP, 3, view);
                break;
            case "56":
            case "61":
            case "58":
            case "62":
            case "63":
            case "55":
            case "30":
            case "54":
            case "22":
                directForm(OP, 2, view);
                break;
            // Operator 166 goes through the type 2 branch of directForm, which calls visibility5.
            // handlePayment validates it with confirmInternetType5, and it pays through type 5.
            case "166":
                directForm(OP, 2, view);
                break;
            case "164":
            case "163":
                directForm(OP, 4, view);
                break;
        }



        paynow.setOnClickListener(handlePaymentAction);
        // Runs last because restorePaymentDetails only fills fields that directForm has made
        // visible.
        setSavePaymentSettings();


        return view;
    }



    // find the views and hide the optional fields
    private void initViews(View view) {

        // The holders are bound by id. amountHolder takes the view with id nameHolder, phoneHolder
        // takes districtHolder, and addressHolder takes fullNameHolder, so any layout edit must
        // keep those ids.
        identificationUserHolder = view.findViewById(R.id.identificationUserHolder);
        amountHolder = view.findViewById(R.id.nameHolder);
        phoneHolder = view.findViewById(R.id.districtHolder);
        addressHolder = view.findViewById(R.id.fullNameHolder);


        instruction = view.findViewById(R.id.instruction);
        // Throws ClassCastException if the fragment is hosted by anything other than a
        // FormActivity.
        parentActivity = (FormActivity) getActivity();
        // The view with id include is the cashback row that setCashBackVisibility shows or hides.
        cashBackLayout = view.findViewById(R.id.include);
        cashBackTextView = view.findViewById(R.id.cashback_indicator_value);


        identificationUser = view.findViewById(R.id.identificationUser);
        amount = view.findViewById(R.id.amount);
        phone = view.findViewById(R.id.phone);
        address = view.findViewById(R.id.address);

        paynow = view.findViewById(R.id.paynow);
        save = view.findViewById(R.id.save);
        selectMonth = view.findViewById(R.id.selectMonth);
        selectPackages = view.findViewById(R.id.selectPackages);


        nameHolder =view.findViewById(R.id.fNameHolder);
        name = view.findViewById(R.id.fullName);

        remarksHolder = view.findViewById(R.id.remarksHolder);
        remarks = view.findViewById(R.id.remarks);

        // Every optional field starts hidden so that directForm reveals only the group for the
        // operator. The dropdowns and the amount holder keep whatever visibility the layout gives
        // them.
        identificationUserHolder.setVisibility(View.GONE);
        identificationUser.setVisibility(View.GONE);
        addressHolder.setVisibility(View.GONE);
        addressHolder.setVisibility(View.GONE);
        address.setVisibility(View.GONE);
        amount.setVisibility(View.GONE);
        phoneHolder.setVisibility(View.GONE);
        phone.setVisibility(View.GONE);
        nameHolder.setVisibility(View.GONE);
        name.setVisibility(View.GONE);
        remarksHolder.setVisibility(View.GONE);
        remarks.setVisibility(View.GONE);

    }


    //HANDLING IF CASHBACK IS EMPTY OR FILLED

    private void textWatcher() {

        // onTextChanged refreshes the cashback only for text longer than one character.
        // afterTextChanged hides the row on empty text and refreshes it otherwise. Typing 5 into
        // an empty field therefore skips the first call, and the second one still shows the
        // cashback. setText calls from visibility4 and restore trigger this too.
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 1) {

                    setCashBackVisibility();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    cashBackLayout.setVisibility(View.GONE);
                } else {

                    setCashBackVisibility();
                }
            }
        });

    }


    /**
     * Adds live error feedback to every input, hidden ones included. Each onTextChanged clears the
     * holder error and each afterTextChanged sets it again. setText calls made by
     * restorePaymentDetails fire these watchers as well.
     */
    private void checkKeyListener() {

        // An empty id shows "Enter Id". For operator 16, directForm adds a second watcher after
        // this one. It runs later and overrides the error only once the text is four or more
        // characters long.
        identificationUser.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                identificationUserHolder.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    identificationUserHolder.setError("Enter Id");
                }
            }
        });

        amount.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                amountHolder.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    amountHolder.setError("Enter Amount");
                }
            }
        });

        // The chain runs from empty, to Validators.isValidPhone, to an exact length of ten, and
        // only then clears the error. A number the validator accepts but that has eleven digits
        // still shows "Invalid Phone Number".
        phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                phoneHolder.setError("");

            }
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()){
                    phoneHolder.setError("Enter Phone Number");
                } else {
                    if (!Validators.isValidPhone(s.toString())) {
                        phoneHolder.setError("Invalid Phone Number");
                    }else {
                        if (s.toString().length()!=10){
                            phoneHolder.setError("Invalid Phone Number");
                        }else {
                            phoneHolder.setError("");
                        }
                    }
                }



            }
        });

        // The second if is not an else branch, so the "Enter Address" text on empty input is
        // replaced straight away by the outcome of isValidAddress on the empty string.
        address.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                addressHolder.setError("");

            }
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()){
                    addressHolder.setError("Enter Address");
                }
                if (!Validators.isValidAddress(s.toString())){
                    addressHolder.setError("Invalid Address");
                }else {
                    addressHolder.setError("");
                }
            }
        });

        // The same pattern as the address watcher. The empty-text message is overwritten by the
        // isValidName result, which decides what finally shows.
        name.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                nameHolder.setError("");

            }
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()){
                    nameHolder.setError("Enter Address");
                }
                if (!Validators.isValidName(s.toString())){
                    nameHolder.setError("Invalid Name");
                }else {
                    nameHolder.setError("");
                }
            }
        });

        // Remarks are checked with the name validator, so the characters accepted here match those
        // accepted for a name.
        remarks.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                remarksHolder.setError("");

            }
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()){
                    remarksHolder.setError("Enter Remarks");
                }
                if (!Validators.isValidName(s.toString())){
                    remarksHolder.setError("Invalid Remarks");
                }else {
                    remarksHolder.setError("");
                }
            }
        });

    }
    /**
     * optype picks how many fields appear, and op picks their hints and any input limits. The View
     * argument is passed on to the helpers but they do not use it.
     */
    private void directForm(String op, int optype, View v) {


        if (optype == 1) {
            switch (op) {

                // Operator 16 takes a numeric identifier of at most nine digits. Its own watcher
                // then checks the first three characters as provinceCode and the fourth as
                // districtCode.
                case "16": // adsl
                    identificationUser.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                    identificationUser.setInputType(InputType.TYPE_CLASS_NUMBER);
                    visibility1(v, ADSL_USER_HINT, AMOUNT_HINT);
                    identificationUser.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }
                        @Override
                        public void afterTextChanged(Editable s) {
                            // substring(3, 4) needs at least four characters, so shorter text is
                            // left to the checkKeyListener watcher.
                            if (identificationUser.getText().toString().length() >= 4){
                                String provinceCode = identificationUser.getText().toString().substring(0, 3);

                                String districtCode = identificationUser.getText().toString().substring(3, 4);


                                // Example traces. 014512345 has one of the four listed prefixes
                                // and goes to the else branch, where the error is always cleared.
                                // 021412345 has another prefix, its fourth digit 4 is accepted and
                                // the error clears. 021312345 has fourth digit 3 and gets "Invalid
                                // Landline Number".
                                if (!provinceCode.equals("014") && !provinceCode.equals("015") && !provinceCode.equals("016") && !provinceCode.equals("012")){
                                    switch (districtCode){
                                        case "2":
                                        case "5":
                                        case "6":
                                        case "4": {
                                            identificationUserHolder.setError("");
                                            break;
                                        }
                                        default: {
                                            identificationUserHolder.setError("Invalid Landline Number");
                                            break;
                                        }
                                    }
                                }else {
                                    switch (provinceCode){
                                        case "014":
                                        case "015":
                                        case "016":
                                        case "012": {
                                            identificationUserHolder.setError("");
                                            break;
                                        }
                                        default: {
                                            identificationUserHolder.setError("Invalid Landline Number");
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    });
                    break;
                case "44":
                    visibility1(v, WIMAX_USER_HINT, AMOUNT_HINT);
                    break;
                // Operator 45 gets the same nine-digit numeric limit as operator 16 but no prefix
                // watcher.
                case "45":
                    identificationUser.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                    identificationUser.setInputType(InputType.TYPE_CLASS_NUMBER);
                    visibility1(v, NTFTTH_USER_HINT, AMOUNT_HINT);
                    break;

            }

        } else if (optype == 2) {
            switch (op) {
                case "54":
                    visibility2(v, ROYAL_USER_HINT, ROYAL_PHONE_HINT, AMOUNT_HINT);
                    break;
                case "30":
                    visibility2(v, HOMS_USER_HINT, HOMS_PHONE_HINT, AMOUNT_HINT);
                    break;
                case "22":
                    visibility2(v, SUBISU_USER_HINT, SUBISU_PHONE_HINT, AMOUNT_HINT);
                    break;
                case "55":
                    visibility2(v, VIRTUAL_USER_HINT, VIRTUAL_PHONE_HINT, AMOUNT_HINT);
                    break;

                case "56":
                    visibility2(v, WEB_USER_HINT, WEB_PHONE_HINT, AMOUNT_HINT);
                    break;
                case "58":
                    visibility2(v, EAST_USER_HINT, EAST_PHONE_HINT, AMOUNT_HINT);
                    break;
                case "61":
                    // Codes 61, 62 and 63 share the same user and phone hints.
                    visibility2(v, ALISHA_USER_HINT, EAST_PHONE_HINT, AMOUNT_HINT);
                    break;
                case "62":
                    visibility2(v, ALISHA_USER_HINT, EAST_PHONE_HINT, AMOUNT_HINT);
                    break;

                case "63":
                    visibility2(v, ALISHA_USER_HINT, EAST_PHONE_HINT, AMOUNT_HINT);
                    break;

                // visibility5 takes no View argument and adds name, address and remarks fields to
                // the type 2 set.
                case "166":
                    visibility5(KSHIRESHWARUSERID, KSHIRESHWARMOBILENUMBER, KSHIRESHWARBILLAMOUNT, KSHIRESHWARADDRESS, KSHIRESHWARREMARKS, KSHIRESHWARNAME);
                    break;

            }

        } else if (optype == 3) { // pokhara / AirLink
            switch (op) {

                case "57":
                    visibility3(v, POKHARA_USER_HINT, POKHARA_PHONE_HINT, POKHARA_ADDRESS_HINT, AMOUNT_HINT);
                    break;
                case "171": // AirLink
                    visibility3(v, AIRLINK_USERNAME_USER_ID_HINT, AIRLINK_MOBILE_NUMBER_HINT, AIRLINK_CUSTOMER_ADDRESS_HINT, AIRLINK_BILL_AMOUNT_HINT);
                    break;

            }
        } else if (optype == 4) {
            // The package list is requested first, but it arrives asynchronously. The dropdowns
            // stay empty until getPackagesPathibhara's onNext fills them, while the fields appear
            // straight away.
            switch (op) {

                case "163":
                        getPackagesPathibhara("GetPathivaraNetworkPackageBill");
                    visibility4(v, PATHIBHARA_CUSTOMER_NAME, PATHIBHARA_MOBILE_NUMBER, PATHIBHARA_ADDRESS, AMOUNT_HINT, PATHIBHARA_PACKAGE, PATHIBHARA_MONTH);
                    break;

                case "164":
                        getPackagesPathibhara("GetCosmicNetPackageBill");
                    visibility4(v, COSMICNET_CUSTOMER_NAME, COSMICNET_MOBILE_NUMBER, COSMICNNET_ADDRESS, AMOUNT_HINT, COSMICNET_PACKAGE, COSMICNET_MONTH);
                    break;
            }
        }

    }

    /**
     * Cashback equals percent times amount over 100. With reward 2% and amount 500, 2 * 500 / 100
     * gives 10.0, shown as "Rs.10.0". If either value does not parse, for example an empty amount,
     * the raw reward text is shown instead.
     */
    private void setCashBackVisibility() {
        if (cashBack.isEmpty()) cashBackLayout.setVisibility(View.GONE);
        else {
            try {
                Float cashBackValue = Float.parseFloat(cashBack.replace("%", "")) * Float.parseFloat(amount.getText().toString()) / 100;
                cashBackLayout.setVisibility(View.VISIBLE);
                cashBackTextView.setText("Rs." + cashBackValue.toString());
            } catch (Exception e) {
                cashBackLayout.setVisibility(View.VISIBLE);
                cashBackTextView.setText(cashBack);
            }
        }
    }

    /**
     * The smallest group: an identifier and an amount, each with its hint.
     */
    private void visibility1(View v, String userHint, String amountHint) {

        identificationUserHolder.setVisibility(View.VISIBLE);
        identificationUserHolder.setHint(userHint);
        identificationUser.setVisibility(View.VISIBLE);

        amountHolder.setVisibility(View.VISIBLE);
        amountHolder.setHint(amountHint);
        amount.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the phone field to the identifier and amount group.
     */
    private void visibility2(View v, String userHint, String phoneHint, String amountHint) {

        identificationUserHolder.setVisibility(View.VISIBLE);
        identificationUserHolder.setHint(userHint);
        identificationUser.setVisibility(View.VISIBLE);

        amountHolder.setVisibility(View.VISIBLE);
        amountHolder.setHint(amountHint);
        amount.setVisibility(View.VISIBLE);

        phoneHolder.setVisibility(View.VISIBLE);
        phoneHolder.setHint(phoneHint);
        phone.setVisibility(View.VISIBLE);
    }

    /**
     * The type 2 group plus an address field. amAdHint is the address hint.
     */
    private void visibility3(View v, String userHint, String phoneHint, String amAdHint, String amountHint) {

        identificationUserHolder.setVisibility(View.VISIBLE);
        identificationUserHolder.setHint(userHint);
        identificationUser.setVisibility(View.VISIBLE);

        amountHolder.setVisibility(View.VISIBLE);
        amountHolder.setHint(amountHint);
        amount.setVisibility(View.VISIBLE);

        phoneHolder.setVisibility(View.VISIBLE);
        phoneHolder.setHint(phoneHint);
        phone.setVisibility(View.VISIBLE);

        addressHolder.setVisibility(View.VISIBLE);
        addressHolder.setHint(amAdHint);
        address.setVisibility(View.VISIBLE);
    }


    /**
     * The type 3 group plus package and month dropdowns. The amount becomes read-only and is
     * derived from the two selections.
     */
    private void visibility4(View v, String userHint, String phoneHint, String amAdHint, String amountHint, String Package, String Month) {

        identificationUserHolder.setVisibility(View.VISIBLE);
        identificationUserHolder.setHint(userHint);
        identificationUser.setVisibility(View.VISIBLE);

        amountHolder.setVisibility(View.VISIBLE);
        amountHolder.setHint(amountHint);
        amount.setVisibility(View.VISIBLE);

        phoneHolder.setVisibility(View.VISIBLE);
        phoneHolder.setHint(phoneHint);
        phone.setVisibility(View.VISIBLE);

        addressHolder.setVisibility(View.VISIBLE);
        addressHolder.setHint(amAdHint);
        address.setVisibility(View.VISIBLE);

        selectPackages.setVisibility(View.VISIBLE);
        selectPackages.setupHint(Package);
        selectMonth.setVisibility(View.VISIBLE);
        selectMonth.setupHint(Month);
        // Removing the five-character cap lets computed totals such as 12000.00, which is eight
        // characters, be written into the field.
        amount.setFilters(new InputFilter[]{});
        // The amount starts at "0", so confirmInternetType4's non-zero check fails until both
        // dropdowns have values and a total has been written.
        amount.setText("0");
        amount.setEnabled(false);
        // Both selected Values must parse as floats, or parseFloat throws. A month Value of 3 and
        // a package Value of 1000 give 3000.0, formatted as "3000.00". Choosing either dropdown
        // recomputes the total once the other one is set.
        selectMonth.setOnItemSelectedListener(v1 -> {
            selectedMonth = v1.Value;
            if (selectedPackage != null){
                float value = Float.parseFloat(selectedMonth) * Float.parseFloat(selectedPackage);
                String stringvalue = String.format("%.2f", value);
                totalAmount = value;
                amount.setText(stringvalue);
            }

            selectMonth.setErrorText("");
        });

        selectPackages.setOnItemSelectedListener(v12 -> {
            selectedPackage = v12.Value;
            if (selectedMonth!=null){
                float value = Float.parseFloat(selectedMonth) * Float.parseFloat(selectedPackage);
                String stringvalue = String.format("%.2f", value);
                totalAmount = value;
                amount.setText(stringvalue);
            }

            selectPackages.setErrorText("");
        });
    }

    /**
     * Shows six fields for operator 166. Hints are set for all six, and the amount keeps the
     * five-character filter from onCreateView.
     */
    private void visibility5(String userHint, String mobilenumber, String billAmount, String address1, String remarks1, String name1) {

        identificationUserHolder.setVisibility(View.VISIBLE);
        identificationUserHolder.setHint(userHint);
        identificationUser.setVisibility(View.VISIBLE);

        amountHolder.setVisibility(View.VISIBLE);
        amountHolder.setHint(billAmount);
        amount.setVisibility(View.VISIBLE);

        phoneHolder.setVisibility(View.VISIBLE);
        phoneHolder.setHint(mobilenumber);
        phone.setVisibility(View.VISIBLE);



        remarks.setVisibility(View.VISIBLE);
        remarksHolder.setVisibility(View.VISIBLE);

        name.setVisibility(View.VISIBLE);
        nameHolder.setVisibility(View.VISIBLE);

        addressHolder.setVisibility(View.VISIBLE);
        address.setVisibility(View.VISIBLE);
        addressHolder.setHint(address1);

        remarksHolder.setHint(remarks1);
        nameHolder.setHint(name1);


    }

    /**
     * Locks the button and toolbar back navigation, then asks PaymentWall to confirm the amount.
     * onSuccess calls the payInternetType method for OPTYPE. onComplete unlocks both, and the
     * payment methods lock them again for the duration of their own requests.
     */
    private void showBiometricPrompt(int OPTYPE) {

        paynow.setBusy(true);
        parentActivity.toolbar.setNavigationOnClickListener(null);

        new PaymentWall.Builder(getContext()).setAmount(amount.getText().toString()).setDescription(String.format("Pay %s for the Internet?", amount.getText().toString())).build().submit(new PaymentWall.Callback() {
            @Override
            public void onSuccess() {
                switch (OPTYPE) {
                    case 1:
                        payInternetType1();
                        break;
                    case 2:
                        payInternetType2();
                        break;
                    case 3:
                        payInternetType3();
                        break;
                    case 4:
                        payInternetType4();
                        break;
                    case 5:
                        payInternetType5();
                        break;
                }

            }

            @Override
            public void onComplete() {
                paynow.setBusy(false);
                parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
            }
        });
    }

    /**
     * Stored in a field so the same listener object is attached to the pay button in onCreateView.
     */
    View.OnClickListener handlePaymentAction = view -> handlePayment();

    /**
     * Hides the keyboard, then routes to the confirm method for OP. Codes not listed do nothing
     * when the button is pressed. Operator 171 has its own confirm method but still pays through
     * type 3.
     */
    private void handlePayment() {
        MiscUtils.hideKeyboard(getActivity());
        switch (OP) {
            case "16":
            case "44":
            case "45":
                confirmInternetType1();
                break;
            case "22":
            case "30":
            case "54":
            case "55":
            case "56":
            case "58":
            case "61":
            case "62":
            case "63":
                confirmInternetType2();
                break;
            case "163":
                confirmInternetType4();
                break;
            case "164":
                confirmInternetType4();
                break;
            case "166":
                confirmInternetType5();
                break;
            case "57":
                confirmInternetType3();
                break;
            case "171": // Air Link
                confirmInternetTypeAirLink3();
                break;
        }

    }

    /**
     * The first branch flags all four fields only when the id is empty, the amount is zero or
     * empty and the phone is not a valid landline, all at once. After that, single checks flag
     * only the first failure, in this order: id, phone, address present, address valid, amount,
     * phone valid.
     */
    private void confirmInternetType3() {

        if (!Validators.isNonEmptyInputEditText(identificationUser) && !Validators.isNonZeroInputEditText(amount) && !Validators.isValidLandline(phone.getText().toString())) {
            identificationUserHolder.setError("Enter Customer Name");
            amountHolder.setError("Enter Valid Amount");
            phoneHolder.setError("Enter Number");
            addressHolder.setError("Enter Address");
        } else if (!Validators.isNonEmptyInputEditText(identificationUser)) {
            identificationUserHolder.setError("Enter Customer Name");
        } else if (!Validators.isNonEmptyInputEditText(phone)) {
            phoneHolder.setError("Enter Number");
        }  else if (!Validators.isNonEmptyInputEditText(address)) {
            addressHolder.setError("Enter Address");
        } else if (!Validators.isValidAddress(address.getText().toString())) {
            addressHolder.setError("Enter Valid Address");
        } else if (!Validators.isNonZeroInputEditText(amount)) {
            amountHolder.setError("Enter Valid Amount");
        } else if (!Validators.isValidPhone(phone.getText().toString())) {
            phoneHolder.setError("Invalid Phone Number");
        } else {
            showBiometricPrompt(3);
        }
    }

    /**
     * Same order as confirmInternetType3, with AirLink wording and an extra range check before the
     * phone check.
     */
    private void confirmInternetTypeAirLink3() {

        if (!Validators.isNonEmptyInputEditText(identificationUser) && !Validators.isNonZeroInputEditText(amount) && !Validators.isValidLandline(phone.getText().toString())) {
            identificationUserHolder.setError("Enter your username/user id");
            amountHolder.setError("Enter your bill amount");
            phoneHolder.setError("Enter your mobile number");
            addressHolder.setError("Enter your address");
        } else if (!Validators.isNonEmptyInputEditText(identificationUser)) {
            identificationUserHolder.setError("Enter your username/user id");
        } else if (!Validators.isNonEmptyInputEditText(phone)) {
            phoneHolder.setError("Enter your mobile number");
        }  else if (!Validators.isNonEmptyInputEditText(address)) {
            addressHolder.setError("Enter your address");
        } else if (!Validators.isValidAddress(address.getText().toString())) {
            addressHolder.setError("Enter Valid Address");
        } else if (!Validators.isNonZeroInputEditText(amount)) {
            amountHolder.setError("Enter Valid Amount");
        } else if (!Validators.checkAmountRange(Integer.parseInt(amount.getText().toString() ))) {
            amountHolder.setError("Price range must be Rs.100 - 5000");
        } else if (!Validators.isValidPhone(phone.getText().toString())) {
            phoneHolder.setError("Invalid Phone Number");
        } else {
            showBiometricPrompt(3);
        }
    }

    /**
     * The first branch flags every field and both dropdowns only when all of them are missing
     * together. Otherwise the checks run id, phone present, phone valid, address present, address
     * valid, package, month, then a non-zero amount, and stop at the first failure.
     */
    private void confirmInternetType4() {

        if (!Validators.isNonEmptyInputEditText(identificationUser) && !Validators.isNonZeroInputEditText(amount) && !Validators.isValidLandline(phone.getText().toString()) && !Validators.isNonEmptyInputEditText(address) && !Validators.isNonEmptyInputEditText(address) && selectPackages.isEmpty() && selectMonth.isEmpty()) {
            identificationUserHolder.setError("Enter Id");
            amountHolder.setError("Enter Valid Amount");
            phoneHolder.setError("Enter Number");
            addressHolder.setError("Enter Address");
            selectMonth.setErrorText("Month not selected");
            selectPackages.setErrorText("Package not selected");
        } else if (!Validators.isNonEmptyInputEditText(identificationUser)) {
            identificationUserHolder.setError("Enter Id");
        } else if (!Validators.isNonEmptyInputEditText(phone)) {
            phoneHolder.setError("Enter Number");
        } else if (!Validators.isValidPhone(phone.getText().toString())) {
            phoneHolder.setError("Invalid Phone Number");
        } else if (!Validators.isNonEmptyInputEditText(address)) {
            addressHolder.setError("Enter Address");
        } else if (!Validators.isValidAddress(address.getText().toString())) {
            addressHolder.setError("Enter Valid Address");
        } else if (selectPackages.isEmpty()) {
            selectPackages.setErrorText("Package not selected");
        } else if (selectMonth.isEmpty()) {
            selectMonth.setErrorText("Month not selected");
        } else if (!Validators.isNonZeroInputEditText(amount)) {
            amountHolder.setError("Enter Valid Amount");
        } else {

            JsonObject paymentdetails = new JsonObject();
            paymentdetails.addProperty("operatorCode", OP);
            paymentdetails.addProperty("subscriber", phone.getText().toString().trim());
            paymentdetails.addProperty("amount", amount.getText().toString().trim());
            paymentdetails.addProperty("serviceCharge", 0);
            paymentdetails.addProperty("customerId", UserCore.customerId);
            paymentdetails.addProperty("planId", selectPackages.getSelectedItem().Id);
            paymentdetails.addProperty("consumerId", selectMonth.getSelectedItem().Value);
            paymentdetails.addProperty("policyName", identificationUser.getText().toString());
            paymentdetails.addProperty("policyNumber", selectPackages.getSelectedItem().Name);
            paymentdetails.addProperty("consumerAddress", address.getText().toString().trim());


            // payInternetType4 reads the same fields and selections again when PaymentWall
            // succeeds.
            showBiometricPrompt(4);
        }
    }

    /**
     * value names the products repository call. The response must hold data.packages, whose items
     * need name, code and amount. For 163 or 164 it also needs an options array under
     * data.options, whose items need text and value. Missing keys throw inside onNext. Errors are
     * reported to the user, and both dropdowns stay empty.
     */
    public void getPackagesPathibhara(String value) {

        // Reflect.repoGet looks up the products repository method named by value and returns an
        // Observable that is cast to the JSON type. Threading comes from whatever Observable it
        // returns.
        Observable<JsonObject> products = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, value, getContext());

        products.subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {


                // Starts empty, so an operator other than 163 or 164 gets an empty month list.
                JsonArray monthOptions = new JsonArray();

                // Operator 163 reads months from data.options.pathivaraOptionsPreValue, and
                // operator 164 reads them from data.options.cosmicOptionsPreValue.
                if (OP.equals("163")){

                    monthOptions =  jsonObject.get("data").getAsJsonObject().get("options").getAsJsonObject().get("pathivaraOptionsPreValue").getAsJsonArray();

                }

                if (OP.equals("164")){

                    monthOptions =  jsonObject.get("data").getAsJsonObject().get("options").getAsJsonObject().get("cosmicOptionsPreValue").getAsJsonArray();

                }


                JsonArray packageList = jsonObject.get("data").getAsJsonObject().get("packages").getAsJsonArray();

                List<DropdownViews.NameValue> packagesNames = new ArrayList<>();
                List<DropdownViews.NameValue> monthsNames = new ArrayList<>();
                // Each package becomes a NameValue built from its name, code and amount. The month
                // items are built from text and value.
                for (JsonElement packagelist : packageList) {
                    packagesNames.add(new DropdownViews.NameValue(packagelist.getAsJsonObject().get("name").getAsString(), packagelist.getAsJsonObject().get("code").getAsString(), packagelist.getAsJsonObject().get("amount").getAsString()));
                }

                for (JsonElement monthOption : monthOptions) {
                    monthsNames.add(new DropdownViews.NameValue(monthOption.getAsJsonObject().get("text").getAsString(), monthOption.getAsJsonObject().get("value").getAsString()));
                }
                // Both dropdowns are filled only after both lists are built, so a missing key in
                // any item leaves both of them empty.
                selectMonth.setData(monthsNames);
                selectPackages.setData(packagesNames);

            }
            @Override
            public void onError(Throwable e) {
                // ExceptionHandler decides first. A toast with the raw message appears only when
                // it reports NOT_HANDLED.
                ExceptionHandler.handleException(getActivity(), e, errorType -> {
                    if (errorType == ExceptionHandler.NOT_HANDLED) {
                        QuickUI.showToast(getActivity(), e.getMessage());
                    }
                });
            }
            @Override
            public void onComplete() {

            }
        });


    }

    /**
     * Locks the UI, starts the busy timer and builds a BillPayment body. Operator 171 sends the
     * phone as subscriber and the identifier as policyname. Other type 3 operators send the
     * identifier as subscriber and the phone as consumerPhoneNumber. Keys are sent exactly as
     * written, including the space at the end of the requestFromFlag key.
     */
    public void payInternetType3() {

        paynow.setBusy(true);
        showTimer();
        parentActivity.toolbar.setNavigationOnClickListener(null);

        JsonObject wholeDate = new JsonObject();

        if (OP.equals("171")) {

            wholeDate.addProperty("operatorCode", OP);
            wholeDate.addProperty("subscriber", phone.getText().toString().trim());
            wholeDate.addProperty("customerId", UserCore.customerId);
            wholeDate.addProperty("policyname", identificationUser.getText().toString().trim());
            wholeDate.addProperty("consumerAddress", address.getText().toString().trim());
            wholeDate.addProperty("amount", amount.getText().toString().trim());
            wholeDate.addProperty("requestFromFlag ", 0);
            wholeDate.addProperty("serviceCharge", 0);
        } else {

            wholeDate.addProperty("operatorCode", OP);
            wholeDate.addProperty("subscriber", identificationUser.getText().toString().trim());
            wholeDate.addProperty("amount", amount.getText().toString().trim());
            wholeDate.addProperty("serviceCharge", 0);
            wholeDate.addProperty("customerId", UserCore.customerId);
            wholeDate.addProperty("consumerPhoneNumber", phone.getText().toString().trim());
            wholeDate.addProperty("consumerAddress", address.getText().toString().trim());
        }

        Log.i(TAG, "payInternetType3: " + wholeDate);
        Observable<JsonObject> products = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "BillPayment", getContext(), wholeDate);
        products.subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {

                if (timer!=null){
                    timer.cancel();
                }

                // The response must carry success, message and data.code. A successful one also
                // needs data.message and data.transactionId, because Gson's get returns null for
                // an absent key and the next call on it throws.
                JsonObject data = jsonObject.get("data").getAsJsonObject();
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                boolean status = jsonObject.get("success").getAsBoolean();
                String message = jsonObject.get("message").getAsString();
                String code = data.get("code").getAsString();
                bundle.putBoolean("INTENT_IS_SUCCESS", status);
                bundle.putString("INTENT_CODE", code);
                // On success the result screen gets the transaction id and the user's mobile
                // number as two label and value rows, and the host activity finishes. On failure
                // the result screen opens with the top-level message and the form stays underneath
                // for another try.
                if (status) {
                    ArrayList<String> labels = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();
                    String message1 = data.get("message").getAsString();
                    String transactionId = data.get("transactionId").getAsString();
                    labels.add("Transaction Id");
                    labels.add("Processed By");

                    values.add(transactionId);
                    values.add(UserCore.mobileNumber);
                    intent.putExtra("INTENT_MESSAGE", message1);
                    intent.putExtra("INTENT_IS_SUCCESS", true);
                    intent.putExtra("INTENT_TRANSACTION_ID", transactionId);
                    intent.putExtra("INTENT_TYPE", "Internet");
                    intent.putStringArrayListExtra("detail_labels", labels);
                    intent.putStringArrayListExtra("detail_values", values);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().finish();
                    setBusy(false);
                    parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());

                } else {
                    bundle.putString("INTENT_MESSAGE", message);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }

            // Unlocks everything, then lets ExceptionHandler act. An unhandled error opens the
            // result screen as a failure with the error's message.
            @Override
            public void onError(Throwable e) {
                setBusy(false);
                if (timer!=null){
                    timer.cancel();
                }
                parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
                paynow.setBusy(false);
                ExceptionHandler.handleException(getActivity(), e, errorType -> {
                    if (errorType == ExceptionHandler.NOT_HANDLED) {
                        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                        intent.putExtra("INTENT_MESSAGE", e.getMessage());
                        intent.putExtra("INTENT_IS_SUCCESS", false);
                        intent.putExtra("error_type", "");
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onComplete() {
                if (timer!=null){
                    timer.cancel();
                }
                setBusy(false);
                parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
            }
        });
    }

    /**
     * Sends the phone as subscriber, the package item's Id as planId and its Name as policyNumber,
     * the month item's Value as consumerId, and the identifier as policyName. getSelectedItem
     * relies on confirmInternetType4 having already checked both dropdowns.
     */
    public void payInternetType4() {

        paynow.setBusy(true);
        showTimer();
        parentActivity.toolbar.setNavigationOnClickListener(null);

        JsonObject paymentdetails = new JsonObject();
        paymentdetails.addProperty("operatorCode", OP);
        paymentdetails.addProperty("subscriber", phone.getText().toString().trim());
        paymentdetails.addProperty("amount", amount.getText().toString().trim());
        paymentdetails.addProperty("serviceCharge", 0);
        paymentdetails.addProperty("customerId", UserCore.customerId);
        paymentdetails.addProperty("planId", selectPackages.getSelectedItem().Id);
        paymentdetails.addProperty("consumerId", selectMonth.getSelectedItem().Value);
        paymentdetails.addProperty("policyName", identificationUser.getText().toString());
        paymentdetails.addProperty("policyNumber", selectPackages.getSelectedItem().Name);
        paymentdetails.addProperty("consumerAddress", address.getText().toString().trim());



        Observable<JsonObject> products = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "BillPayment", getContext(), paymentdetails);
        products.subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {

                if (timer!=null){
                    timer.cancel();
                }

                JsonObject data = jsonObject.get("data").getAsJsonObject();
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                boolean status = jsonObject.get("success").getAsBoolean();
                String message = jsonObject.get("message").getAsString();
                String code = data.get("code").getAsString();
                bundle.putBoolean("INTENT_IS_SUCCESS", status);
                bundle.putString("INTENT_CODE", code);
                if (status) {
                    ArrayList<String> labels = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();
                    String message1 = data.get("message").getAsString();
                    String transactionId = data.get("transactionId").getAsString();
                    labels.add("Transaction Id");
                    labels.add("Processed By");

                    values.add(transactionId);
                    values.add(UserCore.mobileNumber);
                    intent.putExtra("INTENT_MESSAGE", message1);
                    intent.putExtra("INTENT_IS_SUCCESS", true);
                    intent.putExtra("INTENT_TRANSACTION_ID", transactionId);
                    intent.putExtra("INTENT_TYPE", "Internet");
                    intent.putStringArrayListExtra("detail_labels", labels);
                    intent.putStringArrayListExtra("detail_values", values);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().finish();
                    setBusy(false);
                    parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());

                } else {
                    bundle.putString("INTENT_MESSAGE", message);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }

            @Override
            public void onError(Throwable e) {
                setBusy(false);
                if (timer!=null){
                    timer.cancel();
                }
                parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
                paynow.setBusy(false);
                ExceptionHandler.handleException(getActivity(), e, errorType -> {
                    // Like type 3, an unhandled error goes to the result screen instead of a
                    // toast.
                    if (errorType == ExceptionHandler.NOT_HANDLED) {
                        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                        intent.putExtra("INTENT_MESSAGE", e.getMessage());
                        intent.putExtra("INTENT_IS_SUCCESS", false);
                        intent.putExtra("error_type", "");
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onComplete() {
                setBusy(false);
                if (timer!=null){
                    timer.cancel();
                }
                parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
            }
        });
    }

    /**
     * The paired branches flag two or three fields at once. With the id empty, the amount 0 and a
     * phone entered, the first branch fails on the phone and the second flags the id and the
     * amount. The single checks then cover each field, and the phone's validity is tested last.
     */
    private void confirmInternetType2() {

        if (!Validators.isNonEmptyInputEditText(identificationUser) && !Validators.isNonZeroInputEditText(amount) && !Validators.isNonEmptyInputEditText(phone)) {
            identificationUserHolder.setError("Enter Id");
            amountHolder.setError("Enter Amount");
            phoneHolder.setError("Enter Phone Number");
        } else if (!Validators.isNonEmptyInputEditText(identificationUser) && !Validators.isNonZeroInputEditText(amount)) {
            identificationUserHolder.setError("Enter Id");
            amountHolder.setError("Enter Amount");
        } else if (!Validators.isNonZeroInputEditText(amount) && !Validators.isNonEmptyInputEditText(phone)) {
            amountHolder.setError("Enter Amount");
            phoneHolder.setError("Enter Phone Number");
        } else if (!Validators.isNonEmptyInputEditText(identificationUser) && !Validators.isNonEmptyInputEditText(phone)) {
            identificationUserHolder.setError("Enter Id");
            phoneHolder.setError("Enter Phone Number");
        } else if (!Validators.isNonEmptyInputEditText(identificationUser)) {
            identificationUserHolder.setError("Enter Id");
        } else if (!Validators.isNonZeroInputEditText(amount)) {
            amountHolder.setError("Enter Amount");
        } else if (!Validators.isNonEmptyInputEditText(phone)) {
            phoneHolder.setError("Enter Phone Number");
        } else if (!Validators.isValidPhone(phone.getText().toString())) {
            phoneHolder.setError("Invalid Phone Number");
        } else {
            showBiometricPrompt(2);
        }
    }

    /**
     * The first seven branches mirror confirmInternetType2. Then come address, remarks and name
     * presence, phone validity, the name and remarks through isValidName, and the address format,
     * stopping at the first failure.
     */
    private void confirmInternetType5() {

        if (!Validators.isNonEmptyInputEditText(identificationUser) && !Validators.isNonZeroInputEditText(amount) && !Validators.isNonEmptyInputEditText(phone)) {
            identificationUserHolder.setError("Enter Id");
            amountHolder.setError("Enter Amount");
            phoneHolder.setError("Enter Phone Number");
        } else if (!Validators.isNonEmptyInputEditText(identificationUser) && !Validators.isNonZeroInputEditText(amount)) {
            identificationUserHolder.setError("Enter Id");
            amountHolder.setError("Enter Amount");
        } else if (!Validators.isNonZeroInputEditText(amount) && !Validators.isNonEmptyInputEditText(phone)) {
            amountHolder.setError("Enter Amount");
            phoneHolder.setError("Enter Phone Number");
        } else if (!Validators.isNonEmptyInputEditText(identificationUser) && !Validators.isNonEmptyInputEditText(phone)) {
            identificationUserHolder.setError("Enter Id");
            phoneHolder.setError("Enter Phone Number");
        } else if (!Validators.isNonEmptyInputEditText(identificationUser)) {
            identificationUserHolder.setError("Enter Id");
        } else if (!Validators.isNonZeroInputEditText(amount)) {
            amountHolder.setError("Enter Amount");
        } else if (!Validators.isNonEmptyInputEditText(phone)) {
            phoneHolder.setError("Enter Phone Number");
        } else if (!Validators.isNonEmptyInputEditText(address)) {
            addressHolder.setError("Enter Address");
        }else if (!Validators.isNonEmptyInputEditText(remarks)) {
            remarksHolder.setError("Enter Remarks");
        }
        else if (!Validators.isNonEmptyInputEditText(name)) {
            nameHolder.setError("Enter Name");
        }
        else if (!Validators.isValidPhone(phone.getText().toString())) {
            phoneHolder.setError("Invalid Phone Number");
        }
        else if (!Validators.isValidName(name.getText().toString())) {
            nameHolder.setError("Invalid Name");
        }
        else if (!Validators.isValidName(remarks.getText().toString())) {
            remarksHolder.setError("Invalid Remarks");
        }
        else if (!Validators.isValidAddress(address.getText().toString())) {
            addressHolder.setError("Invalid Address");
        }
        else {
            showBiometricPrompt(5);
        }
    }

    /**
     * Sends the identifier as subscriber and the phone as consumerPhoneNumber. Unlike type 3,
     * onNext unlocks the activity and toolbar before reading the response.
     */
    public void payInternetType2() {

        paynow.setBusy(true);
        showTimer();
        parentActivity.toolbar.setNavigationOnClickListener(null);

        JsonObject paymentdetails = new JsonObject();
        paymentdetails.addProperty("operatorCode", OP);
        paymentdetails.addProperty("subscriber", identificationUser.getText().toString().trim());
        paymentdetails.addProperty("amount", amount.getText().toString().trim());
        paymentdetails.addProperty("serviceCharge", 0);
        paymentdetails.addProperty("customerId", UserCore.customerId);
        paymentdetails.addProperty("consumerPhoneNumber", phone.getText().toString().trim());
        Observable<JsonObject> products = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "BillPayment", getContext(), paymentdetails);
        products.subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {

                setBusy(false);
                if (timer!=null){
                    timer.cancel();
                }
                parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());

                JsonObject data = jsonObject.get("data").getAsJsonObject();
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                boolean status = jsonObject.get("success").getAsBoolean();
                String message = jsonObject.get("message").getAsString();
                String code = data.get("code").getAsString();
                bundle.putBoolean("INTENT_IS_SUCCESS", status);
                bundle.putString("INTENT_CODE", code);
                if (status) {
                    ArrayList<String> labels = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();
                    String message1 = data.get("message").getAsString();
                    String transactionId = data.get("transactionId").getAsString();
                    labels.add("Transaction Id");
                    labels.add("Processed By");


                    values.add(transactionId);
                    values.add(UserCore.mobileNumber);
                    intent.putExtra("INTENT_MESSAGE", message1);
                    intent.putExtra("INTENT_IS_SUCCESS", true);
                    intent.putExtra("INTENT_TRANSACTION_ID", transactionId);
                    intent.putExtra("INTENT_TYPE", "Internet");
                    intent.putStringArrayListExtra("detail_labels", labels);
                    intent.putStringArrayListExtra("detail_values", values);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().finish();

                } else {
                    // The failure branch clears the button's busy state itself before opening the
                    // result screen.
                    bundle.putString("INTENT_MESSAGE", message);
                    paynow.setBusy(false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }

            @Override
            public void onError(Throwable e) {
                setBusy(false);
                if (timer!=null){
                    timer.cancel();
                }
                parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
                paynow.setBusy(false);
                // An unhandled error only shows a toast here, so the user stays on the form.
                ExceptionHandler.handleException(getActivity(), e, new ExceptionHandler.Callback() {
                    @Override
                    public void actionId(int id) {
                        if (id == ExceptionHandler.NOT_HANDLED) {
                            QuickUI.showToast(getActivity(), e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onComplete() {

                if (timer!=null){
                    timer.cancel();
                }
                parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());

            }
        });
    }

    /**
     * Returning to the fragment, for example back from a failed result screen, clears the button's
     * busy state that the payment flow left set.
     */
    @Override
    public void onStart() {
        super.onStart();
        paynow.setBusy(false);

    }

    /**
     * Maps name to policyName, address to consumerAddress and remarks to documentNumber. Those
     * three values are sent untrimmed, while subscriber, amount and phone are trimmed.
     */
    public void payInternetType5() {
        showTimer();
        paynow.setBusy(true);
        parentActivity.toolbar.setNavigationOnClickListener(null);


        JsonObject paymentDetails = new JsonObject();

        paymentDetails.addProperty("operatorCode", OP);
        paymentDetails.addProperty("subscriber", identificationUser.getText().toString().trim());
        paymentDetails.addProperty("amount", amount.getText().toString().trim());
        paymentDetails.addProperty("serviceCharge", 0);
        paymentDetails.addProperty("customerId", UserCore.customerId);
        paymentDetails.addProperty("policyName", name.getText().toString());
        paymentDetails.addProperty("consumerAddress", address.getText().toString());
        paymentDetails.addProperty("documentNumber", remarks.getText().toString());
        paymentDetails.addProperty("consumerPhoneNumber", phone.getText().toString().trim());

        Log.e(TAG, "payInternetType5: " + paymentDetails );
        dynamicPayment(paymentDetails);
    }

    /**
     * Posts any prepared body as a BillPayment request and handles the reply the same way as type
     * 2: unlock first, then the result screen on any response, or a toast on an unhandled error.
     */
    public void dynamicPayment(JsonObject paymentDetails) {
        Observable<JsonObject> products = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "BillPayment", getContext(), paymentDetails);
        products.subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {

                setBusy(false);
                if (timer!=null){
                    timer.cancel();
                }
                parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
                JsonObject data = jsonObject.get("data").getAsJsonObject();
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);

                boolean status = jsonObject.get("success").getAsBoolean();
                String message = jsonObject.get("message").getAsString();
                String code = data.get("code").getAsString();
                bundle.putBoolean("INTENT_IS_SUCCESS", status);
                bundle.putString("INTENT_CODE", code);
                if (status) {
                    ArrayList<String> labels = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();
                    String message1 = data.get("message").getAsString();
                    String transactionId = data.get("transactionId").getAsString();
                    labels.add("Transaction Id");
                    labels.add("Processed By");


                    values.add(transactionId);
                    values.add(UserCore.mobileNumber);
                    intent.putExtra("INTENT_MESSAGE", message1);
                    intent.putExtra("INTENT_IS_SUCCESS", true);
                    intent.putExtra("INTENT_TRANSACTION_ID", transactionId);
                    intent.putExtra("INTENT_TYPE", "Internet");
                    intent.putStringArrayListExtra("detail_labels", labels);
                    intent.putStringArrayListExtra("detail_values", values);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().finish();

                } else {

                    bundle.putString("INTENT_MESSAGE", message);
                    paynow.setBusy(false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }

            @Override
            public void onError(Throwable e) {
                setBusy(false);
                if (timer!=null){
                    timer.cancel();
                }
                parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
                paynow.setBusy(false);
                ExceptionHandler.handleException(getActivity(), e, new ExceptionHandler.Callback() {
                    @Override
                    public void actionId(int id) {
                        if (id == ExceptionHandler.NOT_HANDLED) {
                            QuickUI.showToast(getActivity(), e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onComplete() {
                if (timer!=null){
                    timer.cancel();
                }
                parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
            }
        });
    }

    /**
     * Operators 44 and 45 go straight to confirmation once the id and amount pass. Operator 16
     * also needs Validators.isValidLandline to accept the identifier, and otherwise it shows
     * "Enter Valid Number".
     */
    private void confirmInternetType1() {
        if (!Validators.isNonEmptyInputEditText(identificationUser) && !Validators.isNonZeroInputEditText(amount)) {
            identificationUserHolder.setError("Enter Id");
            phoneHolder.setError("Enter Id");
            amountHolder.setError("Enter Amount");
        } else if (!Validators.isNonEmptyInputEditText(identificationUser)) {
            identificationUserHolder.setError("Enter Id");
        } else if (!Validators.isNonZeroInputEditText(amount)) {
            amountHolder.setError("Enter Amount");
        } else if (OP.equals("16")) {
            if (Validators.isValidLandline(identificationUser.getText().toString())) {
                identificationUserHolder.setError("");
                showBiometricPrompt(1);
            } else {
                identificationUserHolder.setError("Enter Valid Number");
            }
        } else {
            showBiometricPrompt(1);
        }
    }

    /**
     * The smallest request body: operator, identifier as subscriber, amount, zero service charge
     * and the customer id.
     */
    public void payInternetType1() {

        showTimer();
        paynow.setBusy(true);
        parentActivity.toolbar.setNavigationOnClickListener(null);

        JsonObject paymentdetails = new JsonObject();
        paymentdetails.addProperty("operatorCode", OP);
        paymentdetails.addProperty("subscriber", identificationUser.getText().toString().trim());
        paymentdetails.addProperty("amount", amount.getText().toString().trim());
        paymentdetails.addProperty("serviceCharge", 0);
        paymentdetails.addProperty("customerId", UserCore.customerId);

        Observable<JsonObject> products = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "BillPayment", getContext(), paymentdetails);
        products.subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {

                if (timer!=null){
                    timer.cancel();
                }
                JsonObject data = jsonObject.get("data").getAsJsonObject();
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);

                boolean status = jsonObject.get("success").getAsBoolean();
                String message = jsonObject.get("message").getAsString();
                String code = data.get("code").getAsString();
                bundle.putBoolean("INTENT_IS_SUCCESS", status);
                bundle.putString("INTENT_CODE", code);
                if (status) {
                    ArrayList<String> labels = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();
                    String message1 = data.get("message").getAsString();
                    String transactionId = data.get("transactionId").getAsString();
                    labels.add("Transaction Id");
                    labels.add("Processed By");


                    values.add(transactionId);
                    values.add(UserCore.mobileNumber);
                    intent.putExtra("INTENT_MESSAGE", message1);
                    intent.putExtra("INTENT_IS_SUCCESS", true);
                    intent.putExtra("INTENT_TRANSACTION_ID", transactionId);
                    intent.putExtra("INTENT_TYPE", "Internet");
                    intent.putStringArrayListExtra("detail_labels", labels);
                    intent.putStringArrayListExtra("detail_values", values);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().finish();

                } else {
                    bundle.putString("INTENT_MESSAGE", message);
                    intent.putExtras(bundle);
                    // Clears the button's busy state before leaving for the result screen, so the
                    // form is usable again on return.
                    paynow.setBusy(false);
                    startActivity(intent);
                }

            }


            @Override
            public void onError(Throwable e) {
                paynow.setBusy(false);
                if (timer!=null){
                    timer.cancel();
                }
                parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
                ExceptionHandler.handleException(getActivity(), e, new ExceptionHandler.Callback() {
                    @Override
                    public void actionId(int id) {
                        if (id == ExceptionHandler.NOT_HANDLED) {
                            QuickUI.showToast(getActivity(), e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onComplete() {
                if (timer!=null){
                    timer.cancel();
                }
                parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
            }
        });
    }



    /**
     * Restores the saved fields first, then sets up the save button. A click needs a non-empty
     * identifier before the bottom sheet opens with the operator's icon, name, old save name and
     * the current identifier and hint.
     */
    private void setSavePaymentSettings() {

        restorePaymentDetails(null);

        save.setOnClickListener(view -> {

            if (!isIdentificationUserValid(identificationUser.getText().toString())) {
                return;
            }

            String startIconUrl = JsonUtils.safeString(artifact.get("icon"), "");
            // Unlike the icon and save_name, name is read directly, so the artifact must contain
            // it.
            String name = artifact.get("name").getAsString();
            String extra_value = JsonUtils.safeString(artifact.get("save_name"), "");
            String hintText = identificationUserHolder.getHint().toString();
            String identificationUserText = identificationUser.getText().toString();

            PaymentsSaveBottomSheet sheet = new PaymentsSaveBottomSheet(startIconUrl, name, extra_value, hintText, identificationUserText);
            // Both listeners write back the identifier the sheet may have edited, record the label
            // and the reminder choice, save, then close the sheet. Only the reminder listener
            // stores the date and type.
            sheet.setSaveListener((saveName, identificationUserText1) -> {
                this.saveName = saveName;
                identificationUser.setText(identificationUserText1);
                reminders = false;
                savePaymentDetails();
                sheet.dismiss();
            });

            sheet.setSaveRemidnerListener((saveName, identificationUserText12, reminderDate, reminderType) -> {
                this.saveName = saveName;
                identificationUser.setText(identificationUserText12);
                reminders = true;
                this.reminderDate = reminderDate;
                this.reminderType = reminderType;
                savePaymentDetails();
                sheet.dismiss();
            });

            // Lets the sheet run the same empty check on its own identifier field.
            sheet.checkExtraFieldListener(this::isIdentificationUserValid);
            sheet.show(getActivity().getSupportFragmentManager(), null);


        });
    }

    @Override
    public void savePaymentDetails() {

        // Passes the intent_editable flag, the previous save_name and the new label to
        // MyPaymentFragment.overwriteOldSave before building the new record.
        MyPaymentFragment.overwriteOldSave(getContext(), JsonUtils.safeBoolean(artifact.get("intent_editable"), false), JsonUtils.safeString(artifact.get("save_name"), ""), saveName);
        JsonObject saveDetails = new JsonObject();
        saveDetails.addProperty("save_name", saveName);
        saveDetails.addProperty("name", artifact.get("name").getAsString());
        saveDetails.addProperty("category", artifact.get("category").getAsString());
        saveDetails.addProperty("operatorCode", artifact.get("operatorCode").getAsString());
        saveDetails.addProperty("extra_key", identificationUserHolder.getHint().toString());
        saveDetails.addProperty("extra_value", identificationUser.getText().toString());

        // Uses the same keys that restorePaymentDetails reads first: identificationUser,
        // mobileNumber, address and amount.
        JsonObject fieldsKey = new JsonObject();
        fieldsKey.addProperty("identificationUser", identificationUser.getText().toString());
        if (phone.getVisibility() == View.VISIBLE && phoneHolder.getVisibility() == View.VISIBLE) {
            fieldsKey.addProperty("mobileNumber", phone.getText().toString());
        }
        if (address.getVisibility() == View.VISIBLE && addressHolder.getVisibility() == View.VISIBLE) {
            fieldsKey.addProperty("address", address.getText().toString());
        }
        if (amount.getVisibility() == View.VISIBLE && amountHolder.getVisibility() == View.VISIBLE) {
            fieldsKey.addProperty("amount", amount.getText().toString());
        }

        // The record sent to AddMyPayment always has the subscriber field. The name, phone,
        // address, amount and remarks fields are added only when both the input and its holder are
        // visible. Their fieldIds match the request keys policyName, consumerPhoneNumber,
        // consumerAddress, amount and documentNumber. For a type 2 operator the array holds
        // subscriber, consumerPhoneNumber and amount.
        JsonObject addMyPayment = new JsonObject();

        addMyPayment.addProperty("operatorId", OP);
        addMyPayment.addProperty("label", saveName);
        JsonArray userFields = new JsonArray();

        JsonObject subscriber = new JsonObject();
        subscriber.addProperty("fieldName", identificationUserHolder.getHint().toString());
        subscriber.addProperty("fieldId", "subscriber");
        subscriber.addProperty("fieldValue", identificationUser.getText().toString());
        subscriber.addProperty("fieldIcon", "");

        userFields.add(subscriber);

        if (name.getVisibility() == View.VISIBLE && nameHolder.getVisibility() == View.VISIBLE) {

            JsonObject fullname = new JsonObject();
            fullname.addProperty("fieldName", "Full Name");
            fullname.addProperty("fieldId", "policyName");
            fullname.addProperty("fieldValue", name.getText().toString());
            fullname.addProperty("fieldIcon", "");
            userFields.add(fullname);

        }

        if (phone.getVisibility() == View.VISIBLE && phoneHolder.getVisibility() == View.VISIBLE) {
            JsonObject mobilenumber = new JsonObject();
            mobilenumber.addProperty("fieldName", "Mobile Number");
            mobilenumber.addProperty("fieldId", "consumerPhoneNumber");
            mobilenumber.addProperty("fieldValue", phone.getText().toString());
            mobilenumber.addProperty("fieldIcon", "");
            userFields.add(mobilenumber);
        }

        if (address.getVisibility() == View.VISIBLE && addressHolder.getVisibility() == View.VISIBLE) {
            JsonObject address1 = new JsonObject();
            address1.addProperty("fieldName", "Address");
            address1.addProperty("fieldId", "consumerAddress");
            address1.addProperty("fieldValue", address.getText().toString());
            address1.addProperty("fieldIcon", "");
            userFields.add(address1);
        }

        if (amount.getVisibility() == View.VISIBLE && amountHolder.getVisibility() == View.VISIBLE) {
            JsonObject amount1 = new JsonObject();
            amount1.addProperty("fieldName", "Amount");
            amount1.addProperty("fieldId", "amount");
            amount1.addProperty("fieldValue", amount.getText().toString());
            amount1.addProperty("fieldIcon", "");
            userFields.add(amount1);
        }

        if (remarks.getVisibility() == View.VISIBLE && remarksHolder.getVisibility() == View.VISIBLE) {

            JsonObject remarks1 = new JsonObject();
            remarks1.addProperty("fieldName", "Remarks");
            remarks1.addProperty("fieldId", "documentNumber");
            remarks1.addProperty("fieldValue", remarks.getText().toString());
            remarks1.addProperty("fieldIcon", "");
            userFields.add(remarks1);
        }

        addMyPayment.add("fields", userFields);
        AddMyPayment addMyPayment2 = new AddMyPayment();
        // A record without a reminder still gets a reminder entry, built from empty strings and
        // false.
        if (reminders)
            addMyPayment.add("reminder", addMyPayment2.reminders(reminderDate, reminderType, true));
        else
            addMyPayment.add("reminder", addMyPayment2.reminders("", "", false));


        addMyPayment2.addPayment(getContext(), addMyPayment);


    }

    /**
     * Arguments exist when the fragment comes from newInstance. A null string skips the restore,
     * and an empty JSON object leaves the fields untouched. identificationUser must be present in
     * any non-empty data.
     */
    @Override
    public void restorePaymentDetails(String savePaymentName) {
        String savedData = null;
        savedData = getArguments().getString("INTENT_FORM_FIELD_DATA");
        if (savedData == null) return;
        JsonObject userData = JsonUtils.parser.parse(savedData).getAsJsonObject();
        if (userData.size() > 0) {
            identificationUser.setText(userData.get("identificationUser").getAsString());
            // The phone falls back to consumerPhoneNumber, and the address falls back to
            // consumerAddress, when the short key is missing or empty.
            if (phone.getVisibility() == View.VISIBLE) {
                if (JsonUtils.safeString(userData.get("mobileNumber"), "").equals("")) {
                    phone.setText(JsonUtils.safeString(userData.get("consumerPhoneNumber"), ""));
                } else {
                    phone.setText(JsonUtils.safeString(userData.get("mobileNumber"), ""));
                }
            }
            if (amount.getVisibility() == View.VISIBLE) {
                amount.setText(JsonUtils.safeString(userData.get("amount"), ""));
            }
            if (address.getVisibility() == View.VISIBLE) {
                if (JsonUtils.safeString(userData.get("address"), "").equals("")) {
                    address.setText(JsonUtils.safeString(userData.get("consumerAddress"), ""));
                } else {
                    address.setText(JsonUtils.safeString(userData.get("address"), ""));
                }
            }
            // Remarks and name are read from the keys remarks and name. Like the other fields,
            // they are filled only when the input is visible.
            if (remarks.getVisibility() == View.VISIBLE) {
                remarks.setText(JsonUtils.safeString(userData.get("remarks"), ""));
            }
            if (name.getVisibility() == View.VISIBLE) {
                name.setText(JsonUtils.safeString(userData.get("name"), ""));
            }
        }
    }

    /**
     * Sets the host activity's busy state, which is separate from the pay button's own busy flag.
     */
    private void setBusy(boolean busy) {
        parentActivity.setBusy(busy);
    }

    /**
     * An empty value gets the hint followed by the cannot_be_empty string, so a hint of Username
     * shows "Username " plus that text. Whitespace-only text counts as filled.
     */
    private boolean isIdentificationUserValid(String value) {
        if (value.isEmpty()) {
            identificationUserHolder.setError(identificationUserHolder.getHint() + " " + getResources().getString(R.string.cannot_be_empty));
            return false;
        }
        identificationUserHolder.setError("");
        return true;
    }

    /**
     * Runs for ten seconds in one-second ticks. On each tick it sets the pay button busy again if
     * any callback has cleared it, so the button stays locked while a request is pending. onFinish
     * does nothing, so after ten seconds the lock is no longer reapplied.
     */
    public void showTimer() {

         timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long l) {
                Log.e(TAG, "onTick: "+paynow.isBusy() + "  " + l );

                try {
                    if (!paynow.isBusy()){
                        paynow.setBusy(true);
                        Log.e(TAG, "onTick: "+paynow.isBusy());
                    }

                }catch (Exception e){
                    Log.e(TAG, "onTick: " + e.getMessage());

                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    // digits only, at least 10 long, with a known mobile prefix
    public static boolean isValidPhone(String phoneNumber) {
        // The checks run in order: empty, shorter than ten, not all digits, then the first three
        // digits against the listed prefixes. 9841234567 passes with prefix 984, 9771234567 fails,
        // and an eleven-digit number with a listed prefix still passes. CASE_INSENSITIVE has no
        // effect on digits.
        Matcher matcher = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE).matcher(phoneNumber);
        if (phoneNumber.isEmpty()) {
            return false;
        }
        if (phoneNumber.length() < 10) {
            return false;
        }
        if (!matcher.matches()) {
            return false;
        }
        switch (phoneNumber.substring(0, 3)) {
            case "961":
            case "962":
            case "972":
            case "974":
            case "975":
            case "976":
            case "980":
            case "981":
            case "982":
            case "984":
            case "985":
            case "986":
            case "988":
                return true;
            default:
                return false;
        }
    }


}
