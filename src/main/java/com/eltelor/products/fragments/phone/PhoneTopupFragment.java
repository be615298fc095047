/*
 * Collects a phone number and an amount, a fixed Smartcell amount or a package plan, checks the
 * input and asks PaymentWall to confirm before sending a MobileTopUp request through the products
 * repository; the outcome opens TransactionFinalActivity. Each onStart reloads the bill-pay
 * products into a static array. That array turns on package support for operator codes 124 and 77
 * and supplies the cashback rates. Every change to the number re-runs onValue, which picks one of
 * three modes and resets the flags of the others; package mode loads plans through
 * getNcellPackages. The same input can be saved as a favourite payment with an optional reminder,
 * and restorePaymentDetails refills number and amount from the arguments. The artifact and
 * products fields are static, so all instances share them and newInstance must have set artifact
 * before the save button is used.
 */
package com.eltelor.products.fragments.phone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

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
import com.eltelor.prabhupay.landing.fragments.MyPaymentFragment;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.products.interfaces.SavablePayment;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.Validators;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.ContactFetchWithIndicator;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.InfoToast;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Besides the form, the class answers the contact button through ContactInterface (onContactClick)
 * and the save flow through SavablePayment (savePaymentDetails, restorePaymentDetails).
 */
public class PhoneTopupFragment extends Fragment implements ContactFetchWithIndicator.ContactInterface, SavablePayment {


    /**
     * Set by newInstance and read for the instructions text and, when saving, for save_name,
     * intent_editable and name. Being static, it holds whatever the most recent newInstance call
     * passed, for every instance.
     */
    private static JsonObject artifact;
    /**
     * Null until the first getBillPayCode answer arrives; getCashBack returns early while it is
     * null, so no cashback shows before then.
     */
    private static JsonArray products;

    private TextInputLayout amountHolder;
    private TextInputEditText amount;
    private ContactFetchWithIndicator contact;
    private AnimButton topUpPhone;
    private FormActivity parentActivity;
    private String saveName = "";
    /**
     * Dropdown of fixed amounts, shown only in Smartcell mode; its selected item's Name is the
     * amount string, such as "100".
     */
    private DropdownSelectView smartCellAmount;
    /**
     * True only while the operator label reads "Smartcell"; it takes priority over every other
     * mode in validation, in showBiometricPromt and in savePaymentDetails.
     */
    private Boolean isSmartCellAmount = false;
    private TextView cashBack, amountValue,packageDescription;
    private LinearLayout cashBackLayout;
    private LinearLayout showPlanAmount;
    /**
     * Plans from the latest package response, each with code, name, amount and optional
     * description and validity; the plan selection listener searches it by code.
     */
    private JsonArray ncellPackages = new JsonArray();
    private DropdownViews selectPlan;
    /**
     * reminderDate, reminderType and reminders are filled only by the bottom sheet's reminder
     * listener and are read by savePaymentDetails.
     */
    private String reminderDate;
    private String reminderType;
    private boolean reminders = false;
    /**
     * True while the operator is NCELL, or NTC or NT POSTPAID, and its package flag from
     * getBillPayCode is on; it sends validation to the package branch.
     */
    private boolean isNcellType = false;
    /**
     * Mirrors the plan switch. While true, the request uses packageOpCode as operatorId and takes
     * the amount from the selected plan instead of the amount field.
     */
    private boolean isNcellPackageSelected = false;
    private RelativeLayout planBasedLayout;
    /**
     * Becomes true on the first switch toggle; onValue then keeps the amount field hidden while
     * the switch is on, instead of always showing it.
     */
    private boolean isTypeSelected = false;
    /**
     * Stays true until a package request answers. After that, onValue fetches again only when the
     * operator label changes, and a failed request leaves it true so the next onValue retries.
     */
    private boolean shouldCallPackageApi = true;
    /**
     * Starts true, so until plans arrive the package-capable operators are validated on the plain
     * amount alone.
     */
    private boolean isPackageSizeZero = true;
    private Switch enablePlan;
    /**
     * Countdown started by showTimer for each top-up; cancelled by every outcome of the request
     * and by onDestroyView.
     */
    private CountDownTimer timer;
    /**
     * "77" when the label is NCELL and "124" otherwise. Used as the plan request's operatorCode
     * and, in package mode, as operatorId.
     */
    private String packageOpCode = "";
    /**
     * Operator label at the time of the last package request, compared in onValue to decide
     * whether to fetch again.
     */
    private String selectOperator = "";
    private View overLay, savePayment;
    /**
     * Amount that the prompt, the request and the saved favourite send. It stays null until a mode
     * sets it, which is why onValue tests for null as well as empty.
     */
    private String requestAmount = null;
    /**
     * planId, planName, planDescription and planValidity hold the chosen plan. The mode resets and
     * the switch turning off set them back to "".
     */
    private String planId = "";
    private String planName = "";
    private String planDescription = "";
    private String planValidity = "";

    /**
     * showNtcPackage and showNcellPackage are assigned only true, and only when an active product
     * with code 124 or 77 comes back, so once on they stay on for this fragment.
     */
    private boolean showNtcPackage = false;
    private boolean showNcellPackage = false;
    /**
     * Holds the top-up request's subscription, so onDestroyView can dispose of it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();


    /**
     * bundleHere is the JSON form data that restorePaymentDetails reads, with "contact" and
     * "amount" keys. The artifact goes into the static field, not into the Bundle.
     */
    public static PhoneTopupFragment newInstance(JsonObject artifactHere, String bundleHere) {
        PhoneTopupFragment fragment = new PhoneTopupFragment();

        Bundle args = new Bundle();
        args.putString("INTENT_FORM_FIELD_DATA", bundleHere);
        artifact = artifactHere;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears any busy state left from an earlier visit and refreshes the product list on every
     * start, so the package flags and cashback rates follow the latest response.
     */
    @Override
    public void onStart() {
        super.onStart();
        topUpPhone.setBusy(false);
        getBillPayCode();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        // A top-up still running ends here with its timer, so its answer no longer reaches a
        // fragment the user has left. Back, which the answer would have let through again, is
        // let through here.
        disposables.clear();
        if (timer != null) timer.cancel();
        FormActivity.isBackPressed = true;
        super.onDestroyView();
    }

    /**
     * Checks run in order and the first failure returns: an empty number, fewer than 10
     * characters, isValidPhone, then the amount rule for the current mode. Only input that passes
     * every check reaches showBiometricPromt.
     */
    private final View.OnClickListener handleTopUpPhone = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            if (contact.getText().isEmpty()) {

                contact.setError(getContext().getResources().getString(R.string.enter_mobile_number));

                return;
            }

            // A short number gets a toast rather than a field error; the validator runs only on
            // numbers of 10 or more characters.
            if (contact.getText().length() < 10) {
                Toast.makeText(parentActivity, getContext().getResources().getString(R.string.enter_correct_mobile_number), Toast.LENGTH_SHORT).show();
                return;
            }

            if (!Validators.isValidPhone(contact.getText())) return;


            // In Smartcell mode only the dropdown matters; the amount field is hidden and ignored.
            if (isSmartCellAmount) {
                if (smartCellAmount.getSelectedItem().Name.isEmpty()) {
                    smartCellAmount.setErrorText(getContext().getResources().getString(R.string.please_select_amount));
                    return;
                }
            } else {


                if (isNcellType) {
                    // The plan-or-amount choice exists only when plans were returned. With no
                    // plans, the else branch below asks for a typed amount of at least 10.
                    if(!isPackageSizeZero){
                        if(isNcellPackageSelected){
                            // planId is set only by the plan selection listener, so an empty value
                            // means no plan has been picked since the last reset.
                            if(planId.isEmpty()){
                                selectPlan.setErrorText("Select Package");
                                return;
                            }
                        }else{
                            if (amount.getText() == null || amount.getText().toString().isEmpty()) {
                                amountHolder.setError(getContext().getResources().getString(R.string.enter_amount));
                                return;
                            }

                            // When contact.getOP() returns "2", the minimum is 50 instead of 10:
                            // "45" is rejected and "50" passes. Every other operator code needs
                            // 10.
                            if(contact.getOP().equals("2")){
                                if (Float.parseFloat(amount.getText().toString()) < 50) {
                                    amountHolder.setError(requireContext().getResources().getString(R.string.amount_should_be_greater_than_or_equal_to_50));
                                    return;
                                }
                            }else{
                                if (Float.parseFloat(amount.getText().toString()) < 10) {
                                    amountHolder.setError(getContext().getResources().getString(R.string.amount_should_be_greater_than_or_equal_to_10));
                                    return;
                                }
                            }
                        }
                    }else{
                        if (amount.getText() == null || amount.getText().toString().isEmpty()) {
                            amountHolder.setError(getContext().getResources().getString(R.string.enter_amount));
                            return;
                        }
                        if (Float.parseFloat(amount.getText().toString()) < 10) {
                            amountHolder.setError(getContext().getResources().getString(R.string.amount_should_be_greater_than_or_equal_to_10));
                            return;
                        }
                    }
                }else{
                    // Outside package mode, Validators.isValidNumber decides first. The text "0"
                    // gets the minimum-of-10 message; any other failure asks for an amount.
                    if (!Validators.isValidNumber(amount)) {
                        if (amount.getText() != null && amount.getText().toString().equals("0")) {
                            amountHolder.setError(getContext().getResources().getString(R.string.amount_should_be_greater_than_or_equal_to_10));

                        } else amountHolder.setError(getContext().getResources().getString(R.string.enter_amount));

                        return;
                    }

                    // Minimum of 10 as a float: "9.5" is rejected and "10" or "10.0" passes.
                    if (Float.parseFloat(amount.getText().toString()) < 10) {
                        amountHolder.setError(getContext().getResources().getString(R.string.amount_should_be_greater_than_or_equal_to_10));
                        return;
                    }
                }

            }

            MiscUtils.hideKeyboard(getActivity());
            showBiometricPromt();


        }

    };



    /**
     * Fixes requestAmount by the same mode priority as validation (Smartcell, then selected plan,
     * then typed amount), so the prompt shows the amount that will be sent. If onComplete clears
     * the busy state after onSuccess has started the request, the timer started in
     * handleTopUpPayment sets it again on its next tick.
     */
    private void showBiometricPromt() {
        if (isSmartCellAmount) {
            requestAmount = smartCellAmount.getSelectedItem().Name;
        } else if(isNcellPackageSelected){
            // The plan's Value is its amount: getNcellPackages builds each item from name, code
            // and amount in that order.
            requestAmount = selectPlan.getSelectedItem().Value;
        }else requestAmount = amount.getText().toString();

        topUpPhone.setBusy(true);

        new PaymentWall.Builder(getContext())
                .setAmount(requestAmount)
                .setDescription(String.format("Pay %s for the Phone Topup ?", requestAmount))
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        handleTopUpPayment();
                    }

                    @Override
                    public void onComplete() {
                        topUpPhone.setBusy(false);
                    }
                });
    }

    /**
     * Sends the prepared top-up. requestAmount must already have been set by showBiometricPromt,
     * because it is read here as it stands.
     */
    private void handleTopUpPayment() {
        topUpPhone.setBusy(true);

        showTimer();
        String op = contact.getOP();

        // In package mode, operatorId is the package code (77 or 124) rather than the detected
        // operator. Otherwise planId is blanked so an earlier plan choice is not sent with a plain
        // top-up.
        if (isNcellPackageSelected) {
            op = packageOpCode;
        } else {
            planId = "";
        }


        JsonObject data = new JsonObject();
        data.addProperty("operatorId", op);
        data.addProperty("amount", requestAmount);
        data.addProperty("customerId", UserCore.customerId);
        data.addProperty("topUpNumber", contact.getText());
        data.addProperty("planId", planId);
        data.addProperty("planName", planName);
        data.addProperty("planDesc", planDescription);
        data.addProperty("planValidity", planValidity);

        data.addProperty("requestFromFlag",0);

        try {
            // While the request runs, back navigation is flagged off, the overlay blocks clicks
            // and saving is disabled. Every outcome below (onNext, onError, onComplete) restores
            // all three; when the view goes first, onDestroyView lets back through.
            FormActivity.isBackPressed = false;
            overLay.setVisibility(View.VISIBLE);
            savePayment.setEnabled(false);

            // The repository method is looked up by the products repo URI and the name
            // "MobileTopUp" and cast to an Observable of JsonObject. The subscription is kept in
            // disposables.
            disposables.add(((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "MobileTopUp", getContext(), data))
                .subscribeWith(new DisposableObserver<JsonObject>() {

                    @Override
                    public void onNext(JsonObject response) {

                        if (timer != null) timer.cancel();

                        // The top-level fields success and message give the outcome, and the
                        // nested data object carries code, plus message and transactionId on
                        // success.
                        JsonObject resp = response.get("data").getAsJsonObject();

                        Bundle bundle = new Bundle();

                        Intent intent = new Intent(requireContext(), TransactionFinalActivity.class);

                        boolean isSuccess = response.get("success").getAsBoolean();
                        String message = response.get("message").getAsString();
                        // code is read before branching, so both the success and the failure
                        // screens receive INTENT_CODE.
                        String code = resp.get("code").getAsString();


                        bundle.putBoolean("INTENT_IS_SUCCESS", isSuccess);
                        bundle.putString("INTENT_CODE", code);

                        // On success the result screen shows the message from the nested data
                        // object, and the host activity is finished, so the form closes behind the
                        // result screen.
                        if (isSuccess) {
                            String modalResMessage = resp.get("message").getAsString();

                            String transactionId = resp.get("transactionId").getAsString();
                            bundle.putString("INTENT_TYPE", "television");
                            bundle.putString("INTENT_TRANSACTION_ID", transactionId);

                            bundle.putString("INTENT_MESSAGE", modalResMessage);

                            FormActivity.isBackPressed = true;
                            overLay.setVisibility(View.GONE);
                            savePayment.setEnabled(true);
                            topUpPhone.setBusy(false);
                            intent.putExtras(bundle);
                            startActivity(intent);

                            getActivity().finish();

                        } else {
                            // On failure the top-level message is shown, and the form activity
                            // stays open beneath the result screen with its state restored, so the
                            // user can try again.
                            bundle.putString("INTENT_MESSAGE", message);
                            intent.putExtras(bundle);
                            startActivity(intent);

                            FormActivity.isBackPressed = true;
                            overLay.setVisibility(View.GONE);
                            savePayment.setEnabled(true);
                            topUpPhone.setBusy(false);

                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        overLay.setVisibility(View.GONE);
                        if (timer != null) timer.cancel();
                        savePayment.setEnabled(true);
                        topUpPhone.setBusy(false);
                        FormActivity.isBackPressed = true;
                        ExceptionHandler.handleException(getActivity(), e, code -> {
                            if (code == ExceptionHandler.NOT_HANDLED) {
                                topUpPhone.setBusy(false);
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

                        if (timer != null) timer.cancel();
                        savePayment.setEnabled(true);
                        overLay.setVisibility(View.GONE);
                        FormActivity.isBackPressed = true;

                    }
                }));
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Binds the views, wires the listeners and restores the saved fields last. Restoring sets the
     * number and amount text, which fires the watchers registered above, so the mode and cashback
     * are worked out from the restored values.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_phone_topup, container, false);

        smartCellAmount = root.findViewById(R.id.phone_topup_select_amount);
        // The cast requires the host to be a FormActivity; any other host throws
        // ClassCastException here.
        parentActivity = (FormActivity) getActivity();

        contact = root.findViewById(R.id.contactWithIndicator);
        // Configures the contact view for phone numbers with the own-number option, and routes its
        // contact button to onContactClick.
        contact.utilType(ContactFetchWithIndicator.PhoneTYPE);
        contact.selfNumberEnabled(true);
        contact.onContactButtonClick(this);

        topUpPhone = root.findViewById(R.id.topupPhone);
        topUpPhone.setOnClickListener(handleTopUpPhone);

        amountHolder = root.findViewById(R.id.nameHolder);
        TextView instructions = root.findViewById(R.id.phone_instructions);
        amountHolder.setHint(getContext().getResources().getString(R.string.amount));
        amount = root.findViewById(R.id.amount);
        savePayment = root.findViewById(R.id.save);
        cashBack = root.findViewById(R.id.cashback_indicator_value);
        cashBackLayout = root.findViewById(R.id.include);
        showPlanAmount = root.findViewById(R.id.show_plan_amount);
        amountValue = root.findViewById(R.id.amount_label);
        selectPlan = root.findViewById(R.id.select_plans);
        overLay = root.findViewById(R.id.click_blocker_03);
        planBasedLayout = root.findViewById(R.id.plan_based_layout);
        enablePlan = root.findViewById(R.id.switch_plan);
        packageDescription = root.findViewById(R.id.description_value);

        // Registered before setSavePaymentSettings restores the amount, so the restored amount
        // also refreshes the cashback.
        checkKeyListener();

        // Instructions come from the artifact as HTML; without an artifact or that key the text is
        // blank.
        if (artifact != null && artifact.has("instructions")) {
            instructions.setText(Html.fromHtml(JsonUtils.safeString(artifact.get("instructions"), "")));
        } else instructions.setText("");

        // A Smartcell amount pick stores the chosen string, such as "200", as requestAmount and
        // recomputes the cashback from it.
        smartCellAmount.setOnItemSelectedListener(value -> {

            requestAmount = value.Name;
            getCashBack();

        });

        // onEmpty only hides the cashback; onValue re-derives the whole mode from the operator
        // label that the contact view shows.
        contact.addTextWatcher(new ContactFetchWithIndicator.EmptyTextListener() {

            @Override
            public void onEmpty() {
                cashBackLayout.setVisibility(View.GONE);
            }

            @Override
            public void onValue() {

                // Smartcell mode: clears all package and plan state, hides the amount field and
                // the plan views, and offers the six fixed amounts instead.
                if (contact.operatorSignal.getText().equals("Smartcell")) {
                    if (contact.operatorSignal.getText() != null) {
                        try {
                            planBasedLayout.setVisibility(View.GONE);
                            isSmartCellAmount = true;
                            isNcellPackageSelected = false;
                            isNcellType = false;
                            enablePlan.setChecked(false);
                            isTypeSelected = false;
                            planId = "";
                            planName = "";
                            planDescription = "";
                            planValidity = "";
                            String[] cellAmounts = {"20", "50", "100", "200", "500", "1000"};
                            amountHolder.setVisibility(View.GONE);
                            showPlanAmount.setVisibility(View.GONE);
                            selectPlan.setVisibility(View.GONE);
                            smartCellAmount.setVisibility(View.VISIBLE);
                            smartCellAmount.setData(cellAmounts);
                            selectPlan.clearText();

                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }

                } else if(contact.operatorSignal.getVisibility() == View.VISIBLE &&
                        ((contact.operatorSignal.getText().toString().equalsIgnoreCase("NCELL") && showNcellPackage) ||
                                ((contact.operatorSignal.getText().toString().equalsIgnoreCase("NTC") || contact.operatorSignal.getText().toString().equalsIgnoreCase("NT POSTPAID")) && showNtcPackage)
                        ) && contact.operatorSignal.getText() != null) {

                    // Package mode needs a visible operator label plus that operator's flag from
                    // getBillPayCode, so before that call answers, NCELL and NTC numbers fall
                    // through to plain mode.
                    isNcellType = true;
                    isSmartCellAmount = false;
                    smartCellAmount.setVisibility(View.GONE);
                    // With plans loaded, the switch row shows. The amount field stays visible
                    // unless the user has toggled the switch and left it on.
                    if(!isPackageSizeZero){
                        planBasedLayout.setVisibility(View.VISIBLE);

                        if(isTypeSelected){
                            if(!enablePlan.isChecked()){
                                amountHolder.setVisibility(View.VISIBLE);
                            }else amountHolder.setVisibility(View.GONE);
                        }else amountHolder.setVisibility(View.VISIBLE);
                    }else{
                        amountHolder.setVisibility(View.VISIBLE);
                    }
                    if(contact.operatorSignal.getText().toString().equalsIgnoreCase("NCELL")){
                        packageOpCode = "77";
                    }else packageOpCode = "124";

                    // Fetches plans when the operator label differs from the last fetch, or when
                    // no answer has come yet. For example, typing more digits of an NCELL number
                    // after its plans arrived fetches nothing, but a change to NTC fetches with
                    // code 124.
                    if (!selectOperator.equals(contact.operatorSignal.getText().toString())) {
                        getNcellPackages();
                    }else if(shouldCallPackageApi) {
                        getNcellPackages();
                    }
                } else {

                    // Plain mode: clears every Smartcell and package flag and every plan field,
                    // and shows only the amount field.
                    planBasedLayout.setVisibility(View.GONE);
                    isSmartCellAmount = false;
                    isNcellPackageSelected = false;
                    isNcellType = false;
                    isTypeSelected = false;
                    planId = "";
                    planName = "";
                    planDescription = "";
                    planValidity = "";
                    enablePlan.setChecked(false);
                    amountHolder.setVisibility(View.VISIBLE);
                    smartCellAmount.setVisibility(View.GONE);
                    showPlanAmount.setVisibility(View.GONE);
                    selectPlan.setVisibility(View.GONE);
                    selectPlan.clearText();

                }
                contact.setError("");

                // Cashback is refreshed only when an amount exists, typed or chosen, and the
                // number is longer than 4 characters; with no amount at all it is hidden.
                try{
                    if (amount.getText().toString().isEmpty() && (requestAmount == null || requestAmount.isEmpty())) {
                        cashBackLayout.setVisibility(View.GONE);
                    } else {
                        if(contact.getText().length() > 4){
                            getCashBack();
                        }
                    }
                }catch (Exception e){
                    e.getStackTrace();
                }


            }
        });

        setSavePaymentSettings();
        return root;
    }

    /**
     * Requests plans for packageOpCode and then re-registers the switch and plan listeners, so
     * they read this call's planItems. The switch keeps only the newest listener, as
     * CompoundButton holds a single checked-change listener.
     */
    private void getNcellPackages() {
        selectOperator = contact.operatorSignal.getText().toString();

        JsonObject data = new JsonObject();
        // Single-element array so the listeners registered below can see the list that onNext
        // builds later. A lambda can only capture an effectively final local, so the array stays
        // fixed and planItems[0] is replaced instead. Each call to this method gets its own array.
        ArrayList<DropdownViews.NameValue>[] planItems = new ArrayList[]{new ArrayList<>()};
        // Cleared at once, so the plan listener finds no description or validity until the answer
        // arrives.
        ncellPackages = new JsonArray();
        data.addProperty("operatorCode", packageOpCode);
        ProductsRepo.GetProductPackage(getContext(), data)
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // Any answer, even one with no plans, stops the repeat fetches for the
                        // same operator label.
                        shouldCallPackageApi = false;
                        ncellPackages = new JsonArray();
                        JsonArray apiResponse = jsonObject.getAsJsonArray("plans");
                        ncellPackages = apiResponse;

                        // No plans: returns to amount-only entry and turns the switch off, which
                        // also runs the switch listener's off branch.
                        if(ncellPackages.size() == 0){
                            amountHolder.setVisibility(View.VISIBLE);
                            isPackageSizeZero = true;
                            enablePlan.setChecked(false);
                            isNcellPackageSelected = false;
                            planBasedLayout.setVisibility(View.GONE);
                        }else{
                            // Each plan becomes a dropdown item made from name, code (the id) and
                            // amount (the value).
                            planItems[0] = new ArrayList<DropdownViews.NameValue>();
                            for(JsonElement element : apiResponse){
                                JsonObject obj = element.getAsJsonObject();
                                planItems[0].add(new DropdownViews.NameValue(obj.get("name").getAsString(),obj.get("code").getAsString(),obj.get("amount").getAsString()));
                            }
                            isPackageSizeZero = false;
                            amountHolder.setVisibility(View.VISIBLE);
                            planBasedLayout.setVisibility(View.VISIBLE);
                            // When the switch is already on as new plans arrive, for example after
                            // a change of operator, the dropdown is refilled and the previous plan
                            // choice and amount are cleared, so no plan from the other list stays
                            // selected.
                            if (isNcellPackageSelected) {

                                cashBackLayout.setVisibility(View.GONE);
                                isNcellPackageSelected = true;

                                selectPlan.setVisibility(View.VISIBLE);
                                amountHolder.setVisibility(View.GONE);
                                selectPlan.setData(planItems[0]);
                                selectPlan.setErrorText("");
                                selectPlan.clearText();
                                requestAmount ="";
                                planId ="";
                                planName ="";
                                planDescription ="";
                                planValidity ="";
                                amountHolder.setVisibility(View.GONE);
                                showPlanAmount.setVisibility(View.GONE);
                                amountValue.setVisibility(View.GONE);
                            }

                        }
                    }

                    // Errors are ignored; shouldCallPackageApi stays true, so the next onValue for
                    // this operator asks again.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        // On: package mode, with the plan dropdown shown and the save button hidden. Off: plain
        // mode, the plan cleared and the save button shown again.
        enablePlan.setOnCheckedChangeListener((buttonView, isChecked) -> {
            isTypeSelected = true;
            if (isChecked) {
                cashBackLayout.setVisibility(View.GONE);
                isNcellPackageSelected = true;

                selectPlan.setVisibility(View.VISIBLE);
                amountHolder.setVisibility(View.GONE);
                selectPlan.setData(planItems[0]);
                savePayment.setVisibility(View.GONE);

            } else {
                isNcellPackageSelected = false;
                selectPlan.setVisibility(View.GONE);
                amountHolder.setVisibility(View.VISIBLE);
                showPlanAmount.setVisibility(View.GONE);
                amountValue.setVisibility(View.GONE);
                selectPlan.clearText();
                savePayment.setVisibility(View.VISIBLE);

                requestAmount = "";
                planId = "";
                planName = "";
                planDescription = "";
                planValidity = "";
                // A typed amount above 9 becomes requestAmount and refreshes the cashback: "9.5"
                // qualifies and "9" does not. Empty text makes parseFloat throw into the catch,
                // which leaves requestAmount empty.
                try {

                    if (amount.getText().toString() != null){
                        if(Float.parseFloat(amount.getText().toString()) > 9.00){
                            requestAmount = amount.getText().toString();
                            getCashBack();
                        }
                    }

                }catch (Exception e){
                    e.fillInStackTrace();
                }
            }

        });

        // Copies the chosen plan's code, name and amount, refreshes the cashback and shows the
        // amount. Description and validity come from the plan in ncellPackages whose code matches.
        selectPlan.setOnItemSelectedListener(value -> {
            selectPlan.setErrorText("");
            planId = value.Id;
            planName = value.Name;
            requestAmount = value.Value;
            getCashBack();
            showPlanAmount.setVisibility(View.VISIBLE);
            amountValue.setVisibility(View.VISIBLE);
            amountValue.setText(requestAmount);
            for(JsonElement element : ncellPackages){
                JsonObject obj = element.getAsJsonObject();
                if(obj.get("code").getAsString().equals(planId)){
                    planDescription = JsonUtils.safeString(obj.get("description"), "");
                    planValidity = JsonUtils.safeString(obj.get("validity"), "");
                }
            }

            packageDescription.setText(planDescription);
        });
    }


    /**
     * Loads the bill-pay products; the same array later feeds getCashBack. A product with
     * operatorCode 124 or 77 whose isActive is true turns on package support for NTC or NCELL. A
     * failure shows its message as a toast.
     */
    private void getBillPayCode(){
        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "getBillPayProducts", getContext()))
                .subscribe(new DisposableObserver<JsonObject>() {

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        products =jsonObject.getAsJsonArray("data");
                        for (JsonElement element : products) {
                            JsonObject obj = element.getAsJsonObject();
                            if(JsonUtils.safeString(obj.get("operatorCode"), "").equals("124") && JsonUtils.safeBoolean(obj.get("isActive"),false)) showNtcPackage = true;
                            if(JsonUtils.safeString(obj.get("operatorCode"), "").equals("77") && JsonUtils.safeBoolean(obj.get("isActive"),false)) showNcellPackage = true;

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(parentActivity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }





    /**
     * On each edit, the amount error is cleared and the cashback recomputed, but only when an
     * operator is known, the amount is non-empty and the number is longer than 4 characters. In
     * every other case it is hidden.
     */
    private void checkKeyListener() {
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                amountHolder.setError("");

                if (TextUtils.isEmpty(contact.getOP())) {
                    cashBackLayout.setVisibility(View.GONE);
                } else {
                    if (amount.getText().toString().isEmpty()) {
                        cashBackLayout.setVisibility(View.GONE);
                    } else {
                        if(contact.getText().length() > 4){
                            try {
                                getCashBack();
                            } catch (Exception e) {
                            }
                        }else cashBackLayout.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after onTextChanged, so emptying the field shows "Enter
                // Amount" even though onTextChanged has just cleared the error.
                if (s.toString().isEmpty()) {
                    amountHolder.setError("Enter Amount");
                }
            }
        });
    }



    /**
     * Finds the product whose operatorCode equals the current operator, or the package code in
     * package mode. A positive cashbackValue is shown; zero or less hides the layout. When no
     * product matches, the layout keeps whatever state it had.
     */
    public void getCashBack() {

        String op = contact.getOP();

        if (isNcellPackageSelected) {
            op = packageOpCode;
        }

        if (products == null) return;
        for (JsonElement element : products) {
            JsonObject obj = element.getAsJsonObject();
            String operatorCode  = obj.get("operatorCode").getAsString();
            try {
                if (op.equals(operatorCode)) {
                    String cashbackValue = obj.get("cashbackValue").getAsString();
                    String cashbackValueType = obj.get("cashbackValueType").getAsString();
                    if (Float.parseFloat(cashbackValue) > 0) {
                        showCashBack(cashbackValue, cashbackValueType);
                    } else {
                        cashBackLayout.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                cashBackLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Type "1" is computed as a percentage of the amount being paid, after stripping any "%". Any
     * other type shows the value as a flat NPR figure.
     */
    public void showCashBack(String cashbackValue, String cashbackValueType) {

        if (cashbackValueType.equals("1")) {
            float amountToPay;
            // In Smartcell and package modes the amount is requestAmount; otherwise it is the
            // amount field's text.
            amountToPay = isSmartCellAmount ? Float.parseFloat(requestAmount) : isNcellPackageSelected ? Float.parseFloat(requestAmount) : Float.parseFloat(amount.getText().toString());
            // Example: "5%" with an amount of 200 gives 5 × 200 / 100 = 10, shown as "NPR 10";
            // "2.5" with 150 gives 3.75, shown as "NPR 3.75".
            float cashBackAmount = (Float.parseFloat(cashbackValue.replace("%","")) * amountToPay) / 100;
            // Keeps at most two decimals and drops trailing zeros, so 10.0 prints as "10".
            DecimalFormat f = new DecimalFormat("#####.##");
            String value = f.format(Float.valueOf(Float.parseFloat(Float.toString(cashBackAmount))));
            cashBack.setText(String.format("NPR %s", value));
            cashBackLayout.setVisibility(View.VISIBLE);
            cashBackLayout.setContentDescription("You will be awarded NPR" + value + "cashback");
        } else {
            cashBack.setText(String.format("NPR %s", cashbackValue));
            cashBackLayout.setVisibility(View.VISIBLE);
            cashBackLayout.setContentDescription("You will be awarded NPR" + cashbackValue + "cashback");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is the contact pick started in onContactClick; other codes are ignored
        // here.
        if (requestCode == 1) {
            onContactFetch(requestCode, resultCode, data);
        }
    }

    @Override
    public void onContactClick() {
        // Opens the system picker over phone numbers; the chosen row's URI comes back to
        // onActivityResult with request code 1.
        startActivityForResult(
                new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI),
                1
        );
    }

    /**
     * Reads the picked row's NUMBER column, keeps only its digits and writes the result into the
     * contact view, which then runs onValue.
     */
    private void onContactFetch(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Cursor cursor = null;
                    try {
                        Uri contactUri = data.getData();

                        cursor = getActivity().getContentResolver().query(contactUri, null, null, null, null);
                        cursor.moveToFirst();

                        int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        // Removes spaces, plus signs, dashes and any other non-digit characters.
                        String number = (cursor.getString(numberIndex)).replaceAll("[\\D]", "");
                        cursor.close();

                        // Strip a three-digit country prefix from longer numbers
                        if (number.length() > 10) {
                            // Example: an 11-digit "12345678901" becomes "0" + "45678901" =
                            // "045678901", and a 13-digit "1234567890123" becomes "4567890123".
                            // Numbers of 12 or 14 and more digits are kept as they are.
                            switch (number.length()) {
                                case 11:
                                    number = "0" + number.substring(3);
                                    break;
                                case 13:
                                    number = number.substring(3);
                                    break;
                            }
                        }

                        contact.setText(number, "");
                        break;

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Also closes the cursor when reading throws before the close inside the
                        // try.
                        if (cursor != null) cursor.close();
                    }
            }
        } else {
            Log.e("Failed", "Not able to pick contact");
        }
    }

    /**
     * Restores the saved fields, then wires the save button. Saving uses the top-up checks, with
     * one difference: in package mode a typed amount needs only 10 for every operator. The bottom
     * sheet is then opened, prefilled with the artifact's save_name and the current number.
     */
    private void setSavePaymentSettings() {

        restorePaymentDetails(null);

        savePayment.setOnClickListener((v) -> {


            if (contact.getText().isEmpty()) {
                contact.setError("Please enter mobile number");
                return;
            }

            // isContactValid also shows or hides the contact view's error, so an invalid number is
            // marked before returning.
            if (!isContactValid(contact.getText())) return;

            if (contact.getText().isEmpty()) {
                contact.setError(getContext().getResources().getString(R.string.enter_mobile_number));
                return;

            }

            if (contact.getText().length() < 10) {

                Toast.makeText(parentActivity, getContext().getResources().getString(R.string.enter_correct_mobile_number), Toast.LENGTH_SHORT).show();
                return;
            }

            if (!Validators.isValidPhone(contact.getText())) return;


            if (isSmartCellAmount) {
                if (smartCellAmount.getSelectedItem().Name.isEmpty()) {
                    smartCellAmount.setErrorText(getContext().getResources().getString(R.string.please_select_amount));
                    return;
                }
            } else {

                if (isNcellType) {
                    if(!isPackageSizeZero){
                    if(isNcellPackageSelected){
                        if(planId.isEmpty()){
                            selectPlan.setErrorText("Select Package");
                            return;
                        }
                    }else {
                        if (amount.getText().toString() == null || amount.getText().toString().isEmpty()) {
                            amountHolder.setError(getContext().getResources().getString(R.string.enter_amount));
                            return;
                        }
                        if (Float.parseFloat(amount.getText().toString()) < 10) {
                            amountHolder.setError(getContext().getResources().getString(R.string.amount_should_be_greater_than_or_equal_to_10));
                            return;
                        }
                    }
                    }else{
                        if (amount.getText().toString() == null || amount.getText().toString().isEmpty()) {
                            amountHolder.setError(getContext().getResources().getString(R.string.enter_amount));
                            return;
                        }
                        if (Float.parseFloat(amount.getText().toString()) < 10) {
                            amountHolder.setError(getContext().getResources().getString(R.string.amount_should_be_greater_than_or_equal_to_10));
                            return;
                        }
                    }
                }else{
                    if (!Validators.isValidNumber(amount)) {
                        if (amount.getText().toString().equals("0")) {
                            amountHolder.setError(getContext().getResources().getString(R.string.amount_should_be_greater_than_or_equal_to_10));

                        } else amountHolder.setError(getContext().getResources().getString(R.string.enter_amount));

                        return;
                    }

                    if (Float.parseFloat(amount.getText().toString()) < 10) {
                        amountHolder.setError(getContext().getResources().getString(R.string.amount_should_be_greater_than_or_equal_to_10));
                        return;
                    }
                }
            }

            // artifact must be set here; its save_name, or "" when missing, becomes the sheet's
            // default name.
            String fav_name = JsonUtils.safeString(artifact.get("save_name"),"");
            String phNumber = contact.getText();



            PaymentsSaveBottomSheet sheet = new PaymentsSaveBottomSheet("", "Phone Top Up", fav_name,"Phone",phNumber);

            // Both listeners copy the sheet's name and number back first, so an edited number is
            // what gets saved. The reminder listener also stores the date and frequency before
            // saving.
            sheet.setSaveListener((name,number) -> {
                this.saveName = name;
                contact.setText(number,"");
                savePaymentDetails();
                sheet.dismiss();
            });

            sheet.setSaveRemidnerListener((name,number,date,frequency) -> {
                this.saveName = name;
                contact.setText(number,"");
                this.reminders = true;
                this.reminderDate = date;
                this.reminderType = frequency;
                savePaymentDetails();
                sheet.dismiss();
            });
            // The sheet validates its number field with the same check the save button uses.
            sheet.checkExtraFieldListener(this::isContactValid);
            sheet.show(getActivity().getSupportFragmentManager(), null);
        });
    }

    /**
     * Passes the intent_editable flag, the earlier save_name and the new name to
     * MyPaymentFragment.overwriteOldSave, then sends AddFavouritePayment. The payload holds the
     * operator, the label, a reminder object and two fields, mobile number and amount. It also
     * rewrites planId and requestAmount on this fragment.
     */
    @Override
    public void savePaymentDetails() {

        MyPaymentFragment.overwriteOldSave(getContext(), JsonUtils.safeBoolean(artifact.get("intent_editable"), false), JsonUtils.safeString(artifact.get("save_name"), ""), saveName);

        JsonObject saveDetails = new JsonObject();
        saveDetails.addProperty("save_name", this.saveName);
        saveDetails.addProperty("name", artifact.get("name").getAsString());
        saveDetails.addProperty("category", "Phone");
        saveDetails.addProperty("operatorCode", contact.getOP());
        saveDetails.addProperty("extra_key","Phone");
        saveDetails.addProperty("extra_value",contact.getText());

        JsonObject fieldData = new JsonObject();

        fieldData.addProperty("contact", contact.getText());
        fieldData.addProperty("amount", amount.getText().toString());


        JsonObject data = new JsonObject();

        String op = contact.getOP();

        // Same operator rule as the top-up: the package code in package mode; otherwise planId is
        // blanked.
        if (isNcellPackageSelected) {
            op = packageOpCode;
        } else {
            planId = "";
        }

        // Same mode priority as showBiometricPromt, so the saved amount matches what a top-up
        // would send.
        if (isSmartCellAmount) {
            requestAmount = smartCellAmount.getSelectedItem().Name;
        } else if(isNcellPackageSelected) {
            requestAmount = selectPlan.getSelectedItem().Value;
        }else requestAmount = amount.getText().toString();

        data.addProperty("operatorId", op);
        data.addProperty("label", saveName);
        JsonObject reminderObject = new JsonObject();
        // Without a reminder, the object still carries every key, with empty strings and
        // hasReminder false.
        if (reminders) {
            reminderObject.addProperty("startingDate", reminderDate);
            reminderObject.addProperty("reminderType", reminderType);
            reminderObject.addProperty("hasReminder", true);

        } else {
            reminderObject.addProperty("startingDate", "");
            reminderObject.addProperty("reminderType", "");
            reminderObject.addProperty("hasReminder", false);
        }
        data.add("reminder", reminderObject);



        JsonArray fields = new JsonArray();

        JsonObject mobileObject = new JsonObject();
        mobileObject.addProperty("fieldName","Mobile Number");
        mobileObject.addProperty("fieldId","topUpNumber");
        mobileObject.addProperty("fieldValue", contact.getText());
        mobileObject.addProperty("fieldIcon", "");
        fields.add(mobileObject);

        JsonObject amountObject = new JsonObject();
        amountObject.addProperty("fieldName","Amount");
        amountObject.addProperty("fieldId","amount");
        amountObject.addProperty("fieldValue", requestAmount);
        amountObject.addProperty("fieldIcon", "");
        fields.add(amountObject);

        data.add("fields", fields);
        data.addProperty("requestFromFlag",0);

        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_TRANSACTION_REPO, "AddFavouritePayment", getContext(), data))
                .subscribe(new DisposableObserver<JsonObject>() {

                    // The toasts use the host activity, kept in parentActivity, as the answer may
                    // come after the user left the form and the fragment has no context any more.
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        new InfoToast(parentActivity).showSuccessToast(parentActivity, jsonObject.get("message").getAsString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        new InfoToast(parentActivity).showErrorToast(parentActivity, e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Refills the number and amount from the INTENT_FORM_FIELD_DATA argument and does nothing when
     * it is absent. The JSON must have string "contact" and "amount" entries, the same keys
     * savePaymentDetails builds in fieldData.
     */
    @Override
    public void restorePaymentDetails(String jsonId) {

        String fieldData = getArguments().getString("INTENT_FORM_FIELD_DATA");

        if (fieldData == null) return;

        JsonObject field = JsonUtils.parser.parse(fieldData).getAsJsonObject();

        // Setting the number fires the contact view's watcher, so the mode is worked out again
        // before the amount is set.
        contact.setText(field.get("contact").getAsString(),"");
        amount.setText(field.get("amount").getAsString());

    }

    /**
     * Shared by the save button and the bottom sheet: it returns true and clears the contact
     * view's error only for a non-empty number that isValidPhone accepts; otherwise it shows the
     * error and returns false.
     */
    private boolean isContactValid(String contact) {

        if (!contact.isEmpty() && Validators.isValidPhone(contact)) {
            this.contact.hideError();
            return true;
        }

        this.contact.showError();
        return false;
    }

    /**
     * Called at the start of each handleTopUpPayment; each call replaces timer, so only the newest
     * countdown can be cancelled through the field.
     */
    public void showTimer() {
        // A 10-second countdown that ticks once a second and forces the button back to busy if
        // anything cleared it while the request runs. onNext, onError, onComplete and
        // onDestroyView cancel it.
        // onFinish does nothing, so after 10 s the busy state is no longer enforced.
        timer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                try {
                    if (!topUpPhone.isBusy()){
                        topUpPhone.setBusy(true);
                    }
                } catch (Exception e) {

                }
            }

            public void onFinish() {

            }
        }.start();
    }

}
