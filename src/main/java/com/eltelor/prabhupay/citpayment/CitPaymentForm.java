/*
 * Drives one fragment form for several bill-payment types. The operator code in the static
 * artifact object decides which inputs are shown, which dropdown lists are loaded and which
 * request a submit sends. onViewCreated binds the views in initialize, reads the code into OP,
 * runs the matching set*View method and list loaders, then installs the submit listener through
 * getDataAndMove. A submit click checks the visible inputs for that code and posts them to a
 * lookup endpoint. On success it merges display names into the returned data and opens
 * DetailActivity through intentToDetail. The static fields artifact, citTitle and OP are shared by
 * every instance, so newInstance must run before the view is created.
 */
package com.eltelor.prabhupay.citpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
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
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.CallRepo;
import com.eltelor.prabhupay.core.repo.CallRepoDynamic;
import com.eltelor.prabhupay.core.repo.RequestModel;
import com.eltelor.prabhupay.others.CustomEditTextHelper;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.Validators;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DatePickerView;
import com.eltelor.utils.customviews.DropdownSelectViews;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.interfaces.ApiCallBack;
import com.eltelor.utils.ui.AlertDialog;
import com.eltelor.utils.ui.QuickUI;
import com.eltelor.utils.ui.Toast;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by a FormActivity, because onViewCreated casts getActivity() to that type and
 * setBusyButton writes that class's static back-press flag.
 */
public class CitPaymentForm extends Fragment {
    /**
     * Log tag used by every DebugMode.log and Log.d call in this class.
     */
    private final String TAG = "CitPaymentForm";

    /**
     * Input wrappers whose visibility and hints are switched per operator code. The CIT, document,
     * SSF and Beema checks set error text on them directly.
     */
    TextInputLayout citNumberLayout, citCustomerNameLayout, citMobileNumberLayout, citOrganizationNameLayout, citBillAmountLayout;
    /**
     * The same dropdowns carry different lists depending on OP. selectSerial holds registration
     * serials, insurer types or terms, and selectYear holds registration years or bill types.
     */
    DropdownSelectViews selectBiller, selectSerial, selectYear, selectLoan;
    /**
     * Raw edit texts behind the layouts. Request bodies read them either directly or through the
     * matching CustomEditTextHelper.
     */
    TextInputEditText citNumber, citCustomerName, citMobileNumber, citOrganizationName, citBillAmount;
    /**
     * Shown only by setBeemaView; isValidBSA requires it and the Beema request sends its text as
     * licenseIssueDate.
     */
    DatePickerView datePickerView;
    /**
     * Switched between busy and idle only through setBusyButton, around every lookup request.
     */
    AnimButton submit_Button;
    /**
     * Static so newInstance can fill it before the fragment object exists. Every instance reads
     * the most recently stored value. onViewCreated needs it to contain operatorCode and may read
     * instructions from it.
     */
    private static JsonObject artifact;
    /**
     * Static for the same reason as artifact; intentToDetail passes it to DetailActivity under the
     * title key.
     */
    private static String citTitle;
    /**
     * Assigned in onViewCreated by casting the host activity.
     */
    FormActivity parentActivity;
    /**
     * Set once per view creation from artifact and read later by the submit switch, the Beema
     * helpers and the response callbacks. Because it is static, creating a second form view
     * changes the value the first one sees.
     */
    private static String OP;
    /**
     * Raw HTML text from artifact, kept after it is rendered into the instructions view.
     */
    private String INSTRUCT;
    /**
     * Extra keys under which intentToDetail hands the response, operator code, subscriber,
     * cashback fields and title to DetailActivity.
     */
    private static final String RESPONSE_OBJ = "response_obj";
    private static final String RESPONSE_OP = "op_code";
    private static final String RESPONSE_TYPE = "response_type";
    private static final String SUBSCRIBER = "subscriber";
    private static final String RESPONSE_CASHBACK = "cashback";
    private static final String RESPONSE_CASHBACKTYPE = "cashback_type";
    private static final String RESPONSE_TITLE= "title";
    /**
     * Row holding the individual and manpower toggles; only the DOFE and DOFE welfare views make
     * it visible.
     */
    private LinearLayout buttonsLayout;
    /**
     * Starts as individual (false). When true, the lot number field becomes required in both DOFE
     * checks and getDOFEWelfareDetails adds it to the response as planId.
     */
    private boolean isManpower=false;
    /**
     * individual and manpower act as a two-way toggle, and their click handlers in initialize swap
     * their colours.
     */
    TextView instructions,individual, manpower;

    /**
     * Each helper wraps one layout and edit text pair. They are built at the end of initialize,
     * after the views they wrap are bound.
     */
    CustomEditTextHelper citNumberHelper, citCustomerNameHelper, citMobileNumberHelper, citOrganizationNameHelper, citBillAmountHelper;

    /**
     * Stays empty until a 192, 193 or 203 submit assigns it. getServiceCharges and
     * getDOFEWelfareDetails post to whatever value it holds when they run.
     */
    private String detailUrl="";

    public CitPaymentForm() {
        // Required empty public constructor
    }

    /**
     * Puts artifacts and title into static fields and only fieldData into the arguments Bundle.
     * Calling it again for another form replaces the artifact and title seen by any instance that
     * still exists.
     */
    public static CitPaymentForm newInstance(JsonObject artifacts, String fieldData, String title) {
        artifact = artifacts;
        citTitle = title;

        CitPaymentForm fragment = new CitPaymentForm();
        Bundle args = new Bundle();
        args.putString("INTENT_FORM_FIELD_DATA", fieldData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_cit_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Has to come first: every set*View method, loader and validator below dereferences the
        // views and helpers that initialize assigns.
        initialize(view);

        // Throws ClassCastException if the fragment is hosted by any activity other than
        // FormActivity.
        parentActivity = (FormActivity) getActivity();

        // JsonElement.toString() keeps JSON quoting, so a string value 179 arrives as "179" with
        // quote marks and replace strips them. A numeric 179 already prints bare. A missing
        // operatorCode key makes get return null, and this line then throws.
        OP = artifact.get("operatorCode").toString().replace("\"", "");

        // Picks the view setup and the lists to load. 185 and 186 share getBeema, which branches
        // on OP itself to decide whether the insured-type list is needed.
        switch (OP) {
            case "179": {
                //document
                getDocPayment();
            }
            break;
            case "181": {
                //ssf
                getSSFPayment();
            }
            break;
           case "185": {
               //beema
               getBeema();
           }
           break;
            case "186": {
                //beema
                getBeema();
            }
            break;
            case "192": {
                //EPF
                getEPFPayment();
            }
            break;
            case "193": {
                //DOfE
                getDOFEPayment();
            }
            break;
            case "203": {
                //DOfE welfare
                getDOFEWelfarePayment();
            }
            break;

            // Any code not listed here gets the CIT layout and biller list. The submit switch acts
            // only for the codes it names, so a click does nothing for a code that reaches this
            // branch without a submit case.
            default:
                getCitPayment();
                break;



        }

        // Installs the click listener after the layout is configured. The listener reads OP again
        // at click time rather than capturing it now.
        getDataAndMove();

        // safeString returns "" when instructions is absent, and Html.fromHtml turns the markup
        // into styled text. Any exception leaves the box empty instead of breaking view creation.
        try {
            INSTRUCT = JsonUtils.safeString(artifact.get("instructions"), "");
            instructions.setText(Html.fromHtml(INSTRUCT));
        } catch (Exception e) {
            instructions.setText("");
        }

    }

    /**
     * The insurance-company and term requests are independent and may finish in either order; each
     * one fills its own dropdown.
     */
    private void getDOFEPayment() {
        setDOFEView();
        getDOFEBillerList();
        getDOFETermList();
    }

    /**
     * Shows the passport field, the individual/manpower toggles and the insurance-company
     * dropdown. The lot-number field starts hidden, and only the manpower toggle shows it again.
     */
    private void setDOFEView() {
        citNumberLayout.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.VISIBLE);
        citCustomerNameLayout.setVisibility(View.GONE);
        citMobileNumberLayout.setVisibility(View.GONE);
        citOrganizationNameLayout.setVisibility(View.GONE);
        citBillAmountLayout.setVisibility(View.GONE);
        selectYear.setVisibility(View.GONE);
        selectSerial.setVisibility(View.GONE);

        selectBiller.setVisibility(View.VISIBLE);
        selectBiller.setupHint("Select insurance company");

        //change hint
        citNumberLayout.setHint("Passport Number *");
        citOrganizationNameLayout.setHint("Lot No. *");
    }

    /**
     * Maps each element's text and value into the biller dropdown. When success is false the
     * dropdown keeps whatever data it already had.
     */
    private void getDOFEBillerList() {
        CallRepoDynamic.sendRequestPost(requireContext(), "BillPayment/GetDOFEInsuranceCompany", new JsonObject(), true, true)
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        DebugMode.log(TAG, jsonObject.toString());
                        List<DropdownSelectViews.NameValue> nameValues = new ArrayList<>();
                        if (jsonObject.get("success").getAsBoolean()) {
                            JsonArray bilerArray = jsonObject.get("data").getAsJsonArray();
                            for (JsonElement ele : bilerArray) {
                                nameValues.add(new DropdownSelectViews.NameValue(ele.getAsJsonObject().get("text").getAsString(), ele.getAsJsonObject().get("value").getAsString()));
                            }
                            selectBiller.setData(nameValues);
                        }

                    }

                    // Only logs the failure. Rx never calls onComplete after onError, so no item
                    // is preselected in this case.
                    @Override
                    public void onError(Throwable e) {
                        DebugMode.log(TAG, "on error " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Rx calls onComplete only after every onNext, so the list is already set
                        // when the fixed value "253" is selected.
                        selectBiller.setSelection("253");
                    }
                });
    }

    /**
     * Fills selectSerial even though setDOFEView keeps it hidden. getServiceCharges later reads
     * the selected term's Value from it as termId.
     */
    private void getDOFETermList() {
        CallRepoDynamic.sendRequestPost(requireContext(), "BillPayment/GetDOFETerms", new JsonObject(), true, true)
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        DebugMode.log(TAG, jsonObject.toString());
                        List<DropdownSelectViews.NameValue> nameValues = new ArrayList<>();
                        if (jsonObject.get("success").getAsBoolean()) {
                            JsonArray termArray = jsonObject.get("data").getAsJsonArray();
                            for (JsonElement ele : termArray) {
                                nameValues.add(new DropdownSelectViews.NameValue(ele.getAsJsonObject().get("text").getAsString(), ele.getAsJsonObject().get("value").getAsString()));
                            }
                            selectSerial.setData(nameValues);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugMode.log(TAG, "on error " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Needs no dropdown data, so only the view is configured; the passport and lot-number fields
     * are the whole input.
     */
    private void getDOFEWelfarePayment() {
        setDOFEWelfareView();
    }

    /**
     * Same as setDOFEView except that the biller dropdown is hidden too, which is why
     * isValidDOFEWelfare never checks selectBiller.
     */
    private void setDOFEWelfareView() {
        citNumberLayout.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.VISIBLE);
        citCustomerNameLayout.setVisibility(View.GONE);
        citMobileNumberLayout.setVisibility(View.GONE);
        citOrganizationNameLayout.setVisibility(View.GONE);
        citBillAmountLayout.setVisibility(View.GONE);
        selectYear.setVisibility(View.GONE);
        selectSerial.setVisibility(View.GONE);

        selectBiller.setVisibility(View.GONE);

        //change hint
        citNumberLayout.setHint("Passport Number *");
        citOrganizationNameLayout.setHint("Lot No. *");
    }


    /**
     * Shows all five text inputs. The biller list for selectBiller comes from GetCITBillerLists.
     */
    public void getCitPayment() {
        setCITView();
        getCITBillerList();
    }

    /**
     * Hides the biller dropdown, shows the loan-type dropdown and fills it from GetEPFDepositType.
     */
    public void getEPFPayment() {
        setEPFView();
        getLoanTypeData();
    }

    /**
     * Registration number plus biller, serial and year dropdowns, each filled by its own request.
     */
    public void getDocPayment() {
        setDOCView();
        getDOCBillerList();
        getDocSerial();
        getDocYear();
    }


    /**
     * The insured-type list is fetched only for 185, because setBeemaView shows selectSerial only
     * for that code. Bill types go into selectYear for both codes.
     */
    public void getBeema() {
        setBeemaView();
        getBeemaBiller();
        if (OP.equals("185")) {
            getBeemaInsuredType();
        }
        getBeemaBillType();


    }

    /**
     * 185 and 186 use the same fields with different hints. The date picker is visible for both
     * and must pass isValidBSA. selectSerial is shown only for 185.
     */
    public void setBeemaView() {
        citNumberLayout.setVisibility(View.VISIBLE);
        citCustomerNameLayout.setVisibility(View.GONE);
        citMobileNumberLayout.setVisibility(View.GONE);
        citOrganizationNameLayout.setVisibility(View.GONE);
        citBillAmountLayout.setVisibility(View.GONE);
        selectYear.setVisibility(View.VISIBLE);

        if (OP.equals("185")) {
            selectSerial.setVisibility(View.VISIBLE);
            selectSerial.setupHint("Insurer Name");
        } else
            selectSerial.setVisibility(View.GONE);

        datePickerView.setVisibility(View.VISIBLE);
        if (OP.equals("185")) {
            citNumberLayout.setHint("License No*");
            selectSerial.setupHint("Insurer Name");
            selectYear.setupHint("Type of Agent");
            datePickerView.setupHint("License Issued Date*");
        } else {
            citNumberLayout.setHint("Surveyor Code*");
            selectYear.setupHint("Type of Surveyor");
            datePickerView.setupHint("Issued Date*");
        }
        selectBiller.setupHint("Select Biller");

    }


    /**
     * Reads data.beemaSamitiInsuredTypes and uses displayName as the label and displayValue as the
     * value in selectSerial. That value is sent later as insuredType.
     */
    public void getBeemaInsuredType() {
        CallRepo.sendPost(requireContext(), "BillPayment/GetBeemaSamitiInsuredTypeDDLs", new JsonObject(), true, true, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                DebugMode.log(TAG, jsonObject.toString());
                List<DropdownSelectViews.NameValue> nameValues = new ArrayList<>();
                if (jsonObject.get("success").getAsBoolean()) {
                    JsonArray insuredTypeArray = jsonObject.get("data").getAsJsonObject().get("beemaSamitiInsuredTypes").getAsJsonArray();
                    for (JsonElement ele : insuredTypeArray) {
                        nameValues.add(new DropdownSelectViews.NameValue(ele.getAsJsonObject().get("displayName").getAsString(), ele.getAsJsonObject().get("displayValue").getAsString()));
                    }
                    selectSerial.setData(nameValues);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // CallRepo gives nothing to dispose, so a failure that comes after the user left
                // the screen is dropped here; requireContext() would throw.
                if (!isAdded()) return;
                Toast.show(requireContext(),e.getMessage());

            }
        });
    }

    /**
     * Fills selectYear with bill types, so the dropdown hinted "Type of Agent" or "Type of
     * Surveyor" holds these entries, and its Value is sent as billType.
     */
    public void getBeemaBillType() {
        CallRepo.sendPost(requireContext(), "BillPayment/GetBeemaSamitiBillTypeDDLs", new JsonObject(), true, true, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                DebugMode.log(TAG, jsonObject.toString());
                List<DropdownSelectViews.NameValue> nameValues = new ArrayList<>();
                if (jsonObject.get("success").getAsBoolean()) {
                    JsonArray billTypeArray = jsonObject.get("data").getAsJsonObject().get("beemaSamitiBillTypeLists").getAsJsonArray();
                    for (JsonElement ele : billTypeArray) {
                        nameValues.add(new DropdownSelectViews.NameValue(ele.getAsJsonObject().get("displayName").getAsString(), ele.getAsJsonObject().get("displayValue").getAsString()));
                    }
                    selectYear.setData(nameValues);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Same detached-screen guard as in the insured-type failure handler above.
                if (!isAdded()) return;
                Toast.show(requireContext(),e.getMessage());

            }
        });
    }

    /**
     * Sends OP in the body, so the biller list it gets back depends on whether the form is running
     * as 185 or 186.
     */
    public void getBeemaBiller() {
        JsonObject obj=new JsonObject();
        obj.addProperty("operatorCode",OP);

        CallRepo.sendPost(requireContext(), "BillPayment/GetBeemaSamitiBillerList", obj, true, true, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                List<DropdownSelectViews.NameValue> nameValues = new ArrayList<>();
                if (jsonObject.get("success").getAsBoolean()) {
                    JsonArray bilerArray = jsonObject.get("data").getAsJsonObject().get("beemaBillerLists").getAsJsonArray();
                    for (JsonElement ele : bilerArray) {
                        // beemaName becomes the shown label and beemaCode the value that is sent
                        // as billerCode.
                        nameValues.add(new DropdownSelectViews.NameValue(ele.getAsJsonObject().get("beemaName").getAsString(), ele.getAsJsonObject().get("beemaCode").getAsString()));
                    }
                    selectBiller.setData(nameValues);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Logged before the isAdded check so the failure is recorded even when the toast
                // is skipped.
                DebugMode.log(TAG,"operation "+OP+"  "+e.getMessage());
                if (!isAdded()) return;
                Toast.show(requireContext(),e.getMessage());
            }
        });
    }

    /**
     * SSF loads no dropdown data; the submission number and employer ID are typed in.
     */
    public void getSSFPayment() {
        setSSFView();
    }

    /**
     * Does not touch selectBiller, selectLoan or the date picker, so they keep the visibility the
     * inflated layout gives them.
     */
    public void setCITView() {
        citNumberLayout.setVisibility(View.VISIBLE);
        citCustomerNameLayout.setVisibility(View.VISIBLE);
        citMobileNumberLayout.setVisibility(View.VISIBLE);
        citOrganizationNameLayout.setVisibility(View.VISIBLE);
        citBillAmountLayout.setVisibility(View.VISIBLE);
        selectYear.setVisibility(View.GONE);
        selectSerial.setVisibility(View.GONE);
    }

    /**
     * Hints and limits go through the helpers. The 15-character maximum here pairs with the
     * exact-length check in isValidEPF, and the name field is switched to capitalise each word.
     */
    public void setEPFView() {
        selectBiller.setVisibility(View.GONE);
        citNumberLayout.setVisibility(View.VISIBLE);
        selectLoan.setVisibility(View.VISIBLE);
        citCustomerNameLayout.setVisibility(View.VISIBLE);
        citMobileNumberLayout.setVisibility(View.VISIBLE);
        citOrganizationNameLayout.setVisibility(View.GONE);
        citBillAmountLayout.setVisibility(View.GONE);
        selectYear.setVisibility(View.GONE);
        selectSerial.setVisibility(View.GONE);
        citNumberHelper.setHint("UCIN");
        citCustomerNameHelper.setHint("Contributer Name");
        citMobileNumberHelper.setHint("Mobile Number");
        citNumberHelper.setMaxLength(15);
        citCustomerNameHelper.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS);

    }


    /**
     * Biller, serial and year dropdowns stay visible for the registration lookup; the
     * personal-detail fields are hidden.
     */
    public void setDOCView() {
        citNumberLayout.setVisibility(View.VISIBLE);
        citCustomerNameLayout.setVisibility(View.GONE);
        citMobileNumberLayout.setVisibility(View.GONE);
        citOrganizationNameLayout.setVisibility(View.GONE);
        citBillAmountLayout.setVisibility(View.GONE);
        selectYear.setVisibility(View.VISIBLE);
        selectSerial.setVisibility(View.VISIBLE);

        //change hint
        citNumberLayout.setHint("Registration Number");
    }

    /**
     * Reuses the customer-name field to hold the employer ID, which the SSF submit branch sends as
     * employerId.
     */
    public void setSSFView() {
        selectBiller.setVisibility(View.GONE);
        citNumberLayout.setVisibility(View.VISIBLE);
        citCustomerNameLayout.setVisibility(View.VISIBLE);
        citMobileNumberLayout.setVisibility(View.GONE);
        citOrganizationNameLayout.setVisibility(View.GONE);
        citBillAmountLayout.setVisibility(View.GONE);
        selectYear.setVisibility(View.GONE);
        selectSerial.setVisibility(View.GONE);

        //change hint
        citNumberLayout.setHint("Submission Number");
        citCustomerNameLayout.setHint("Employer ID");
    }



    public void getDataAndMove() {
        // Each branch checks the inputs for its code, builds a JSON body and hands it to the
        // lookup method for that code. Codes with no case here do nothing on click.
        submit_Button.setOnClickListener(view -> {
            switch (OP) {

                // The body carries only the biller code and the amount. The other CIT inputs are
                // read back from the views after the response, in getCitServiceCharge.
                case "178": {
                    //citpayment
                    if (isValid()) {

                        JsonObject model= new JsonObject();
                        model.addProperty("billercode",selectBiller.getSelectedItem().Value);
                        model.addProperty("amount",citBillAmount.getText().toString().trim());

                        getCitServiceCharge(model);

                    }
                }
                break;
                case "179": {
                    //document

                    if (isValidDoc()) {
                        // Sends each dropdown's Value; getDocServiceCharge adds the matching Names
                        // after the response so the detail screen can show them.
                        JsonObject model= new JsonObject();
                        model.addProperty("billercode",selectBiller.getSelectedItem().Value);
                        model.addProperty("regNumber",citNumber.getText().toString().trim());
                        model.addProperty("regSerial",selectSerial.getSelectedItem().Value);
                        model.addProperty("regYear",selectYear.getSelectedItem().Value);

                        getDocServiceCharge(model);


                    }

                }
                break;

                case "181": {
                    //SSF
                    if (isValidSSf()) {

                        // requestFromFlag is sent as the number 0 alongside the two typed IDs.
                        JsonObject model= new JsonObject();
                        model.addProperty("submissionNumber",citNumber.getText().toString().trim());
                        model.addProperty("employerId",citCustomerName.getText().toString());
                        model.addProperty("requestFromFlag",0);

                        getSSFServiceCharge(model);

                    }
                }
                break;

                // Builds the same body as 186. insuredType is always present: it holds the
                // selected value when selectSerial is visible and "" otherwise.
                case "185": {
                    //Biema
                    DebugMode.log(TAG,"values "+isValidBSA());
                    // The log line above calls isValidBSA once more. Both calls run the same
                    // checks on the same input, so they return the same result.
                    if (isValidBSA()) {
                        JsonObject model= new JsonObject();
                        model.addProperty("operatorCode",OP);
                        model.addProperty("billerCode",selectBiller.getSelectedItem().Value);
                        model.addProperty("subscriber",citNumber.getText().toString().trim());
                        model.addProperty("billType",selectYear.getSelectedItem().Value);
                        model.addProperty("licenseIssueDate",datePickerView.getText().toString().trim());

                        if(selectSerial.getVisibility()==View.VISIBLE){
                            model.addProperty("insuredType",selectSerial.getSelectedItem().Value);
                        }else {
                            model.addProperty("insuredType","");
                        }

                        getBSServiceCharge(model);

                    }
                }
                break;
                case "186": {
                    //Biema
                    DebugMode.log(TAG,"values "+isValidBSA());
                    if (isValidBSA()) {
                        JsonObject model= new JsonObject();
                        model.addProperty("operatorCode",OP);
                        model.addProperty("billerCode",selectBiller.getSelectedItem().Value);
                        model.addProperty("subscriber",citNumber.getText().toString().trim());
                        model.addProperty("billType",selectYear.getSelectedItem().Value);
                        model.addProperty("licenseIssueDate",datePickerView.getText().toString().trim());

                        if(selectSerial.getVisibility()==View.VISIBLE){
                            model.addProperty("insuredType",selectSerial.getSelectedItem().Value);
                        }else {
                            model.addProperty("insuredType","");
                        }

                        getBSServiceCharge(model);

                    }
                }
                break;

                // detailUrl is assigned before validation, so it changes even when the check
                // fails. getEPFPaymentDetail then posts to its own fixed path.
                case "192": {
                    //EPF
                    detailUrl="BillPayment/GetEPFDetail";
                    if (isValidEPF()) {
                        JsonObject model= new JsonObject();
                        model.addProperty("ucin",citNumberHelper.getText());
                        model.addProperty("name",citCustomerNameHelper.getText());
                        model.addProperty("loaN_TYPE",selectLoan.getSelectedItem().Value);
                        model.addProperty("mobileNumber",citMobileNumber.getText().toString());

                        getEPFPaymentDetail(model);

                    }

                }
                break;

                case "193": {
                    //D0FE
                    detailUrl="BillPayment/GetDOFEDetail";
                    if (isValidDOFE()) {
                        JsonObject model= new JsonObject();
                        model.addProperty("insuranceCode",selectBiller.getSelectedItem().Value);
                        model.addProperty("passportNo",citNumberHelper.getText());
                        model.addProperty("lotNo",citOrganizationNameHelper.getText());
                        // term is sent empty here; getServiceCharges attaches the chosen term
                        // afterwards, as termId in the response data.
                        model.addProperty("term","");

                        getServiceCharges(model);
                    }else {
                        DebugMode.log(TAG,"NOT VALID");
                    }

                }
                break;

                case "203": {
                    //DofeWelFare
                    detailUrl="BillPayment/GetDOFEWelfareDetail";
                    if (isValidDOFEWelfare()) {
                        JsonObject model= new JsonObject();
                        // The literal equals OP in this branch, since the case only matches "203".
                        model.addProperty("operatorCode","203");
                        model.addProperty("passportNo",citNumberHelper.getText());
                        model.addProperty("lotNo",citOrganizationNameHelper.getText());

                        getDOFEWelfareDetails(model);

                    }

                }

                break;

            }
        });
    }


    /**
     * Runs the checks in order and stops at the first failure, setting error text on that field.
     * Some branches also clear one earlier field's error, and every error is cleared only when all
     * checks pass.
     */
    private boolean isValid() {
        // An empty biller selection fails without any error text being set here.
        if (selectBiller.isEmpty())
            return false;
        else if (citNumber.getText().length() == 0) {
            citNumberLayout.setError("CIT Number is required");
            return false;
        } else if (citCustomerName.getText().length() == 0) {
            citBillAmountLayout.setError("");
            citCustomerNameLayout.setError("Customer Name is required");
            return false;
        } else if (!Validators.isValidName(citCustomerName.getText().toString())) {
            citCustomerNameLayout.setError("Customer Name is invalid");
            return false;
        } else if (citMobileNumber.getText().length() == 0 && citMobileNumber.length() != 10) {
            citCustomerNameLayout.setError("");
            citMobileNumberLayout.setError("Mobile Number is required");
            return false;
        } else if (!Validators.isValidPhone(citMobileNumber.getText().toString())) {
            DebugMode.log(TAG, "VALID " + Validators.isValidPhone(citMobileNumber.getText().toString()));
            citMobileNumberLayout.setError("Mobile Number is invalid");
            return false;
        } else if (citOrganizationName.getText().length() == 0) {
            citMobileNumberLayout.setError("");
            citOrganizationNameLayout.setError("Organization Name is required");
            return false;
        } else if (citBillAmount.getText().length() == 0) {
            citOrganizationNameLayout.setError("");
            citBillAmountLayout.setError("Bill amount is required");
            return false;
        } else if (Integer.parseInt(citBillAmount.getText().toString()) < 100 || Integer.parseInt(citBillAmount.getText().toString()) > 1000000) {
            citOrganizationNameLayout.setError("");
            citBillAmountLayout.setError("Amount Should be Between 100 and 100000");
            return false;

        } else {
            citNumberLayout.setError("");
            citCustomerNameLayout.setError("");
            citMobileNumberLayout.setError("");
            citOrganizationNameLayout.setError("");
            citBillAmountLayout.setError("");
            return true;
        }
    }

    /**
     * Only the registration number gets error text in this method; empty dropdowns just return
     * false.
     */
    private boolean isValidDoc() {
        if (selectBiller.isEmpty()) {
            return false;
        } else if (citNumber.getText().length() == 0) {
            citNumberLayout.setError("Registration Number is required");
            return false;
        } else if (selectSerial.isEmpty()) {
            return false;
        } else if (selectYear.isEmpty()) {
            return false;
        } else {
            citNumberLayout.setError("");
            return true;
        }

    }

    /**
     * The null check runs before length() so that a null Editable cannot throw. The employer ID
     * must then be non-empty and pass the same isValidID check as the submission number.
     */
    private boolean isValidSSf() {
        if (citNumber.getText() == null || citNumber.getText().length() == 0) {
            citNumberLayout.setError("Submission Number is required");
            return false;
        } else if (!citNumberHelper.isValidID("Submission Number")) {
            citNumberHelper.requestFocus();
            return false;

        } else if (citCustomerNameHelper.isEmpty()) {
            citCustomerNameHelper.requestFocus();
            return false;
        } else if (!citCustomerNameHelper.isValidID("Employee Id")) {
            citCustomerNameHelper.requestFocus();
            return false;
        } else {
            citNumberLayout.setError("");
            return true;
        }
    }

    /**
     * selectSerial is required only while it is visible, which is the 185 layout. The date picker
     * must report isValid for either code.
     */
    private boolean isValidBSA() {

        if (selectBiller.isEmpty()) {
            return false;
        } else if (citNumber.getText().length() == 0) {
            if (OP.equals("185"))
                citNumberLayout.setError("License Number is required");
            else
                citNumberLayout.setError("Surveyor Code is required");

            return false;
        } else if (selectYear.isEmpty()) {
            return false;
        }
        else if (selectSerial.getVisibility()==View.VISIBLE && selectSerial.isEmpty()) {
            return false;
        }
        else if (!datePickerView.isValid()) {
            DebugMode.log(TAG,"Date Picker "+datePickerView.isValid());
            return false;
        } else {
            citNumberLayout.setError("");
            return true;
        }

    }

    /**
     * The UCIN must be exactly 15 characters; for example, a 14-character entry sets "Invalid
     * UCIN" and moves focus to that field. Each failing branch focuses its own field before
     * returning.
     */
    private boolean isValidEPF() {
        if (citNumberHelper.isEmpty()) {
            citNumberHelper.requestFocus();
            return false;
        } else if (citNumberHelper.getText().length() != 15) {
            citNumberHelper.setError("Invalid UCIN");
            citNumberHelper.requestFocus();
            return false;
        } else if (citCustomerNameHelper.isEmpty()) {
            citCustomerNameHelper.requestFocus();
            return false;
        } else if (!citCustomerNameHelper.isValidName("Customer Name")) {
            citCustomerNameHelper.requestFocus();
            return false;
        } else if (selectLoan.isEmpty()) {
            return false;
        } else if (citMobileNumberHelper.isEmpty()) {
            citMobileNumberHelper.requestFocus();
            return false;
        } else if (!citMobileNumberHelper.isValidMobileNo("Mobile Number")) {
            citMobileNumberHelper.requestFocus();
            return false;
        } else {
            return true;
        }

    }

    /**
     * The lot number is required only after the manpower toggle is chosen. With individual
     * selected, an empty lot number passes.
     */
    private boolean isValidDOFE() {
        if (selectBiller.isEmpty()) {
            selectBiller.requestFocus();
            return false;
        } else if (citNumberHelper.isEmpty()) {
            citNumberHelper.requestFocus();
            return false;
        } else if(isManpower && citOrganizationNameHelper.isEmpty()){
            citOrganizationNameHelper.requestFocus();
            return false;
        }else{
            return  true;
        }

    }

    /**
     * Same as isValidDOFE without the biller check, because the welfare layout hides that
     * dropdown.
     */
    private boolean isValidDOFEWelfare() {

        if (citNumberHelper.isEmpty()) {
            citNumberHelper.requestFocus();
            return false;
        } else if(isManpower && citOrganizationNameHelper.isEmpty()){
            citOrganizationNameHelper.requestFocus();
            return false;
        }else{
            return  true;
        }

    }

    /**
     * requireContext() is valid here because onViewCreated calls this method while the fragment is
     * attached. The dropdown hints set here are defaults that some set*View methods later replace.
     */
    private void initialize(View view) {
        citNumberLayout = view.findViewById(R.id.identificationCitNumberHolder);
        citCustomerNameLayout = view.findViewById(R.id.identificationCustomerNameHolder);
        citMobileNumberLayout = view.findViewById(R.id.mobile_number_layout);
        citOrganizationNameLayout = view.findViewById(R.id.organization_name_layout);
        citBillAmountLayout = view.findViewById(R.id.amount_layout);

        selectBiller = view.findViewById(R.id.drop_down_biller);
        selectBiller.setupHint("Select Biller");
        selectSerial = view.findViewById(R.id.drop_down_registration_serial);
        selectSerial.setupHint("Select Registration Serial");
        selectYear = view.findViewById(R.id.drop_down_registration_year);
        selectYear.setupHint("Select Registration Year");
        selectLoan = view.findViewById(R.id.drop_down_loanType);
        selectLoan.setupHint("Select Loan Type");

        citNumber = view.findViewById(R.id.identificationCitNumber);
        citCustomerName = view.findViewById(R.id.identificationCustomerName);
        citMobileNumber = view.findViewById(R.id.mobileNumber);
        citOrganizationName = view.findViewById(R.id.organization_name);
        citBillAmount = view.findViewById(R.id.amounts);

        datePickerView = view.findViewById(R.id.datePicker);

        submit_Button = view.findViewById(R.id.submit_cit_payment);
        individual=view.findViewById(R.id.tv_individual);
        manpower=view.findViewById(R.id.tv_manpower);

        // Clearing the text matters because the 193 and 203 bodies always read lotNo from this
        // field. An individual submit therefore sends an empty lot number instead of one typed
        // earlier under manpower.
        individual.setOnClickListener(view1 ->{
            isManpower=false;
            citOrganizationName.setText("");
            individual.setBackground(getResources().getDrawable(R.drawable.selected_color_10));
            individual.setTextColor(getResources().getColor(R.color.colorWhite));
            manpower.setTextColor(getResources().getColor(R.color.colorBlack));
            manpower.setBackground(getResources().getDrawable(R.drawable.button_border_view));

            citOrganizationNameLayout.setVisibility(View.GONE);


        });
        // Shows the lot-number field, and the flag set here makes that field required and adds it
        // as planId in the welfare response.
        manpower.setOnClickListener(view1 ->{

            isManpower=true;
            manpower.setBackground(getResources().getDrawable(R.drawable.selected_color_10));
            manpower.setTextColor(getResources().getColor(R.color.colorWhite));
            individual.setTextColor(getResources().getColor(R.color.colorBlack));
            individual.setBackground(getResources().getDrawable(R.drawable.button_border_view));

            citOrganizationNameLayout.setVisibility(View.VISIBLE);

        });

        // Clears the dropdown's error text as soon as the user picks an entry.
        selectBiller.setOnItemSelectedListener(value -> {
            selectBiller.clearError();
        });

        buttonsLayout = view.findViewById(R.id.ll_toggle_buttons);


        instructions = view.findViewById(R.id.instruction);

        // Built last because each helper needs its layout and edit text already bound.
        citNumberHelper = new CustomEditTextHelper(requireContext(), citNumberLayout, citNumber);
        citCustomerNameHelper = new CustomEditTextHelper(requireContext(), citCustomerNameLayout, citCustomerName);
        citMobileNumberHelper = new CustomEditTextHelper(requireContext(), citMobileNumberLayout, citMobileNumber);
        citOrganizationNameHelper = new CustomEditTextHelper(requireContext(), citOrganizationNameLayout, citOrganizationName);
        citBillAmountHelper = new CustomEditTextHelper(requireContext(), citBillAmountLayout, citBillAmount);
    }

    /*spinner data*/
    private void getCITBillerList() {
        // Reads data.citBillers and uses billerName as the label and billerCode as the value,
        // which the CIT submit sends as billercode.
        CallRepoDynamic.sendRequestPost(requireContext(), "BillPayment/GetCITBillerLists", new JsonObject(), true, true)
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        DebugMode.log(TAG, jsonObject.toString());
                        List<DropdownSelectViews.NameValue> nameValues = new ArrayList<>();
                        if (jsonObject.get("success").getAsBoolean()) {
                            JsonArray bilerArray = jsonObject.get("data").getAsJsonObject().get("citBillers").getAsJsonArray();
                            for (JsonElement ele : bilerArray) {
                                nameValues.add(new DropdownSelectViews.NameValue(ele.getAsJsonObject().get("billerName").getAsString(), ele.getAsJsonObject().get("billerCode").getAsString()));
                            }
                            selectBiller.setData(nameValues);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugMode.log(TAG, "on error " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Reads data.ssfBillers and fills selectBiller with ssfName labels and ssfCode values. It
     * follows the same pattern as the other list loaders.
     */
    private void getSSFBillerCode() {
        CallRepoDynamic.sendRequestPost(requireContext(), "BillPayment/GetSSFBillerList", new JsonObject(), true, true)
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        DebugMode.log(TAG, jsonObject.toString());
                        List<DropdownSelectViews.NameValue> nameValues = new ArrayList<>();
                        if (jsonObject.get("success").getAsBoolean()) {
                            JsonArray bilerArray = jsonObject.get("data").getAsJsonObject().get("ssfBillers").getAsJsonArray();
                            for (JsonElement ele : bilerArray) {
                                nameValues.add(new DropdownSelectViews.NameValue(ele.getAsJsonObject().get("ssfName").getAsString(), ele.getAsJsonObject().get("ssfCode").getAsString()));
                            }
                            selectBiller.setData(nameValues);
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugMode.log(TAG, "on error " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void getDOCBillerList() {
        // Reads data.docBillers, with docName as the label and docCode as the value sent as
        // billercode.
        CallRepoDynamic.sendRequestPost(requireContext(), "BillPayment/GetDOCBillerLists", new JsonObject(), true, true)
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        DebugMode.log(TAG, jsonObject.toString());
                        List<DropdownSelectViews.NameValue> nameValues = new ArrayList<>();
                        if (jsonObject.get("success").getAsBoolean()) {
                            JsonArray bilerArray = jsonObject.get("data").getAsJsonObject().get("docBillers").getAsJsonArray();
                            for (JsonElement ele : bilerArray) {
                                nameValues.add(new DropdownSelectViews.NameValue(ele.getAsJsonObject().get("docName").getAsString(), ele.getAsJsonObject().get("docCode").getAsString()));
                            }
                            selectBiller.setData(nameValues);
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugMode.log(TAG, "on error " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Uses the RequestModel form of CallRepo.sendPost with no req body set. The success flag is
     * not checked, and safeString turns a missing text or value into "".
     */
    private void getLoanTypeData() {
        RequestModel requestModel = new RequestModel();
        requestModel.url = "BillPayment/GetEPFDepositType";
        requestModel.body = true;
        requestModel.header = true;
        CallRepo.sendPost(requireContext(), requestModel, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                JsonArray array = jsonObject.get("data").getAsJsonObject().get("epfDeposit").getAsJsonArray();
                List<DropdownSelectViews.NameValue> nameValues = new ArrayList<>();
                for (JsonElement element : array) {
                    JsonObject object = element.getAsJsonObject();
                    nameValues.add(new DropdownSelectViews.NameValue(JsonUtils.safeString(object.get("text"), ""), JsonUtils.safeString(object.get("value"), "")));
                }
                selectLoan.setData(nameValues);
            }

            @Override
            public void onFailure(Throwable e) {
                // A failure sets an empty list on the loan dropdown and shows no message.
                List<DropdownSelectViews.NameValue> nameValues = new ArrayList<>();
                selectLoan.setData(nameValues);
            }
        });
    }

    private void getDocSerial() {
        // Reads data.docRegSerialList, with name as the label and value as the value sent as
        // regSerial.
        CallRepoDynamic.sendRequestPost(requireContext(), "BillPayment/GetDOCRegSerialLists", new JsonObject(), true, true)
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        DebugMode.log(TAG, jsonObject.toString());
                        List<DropdownSelectViews.NameValue> nameValues = new ArrayList<>();
                        if (jsonObject.get("success").getAsBoolean()) {
                            JsonArray serialArray = jsonObject.get("data").getAsJsonObject().get("docRegSerialList").getAsJsonArray();
                            for (JsonElement ele : serialArray) {
                                nameValues.add(new DropdownSelectViews.NameValue(ele.getAsJsonObject().get("name").getAsString(), ele.getAsJsonObject().get("value").getAsString()));
                            }
                            selectSerial.setData(nameValues);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugMode.log(TAG, "on error " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void getDocYear() {
        CallRepoDynamic.sendRequestPost(requireContext(), "BillPayment/GetDOCYearLists", new JsonObject(), true, true)
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        DebugMode.log(TAG, jsonObject.toString());
                        List<DropdownSelectViews.NameValue> nameValues = new ArrayList<>();
                        if (jsonObject.get("success").getAsBoolean()) {
                            JsonArray yearArray = jsonObject.get("data").getAsJsonObject().get("docYearLists").getAsJsonArray();
                            for (JsonElement ele : yearArray) {
                                // name is used for both label and value, so the regYear sent is
                                // exactly the year text the user sees.
                                nameValues.add(new DropdownSelectViews.NameValue(ele.getAsJsonObject().get("name").getAsString(), ele.getAsJsonObject().get("name").getAsString()));
                            }
                            selectYear.setData(nameValues);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugMode.log(TAG, "on error " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * Marks the button busy before posting; every callback path sets it idle again.
     */
    private void getCitServiceCharge(JsonObject req) {

        setBusyButton(true);
        CallRepoDynamic.sendRequestPost(requireContext(), "BillPayment/GetCITServiceCharge", req, true, true)
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // Reset in onNext as well as in the terminal callbacks. Rx delivers either
                        // onComplete or onError, never both, so every path ends idle.
                        setBusyButton(false);
                        DebugMode.log(TAG, "onNext "+jsonObject.toString());
                        JsonObject data=jsonObject.get("data").getAsJsonObject();
                        if (jsonObject.get("success").getAsBoolean()) {

                            // Packs the typed inputs and the returned service charge into
                            // CitModel. The biller Value and Name go into policyNumber and
                            // documentNumber, the organization name into consumerAddress and the
                            // customer name into policyName.
                            CitModel citModel=new CitModel();
                            citModel.operatorCode = OP;
                            citModel.subscriber = citNumber.getText().toString();
                            citModel.amount = citBillAmount.getText().toString();
                            citModel.serviceCharge = JsonUtils.safeString(data.get("sCharge"),"");
                            citModel.consumerPhoneNumber = citMobileNumber.getText().toString();
                            citModel.consumerAddress = citOrganizationName.getText().toString();
                            citModel.policyName = citCustomerName.getText().toString();

                            citModel.policyNumber = selectBiller.getSelectedItem().Value;
                            citModel.documentNumber = selectBiller.getSelectedItem().Name;
                            DebugMode.log(TAG,"Converted True "+JsonUtils.toJsonObject(citModel).toString());

                            intentToDetail(JsonUtils.toJsonObject(citModel));
                        }else {
                            // A response with success false shows the server's message in a dialog
                            // and stays on the form.
                            new AlertDialog.Builder((Activity) requireContext())
                                    .setTitle("Opps!!")
                                    .setMessage(jsonObject.get("message").toString())
                                    .show();

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        setBusyButton(false);
                        // ExceptionHandler gets first say over the error; the raw message is shown
                        // as a toast only when it reports NOT_HANDLED.
                        ExceptionHandler.handleException(getActivity(), e, new ExceptionHandler.Callback() {
                            @Override
                            public void actionId(int actionId) {
                                if (actionId == ExceptionHandler.NOT_HANDLED){
                                    QuickUI.showToast(getActivity(), e.getMessage());
                                }
                            }
                        });

                    }

                    @Override
                    public void onComplete() {
                        setBusyButton(false);
                    }
                });
    }

    /**
     * Same busy and error handling as getCitServiceCharge. The selected Names are added so the
     * detail screen can show labels next to the codes sent.
     */
    private void getDocServiceCharge(JsonObject req) {

        setBusyButton(true);
        CallRepoDynamic.sendRequestPost(requireContext(), "BillPayment/GetDOCServiceCharge", req, true, true)
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        setBusyButton(false);
                        DebugMode.log(TAG, "onNext "+jsonObject.toString());
                        if (jsonObject.get("success").getAsBoolean()) {

                            JsonObject data=jsonObject.get("data").getAsJsonObject();
                            data.addProperty("BillerName",selectBiller.getSelectedItem().Name);
                            data.addProperty("SerialName",selectSerial.getSelectedItem().Name);
                            data.addProperty("YearName",selectYear.getSelectedItem().Name);

                            intentToDetail(data);
                        }else {
                            new AlertDialog.Builder((Activity) requireContext())
                                    .setTitle("Opps!!")
                                    .setMessage(jsonObject.get("message").toString())
                                    .show();

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        setBusyButton(false);
                        ExceptionHandler.handleException(getActivity(), e, new ExceptionHandler.Callback() {
                            @Override
                            public void actionId(int actionId) {
                                if (actionId == ExceptionHandler.NOT_HANDLED){
                                    QuickUI.showToast(getActivity(), e.getMessage());
                                }
                            }
                        });

                    }

                    @Override
                    public void onComplete() {
                        setBusyButton(false);
                    }
                });
    }

    /**
     * CallRepo's callback style has no completion callback, so both onSuccess and onFailure reset
     * the busy state themselves.
     */
    private void getBSServiceCharge(JsonObject req) {
        setBusyButton(true);
        CallRepo.sendPost(requireContext(), "BillPayment/GetBeemaSamitiDetails", req, true, true, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                setBusyButton(false);
                if (jsonObject.get("success").getAsBoolean()) {
                    JsonObject data=jsonObject.get("data").getAsJsonObject();
                    data.addProperty("BillerName",selectBiller.getSelectedItem().Name);
                    data.addProperty("BillerNameValue",selectBiller.getSelectedItem().Value);

                    // InsuredType and InsuredTypeValue are added only for 185, the only layout
                    // where selectSerial is visible.
                    if(selectSerial.getVisibility()==View.VISIBLE){
                        data.addProperty("InsuredType",selectSerial.getSelectedItem().Name);
                        data.addProperty("InsuredTypeValue",selectSerial.getSelectedItem().Value);
                    }

                    data.addProperty("BillType",selectYear.getSelectedItem().Name);
                    data.addProperty("BillTypeValue",selectYear.getSelectedItem().Value);
                    // The issued date is copied back from the picker so the detail screen shows
                    // what was submitted.
                    data.addProperty("IssuedDate",datePickerView.getText().toString().trim());

                    intentToDetail(data);
                }else {
                    new AlertDialog.Builder((Activity) requireContext())
                            .setTitle("Opps!!")
                            .setMessage(jsonObject.get("message").toString())
                            .show();

                }
            }

            @Override
            public void onFailure(Throwable e) {
                setBusyButton(false);
                ExceptionHandler.handleException(getActivity(), e, new ExceptionHandler.Callback() {
                    @Override
                    public void actionId(int actionId) {
                        if (actionId == ExceptionHandler.NOT_HANDLED){
                            QuickUI.showToast(getActivity(), e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * The endpoint path comes from detailUrl, assigned in the submit handler. The original request
     * body is stored under "response" so the detail screen gets what was sent together with what
     * came back.
     */
    private void getServiceCharges(JsonObject req) {
        setBusyButton(true);
        RequestModel requestModel= new RequestModel();
        requestModel.url=detailUrl;
        requestModel.header=true;
        requestModel.body=true;
        requestModel.req=req;

        CallRepo.sendPost(requireContext(), requestModel, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                setBusyButton(false);
                if (jsonObject.get("success").getAsBoolean()) {
                    JsonObject data=jsonObject.get("data").getAsJsonObject();
                    // 192 adds the selected loan name. 193 adds the Value selected in the hidden
                    // selectSerial, which getDOFETermList filled with terms.
                    if(OP.equals("192")){
                        data.addProperty("loan_Name",selectLoan.getSelectedItem().Name);
                    }else if(OP.equals("193")){
                        data.addProperty("termId",selectSerial.getSelectedItem().Value);
                    }
                    data.add("response",req);
                    intentToDetail(data);
                }else {
                    new AlertDialog.Builder((Activity) requireContext())
                            .setTitle("Opps!!")
                            .setMessage(jsonObject.get("message").toString())
                            .show();

                }
            }

            @Override
            public void onFailure(Throwable e) {
                setBusyButton(false);
                ExceptionHandler.handleException(getActivity(), e, id -> {
                    if (id == ExceptionHandler.NOT_HANDLED) {
                        QuickUI.showToast(getActivity(), e.getMessage());
                    }
                });

            }
        });
    }

    /**
     * Posts to detailUrl, which the 203 submit branch set to the welfare path, using the same busy
     * handling as the other lookups.
     */
    private void getDOFEWelfareDetails(JsonObject req) {
        setBusyButton(true);
        CallRepo.sendPost(requireContext(), detailUrl, req, true, true, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                setBusyButton(false);

                boolean success = jsonObject.get("success").getAsBoolean();
                JsonObject data = jsonObject.get("data").getAsJsonObject();

                if (success) {

                    // planId is added only for manpower, copied from the lot-number field.
                    if(isManpower){
                        data.addProperty("planId",citOrganizationNameHelper.getText());
                    }

                    intentToDetail(data);
                } else {
                    // A false success shows the message string as a toast instead of the dialog
                    // used by the other lookups.
                    QuickUI.showToast(getActivity(), jsonObject.get("message").getAsString());

                }
            }

            @Override
            public void onFailure(Throwable e) {
                setBusyButton(false);
                ExceptionHandler.handleException(getActivity(), e, id -> {
                    if (id == ExceptionHandler.NOT_HANDLED) {
                        QuickUI.showToast(getActivity(), e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * The response data goes to the detail screen unchanged; SSF adds no display fields.
     */
    private void getSSFServiceCharge(JsonObject req) {

        setBusyButton(true);
        CallRepoDynamic.sendRequestPost(requireContext(), "BillPayment/GetSSFBillDetails", req, true, true)
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        setBusyButton(false);
                        DebugMode.log(TAG, "onNext "+jsonObject.toString());
                        if (jsonObject.get("success").getAsBoolean()) {

                            JsonObject data=jsonObject.get("data").getAsJsonObject();
                            intentToDetail(data);
                        }else {
                            new AlertDialog.Builder((Activity) requireContext())
                                    .setTitle("Opps!!")
                                    .setMessage(jsonObject.get("message").toString())
                                    .show();

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        setBusyButton(false);
                        ExceptionHandler.handleException(getActivity(), e, id -> {
                            if (id == ExceptionHandler.NOT_HANDLED) {
                                QuickUI.showToast(getActivity(), e.getMessage());
                            }
                        });

                    }

                    @Override
                    public void onComplete() {
                        setBusyButton(false);
                    }
                });
    }

    /**
     * Posts to a fixed path rather than detailUrl. On success it adds the loan name, UCIN and
     * mobile number for the detail screen. When success is false, only the busy state is reset.
     */
    private void getEPFPaymentDetail(JsonObject req) {
        setBusyButton(true);
        CallRepoDynamic.sendRequestPost(requireContext(), "BillPayment/GetEPFDetail", req, true, true)
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        setBusyButton(false);
                        DebugMode.log(TAG, "onNext "+jsonObject.toString());
                        if (jsonObject.get("success").getAsBoolean()) {

                            JsonObject data=jsonObject.get("data").getAsJsonObject();
                            data.addProperty("loanTypeName",selectLoan.getSelectedItem().Name);
                            data.addProperty("ucin",citNumberHelper.getText());
                            data.addProperty("mobileNumber",citMobileNumber.getText().toString());
                            intentToDetail(data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        setBusyButton(false);
                        ExceptionHandler.handleException(getActivity(), e, id -> {
                            if (id == ExceptionHandler.NOT_HANDLED) {
                                QuickUI.showToast(getActivity(), e.getMessage());
                            }
                        });

                    }

                    @Override
                    public void onComplete() {
                        setBusyButton(false);

                    }
                });
    }


    /**
     * The model travels as a JSON string. The subscriber extra always comes from citNumber, which
     * holds the CIT number, registration number, UCIN, passport number, license or surveyor code,
     * depending on the layout. Cashback extras are always empty and response_type is always
     * "internet".
     */
    private void intentToDetail(JsonObject model) {
        Intent intent = new Intent(getContext(), DetailActivity.class);
        intent.putExtra(RESPONSE_OBJ, model.toString());
        intent.putExtra(RESPONSE_OP, OP);
        intent.putExtra(RESPONSE_TYPE, "internet");
        intent.putExtra(SUBSCRIBER, citNumber.getText().toString());
        intent.putExtra(RESPONSE_CASHBACK, "");
        intent.putExtra(RESPONSE_CASHBACKTYPE, "");
        intent.putExtra(RESPONSE_TITLE, citTitle);
        Log.d(TAG, "intentToDetail: Data to intent");

        startActivity(intent);
    }

    /**
     * Writes FormActivity's static isBackPressed flag as the opposite of isBusy, so it is false
     * while a request is running and true once the button is idle again.
     */
    private void setBusyButton(boolean isBusy) {
        FormActivity.isBackPressed = !isBusy;
        submit_Button.setBusy(isBusy);
    }





}
