/*
 * Shows a bill form for a TV operator whose responder JSON arrives through newInstance, and adapts
 * the form to the "operatorCode" in that JSON. For most operators a submit builds a lookup request
 * and calls a products-repo method chosen by name. The result is forwarded to DetailActivity.
 * Operator "172" instead loads a package list, confirms the amount on a PaymentWall and sends
 * "BillPayment" directly, then opens TransactionFinalActivity. While a request runs, the toolbar's
 * back navigation is switched off, and each callback switches it back on. The save button stores
 * the entered identifier as a saved payment through PaymentsSaveBottomSheet and AddMyPayment.
 */
package com.eltelor.products.fragments.television;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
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
import com.eltelor.prabhupay.core.repo.ProductsRepo;
import com.eltelor.prabhupay.landing.AddMyPayment;
import com.eltelor.prabhupay.landing.fragments.MyPaymentFragment;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.products.interfaces.SavablePayment;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.Validators;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.customviews.FormInputView;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
@SuppressWarnings("FieldCanBeLocal")
public class TVFormFragment extends Fragment implements SavablePayment {

    public static final String TAG = "TVFormFragment";
    private static final String ARG_FIELD_DATA = "field_data";
    private static final String ARG_PREV_RESPONDER = "prev_responder";

    /**
     * Extra keys read by the receiving screen; requestTv's onNext puts the response JSON, operator
     * code, a fixed "television" type, cashback values and the title under them.
     */
    private static final String RESPONSE_TYPE = "response_type";
    private static final String RESPONSE_OBJ = "response_obj";
    private static final String RESPONSE_OPCODE = "op_code";
    private static final String RESPONSE_CASHBACK = "cashback";
    private static final String RESPONSE_CASHBACK_TYPE = "cashback_type";
    private static final String RESPONSE_TITLE = "title";

    /**
     * Save-payment trigger; hidden for operator "172", whose form has no single identifier to
     * save.
     */
    View savePayment;
    String cashBack;
    String cashbackType;
    /**
     * Plans array from the latest package response, kept so the dropdown listener can look up a
     * selected plan's description and validity by its code.
     */
    JsonArray dishPackage = new JsonArray();

    ConstraintLayout dishOOTLayout;
    FormInputView mobileNumber, address;
    DropdownViews dishPackages;

    TextInputEditText editText;
    TextInputLayout textInputLayout;

    TextView tv_instruction;
    private AnimButton submit;
    /**
     * Lookup request reused across submit clicks; addProperty replaces a key set by an earlier
     * click, and keys from other branches stay in it.
     */
    JsonObject req = new JsonObject();
    String tvType;
    TextInputLayout amountInputLayout;
    TextInputEditText amountEditText;
    private FormActivity parentActivity;
    private String saveName = "";
    String operatorCode = "";
    /**
     * Responder JSON shared by every instance through a static field; newInstance sets it and
     * onCreateView re-parses it from the arguments.
     */
    static JsonObject obj;
    String reminderDate, reminderType;
    /**
     * Set only by the reminder save listener; decides whether savePaymentDetails sends an enabled
     * reminder or a disabled one.
     */
    boolean reminders = false;
    TextView textView;
    static String tvTitle;
    Button button;
    /**
     * Countdown started by handlePayment and cancelled in each of its callbacks.
     */
    CountDownTimer timer;

    /**
     * Plan selection for operator "172"; requestAmount stays null until packages load, is reset to
     * "" on load and takes the chosen plan's amount on selection.
     */
    String planId = "", planName = "", planDescription = "", planValidity = "", requestAmount = null;

    /**
     * Builds the fragment with the responder JSON serialized under ARG_PREV_RESPONDER and the
     * saved-field JSON under "INTENT_FORM_FIELD_DATA", which restorePaymentDetails reads.
     */
    public static TVFormFragment newInstance(JsonObject responder, String fieldData, String TITLE) {

        // Responder and title go into static fields. The responder is also kept in the argument
        // bundle, and onCreateView restores the static field from there.
        obj = responder;
        tvTitle = TITLE;
        TVFormFragment fragment = new TVFormFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PREV_RESPONDER, responder.toString());
        args.putString("INTENT_FORM_FIELD_DATA", fieldData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_tv, null);
        editText = rootView.findViewById(R.id.et_prabhutv_id);
        submit = rootView.findViewById(R.id.btn_pay_prabhutv);
        tv_instruction = rootView.findViewById(R.id.tv_instruction);
        textInputLayout = rootView.findViewById(R.id.tv_id);
        savePayment = rootView.findViewById(R.id.save_payment);
        amountInputLayout = rootView.findViewById(R.id.tv_amount);
        amountEditText = rootView.findViewById(R.id.et_amount);
        // The host must be a FormActivity; its busy state, back flag and toolbar are driven from
        // here.
        parentActivity = (FormActivity) getActivity();
        dishOOTLayout = rootView.findViewById(R.id.select_plans_Constraints);
        mobileNumber = rootView.findViewById(R.id.userMobileNumber);
        address = rootView.findViewById(R.id.userAddress);
        dishPackages = rootView.findViewById(R.id.select_plans);

        // Both fields clear their error as soon as the user edits them.
        checkEmptyCase(this.textInputLayout, this.editText);
        checkEmptyCase(this.amountInputLayout, this.amountEditText);
        // Arguments are always set by newInstance; re-parsing them gives this fragment its own
        // responder even if another instance has since replaced the static field.
        String responderData = getArguments().getString(ARG_PREV_RESPONDER);
        if (responderData != null) obj = JsonUtils.parser.parse(responderData).getAsJsonObject();
        // Missing keys become "", so an unknown operator falls through the switch with the default
        // hint and a null tvType.
        operatorCode = JsonUtils.safeString(obj.get("operatorCode"), "");
        cashBack = JsonUtils.safeString(obj.get("reward"), "");
        cashbackType = JsonUtils.safeString(obj.get("cashbackType"), "");

        if (obj.has("instructions")) {
            // Instructions are stored as HTML and rendered with their markup.
            tv_instruction.setText(Html.fromHtml(JsonUtils.safeString(obj.get("instructions"), "")));
        } else {
            tv_instruction.setText("");
        }

        // Each case sets the id field's hint, any input constraints, and tvType, the name of the
        // repo method requestTv invokes.
        switch (operatorCode) {
            case "19":
                textInputLayout.setHint(getContext().getResources().getString(R.string.customerId_chipId_casId));
                tvType = "GetDishHomeBill";
                break;
            case "23":
                textInputLayout.setHint(getContext().getResources().getString(R.string.email_address));
                tvType = "GetPrabhuTvOTTBill";
                break;
            case "33"://sim tv
                textInputLayout.setHint(getContext().getResources().getString(R.string.customer_id));
                tvType = "GetSimTvBill";
                break;
            case "42": //mero tv
                textInputLayout.setHint(getContext().getResources().getString(R.string.customer_id));
                // Caps input at 11 digits; with the 10-character minimum on submit, accepted ids
                // have 10 or 11 digits.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                tvType = "GetMeroTvBill";
                break;
            case "46" : //skycable
                textInputLayout.setHint(getContext().getResources().getString(R.string.customer_id));
                tvType = "GetSkyCableBill";
                break;
            case "47" :
                textInputLayout.setHint(getContext().getResources().getString(R.string.chipId_vscId));
                tvType = "PrabhuTv";
                break;
            case "82": //Max tv
                // The numeric password type brings up a digit keypad, and the transformation
                // method below undoes the masking, so digits stay visible.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                editText.setTransformationMethod(new NumericKeyBoardTransformationMethod());
                textInputLayout.setHint("Customer ID/ Card Number");
                tvType = "GetMaxTvBill";
                break;

            case "97": //momotv
                textInputLayout.setHint("UserName / Email / Mobile");
                tvType = "GetMoMoTvBill";
                break;

            // This operator pays directly rather than looking up a bill, so tvType is left unset;
            // the amount field is read-only and filled by the package dropdown.
            case "172": // dish Home OOT
                textInputLayout.setHint("Full Name");
                dishOOTLayout.setVisibility(View.VISIBLE);
                amountInputLayout.setVisibility(View.VISIBLE);
                getDishPackages();
                amountInputLayout.setClickable(false);
                amountInputLayout.setEnabled(false);
                submit.setText("PAY NOW");
                savePayment.setVisibility(View.GONE);
                break;

            case "184": //Dish home
                textInputLayout.setHint("Customer ID/ CAS ID*");
                tvType = "GetDishHomeComboDetails";
                break;

            case "194":
                textInputLayout.setHint("Username");
                tvType = "GetNetTvStblInfo";
                break;
        }


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failing field shows an error, e.g. a
                // filled name with an invalid mobile number stops at the mobile check.
                if (operatorCode.equals("172")) {
                    if (editText.getText().toString().isEmpty()) {
                        textInputLayout.setError("Enter Full Name");
                    } else if (!mobileNumber.isValid()) {
                        mobileNumber.setError("Enter Mobile Number");
                    } else if (!address.isValid()) {
                        address.setError("Enter Address");
                    } else if (dishPackages.isEmpty()) {
                        dishPackages.setErrorText("Choose package");
                    } else {
                        // The button stays busy until PaymentWall reports completion.
                        submit.setBusy(true);
                        showPaymentWall();
                    }
                } else {
                    // The empty-field message depends on what the operator's field holds: email,
                    // username or id.
                    if (editText.getText().toString().isEmpty()) {
                        switch (operatorCode) {
                            case "23":
                                textInputLayout.setError(getContext().getResources().getString(R.string.enter_email_address));
                                break;

                            case "97":
                                textInputLayout.setError("Enter UserName");
                                break;
                            default:
                                textInputLayout.setError(getContext().getResources().getString(R.string.enter_id));
                                break;
                        }
                    } else {
                        switch (operatorCode) {
                            case "23":
                                // An invalid email returns before requestTv, so no request is made
                                // and the busy state is never set.
                                if (Validators.isValidEmail(editText.getText().toString())) {
                                    req.addProperty("email", editText.getText().toString());
                                    setBusy(true);
                                    submit.setBusy(true);
                                } else {
                                    textInputLayout.setError(getContext().getResources().getString(R.string.enter_valid_email));
                                    return;
                                }
                                break;
                            case "42": //mero tv
                                // Example: "3123456789" has 10 characters and starts with 3, so it
                                // passes; "2123456789" fails the prefix check and "312345678"
                                // fails the length check.
                                if (editText.getText().toString().length() < 10) {
                                    textInputLayout.setError("Enter valid customer id");
                                    return;
                                } else {
                                    if (!isValidCasId(editText.getText().toString().trim())) {
                                        textInputLayout.setError("Enter valid customer id");
                                        return;
                                    } else {
                                        req.addProperty("subscriber", editText.getText().toString());
                                        setBusy(true);
                                        submit.setBusy(true);
                                    }
                                }
                                break;
                            case "46":
                                setBusy(true);
                                submit.setBusy(true);
                                // Sky cable lookups carry a fixed "wallet" service type and an
                                // empty stbId along with the subscriber.
                                req.addProperty("serviceType", "wallet");
                                req.addProperty("stbId", "");
                                req.addProperty("subscriber", editText.getText().toString());
                                break;
                            case "47":
                                // Needs strictly more than 10 characters: a 10-character id is
                                // rejected, an 11-character one is accepted.
                                if (editText.getText().length() > 10) {
                                    setBusy(true);
                                    submit.setBusy(true);
                                    req.addProperty("subscriber", editText.getText().toString());
                                } else {
                                    textInputLayout.setError("Id should be greater than 10");
                                    return;
                                }
                                break;

                            case "97": // momo tv
                                setBusy(true);
                                submit.setBusy(true);
                                req.addProperty("userIdentity", editText.getText().toString());
                                break;


                            case "194":
                                setBusy(true);
                                submit.setBusy(true);
                                req.addProperty("netTvUserId", editText.getText().toString());
                                break;

                            // Covers codes "19", "33", "82", "184" and any unknown code, all of
                            // which send the id as "subscriber".
                            default:
                                setBusy(true);
                                submit.setBusy(true);
                                req.addProperty("subscriber", editText.getText().toString());
                                break;
                        }
                        // Reached only when no case returned early, so the busy state has already
                        // been set.
                        requestTv(req, tvType);
                    }
                }
            }

            // Back navigation is disabled before the call and re-enabled in each of onNext,
            // onError and onComplete, so the user cannot leave mid-request.
            private void requestTv(JsonObject req, String tvType) {
                parentActivity.isBackPressed = false;
                parentActivity.toolbar.setNavigationOnClickListener(null);
                // Reflect resolves the repo method named by tvType on the products repo and its
                // result is cast to Observable<JsonObject>.
                Observable<JsonObject> observable = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, tvType, getActivity().getApplicationContext(), req);
                observable.subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject object) {

                        submit.setBusy(false);
                        setBusy(false);
                        // Adds the entered id, trimmed, to the response under "Name" before
                        // forwarding it.
                        object.addProperty("Name", editText.getText().toString().trim());
                        Intent intent = new Intent(getContext(), DetailActivity.class);
                        intent.putExtra(RESPONSE_OBJ, object.toString());
                        intent.putExtra(RESPONSE_OPCODE, operatorCode);
                        intent.putExtra(RESPONSE_TYPE, "television");
                        intent.putExtra(RESPONSE_CASHBACK, cashBack);
                        intent.putExtra(RESPONSE_CASHBACK_TYPE, cashbackType);
                        intent.putExtra(RESPONSE_TITLE, tvTitle);
                        parentActivity.toolbar.setNavigationOnClickListener(v ->
                                getActivity().onBackPressed());
                        parentActivity.isBackPressed = true;
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        submit.setBusy(false);
                        setBusy(false);
                        parentActivity.toolbar.setNavigationOnClickListener(v ->
                                getActivity().onBackPressed());
                        parentActivity.isBackPressed = true;
                        // ExceptionHandler gets the first chance at the error; a toast with the
                        // raw message appears only when it reports NOT_HANDLED.
                        ExceptionHandler.handleException(getActivity(), e, errorCode -> {
                            if (errorCode == ExceptionHandler.NOT_HANDLED) {
                                QuickUI.showToast(getActivity(), e.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        submit.setBusy(false);
                        setBusy(false);
                        parentActivity.toolbar.setNavigationOnClickListener(v ->
                                getActivity().onBackPressed());
                        parentActivity.isBackPressed = true;
                    }
                });
            }
        });

        // Runs after the views are bound, because it writes any saved value into editText.
        setSavePaymentSettings();


        return rootView;
    }

    /**
     * Confirms the typed amount before paying; e.g. amount "500" and title "Dish Home" give "Pay
     * 500 for the Dish Home ?". Payment starts only on onSuccess, while onComplete clears the
     * button's busy state.
     */
    private void showPaymentWall() {
        PaymentWall.Builder paymentWalBuilder = new PaymentWall.Builder(getContext());
        paymentWalBuilder.setAmount(amountEditText.getText().toString());
        paymentWalBuilder.setDescription(String.format("Pay %s for the %s ?", amountEditText.getText().toString(), tvTitle));

        PaymentWall paymentWall = paymentWalBuilder.build();
        paymentWall.submit(new PaymentWall.Callback() {
            @Override
            public void onSuccess() {
                handlePayment();
            }

            @Override
            public void onComplete() {
                submit.setBusy(false);
            }
        });
    }

    private void getDishPackages() {
        JsonObject req = new JsonObject();
        // A one-element array lets the anonymous observer replace the list while the local
        // reference stays effectively final.
        ArrayList<DropdownViews.NameValue> packages[] = new ArrayList[]{new ArrayList<>()};
        // Resets the plans before the request, so a selection made while loading finds no match.
        dishPackage = new JsonArray();

        req.addProperty("operatorCode", operatorCode);
        ProductsRepo.GetProductPackage(getContext(), req).subscribe(new DisposableObserver<JsonObject>() {

            @Override
            public void onNext(JsonObject jsonObject) {
                dishPackage = new JsonArray();
                JsonArray plansArray = jsonObject.getAsJsonArray("plans");
                dishPackage = plansArray;
                packages[0] = new ArrayList<>();
                for (JsonElement plan : plansArray) {
                    JsonObject jobj = plan.getAsJsonObject();
                    // Each dropdown entry is built from a plan's name, code and amount; these
                    // three keys are required, since get returns null for a missing one.
                    packages[0].add(new DropdownViews.NameValue(jobj.get("name").getAsString(), jobj.get("code").getAsString(), jobj.get("amount").getAsString()));
                }
                // Makes the full-name field visible for this operator.
                textInputLayout.setVisibility(View.VISIBLE);
                dishPackages.setData(packages[0]);
                dishPackages.setErrorText("");
                // New data clears the dropdown text and every plan field, so a plan chosen from an
                // older list cannot be paid.
                dishPackages.clearText();
                requestAmount = "";
                planId = "";
                planName = "";
                planDescription = "";
                planValidity = "";
            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandler.handleException(getActivity(), e, errorCode -> {
                    if (errorCode == ExceptionHandler.NOT_HANDLED) {
                        QuickUI.showToast(getActivity(), e.getMessage());
                    }
                });
            }

            @Override
            public void onComplete() {

            }
        });

        // On selection, the id, name and amount come from the dropdown entry, and the amount is
        // shown in the read-only field. The loop then matches the code against the stored plans
        // for description and validity: with several matches the last one wins, and with none the
        // previous values remain.
        dishPackages.setOnItemSelectedListener(item -> {
            dishPackages.setErrorText("");
            planId = item.Id;
            planName = item.Name;
            requestAmount = item.Value;
            amountEditText.setText(requestAmount);

            for (JsonElement plan : dishPackage) {
                JsonObject jobj = plan.getAsJsonObject();
                if (jobj.get("code").getAsString().equals(planId)) {
                    planDescription = JsonUtils.safeString(jobj.get("description"), "");
                    planValidity = JsonUtils.safeString(jobj.get("validity"), "");
                }
            }
        });
    }

    /**
     * Sends the direct payment: the mobile number goes as "subscriber", the full name as
     * "policyName", the plan name as "policyNumber", and the selected plan's id and amount as
     * "planId" and "amount".
     */
    private void handlePayment() {
        setBusy(true);
        // The timer keeps re-asserting the button's busy state while the payment is pending.
        showTimer();
        parentActivity.isBackPressed = false;
        parentActivity.toolbar.setNavigationOnClickListener(null);
        submit.setBusy(true);
        JsonObject requestObj = new JsonObject();
        requestObj.addProperty("operatorCode", operatorCode);
        requestObj.addProperty("subscriber", mobileNumber.getText());
        requestObj.addProperty("amount", requestAmount);
        requestObj.addProperty("policyName", editText.getText().toString());
        requestObj.addProperty("consumerAddress", address.getText());
        requestObj.addProperty("planId", planId);
        requestObj.addProperty("policyNumber", planName);
        requestObj.addProperty("requestFromFlag", 0);

        Observable<JsonObject> observable = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "BillPayment", getContext(), requestObj);
        observable.subscribe(new DisposableObserver<JsonObject>() {
            public void onNext(JsonObject jsonObject) {
                if (timer != null) {
                    timer.cancel();
                }
                submit.setBusy(false);
                // The response must contain "data", "success", "message" and "data.code"; a
                // missing member fails here before any screen opens.
                JsonObject dataObj = jsonObject.get("data").getAsJsonObject();
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                boolean success = jsonObject.get("success").getAsBoolean();
                String message = jsonObject.get("message").getAsString();
                String code = dataObj.get("code").getAsString();
                bundle.putBoolean("INTENT_IS_SUCCESS", success);
                bundle.putString("INTENT_CODE", code);
                // On success the result screen gets index-aligned label/value lists: "Transaction
                // Id" with the id and "Processed By" with the user's mobile number. The form
                // activity then finishes.
                if (success) {
                    ArrayList<String> labels = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();
                    String messages = dataObj.get("message").getAsString();
                    String transactionId = dataObj.get("transactionId").getAsString();
                    labels.add("Transaction Id");
                    labels.add("Processed By");
                    values.add(transactionId);
                    values.add(UserCore.mobileNumber);
                    intent.putExtra("INTENT_MESSAGE", messages);
                    intent.putExtra("INTENT_IS_SUCCESS", true);
                    intent.putExtra("INTENT_TRANSACTION_ID", transactionId);
                    intent.putExtra("INTENT_TYPE", "television");
                    intent.putStringArrayListExtra("detail_labels", labels);
                    intent.putStringArrayListExtra("detail_values", values);
                    intent.putExtras(bundle);

                    parentActivity.toolbar.setNavigationOnClickListener(v ->
                            getActivity().onBackPressed());

                    parentActivity.isBackPressed = true;
                    setBusy(false);
                    startActivity(intent);

                    getActivity().finish();
                } else {
                    // On a declined payment the result screen gets the top-level message and code,
                    // the pay button is hidden, and the form activity stays open behind it.
                    parentActivity.toolbar.setNavigationOnClickListener(v ->
                            getActivity().onBackPressed());

                    parentActivity.isBackPressed = true;
                    setBusy(false);
                    bundle.putString("INTENT_MESSAGE", message);
                    submit.setVisibility(View.GONE);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            // A transport or parse error also opens the result screen as a failure with the
            // exception message, then finishes the form activity.
            public void onError(Throwable e) {
                if (timer != null) {
                    timer.cancel();
                }
                parentActivity.toolbar.setNavigationOnClickListener(v ->
                        getActivity().onBackPressed());

                parentActivity.isBackPressed = true;
                setBusy(false);
                submit.setBusy(false);
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                intent.putExtra("INTENT_MESSAGE", e.getMessage());
                intent.putExtra("INTENT_IS_SUCCESS", false);
                intent.putExtra("error_type", "");
                startActivity(intent);
                getActivity().finish();
            }

            public void onComplete() {
                submit.setBusy(false);
                setBusy(false);
                if (timer != null) {
                    timer.cancel();
                }
            }
        });
    }

    /**
     * Keeps the numeric-password keyboard while showing characters unmasked, because the source
     * text is returned as is.
     */
    private class NumericKeyBoardTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return source;
        }
    }

    /**
     * Any change to the text clears the layout's error, so a stale message disappears as soon as
     * the user types.
     */
    private void checkEmptyCase(TextInputLayout inputLayout, TextInputEditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                inputLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable text) {

            }
        });

    }

    /**
     * The save button checks that the field is non-empty, then opens a sheet prefilled with the
     * operator's icon, name, previous save name, the field hint as the key and the typed value.
     * Both save listeners copy the new name and value back before saving; the reminder listener
     * also records the date and type.
     */
    private void setSavePaymentSettings() {
        // The argument is ignored; the saved value comes from the fragment arguments.
        restorePaymentDetails(null);
        savePayment.setOnClickListener(view -> {
            if (!isPaymentValid(editText.getText().toString())) {
                return;
            }


            String icon = JsonUtils.safeString(obj.get("icon"), "");
            // The responder must have a "name" member, because get returns null for a missing one.
            String title = obj.get("name").getAsString();
            String saveName = JsonUtils.safeString(obj.get("save_name"), "");
            String key = textInputLayout.getHint().toString();
            String value = editText.getText().toString();

            PaymentsSaveBottomSheet paymentsSaveBottomSheet =
                    new PaymentsSaveBottomSheet(icon, title, saveName, key, value);
            paymentsSaveBottomSheet.setSaveListener((newSaveName, newFieldValue) -> {
                this.saveName = newSaveName;
                editText.setText(newFieldValue);
                savePaymentDetails();
                paymentsSaveBottomSheet.dismiss();
            });

            paymentsSaveBottomSheet.setSaveRemidnerListener((newSaveName, newFieldValue, date, type) -> {
                this.saveName = newSaveName;
                editText.setText(newFieldValue);
                reminders = true;
                reminderDate = date;
                reminderType = type;
                savePaymentDetails();
                paymentsSaveBottomSheet.dismiss();
            });

            // The sheet's own field is checked with the same non-empty rule, so errors show on
            // this form's layout.
            paymentsSaveBottomSheet.checkExtraFieldListener(value1 -> {
                return isPaymentValid(value1);
            });


            paymentsSaveBottomSheet.show(getActivity().getSupportFragmentManager(), null);
        });
    }

    /**
     * Clears the button's busy state whenever the fragment becomes visible again, e.g. when
     * returning from DetailActivity.
     */
    @Override
    public void onStart() {
        super.onStart();
        submit.setBusy(false);
    }

    /**
     * Runs for 10 seconds with a tick each second, so about ten ticks, each setting the button
     * busy if something cleared it; onFinish does nothing.
     */
    public void showTimer() {
        long updateTime = 10000;
        long interval = 1000;

        timer = new CountDownTimer(updateTime, interval) {
            public void onTick(long millisUntilFinished) {
                Log.e("TVFormFragment", "onTick: " + submit.isBusy() + "  " + millisUntilFinished);
                try {
                    if (!submit.isBusy()) {
                        submit.setBusy(true);
                        Log.e("TVFormFragment", "onTick: " + submit.isBusy());
                    }

                } catch (Exception e) {
                    Log.e("TVFormFragment", "onTick: " + e.getMessage());
                }
            }

            public void onFinish() {


            }

        }.start();


    }

    @Override
    public void savePaymentDetails() {
        // Passes the responder's "intent_editable" flag and previous "save_name" along with the
        // new name, so MyPaymentFragment can replace an older save.
        MyPaymentFragment.overwriteOldSave(getContext(),
                JsonUtils.safeBoolean(obj.get("intent_editable"), false),
                JsonUtils.safeString(obj.get("save_name"), ""),
                saveName);

        JsonObject fieldData = new JsonObject();
        fieldData.addProperty("save_name", saveName);
        fieldData.addProperty("name", obj.get("name").getAsString());
        fieldData.addProperty("category", obj.get("category").getAsString());
        fieldData.addProperty("operatorCode", obj.get("operatorCode").getAsString());
        fieldData.addProperty("extra_key", textInputLayout.getHint().toString());
        fieldData.addProperty("extra_value", editText.getText().toString());
        JsonObject extraData = new JsonObject();
        extraData.addProperty("editText", editText.getText().toString());

// api call to add payment details
        JsonObject req = new JsonObject();
        // The saved payment carries the operator, the chosen label and a single field holding the
        // hint and the entered value.
        req.addProperty("operatorId", operatorCode);
        req.addProperty("label", saveName);
        JsonArray fields = new JsonArray();
        JsonObject field1 = new JsonObject();
        field1.addProperty("fieldName", textInputLayout.getHint().toString());

        // Only "97" and "23" get their own fieldId, matching the keys their lookups send; every
        // other code is saved as "subscriber".
        if (operatorCode.equals("97")) {
            field1.addProperty("fieldId", "userIdentity");
        } else if (operatorCode.equals("23")) {
            field1.addProperty("fieldId", "email");
        } else {
            field1.addProperty("fieldId", "subscriber");
        }
        field1.addProperty("fieldValue", editText.getText().toString());
        field1.addProperty("fieldIcon", "");
        fields.add(field1);
        req.add("fields", fields);
        AddMyPayment addMyPayment = new AddMyPayment();
        // A reminder object is always sent; without a chosen reminder it is disabled with an empty
        // date and type.
        if (reminders == true) {
            JsonObject remind = addMyPayment.reminders(reminderDate, reminderType, true);
            req.add("reminder", remind);
        } else {
            JsonObject remind = addMyPayment.reminders("", "", false);
            req.add("reminder", remind);
        }
        addMyPayment.addPayment(getContext(), req);
    }

    /**
     * The parameter is ignored. The argument JSON must hold an "editText" string, which becomes
     * the field's value; without the argument nothing changes.
     */
    @Override
    public void restorePaymentDetails(String fieldData) {
        String intentData = getArguments().getString("INTENT_FORM_FIELD_DATA");
        if (intentData == null) return;
        JsonObject fieldData1 = JsonUtils.parser.parse(intentData).getAsJsonObject();
        editText.setText(fieldData1.get("editText").getAsString());
    }

    /**
     * Busy state is owned by the host FormActivity.
     */
    private void setBusy(boolean state) {
        parentActivity.setBusy(state);
    }


    /**
     * Example: with hint "Customer ID" an empty entry shows "Customer ID" followed by the
     * cannot_be_empty string, and the check returns false.
     */
    private boolean isPaymentValid(String enteredText) {
        if (enteredText.isEmpty()) {
            textInputLayout.setError(textInputLayout.getHint() + " " + getResources().getString(R.string.cannot_be_empty));
            return false;
        } else {
            textInputLayout.setError("");
            return true;
        }
    }

    /**
     * Accepts ids whose first character is 3, 4 or 5. An empty string would throw from substring,
     * so callers must first ensure the text is long enough; the only caller does this with its
     * 10-character check.
     */
    public boolean isValidCasId(String casId) {
        String firstLetter = casId.substring(0, 1);

        switch (firstLetter) {
            case "3":
            case "4":
            case "5":
                return true;
            default:
                return false;
        }
    }

}
