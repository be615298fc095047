/*
 * Runs a purchase form for recharge pins, vouchers and subscription plans: it loads choices into a
 * dropdown, shows the amount and an estimated cashback for the selection, confirms payment through
 * PaymentWall, then sends the purchase and opens TransactionFinalActivity with the outcome. The
 * operator code read from the static obj picks the path: 168 loads packages, 187 and 188 load
 * subscription plans, and any other code loads denominations from GetProductDenomination, falling
 * back to the bundled products.json when the server list is empty. Each loader sets complexDenos
 * and denosHasId, and these flags decide whether a dropdown item's Name or Value holds the amount.
 * newInstance must run before onCreateView because onCreateView reads obj. The save flow stores
 * the selected Name under "dropdownViews", which restorePaymentDetails reads back to reselect it.
 */
package com.eltelor.products.fragments.rcpin;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.common.views.PaymentsSaveBottomSheet;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.CallRepo;
import com.eltelor.prabhupay.landing.fragments.MyPaymentFragment;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.products.interfaces.SavablePayment;
import com.eltelor.utils.Assets;
import com.eltelor.utils.ButtonUtils;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.customviews.PhoneInputView;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.interfaces.ApiCallBack;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableObserver;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements SavablePayment, so the host can call savePaymentDetails and restorePaymentDetails on
 * it.
 */
public class RcPinFragment extends Fragment implements SavablePayment {

    private static final String RESPONSE_OBJ = "response_obj";
    private static final String RESPONSE_TYPE = "response_type";

    /**
     * Tag used for the DebugMode logging in this class.
     */
    private String TAG = "RcPinFragment";
    LinearLayout cashBackLayout;
    DropdownViews dropdownViews;
    TextView instruction, cashBackTextView;
    View save;
    /**
     * Operator code from obj, or empty if absent; it selects the loader, the request fields, the
     * endpoint and where the amount is read.
     */
    String operator_id;
    /**
     * Static, so the most recent newInstance call sets it for every instance; it is read in
     * onCreateView and during saving.
     */
    static JsonObject obj;
    AnimButton btn_recharge;
    /**
     * Holds the list parsed by the last requestDenos call that returned a non-empty array.
     */
    ArrayList<Denominations> _denosArrayList;
    DropdownViews.NameValue amount;
    PhoneInputView userMobile;
    CountDownTimer timer;
    TextInputEditText amountView;
    TextInputLayout holderAmountView;
    private String cashBack;
    private String cashBackType;
    /**
     * True only after requestDenos gets a list in which every entry has a productId; items then
     * carry Id as product id and Value as amount.
     */
    boolean denosHasId = false;
    static JsonArray array1;
    /**
     * Set to true by dividingDenosSpace for server lists and to false by getDenos for the asset
     * list; the package and plan loaders leave it unchanged.
     */
    boolean complexDenos = false;
    private String saveName;

    /**
     * Filled from the subscription plan whose code matches the selected Id; sent as policyNumber,
     * while packageValidity is sent as consumerAddress.
     */
    String packageDescription = "";
    String packageValidity = "";
    /**
     * Replaced with the raw plans array by getSubscriptionPackage so the selection listener can
     * look up description and validity by code.
     */
    JsonArray subArray = new JsonArray();

    /**
     * Set by a cast in onCreateView, so a host that is not a FormActivity fails there with
     * ClassCastException.
     */
    private FormActivity parentActivity;

    /**
     * Keeps the operator JSON in the static obj rather than in the arguments; only the saved form
     * data goes into the Bundle, where restorePaymentDetails finds it.
     */
    public static RcPinFragment newInstance(JsonObject prevResponder, String intentFieldData) {
        obj = prevResponder;
        RcPinFragment fragment = new RcPinFragment();
        Bundle args = new Bundle();
        args.putString("INTENT_FORM_FIELD_DATA", intentFieldData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void restorePaymentDetails(String key) {
        String data = getArguments().getString("INTENT_FORM_FIELD_DATA");
        if (data == null) {
            return;
        }
        // The stored string must parse as a JSON object holding a "dropdownViews" string, the
        // shape savePaymentDetails writes.
        JsonObject jsonObject = JsonUtils.parser.parse(data).getAsJsonObject();
        dropdownViews.setRechargeSelection(jsonObject.get("dropdownViews").getAsString());
        // Only lists with ids show a parsed amount, so the amount text and cashback are refreshed
        // after reselection.
        if(denosHasId){
            setCashBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied by the
        // inflater.
        View rootView = inflater.inflate(R.layout.fragment_rcpin, null);
        parentActivity = (FormActivity) getActivity();
        dropdownViews = rootView.findViewById(R.id.denos);
        cashBackLayout = rootView.findViewById(R.id.include);
        cashBackTextView = rootView.findViewById(R.id.cashback_indicator_value);
        // An empty reward makes setCashBackVisibility hide the cashback row.
        cashBack = JsonUtils.safeString(obj.get("reward"), "");
        cashBackType = JsonUtils.safeString(obj.get("cashbackType"), "");
        btn_recharge = rootView.findViewById(R.id.btn_recharge);
        instruction = rootView.findViewById(R.id.rc_instructions);
        holderAmountView = (TextInputLayout) rootView.findViewById(R.id.holder_amountView);
        // The amount box, mobile input and amount holder start hidden; category, operator or
        // selection reveals them.
        holderAmountView.setVisibility(View.GONE);
        amountView = (TextInputEditText) rootView.findViewById(R.id.amountView);
        userMobile = rootView.findViewById(R.id.mobileNumber);
        userMobile.setVisibility(View.GONE);
        amountView.setVisibility(View.GONE);
        // The category key must exist in obj, since getAsString is called on it here and in the
        // next two checks.
        if (obj.get("category").getAsString().equals("Antivirus Recharge Pin")) {
            dropdownViews.setVisibility(View.VISIBLE);
            dropdownViews.setupHint("Please Wait...");
            holderAmountView.setVisibility(View.VISIBLE);
            amountView.setVisibility(View.VISIBLE);

        }
        if (obj.get("category").getAsString().equals("Voting Voucher")) {
            btn_recharge.setText("Get Voucher Code");
        }

        if (obj.get("category").getAsString().equals("Subscription")) {
            btn_recharge.setText("Buy");
        }

        // Screen readers hear the amount followed by "amount", for example "Rs. 500amount", or the
        // select_plan text when the box is empty. Clearing the class name and click flags removes
        // the edit-field role and click actions from what accessibility services receive.
        ViewCompat.setAccessibilityDelegate(amountView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                host.setClickable(false);
                host.setLongClickable(false);
                info.setClassName(null);
                if (info.getText() != null && !info.getText().toString().isEmpty()) {
                    info.setContentDescription(amountView.getText().toString() + "amount");

                } else {
                    info.setContentDescription(getResources().getString(R.string.select_plan));
                }

            }
        });


        // The save button is hidden here, though setSavePaymentSettings still attaches its click
        // handler.
        save = rootView.findViewById(R.id.save);
        save.setVisibility(View.GONE);

        operator_id = JsonUtils.safeString(obj.get("operatorCode"), "");

        // Starts empty so the field is non-null before any server list arrives.
        _denosArrayList = new ArrayList<>();


        // Operator 168 and the two subscription codes also need a phone number, so the mobile
        // input is shown for them.
        if (operator_id.equals("168")) {
            userMobile.setVisibility(View.VISIBLE);
            getMSecurityPackage();
        } else if (operator_id.equals("187") || operator_id.equals("188")) {
            // subscription operators
            userMobile.setVisibility(View.VISIBLE);
            getSubscriptionPackage();
        } else {
            requestDenos();
        }

        // Each selection refreshes the amount and cashback. For subscription operators it also
        // scans subArray for the plan whose code equals the selected Id and stops at the first
        // match. If nothing matches, the description and validity from the previous selection
        // remain.
        dropdownViews.setOnItemSelectedListener(new DropdownViews.ItemSelectionListener() {
            @Override
            public void onItemSelected(DropdownViews.NameValue selectedItem) {
                setCashBack();
                if(operator_id.equals("187") || operator_id.equals("188") ) {
                    holderAmountView.setVisibility(View.VISIBLE);
                    amountView.setVisibility(View.VISIBLE);
                    for (JsonElement object : subArray) {
                        JsonObject jsonObject = object.getAsJsonObject();
                        String code = JsonUtils.safeString(jsonObject.get("code"), "");

                        if (code.equals(selectedItem.Id)) {
                            packageDescription = JsonUtils.safeString(jsonObject.get("description"), "");
                            packageValidity = JsonUtils.safeString(jsonObject.get("validity"), "");
                            break;
                        }
                    }
                    DebugMode.log(TAG,  "description " +packageDescription);
                    DebugMode.log(TAG,  "Validity " +packageValidity);
                }
            }
        });
        // The instructions are rendered as HTML, and the LinkMovementMethod set below makes their
        // links clickable.
        if (obj.has("instructions")) {
            String description = JsonUtils.safeString(obj.get("instructions"), "");
            instruction.setText(Html.fromHtml(description));
        }

        btn_recharge.setOnClickListener(handleRechargeCard);

        setSavePaymentSettings();
        instruction.setMovementMethod(LinkMovementMethod.getInstance());
        return rootView;

    }

    //showing cash back amount after clicking
    private void setCashBack() {
        // For lists whose Value is numeric, the amount is parsed as a float and rounded to whole
        // rupees, for example "499.6" becomes 500 and shows "Rs. 500".
        dropdownViews.clearError();
        if(denosHasId) {
            Float amount = Float.valueOf(Float.parseFloat(dropdownViews.getSelectedItem().Value));
            amountView.setText("Rs. " + Integer.toString(Math.round(amount)));
        }
        if(operator_id.equals("168") || operator_id.equals("187") || operator_id.equals("188")) {
            Float amount = Float.valueOf(Float.parseFloat(dropdownViews.getSelectedItem().Value));
            amountView.setText("Rs. " + Integer.toString(Math.round(amount)));
        }
        setCashBackVisibility();
    }

    private void setCashBackVisibility() {
        // A reward such as "0%" becomes 0 after the percent sign is removed, which hides the row.
        if (cashBack.isEmpty() || Float.parseFloat(cashBack.replace("%", "")) == 0) {
            cashBackLayout.setVisibility(View.GONE);
        } else {
            try {
                // Type "1" treats the reward as a percentage of the selected amount, for example
                // 1.5% of 250 gives 3.75 and shows "NPR 3.75". Any other type shows the reward as
                // a flat figure.
                if (cashBackType.equals("1")) {
                    Float cashBackPercent = Float.parseFloat(cashBack.replace("%", ""));
                    String selectedAmount;

                    // Asset denominations keep the amount in Name with an empty Value. Server
                    // lists and the package or plan operators keep it in Value.
                    if(!complexDenos && !operator_id.equals("168") && !operator_id.equals("187") && !operator_id.equals("188")) {
                        selectedAmount = dropdownViews.getSelectedItem().Name;
                    }else{
                        selectedAmount = dropdownViews.getSelectedItem().Value;
                    }
                    Float cashBackAmount = cashBackPercent * Float.parseFloat(selectedAmount) / 100;
                    // The pattern prints up to two decimals and drops trailing zeros, so 10.0
                    // shows as "10".
                    String cashAmount = new DecimalFormat("#####.##").format(Float.valueOf(Float.parseFloat(cashBackAmount.toString())));
                    cashBackLayout.setVisibility(View.VISIBLE);
                    cashBackTextView.setText("NPR " + cashAmount);
                    cashBackLayout.setContentDescription("You will be awarded Rs." + cashAmount + "cashback");
                } else {
                    cashBackLayout.setVisibility(View.VISIBLE);
                    cashBackTextView.setText("NPR " + cashBack);
                    cashBackLayout.setContentDescription("You will be awarded Rs." + cashBack + "cashback");
                }
            } catch (Exception e) {
                e.getStackTrace();
                cashBackLayout.setVisibility(View.GONE);
            }
        }
    }

    //handling the buy 
    private void handleRechargeCardRequest() {

        // Builds the purchase body with quantity fixed at 1 and the amount from setRechargeAmount.
        // Operator 168 adds the package id, name and phone number. Subscription operators add the
        // plan id, name, subscriber, and the stored validity and description. All other operators
        // send only productId, which is empty unless the server list carried ids.
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("quantity", 1);
        jsonObject.addProperty("amount", setRechargeAmount());
        jsonObject.addProperty("operatorId", operator_id);
        if (operator_id.equals("168")) {
            jsonObject.addProperty("packageId", getProductIdForProduct());
            jsonObject.addProperty("packageName", dropdownViews.getSelectedItem().Name);
            jsonObject.addProperty("mobileNumber", userMobile.getText());
        } else if (operator_id.equals("187") || operator_id.equals("188")) {
            jsonObject.addProperty("operatorCode", operator_id);
            jsonObject.addProperty("planId", getProductIdForProduct());
            jsonObject.addProperty("policyName", dropdownViews.getSelectedItem().Name);
            jsonObject.addProperty("subscriber", userMobile.getText());
            jsonObject.addProperty("consumerAddress", packageValidity);
            jsonObject.addProperty("policyNumber", packageDescription);
        } else {
            jsonObject.addProperty("productId", getProductIdForProduct());

        }


        // Subscription purchases use the BillPayment endpoint, and every other operator uses the
        // RechargePins repository call.
        if (operator_id.equals("187") || operator_id.equals("188")) {
            buySubscription(jsonObject);
        } else {
            getRechargeCard(jsonObject);

        }

    }

    /**
     * Returns the selected item's Id when the server list had ids or the operator uses packages or
     * plans; otherwise it returns an empty string.
     */
    private String getProductIdForProduct() {
        if(complexDenos && denosHasId){
        return dropdownViews.getSelectedItem().Id;
        }else if (operator_id.equals("168") || operator_id.equals("187") || operator_id.equals("188")) {
            return dropdownViews.getSelectedItem().Id;
        }
        return "";
    }

    /**
     * Marks the button busy and asks PaymentWall to confirm the amount. The request is sent only
     * from onSuccess, and onComplete clears both the fragment's and the button's busy state.
     */
    private void showBiometricPromt() {

        String promptTxt = "Pay for Recharge Pin?";
        if (operator_id.equals("187") || operator_id.equals("188")) {
            promptTxt = "Buy Subscription?";
        }

        btn_recharge.setBusy(true);
        PaymentWall.Builder builder = new PaymentWall.Builder(getContext());
        builder.setAmount(setRechargeAmount())
                .setDescription(promptTxt);
        builder.build().submit(new PaymentWall.Callback() {
            @Override
            public void onSuccess() {
                setBusy(true);
                btn_recharge.setBusy(true);
                handleRechargeCardRequest();
            }

            @Override
            public void onComplete() {
                RcPinFragment.this.setBusy(false);
                btn_recharge.setBusy(false);
            }
        });
    }


    /**
     * Returns the amount string for the current selection without changing state. Package and plan
     * operators read Value, asset denominations read Name, and server denominations read Value.
     */
    private String setRechargeAmount() {
        String amount;
        if (operator_id.equals("168") || operator_id.equals("187") || operator_id.equals("188")) {
            amount = dropdownViews.getSelectedItem().Value;
        } else if (!complexDenos) {
            amount = dropdownViews.getSelectedItem().Name;
        } else {
            amount = dropdownViews.getSelectedItem().Value;
        }
        return amount;
    }

    public void showTimer() {
        // Runs for 10 seconds and ticks every second, setting the button busy again if something
        // cleared it while a purchase is in flight. onFinish does nothing, so after that the
        // button's state is left to the request callbacks.
        timer = new CountDownTimer(10000, 1000) {

            @Override
            public void onTick(long l) {
                try {
                    // Exceptions from the button, for example after the view is gone, are
                    // swallowed so a tick cannot crash.
                    if (!btn_recharge.isBusy()) {
                        btn_recharge.setBusy(true);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    /**
     * Cancels only the timer most recently created, since each showTimer call replaces the
     * reference.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * While the request runs, the toolbar's back action is removed and FormActivity.isBackPressed
     * is set to false. Every outcome restores both before leaving. A successful response finishes
     * the host after opening the result screen; a failed response does not, so the user can return
     * to the form.
     */
    public void buySubscription(JsonObject jsonObject) {

        showTimer();
        parentActivity.toolbar.setNavigationOnClickListener(null);
        FormActivity.isBackPressed = false;

        CallRepo.sendPost(requireContext(), "BillPayment/BillPayment", jsonObject, true, true, new ApiCallBack() {

            @Override
            public void onSuccess(JsonObject jsonObject) {

                DebugMode.log(TAG, "onNext: " + jsonObject);
                // The data object is read before the detached check, so a response without "data"
                // fails here.
                JsonObject data = jsonObject.get("data").getAsJsonObject();

                Bundle bundle = new Bundle();

                // If the fragment has been detached, the response is dropped without touching the
                // UI.
                if (getContext() == null) {
                    return;
                }

                Intent i = new Intent(getContext(), TransactionFinalActivity.class);
                if (jsonObject.get("success").getAsBoolean()) {
                    stopTimer();
                    btn_recharge.setBusy(false);
                    ArrayList<String> labels = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();
                    String msg = JsonUtils.safeString(data.get("message"), "");
                    // The transaction id is read from the top level of the response, not from
                    // data, and is listed only when non-empty.
                    String id = JsonUtils.safeString(jsonObject.get("transactionId"), "");
                    if (!id.equals("")) {
                        labels.add("Transaction Id");
                        values.add(id);
                    }
                    // Labels and values are parallel lists, so entries must be added to both in
                    // the same order.
                    labels.add("Processed By");
                    values.add(UserCore.mobileNumber);

                    i.putExtra("INTENT_MESSAGE", msg);
                    i.putExtra("INTENT_IS_SUCCESS", true);
                    i.putExtra("INTENT_TYPE", "subscription");
                    i.putStringArrayListExtra("detail_labels", labels);
                    i.putStringArrayListExtra("detail_values", values);

                    parentActivity.toolbar.setNavigationOnClickListener(v -> {
                        getActivity().onBackPressed();
                    });
                    FormActivity.isBackPressed = true;
                    i.putExtras(bundle);
                    startActivity(i);
                    // Finishing the host means Back from the result screen does not return to a
                    // form whose purchase already succeeded.
                    getActivity().finish();

                } else {
                    stopTimer();
                    setBusy(false);
                    btn_recharge.setBusy(false);
                    // The failure message comes from data, then from the top-level message, then
                    // falls back to an empty string.
                    i.putExtra("INTENT_MESSAGE", JsonUtils.safeString(data.get("message"), JsonUtils.safeString(jsonObject.get("message"), "")));
                    i.putExtra("INTENT_IS_SUCCESS", false);
                    parentActivity.toolbar.setNavigationOnClickListener(v -> {
                        getActivity().onBackPressed();
                    });
                    FormActivity.isBackPressed = true;
                    i.putExtras(bundle);
                    startActivity(i);
                }

            }

            @Override
            public void onFailure(Throwable e) {
                // A failed call resets busy state and navigation. ExceptionHandler gets the first
                // chance to report the error, and only NOT_HANDLED opens the result screen with
                // the exception message.
                stopTimer();
                setBusy(false);
                btn_recharge.setBusy(false);
                FormActivity.isBackPressed = true;
                parentActivity.toolbar.setNavigationOnClickListener(v -> {
                    getActivity().onBackPressed();
                });

                ExceptionHandler.handleException(getActivity(), e, code -> {
                    if (code == ExceptionHandler.NOT_HANDLED) {
                        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                        intent.putExtra("INTENT_MESSAGE", e.getMessage());
                        intent.putExtra("INTENT_IS_SUCCESS", false);
                        intent.putExtra("error_type", "");
                        startActivity(intent);
                    }
                });
            }
        });

    }

    /**
     * Follows the same flow as buySubscription, but the call comes from the products repository
     * through Reflect.repoGet and is cast to an Observable of JsonObject.
     */
    private void getRechargeCard(JsonObject jsonObject) {
        showTimer();
        parentActivity.toolbar.setNavigationOnClickListener(null);
        FormActivity.isBackPressed = false;

        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "RechargePins", getContext(), jsonObject))
                .subscribe(new DisposableObserver<JsonObject>() {


                    @Override
                    public void onNext(JsonObject jsonObject) {

                        // The timer is stopped as soon as any response arrives, before success is
                        // checked.
                        stopTimer();
                        DebugMode.log(TAG, "onNext: " + jsonObject);
                        JsonObject data = jsonObject.get("data").getAsJsonObject();

                        Bundle bundle = new Bundle();

                        if (getContext() == null) {
                            return;
                        }

                        Intent i = new Intent(getContext(), TransactionFinalActivity.class);
                        if (jsonObject.get("success").getAsBoolean()) {
                            ArrayList<String> labels = new ArrayList<>();
                            ArrayList<String> values = new ArrayList<>();
                            String msg = JsonUtils.safeString(data.get("message"), "");
                            String id = JsonUtils.safeString(jsonObject.get("transactionId"), "");

                            String pin = "";

                            // Only the pin of the last array element is kept, which matches the
                            // single-pin request built with quantity 1.
                            JsonArray jsonArray = data.getAsJsonArray("rechargePins");
                            for (JsonElement object : jsonArray) {
                                JsonObject jsonObject1 = object.getAsJsonObject();
                                pin = JsonUtils.safeString(jsonObject1.get("rechargePin"), "");
                            }


                            if (!id.equals("")) {
                                labels.add("Transaction Id");
                                values.add(id);
                            }
                            // The lists end up as Transaction Id (when present), Processed By and
                            // Face Value, with values added in that same order. Face Value is read
                            // again from the current selection.
                            labels.add("Processed By");
                            labels.add("Face Value");
                            values.add(UserCore.mobileNumber);
                            values.add(setRechargeAmount());

                            i.putExtra("INTENT_MESSAGE", msg);
                            i.putExtra("INTENT_IS_SUCCESS", true);
                            // The result screen receives the type "Rc Pin" and the pin under
                            // rc_pin.
                            i.putExtra("INTENT_TYPE", "Rc Pin");
                            i.putExtra("rc_pin", pin);
                            i.putStringArrayListExtra("detail_labels", labels);
                            i.putStringArrayListExtra("detail_values", values);

                            parentActivity.toolbar.setNavigationOnClickListener(v -> {
                                getActivity().onBackPressed();
                            });
                            FormActivity.isBackPressed = true;
                            i.putExtras(bundle);
                            startActivity(i);
                            getActivity().finish();

                        } else {
                            // On this path the button's busy state is cleared by onComplete, which
                            // runs after onNext for a completing stream.
                            i.putExtra("INTENT_MESSAGE", JsonUtils.safeString(data.get("message"), JsonUtils.safeString(jsonObject.get("message"), "")));
                            i.putExtra("INTENT_IS_SUCCESS", false);
                            parentActivity.toolbar.setNavigationOnClickListener(v -> {
                                getActivity().onBackPressed();
                            });
                            FormActivity.isBackPressed = true;
                            i.putExtras(bundle);
                            startActivity(i);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        stopTimer();
                        setBusy(false);
                        btn_recharge.setBusy(false);
                        FormActivity.isBackPressed = true;
                        parentActivity.toolbar.setNavigationOnClickListener(v -> {
                            getActivity().onBackPressed();
                        });

                        // Only errors that ExceptionHandler reports as NOT_HANDLED open the result
                        // screen with the raw exception message.
                        ExceptionHandler.handleException(getActivity(), e, code -> {
                            if (code == ExceptionHandler.NOT_HANDLED) {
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
                        // Stops the timer and releases the button once the stream finishes.
                        stopTimer();
                        btn_recharge.setBusy(false);

                    }

                });
    }

    /**
     * Gson fills these fields by matching the JSON keys amount, productId and name. A missing
     * productId stays null, and checkDenomination counts those.
     */
    public class Denominations {
        public String amount;
        public String productId;
        public String name;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The button is released whenever the fragment starts again, for example on return from a
        // failed-purchase result screen.
        btn_recharge.setBusy(false);
    }


    private void getDenos() {
        // Marks the list as an asset list, so the amount is read from Name.
        complexDenos = false;
        List<DropdownViews.NameValue> list = new ArrayList<>();
        // Using the raw JSON text with quotes removed turns both "12" and 12 into 12.
        String operator = obj.get("operatorCode").toString().replace("\"", "");
        JsonObject jsonObject = Assets.loadFromAssets(getContext(), "products.json");
        DebugMode.log("Operator", "getDenos: " + operator);
        Log.d("denos", String.valueOf(jsonObject));
        // An operator that has no entry in products.json gets a hidden dropdown and no choices.
        if (jsonObject.get(operator) != null) {
            JsonArray denoArray = jsonObject.get(operator).getAsJsonObject().getAsJsonArray("denotions");
            // This loop variable shadows the static obj for the loop's duration.
            for (JsonElement obj : denoArray) {
                // The denomination text becomes the Name and the Value is left empty, which is why
                // the asset path reads amounts from Name.
                list.add(new DropdownViews.NameValue(obj.toString().replace("\"", ""), ""));
            }

            dropdownViews.setData(list);
            dropdownViews.setVisibility(View.VISIBLE);
            Log.d("denosaa", String.valueOf(denoArray));
        } else {
            dropdownViews.setVisibility(View.GONE);
        }
        restorePaymentDetails(null);

    }


    private void requestDenos() {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("operatorCode", operator_id);

        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "GetProductDenomination", getContext(), jsonObject))
                .subscribe(new DisposableObserver<JsonObject>() {

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        ArrayList<Denominations> denominations = new ArrayList<>();

                        // This local shadows the static array1, which is left unchanged here.
                        JsonArray array1 = jsonObject.get("data").getAsJsonArray();

                        if (array1.size() < 1) {
                            getDenos();
                        } else {
                            ArrayList<Denominations> denos = new Gson().fromJson(
                                    array1,
                                    new TypeToken<ArrayList<Denominations>>() {
                                    }.getType()
                            );

                            _denosArrayList = denos;
                            // An all-ids list is shown as plans with a visible amount box;
                            // otherwise items carry only a name and an amount.
                            boolean check = checkDenomination(denos);

                            dividingDenosSpace(check, denos);

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showPackageError(e);
                    }

                    @Override
                    public void onComplete() {

                    }

                });

    }


    private void getMSecurityPackage() {
        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "GetMSecurityPackage", getContext(), new JsonObject()))
                .subscribe(new DisposableObserver<JsonObject>() {

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        DebugMode.log(TAG, "onNext: " + jsonObject.get("data").getAsJsonObject());
                        DebugMode.log(TAG, "onNext: " + jsonObject.get("data").getAsJsonObject().get("packages").getAsJsonArray());
                        JsonArray plans = jsonObject.get("data").getAsJsonObject().get("packages").getAsJsonArray();
                        ArrayList<DropdownViews.NameValue> arrayListPlan = new ArrayList<>();

                        if (plans.size() > 0) {
                            for (int i = 0; i < plans.size(); i++) {
                                arrayListPlan.add(new DropdownViews.NameValue(plans.get(i).getAsJsonObject().get("packageName").getAsString(), plans.get(i).getAsJsonObject().get("packageId").getAsString(), plans.get(i).getAsJsonObject().get("amount").getAsString()));
                            }
                            dropdownViews.setupHint("Package Name");
                            dropdownViews.setData(arrayListPlan);
                            dropdownViews.setVisibility(View.VISIBLE);
                            restorePaymentDetails(null);
                        } else {
                            dropdownViews.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugMode.log(TAG, "onError: " + e.getMessage());
                        showPackageError(e);
                    }

                    @Override
                    public void onComplete() {
                        DebugMode.log(TAG, "onComplete: ");
                    }
                });
    }

    /**
     * Rebuilt from scratch on each successful plan load.
     */
    ArrayList<DropdownViews.NameValue> plansSub = new ArrayList<>();

    private void getSubscriptionPackage() {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("operatorCode", operator_id);
        jsonObject.addProperty("flag", "");

        CallRepo.sendPost(requireContext(), "BillPayment/GetProductPackage", jsonObject, true, true, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                DebugMode.log(TAG, "onNext: " + jsonObject.get("data").getAsJsonObject());
                JsonArray plans = jsonObject.get("data").getAsJsonObject().get("plans").getAsJsonArray();
                subArray = plans;
                plansSub = new ArrayList<>();
                if (plans.size() > 0) {
                    for (int i = 0; i < plans.size(); i++) {
                        plansSub.add(new DropdownViews.NameValue(plans.get(i).getAsJsonObject().get("name").getAsString(), plans.get(i).getAsJsonObject().get("code").getAsString(), plans.get(i).getAsJsonObject().get("amount").getAsString()));
                    }
                    dropdownViews.setupHint("Package Name");
                    dropdownViews.setData(plansSub);
                    dropdownViews.setVisibility(View.VISIBLE);
                    restorePaymentDetails(null);
                } else {
                    dropdownViews.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                showPackageError(e);
            }
        });
    }


    /** Tells the user why a package list could not be loaded, unless ExceptionHandler already did. */
    private void showPackageError(Throwable e) {
        // The context check keeps the toast from being shown after the fragment has been detached.
        ExceptionHandler.handleException(getActivity(), e, code -> {
            if (code == ExceptionHandler.NOT_HANDLED && getContext() != null) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void dividingDenosSpace(boolean check, ArrayList<Denominations> denos) {

        complexDenos = true;
        if (check) {
            dropdownViews.setupHint("Plans");
            denosHasId = true;
            holderAmountView.setVisibility(View.VISIBLE);
            amountView.setVisibility(View.VISIBLE);

            ArrayList<DropdownViews.NameValue> list = new ArrayList<>();
            for (Denominations d : denos) {
                list.add(new DropdownViews.NameValue(d.name, d.productId, d.amount));
            }
            dropdownViews.setData(list);
            dropdownViews.setupHint(String.valueOf(getResources().getString(R.string.plans)));
            dropdownViews.setVisibility(View.VISIBLE);

        } else {
            denosHasId = false;

            ArrayList<DropdownViews.NameValue> list = new ArrayList<>();
            for (Denominations d : denos) {
                list.add(new DropdownViews.NameValue(d.name, d.amount));
            }

            dropdownViews.setData(list);
            dropdownViews.setVisibility(View.VISIBLE);
        }
        restorePaymentDetails(null);

    }


    /**
     * Counts entries whose productId is null and returns true only if there are none. For example,
     * three entries with one missing id give 1 and return false. An empty list returns true, but
     * requestDenos calls this only with a non-empty list.
     */
    private boolean checkDenomination(ArrayList<Denominations> denominations) {
        int checker = 0;
        for (Denominations object : denominations) {
            if (object.productId == null) {
                checker++;
            }
        }
        return checker <= 0;
    }


    private void setSavePaymentSettings() {

        restorePaymentDetails(null);

        ButtonUtils.clickListener(save, v -> {

            // isPaymentValid ignores its argument and checks only whether the dropdown is empty.
            if (!isPaymentValid(dropdownViews.getSelectedItem().Name)) {
                return;
            }

            String icon = JsonUtils.safeString(obj.get("icon"), "");
            String title = obj.get("name").getAsString();
            String suggestedSaveName = JsonUtils.safeString(obj.get("save_name"), "");

            String field1Hint = dropdownViews.getHint();
            // Lists with ids are labelled with the plans string instead of the dropdown's current
            // hint.
            if (denosHasId) {
                field1Hint = getResources().getString(R.string.plans);
            }

            String field1Value = dropdownViews.getSelectedItem().Name;

            PaymentsSaveBottomSheet paymentsSaveBottomSheet = new PaymentsSaveBottomSheet(
                    icon,
                    title,
                    suggestedSaveName,
                    field1Hint,
                    field1Value
            );

            paymentsSaveBottomSheet.setSaveListener((name, field2Selection) -> {
                saveName = name;
                // The sheet's choice is applied to the dropdown before saving, so the stored Name
                // reflects it.
                dropdownViews.setSelection(field2Selection);
                savePaymentDetails();
                paymentsSaveBottomSheet.dismiss();
            });
            paymentsSaveBottomSheet.checkExtraFieldListener(s -> isPaymentValid(s));
            paymentsSaveBottomSheet.show(getActivity().getSupportFragmentManager(), null);
        });
    }

    @Override
    public void savePaymentDetails() {

        // Lets MyPaymentFragment replace the earlier save when the form was opened as editable,
        // using the previous save_name and the new name.
        MyPaymentFragment.overwriteOldSave(
                getContext(),
                JsonUtils.safeBoolean(obj.get("intent_editable"), false),
                JsonUtils.safeString(obj.get("save_name"), ""),
                saveName
        );

        // Stores the operator details with the chosen hint and Name. dataObject holds only the
        // selected Name under "dropdownViews", the key restorePaymentDetails reads.
        JsonObject extraKeyValueObject = new JsonObject();
        extraKeyValueObject.addProperty("save_name", saveName);
        extraKeyValueObject.addProperty("name", obj.get("name").getAsString());
        extraKeyValueObject.addProperty("category", obj.get("category").getAsString());
        extraKeyValueObject.addProperty("operatorCode", obj.get("operatorCode").getAsString());
        extraKeyValueObject.addProperty("extra_key", dropdownViews.getHint());
        extraKeyValueObject.addProperty("extra_value", dropdownViews.getSelectedItem().Name);

        JsonObject dataObject = new JsonObject();
        dataObject.addProperty("dropdownViews", dropdownViews.getSelectedItem().Name);

        ((Completable) Reflect.repoGet(UriContracts.URI_TRANSACTION_REPO, "SavePayment", getContext(), saveName, dataObject, extraKeyValueObject))
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        Toast.makeText(RcPinFragment.this.getContext(), getResources().getString(R.string.form_saved), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(RcPinFragment.this.getContext(), getResources().getString(R.string.form_failed_to_save), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void setBusy(boolean busy) {
        // Delegates the busy indicator to the host FormActivity.
        parentActivity.setBusy(busy);
    }

    private boolean isPaymentValid(String value) {
        // Shows the cannot_be_empty error when nothing is selected, and clears any earlier error
        // otherwise.
        if (dropdownViews.isEmpty()) {
            dropdownViews.setErrorText(getResources().getString(R.string.cannot_be_empty));
            return false;
        } else {
            dropdownViews.setErrorText("");
        }

        return true;
    }

    /**
     * Package and subscription operators need a valid phone number before the selection is
     * checked. Other operators need only a selection. Both paths show the empty error or continue
     * to the payment prompt.
     */
    private View.OnClickListener handleRechargeCard = v -> {
        if (operator_id.equals("168") || operator_id.equals("187") || operator_id.equals("188")) {
            if (userMobile.isValid()) {
                if (dropdownViews.isEmpty()) {
                    dropdownViews.setErrorText(getContext().getResources().getString(R.string.cannot_be_empty));
                } else {
                    showBiometricPromt();
                }
            }

        } else {
            if (dropdownViews.isEmpty()) {
                dropdownViews.setErrorText(getContext().getResources().getString(R.string.cannot_be_empty));
            } else {
                showBiometricPromt();
            }
        }
    };
}
