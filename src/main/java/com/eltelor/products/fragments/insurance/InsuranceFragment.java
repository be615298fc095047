/*
 * Collects an insurance policy lookup for one operator, sends it to a products repository, and
 * opens DetailActivity with the response. onCreateView reads the operator JSON (obj) and takes its
 * operatorCode as op_id. A switch on op_id decides which inputs show, what hints they carry, and
 * which repository method name goes into insuranceType. The details button runs validateNumber,
 * which checks the fields op_id needs and calls submit; submit builds the request body and hands
 * it to getInsuranceDetails, and the activity's busy state and FormActivity.isBackPressed are
 * toggled around that request. The save button validates the same inputs and opens a
 * PaymentsSaveBottomSheet, whose listeners write the entered value back before savePaymentDetails
 * stores the operator's fields, while restorePaymentDetails refills inputs from the form field
 * data passed to newInstance.
 */
package com.eltelor.products.fragments.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.views.PaymentsSaveBottomSheet;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.kyc.KycContracts;
import com.eltelor.prabhupay.landing.AddMyPayment;
import com.eltelor.prabhupay.landing.fragments.MyPaymentFragment;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.products.interfaces.SavablePayment;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DatePickerView;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;
import com.eltelor.utils.ui.Toast;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.Objects;

/**
 * Implements the SavablePayment pair: savePaymentDetails writes a saved payment from the current
 * inputs, and restorePaymentDetails refills the inputs from the INTENT_FORM_FIELD_DATA argument.
 * Both, like the rest of the class, branch on the same set of operator codes.
 */
public class InsuranceFragment extends Fragment implements SavablePayment {

    private static final String TAG = "InsuranceFragment";
    private static final String ARG_FIELD_DATA = "field_data";

    TextInputLayout documentTextLayout;
    TextInputEditText editTextDocument;
    TextInputLayout policyTextLayout;
    TextInputEditText editTextPolicy;
    AnimButton btn_details;
    TextView instructions;
    DatePickerView dob_input;
    private DropdownSelectView dobModeDropdown;

    private FormActivity parentActivity;
    /**
     * Date mode handed to dob_input.getDate and passed on to DetailActivity. The dropdown listener
     * replaces it with the selected entry's Value. Only the exact string "AD" maps to isNepDob
     * false in the request and the saved fields.
     */
    String dateStyle="AD";
    /**
     * Operator code read from obj's operatorCode. Every switch in the class keys on it. A code
     * outside the handled set leaves insuranceType null, and validateNumber has no branch for it,
     * so the details button does nothing.
     */
    String op_id;


    View save;
    private static final String POLICYNUMBER = "policyNumber";
    /**
     * Set true only by the reminder listener in the save sheet, together with reminderDate and
     * reminderType. savePaymentDetails then attaches an enabled reminder instead of an empty one.
     */
    boolean reminders = false;
    String reminderType, reminderDate;
    String cashBack;
    static String cashBackType;
    /**
     * Name of the repository method looked up through Reflect.repoGet. It is set by the operator
     * switch in onCreateView before the details button gets its listener.
     */
    String insuranceType;
    private static final String RESPONSE_CASHBACK = "cashback";
    private static final String RESPONSE_CASHBACKTYPE = "cashback_type";

    private static final String RESPONSE_TYPE = "response_type";
    private static final String DOB = "dob";
    /**
     * Operator JSON, static, so every instance shares it. newInstance sets it, and onCreateView
     * rebuilds it from the ARG_OPERATOR_OBJ string only when it is null.
     */
    static JsonObject obj;

    private static final String RESPONSE_OBJ = "response_obj";

    private static final String RESPONSE_OPCODE = "op_code";
    private static final String ARG_OPERATOR_OBJ = "operator_obj";
    /**
     * Label chosen in the save sheet; savePaymentDetails stores it both as save_name and as label.
     */
    private String saveName = "";
    /**
     * Subscription of the running lookup, kept so onDestroyView can dispose of it.
     */
    private DisposableObserver<JsonObject> insuranceObserver;

    public InsuranceFragment() {
    }

    /**
     * Stores prevResponder in the static obj right away and also as a JSON string argument, so the
     * operator data is still available if obj is null later. fieldData goes under the literal key
     * INTENT_FORM_FIELD_DATA, which restorePaymentDetails reads. A null prevResponder adds no
     * operator argument.
     */
    public static InsuranceFragment newInstance(JsonObject prevResponder, String fieldData) {

        obj = prevResponder;

        InsuranceFragment instance = new InsuranceFragment();

        Bundle args = new Bundle();
        args.putString("INTENT_FORM_FIELD_DATA", fieldData);
        if (prevResponder != null) {
            args.putString(ARG_OPERATOR_OBJ, prevResponder.toString());
        }
        instance.setArguments(args);
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_insurance, null);

        documentTextLayout = view.findViewById(R.id.nameHolder);
        editTextDocument = view.findViewById(R.id.editTextInput);

        policyTextLayout = view.findViewById(R.id.durationLayout);
        editTextPolicy = view.findViewById(R.id.editTextInput2);

        btn_details = view.findViewById(R.id.btn_see_details);

        instructions = view.findViewById(R.id.ins_instructions);

        // The cast requires the host to be a FormActivity; setBusy and the isBackPressed updates
        // go through this reference.
        parentActivity = (FormActivity) getActivity();
        save = view.findViewById(R.id.save);


        dob_input = view.findViewById(R.id.insurance_date_picker);
        dobModeDropdown = view.findViewById(R.id.dob_mode_select);
        // The modes must be set before the listener. dateStyle stays "AD", the picker's starting
        // mode, until the user picks an entry, so operators without the dropdown always use AD.
        dobModeDropdown.setData(KycContracts.dateModes());
        // Each selection changes both the picker's display mode and dateStyle, so later getDate
        // calls ask for the date in the chosen mode.
        dobModeDropdown.setOnItemSelectedListener(value -> {

                    dob_input.updateDateMode(value.Value);
                    dateStyle=value.Value;

        });
        dob_input.setFragmentActivity(getActivity());
        dob_input.setMaxDate(1,0);
        // The picker starts in AD, as dateStyle does. Operator 20 relies on this by always
        // requesting the AD date.
        dob_input.setDateMode("AD");


        // Clears each layout's error as soon as its text changes, so an error set by validation
        // disappears on the next edit.
        setInputHolder(documentTextLayout, editTextDocument);
        setInputHolder(policyTextLayout, editTextPolicy);

        // setFilters replaces any filters the field already had; input longer than 25 characters
        // is cut to 25.
        editTextDocument.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        editTextPolicy.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});

        if (obj == null) {
            obj = JsonUtils.parser.parse(getArguments().getString(ARG_OPERATOR_OBJ)).getAsJsonObject();
        }
        // A missing reward or cashbackType becomes an empty string through safeString rather than
        // null.
        cashBack = JsonUtils.safeString(obj.get("reward"), "");
        cashBackType = JsonUtils.safeString(obj.get("cashbackType"), "");

        op_id = JsonUtils.safeString(obj.get("operatorCode"), "");

        // The instructions value is rendered as HTML; without the key, the text is cleared.
        if (obj.has("instructions")) {
            instructions.setText(Html.fromHtml(JsonUtils.safeString(obj.get("instructions"), "")));
        } else {
            instructions.setText("");
        }

        // Configures the inputs per operator. Every case except 36 hides the document field; 36
        // keeps both the document and policy fields. Cases 20, 50, 64, 78, 90 and 91 show the date
        // picker, and only 90 shows the date-mode dropdown. Several operators share a repository
        // method; for example, 50, 64, 78, 90 and 91 all use CheckInsurancePolicy.
        switch (op_id) {

            case "20": {
                dob_input.setVisibility(View.VISIBLE);
                documentTextLayout.setVisibility(View.GONE);
                insuranceType = "GetNlicBill";
                break;
            }
            case "36": {
                insuranceType = "GetPrabhuInsurance";
                break;
            }
            case "65": {
                policyTextLayout.setHint(getResources().getString(R.string.proforma_number));
                documentTextLayout.setVisibility(View.GONE);
                insuranceType = "CheckNlgInsurance";
                break;
            }
            case "64":
            case "91":
            case "50": {
                documentTextLayout.setVisibility(View.GONE);
                dob_input.setVisibility(View.VISIBLE);
                insuranceType = "CheckInsurancePolicy";
                break;
            }
            case "60": {
                documentTextLayout.setVisibility(View.GONE);
                policyTextLayout.setHint(getResources().getString(R.string.debit_number));
                insuranceType = "CheckSagarmathaInsurance";
                break;
            }
            case "78": {
                dob_input.setVisibility(View.VISIBLE);
                documentTextLayout.setVisibility(View.GONE);
                insuranceType = "CheckInsurancePolicy";
                break;
            }
            case "59": {
                documentTextLayout.setVisibility(View.GONE);
                policyTextLayout.setHint(getResources().getString(R.string.acceptance_number));
                insuranceType = "CheckPremierInsuranceInsurance";
                break;
            }
            case "76": {
                documentTextLayout.setVisibility(View.GONE);
                policyTextLayout.setHint(getResources().getString(R.string.acceptance_number));
                insuranceType = "CheckAjodInsuranceInsurance";
                break;
            }
            case "87": {
                documentTextLayout.setVisibility(View.GONE);
                policyTextLayout.setHint(getResources().getString(R.string.acceptance_number));
                insuranceType = "CheckGeneralInsurance";
                break;
            }
            case "88": {
                documentTextLayout.setVisibility(View.GONE);
                policyTextLayout.setHint(getResources().getString(R.string.acceptance_number));
                insuranceType = "CheckSiddharthaInsurance";
                break;
            }
            case "89": {
                documentTextLayout.setVisibility(View.GONE);
                policyTextLayout.setHint(getResources().getString(R.string.policy_number));
                insuranceType = "CheckHimalayanGeneralInsurance";
                break;
            }
            case "90": {
                documentTextLayout.setVisibility(View.GONE);
                dob_input.setVisibility(View.VISIBLE);
                dobModeDropdown.setVisibility(View.VISIBLE);
                insuranceType = "CheckInsurancePolicy";
                break;
            }
        }
        // The click listener and the save settings are set after the switch, so validation and
        // restorePaymentDetails see the final visibility and hints.
        btn_details.setOnClickListener(v -> validateNumber());
        setSavePaymentSettings();
        return view;
    }

    /**
     * Validates the inputs the operator needs, stops at the first missing one and shows its error;
     * submit runs only when all checks pass. Example: for 36 with both fields empty, both layouts
     * get an error and nothing is sent; with only the document filled, just the policy error
     * appears.
     */
    private void validateNumber() {

        String policyNo = editTextPolicy.getText().toString();
        String documentNo = editTextDocument.getText().toString();

        switch (op_id) {
            case "20":
                if (policyNo.isEmpty()) {
                    policyTextLayout.setError(getContext().getResources().getString(R.string.enter_policy_number));
                    return;
                }
                // An empty string from getDate counts as no date entered.
                if (dob_input.getDate(dateStyle).isEmpty()) {
                    dob_input.setErrorText(getResources().getString(R.string.please_enter_dob));
                    return;
                }
                submit();
                break;

            case "59":
            case "76":
            case "87":
            case "88":
                if (policyNo.isEmpty()) {
                    policyTextLayout.setError(getResources().getString(R.string.enter_acceptance_number));
                    return;
                }
                submit();
                break;

            case "65":
                if (policyNo.isEmpty()) {
                    policyTextLayout.setError(getResources().getString(R.string.enter_proforma_number));
                    return;
                }
                submit();
                break;

            case "60":
                if (policyNo.isEmpty()) {
                    policyTextLayout.setError(getResources().getString(R.string.enter_debit_number));
                    return;
                }
                submit();
                break;

            case "36":
                if (policyNo.isEmpty() && documentNo.isEmpty()) {
                    policyTextLayout.setError(getContext().getResources().getString(R.string.enter_policy_number));
                    documentTextLayout.setError(getContext().getResources().getString(R.string.enter_document_number));
                    return;
                }
                if (policyNo.isEmpty()) {
                    policyTextLayout.setError(getContext().getResources().getString(R.string.enter_policy_number));
                    return;
                }
                if (documentNo.isEmpty()) {
                    documentTextLayout.setError(getContext().getResources().getString(R.string.enter_document_number));
                    return;
                }
                submit();
                break;
            case "89":
                if (policyNo.isEmpty()) {
                    policyTextLayout.setError(getResources().getString(R.string.enter_policy_number));
                    return;
                }
                submit();
                break;

            case "64":
            case "91":
            case "50":
            case "78": {
                if (policyNo.isEmpty()) {
                    policyTextLayout.setError(getContext().getResources().getString(R.string.enter_policy_number));
                    return;
                }
                if (dob_input.getDate(dateStyle).isEmpty()) {
                    dob_input.setErrorText(getResources().getString(R.string.please_enter_dob));
                    return;
                }
                submit();
                break;
            }
            case "90": {
                if (policyNo.isEmpty()) {
                    policyTextLayout.setError(getContext().getResources().getString(R.string.enter_policy_number));
                    return;
                }
                // Operator 90 also requires a date mode picked from the dropdown before the date
                // itself is checked.
                if (!dobModeDropdown.isValid()) {
                    dobModeDropdown.setErrorText("Please Select Date Format");
                    return;
                }
                if (dob_input.getDate(dateStyle).isEmpty()) {
                    dob_input.setErrorText(getResources().getString(R.string.please_enter_dob));
                    return;
                }
                submit();

                break;
            }
        }


    }

    /**
     * Marks the activity and the button busy, then builds the request body for op_id and passes it
     * to getInsuranceDetails; the busy state is cleared only in onNext or onError. The body keys
     * differ per operator: policyNumber with dob, acceptanceNumber, proformaNumber,
     * debitNoteNumber, or documentNumber with policyNumber.
     */
    private void submit() {

        setBusy(true);
        btn_details.setBusy(true);
        switch (op_id) {

            case "20": {
                JsonObject body = new JsonObject();
                body.addProperty("documentNumber", editTextDocument.getText().toString());
                body.addProperty(DOB, dob_input.getDate("AD"));

                body.addProperty(POLICYNUMBER, editTextPolicy.getText().toString());
                getInsuranceDetails(body);
                break;
            }
            // The empty block falls through, so 78 sends the same body as 91, 50 and 64.
            case "78": {
            }
            case "91":
            case "50":
            case "64": {
                JsonObject body = new JsonObject();
                body.addProperty("operatorCode", op_id);
                body.addProperty(POLICYNUMBER, editTextPolicy.getText().toString());
                body.addProperty(DOB, dob_input.getDate(dateStyle));
                getInsuranceDetails(body);
                break;
            }
            case "87":
            case "76":
            case "59":
            case "89":
            case "88": {
                JsonObject body = new JsonObject();
                body.addProperty("operatorCode", op_id);
                body.addProperty("acceptanceNumber", editTextPolicy.getText().toString());
                getInsuranceDetails(body);
                break;
            }
            case "65": {
                JsonObject body = new JsonObject();
                body.addProperty("operatorCode", op_id);
                body.addProperty("proformaNumber", editTextPolicy.getText().toString());
                getInsuranceDetails(body);
                break;
            }
            case "60": {
                JsonObject body = new JsonObject();
                body.addProperty("operatorCode", op_id);
                body.addProperty("debitNoteNumber", editTextPolicy.getText().toString());
                getInsuranceDetails(body);
                break;
            }
            // Worked case: with dateStyle "AD" the body gets isNepDob false, and any other mode
            // value gives true. matches is a whole-string regex match, so only the exact text AD
            // yields false.
            case "90": {
                JsonObject body = new JsonObject();
                body.addProperty("operatorCode", op_id);
                body.addProperty(POLICYNUMBER, editTextPolicy.getText().toString());
                body.addProperty(DOB, dob_input.getDate(dateStyle));
                if (dateStyle.matches("AD"))
                    body.addProperty("isNepDob", false);
                else
                    body.addProperty("isNepDob", true);
                getInsuranceDetails(body);
                break;
            }
            // Falls through to default, so 36 sends documentNumber and policyNumber without
            // operatorCode.
            case "36": {
            }

            // Also reached by any code not listed above.
            default: {
                JsonObject body = new JsonObject();
                body.addProperty("documentNumber", editTextDocument.getText().toString());
                body.addProperty("policyNumber", editTextPolicy.getText().toString());
                getInsuranceDetails(body);
            }
        }
    }

    /**
     * Looks up the repository method named by insuranceType through Reflect.repoGet and casts the
     * result to an Observable of JsonObject. FormActivity.isBackPressed stays false while the
     * request is outstanding. It is set back to true in onNext, onError or onComplete, or when
     * onDestroyView disposes of the subscription.
     */
    private void getInsuranceDetails(JsonObject reqBody) {

        FormActivity.isBackPressed = false;
        Observable<JsonObject> repo = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, insuranceType, getContext(), reqBody);

        insuranceObserver = repo.subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject response) {
                setBusy(false);
                btn_details.setBusy(false);
                parentActivity.isBackPressed = true;
                String response_data = response.toString();
                // These extra keys must match what DetailActivity reads. The DOB extra uses
                // dateStyle, which is "AD" for operators without the dropdown.
                Intent details = new Intent(getContext(), DetailActivity.class);
                details.putExtra(RESPONSE_OPCODE, op_id);
                details.putExtra(RESPONSE_OBJ, response_data);
                details.putExtra(DOB, dob_input.getDate(dateStyle));
                details.putExtra("DateStyle",dateStyle);
                details.putExtra(RESPONSE_TYPE, "insurance");
                details.putExtra(RESPONSE_CASHBACK, cashBack);
                details.putExtra(RESPONSE_CASHBACKTYPE, cashBackType);
                details.putExtra(POLICYNUMBER, editTextPolicy.getText().toString());
                startActivity(details);
            }

            @Override
            public void onError(Throwable e) {
                setBusy(false);
                btn_details.setBusy(false);
                parentActivity.isBackPressed = true;
                Log.e(TAG, "onError: " + e.toString());
                // ExceptionHandler gets the first chance at the error; the raw exception message
                // is shown as a toast only when it reports NOT_HANDLED.
                ExceptionHandler.handleException(getActivity(), e, new ExceptionHandler.Callback() {
                    @Override
                    public void actionId(int actionId) {
                        if (actionId == ExceptionHandler.NOT_HANDLED) {
                            QuickUI.showToast(getActivity(), e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onComplete() {
                // Only the back-press flag is reset here; the busy state is cleared in onNext and
                // onError.
                parentActivity.isBackPressed = true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Disposing stops the callbacks from reaching views that are gone. The back-press flag is
        // reset here because no terminal callback runs after disposal.
        if (insuranceObserver != null && !insuranceObserver.isDisposed()) {
            insuranceObserver.dispose();
            FormActivity.isBackPressed = true;
        }
        super.onDestroyView();
    }

    /**
     * Restores saved inputs first, then wires the save button. The click handler validates per
     * operator and opens the save sheet, prefilled with the operator's icon, name, previous
     * save_name and the field to save. Each sheet listener writes the value back into the form
     * before savePaymentDetails reads it.
     */
    private void setSavePaymentSettings() {

        restorePaymentDetails(null);

        save.setOnClickListener(v -> {

            switch (op_id) {
                case "65":
                case "60":
                case "89":
                case "88":
                case "87":
                case "76":
                case "59":
                case "20": {
                    // These operators need only a non-empty policy field; the block ends at the
                    // break either way.
                    if (!isPolicyValid(editTextPolicy.getText().toString())) {
                        return;
                    }
                }
                break;
                case "36": {
                    if (!isPolicyValid(editTextPolicy.getText().toString())) {
                        return;
                    }
                    if (!isDocumentValid(editTextDocument.getText().toString())) {
                        return;
                    }
                }
                break;

                case "78":
                case "91":
                case "90":
                case "64":
                case "50": {
                    if (!isPolicyValid(editTextPolicy.getText().toString())) {
                        return;
                    }
                    // Here the picker's displayed text is checked, not getDate in the current
                    // mode.
                    if (dob_input.getText() == null || dob_input.getText().isEmpty()) {
                        dob_input.setErrorText(getResources().getString(R.string.please_enter_dob));
                        return;
                    }
                }
            }

            String icon = JsonUtils.safeString(obj.get("icon"), "");
            // obj must contain name; unlike icon and save_name, it has no default.
            String name = obj.get("name").getAsString();
            String savedName = JsonUtils.safeString(obj.get("save_name"), "");
            String fieldName;
            String fieldValue;
            // The list holds the same 14 codes as the operator switch in onCreateView, so every
            // configured operator offers the policy field and its hint; the document field is used
            // only for other codes. The same list is repeated in the three sheet listeners below
            // and has to stay in step with this one.
            if (op_id.equals("65") || op_id.equals("60") || op_id.equals("59") || op_id.equals("64") || op_id.equals("50") || op_id.equals("36") || op_id.equals("20") || op_id.equals("76") || op_id.equals("78") || op_id.equals("87")|| op_id.equals("88") || op_id.equals("89") || op_id.equals("90") || op_id.equals("91")) {
                fieldName = policyTextLayout.getHint().toString();
                fieldValue = editTextPolicy.getText().toString();
            } else {
                fieldName = documentTextLayout.getHint().toString();
                fieldValue = editTextDocument.getText().toString();
            }
            PaymentsSaveBottomSheet savePayment = new PaymentsSaveBottomSheet(icon, name, savedName, fieldName, fieldValue);

            // setText comes before savePaymentDetails because that method reads the fields, not
            // the value passed in here.
            savePayment.setSaveListener((saveName, value) -> {

                this.saveName = saveName;
                if (op_id.equals("65") || op_id.equals("60") || op_id.equals("59") || op_id.equals("64") || op_id.equals("50") || op_id.equals("36") || op_id.equals("20") || op_id.equals("76") || op_id.equals("78") || op_id.equals("87") || op_id.equals("88") || op_id.equals("89") || op_id.equals("90")|| op_id.equals("91")) {
                    editTextPolicy.setText(value);
                }else {
                    editTextDocument.setText(value);
                }
                savePaymentDetails();
                savePayment.dismiss();
            });

            // Works like the save listener but also records the reminder date and type for
            // savePaymentDetails to attach.
            savePayment.setSaveRemidnerListener((saveName, value, reminderDate, reminderType) -> {

                this.saveName = saveName;
                if (op_id.equals("65") || op_id.equals("60") || op_id.equals("59") || op_id.equals("64") || op_id.equals("50") || op_id.equals("36") || op_id.equals("20") || op_id.equals("76") || op_id.equals("78") || op_id.equals("87") || op_id.equals("88") || op_id.equals("89") || op_id.equals("90") || op_id.equals("91")) {
                    editTextPolicy.setText(value);
                }else {
                    editTextDocument.setText(value);
                }
                this.reminders = true;
                this.reminderDate = reminderDate;
                this.reminderType = reminderType;
                savePaymentDetails();
                savePayment.dismiss();
            });

            // Validates the value typed in the sheet with the validator of the field it will be
            // written into; any error shows on the fragment's layout.
            savePayment.checkExtraFieldListener(value -> {
                if (op_id.equals("65") || op_id.equals("60") || op_id.equals("59") || op_id.equals("64") || op_id.equals("50") || op_id.equals("36") || op_id.equals("20") || op_id.equals("76") || op_id.equals("78")|| op_id.equals("87") || op_id.equals("88") || op_id.equals("89") || op_id.equals("90")|| op_id.equals("91")) {
                    return isPolicyValid(value);
                }else {
                    return isDocumentValid(value);
                }
            });

            savePayment.show(getActivity().getSupportFragmentManager(), null);
        });
    }

    @Override
    public void savePaymentDetails() {

        MyPaymentFragment.overwriteOldSave(
                getContext(),
                JsonUtils.safeBoolean(obj.get("intent_editable"), false),
                JsonUtils.safeString(obj.get("save_name"), ""),
                saveName
        );

        JsonObject save = new JsonObject();
        save.addProperty("save_name", saveName);
        // obj must carry name, category and operatorCode, since these are read without defaults.
        save.addProperty("name", obj.get("name").getAsString());
        save.addProperty("category", obj.get("category").getAsString());
        save.addProperty("operatorCode", obj.get("operatorCode").getAsString());
        save.addProperty("extra_key", documentTextLayout.getHint().toString());
        save.addProperty("extra_value", editTextDocument.getText().toString());

        JsonObject detail = new JsonObject();

        if (documentTextLayout.getVisibility() == View.VISIBLE) {
            detail.addProperty("editTextDocument", editTextDocument.getText().toString());
        }

        if (policyTextLayout.getVisibility() == View.VISIBLE) {
            detail.addProperty("editTextPolicy", editTextPolicy.getText().toString());
        }

        switch (op_id) {
            case "64":
            case "91":
            case "90":
            case "50":
            case "78": {
                JsonObject dobwselect = new JsonObject();
                dobwselect.addProperty("editTextPolicy", editTextPolicy.getText().toString());
                dobwselect.addProperty("dob", dob_input.getDate(dateStyle));
                if (dateStyle.matches("AD"))
                    dobwselect.addProperty("isNepDob", false);
                else
                    dobwselect.addProperty("isNepDob", true);
            }
        }

        JsonObject fullDetail = new JsonObject();
        fullDetail.addProperty("operatorId", op_id);
        fullDetail.addProperty("label", saveName);

        JsonArray field = new JsonArray();

        // Each entry comes from objects. For 50, 64, 78, 90 and 91, a Date Format entry holding
        // isNepDob as the text "true" or "false" comes before the policy and date entries. Example
        // for 60: one entry with fieldName from the debit_number hint, fieldId debitNoteNumber and
        // the typed value.
        switch (op_id) {
            case "20": {
                // requireNonNull makes a missing hint throw at once, before toString is called.
                field.add(objects(Objects.requireNonNull(policyTextLayout.getHint()).toString(), "policyNumber", editTextPolicy.getText().toString()));
                field.add(objects(Objects.requireNonNull(documentTextLayout.getHint()).toString(), "documentNumber", editTextDocument.getText().toString()));
                field.add(objects("Date of Birth", DOB, dob_input.getDate(dateStyle)));
                break;
            }
            case "91":
            case "90":
            case "78":
            case "50":
            case "64": {
                if (dateStyle.matches("AD"))
                    field.add(objects("Date Format", "isNepDob", "false"));
                else
                    field.add(objects("Date Format", "isNepDob", "true"));
                field.add(objects(Objects.requireNonNull(policyTextLayout.getHint()).toString(), "policyNumber", editTextPolicy.getText().toString()));
                field.add(objects("Date of Birth", DOB, dob_input.getDate(dateStyle)));
                break;
            }
            case "87":
            case "89":
            case "88":
            case "76":
            case "59": {
                field.add(objects(Objects.requireNonNull(policyTextLayout.getHint()).toString(), "acceptanceNumber", editTextPolicy.getText().toString()));
                break;
            }
            case "65": {
                field.add(objects(Objects.requireNonNull(policyTextLayout.getHint()).toString(), "proformaNumber", editTextPolicy.getText().toString()));
                break;
            }
            case "60": {
                field.add(objects(Objects.requireNonNull(policyTextLayout.getHint()).toString(), "debitNoteNumber", editTextPolicy.getText().toString()));
                break;
            }


            // Reached by 36 and by any unlisted code: policy and document entries, matching the
            // default request body.
            default: {
                field.add(objects(Objects.requireNonNull(policyTextLayout.getHint()).toString(), "policyNumber", editTextPolicy.getText().toString()));
                field.add(objects(Objects.requireNonNull(documentTextLayout.getHint()).toString(), "documentNumber", editTextDocument.getText().toString()));
                break;
            }

        }

        fullDetail.add("fields", field);
        AddMyPayment addPayment = new AddMyPayment();

        // Even when the reminder listener has not run, an empty reminder with enabled false is
        // attached, so every record has a reminder key.
        if(reminders) {
            fullDetail.add("reminder",addPayment.reminders(reminderDate,reminderType,true));
        } else {
            fullDetail.add("reminder",addPayment.reminders("","",false));
        }

        addPayment.addPayment(getContext(), fullDetail);

    }

    /**
     * Builds one saved-field entry; fieldIcon is always an empty string.
     */
    public JsonObject objects(String fieldName, String fieldId, String fieldValue) {
        JsonObject data = new JsonObject();
        data.addProperty("fieldName", fieldName);
        data.addProperty("fieldId", fieldId);
        data.addProperty("fieldValue", fieldValue);
        data.addProperty("fieldIcon", "");
        return data;
    }

    @Override
    public void restorePaymentDetails(String saveName) {

        String fieldData = getArguments().getString("INTENT_FORM_FIELD_DATA");
        if (fieldData == null) return;
        // The JSON must hold editTextDocument and editTextPolicy for each visible field, plus dob
        // for 50, 64, 78, 90 and 91. A missing key makes get return null, and getAsString on that
        // throws.
        JsonObject field_data = JsonUtils.parser.parse(fieldData).getAsJsonObject();

        if (documentTextLayout.getVisibility() == View.VISIBLE) {
            editTextDocument.setText(field_data.get("editTextDocument").getAsString());
        }

        if (policyTextLayout.getVisibility() == View.VISIBLE) {
            editTextPolicy.setText(field_data.get("editTextPolicy").getAsString());
        }
        // For the date operators, the policy text is set again and the picker gets the stored dob
        // string as its text.
        switch (op_id) {
            case "78":
            case "50":
            case "64":
            case "90":
            case "91": {
                editTextPolicy.setText(field_data.get("editTextPolicy").getAsString());
                dob_input.setText(field_data.get(DOB).getAsString());
            }
        }
    }

    /**
     * Sets the error to the hint, a space and the cannot_be_empty text; for operator 65, for
     * example, the message starts with the proforma_number hint. A non-empty value clears the
     * error and returns true.
     */
    private boolean isPolicyValid(String value) {
        if (value.isEmpty()) {
            policyTextLayout.setError(policyTextLayout.getHint() + " " + getContext().getResources().getString(R.string.cannot_be_empty));
            return false;
        }
        policyTextLayout.setError("");
        return true;
    }

    /**
     * Applies the same rule as isPolicyValid to the document layout.
     */
    private boolean isDocumentValid(String value) {
        if (value.isEmpty()) {
            documentTextLayout.setError(documentTextLayout.getHint() + " " + getContext().getResources().getString(R.string.cannot_be_empty));
            return false;
        }
        documentTextLayout.setError("");
        return true;
    }

    /**
     * Reports an empty value with a toast rather than a field error.
     */
    private boolean isDateValid(String value) {
        if (value.isEmpty()) {
            Toast.show(getContext(), "Please enter DOB");
            return false;
        }
        return true;
    }

    /**
     * Forwards to FormActivity.setBusy; callers set the button's own busy state separately.
     */
    private void setBusy(boolean busy) {
        parentActivity.setBusy(busy);
    }

    /**
     * Only onTextChanged acts, and it clears the layout's error on every change; the other two
     * callbacks are empty.
     */
    public void setInputHolder(TextInputLayout input, TextInputEditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                input.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

}
