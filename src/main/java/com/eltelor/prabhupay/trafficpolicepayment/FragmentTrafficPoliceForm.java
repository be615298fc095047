/*
 * Shows a lookup form for one payment operator, fetches the bill details for what the user enters,
 * and opens a detail screen with the server's answer. fromPaymentResponse copies the instructions,
 * operator code, reward and name from an earlier JSON response into static fields. onViewCreated
 * and initView read those fields to pick a layout. Operator "121" uses province, district, chit
 * number and fiscal year. Operator "173" uses a taxpayer code and an office list, which is loaded
 * into the same dropdown that holds fiscal years. Pressing the button runs isValid and then the
 * matching request; the host's busy state and FormActivity.isBackPressed are switched off before
 * the request and back on in every callback.
 */
package com.eltelor.prabhupay.trafficpolicepayment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.CallRepo;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.core.repo.RequestModel;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.interfaces.ApiCallBack;
import com.eltelor.utils.ui.AlertDialog;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class FragmentTrafficPoliceForm extends Fragment {

    /**
     * Created in setUpProgressDialog and shown while the fiscal-year or office list loads, so it
     * must exist before getFiscalYear or getLocalBodyTaxOffice runs.
     */
    ProgressDialog progressDialog;
    private static final String TAG = "FragmentTrafficPoliceFo";
    private static final String RESPONSE_OBJ = "response_obj";
    private static final String RESPONSE_TYPE = "response_type";
    private static final String RESPONSE_CASHBACK = "cashback";
    private static final String RESPONSE_TITLE = "title";
    private TextInputLayout chitNumberLayout;
    private TextInputEditText chitNumberEditText;
    private DropdownSelectView fiscalYearView;
    private AnimButton getDetails;
    TextView instruction;
    /**
     * These static fields are set by fromPaymentResponse rather than stored per instance, so every
     * instance of this fragment sees the values from the most recent factory call.
     */
    static String title;
    static String operatorId = "";
    static String cashBack;
    private TextInputEditText taxPayerCode;
    private TextInputLayout taxPayerLayout;

    /**
     * Set from the dropdown's selected value only when a detail request succeeds; for operator
     * "173" that value is the selected office code, not a year.
     */
    public static String selectedFiscalYear = "";
    /**
     * Holds fiscal years for operator "121" but office entries for operator "173", because both
     * lists feed fiscalYearView.
     */
    ArrayList<DropdownSelectView.NameValue> fiscalYearList;
    ArrayList<DropdownSelectView.NameValue> provisionList;
    ArrayList<DropdownSelectView.NameValue> districtList;
    static String trafficInstruction;
    private FormActivity parentActivity;

    DropdownSelectView selectProvision;
    DropdownSelectView selectDistrict;
    LinearLayout provisionLayout;

    public FragmentTrafficPoliceForm() {
        // Required empty public constructor
    }


    /**
     * The response must contain "operatorCode", because it is read with getAsString and no
     * default; the instructions, reward and name fall back to an empty string. No arguments Bundle
     * is used, so the values reach the view only through the static fields.
     */
    public static FragmentTrafficPoliceForm fromPaymentResponse(JsonObject prevResponder) {
        FragmentTrafficPoliceForm fragment = new FragmentTrafficPoliceForm();
        trafficInstruction = JsonUtils.safeString(prevResponder.get("instructions"), "");
        operatorId = prevResponder.get("operatorCode").getAsString();
        cashBack = JsonUtils.safeString(prevResponder.get("reward"), "");
        title = JsonUtils.safeString(prevResponder.get("name"), "");
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_traffic_police_form, container, false);
    }

    /**
     * initView runs first because every later step uses the views it finds, and
     * setUpProgressDialog must run before the list loads because they call progressDialog.show().
     * Any operator code other than "121" or "173" loads no list at all.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setUpProgressDialog();
        if (operatorId.equals("121")) {
            getFiscalYear();
            getProvisions();
        }
        if(operatorId.equals("173")){
            getLocalBodyTaxOffice();
        }
        // Instructions are rendered as HTML; an empty string hides the view instead of leaving a
        // blank gap.
        if (trafficInstruction.length() > 0) {
            instruction.setText(Html.fromHtml(trafficInstruction));
            instruction.setVisibility(View.VISIBLE);
        } else {
            instruction.setVisibility(View.GONE);
        }

        addTextWatcher(chitNumberLayout,chitNumberEditText);

        // Nothing happens on click unless isValid passes, and even then only operators "121" and
        // "173" send a request.
        getDetails.setOnClickListener(view1 -> {

            if (isValid()) {
                if(operatorId.equals("121")){
                    getPaymentDetails();
                } else if(operatorId.equals("173")){
                    getPaymentDetailsTaxCode();
                }
            }
        });

        // Picking an item clears the error text that isValid may have put on this dropdown.
        fiscalYearView.setOnItemSelectedListener(value -> {
            fiscalYearView.setErrorText("");
        });

    }

    /**
     * Builds the chit number by joining the province value, the district value and the typed text
     * with no separator; for example province "3", district "25" and typed "1234" give "3251234".
     * Back navigation through FormActivity is blocked while the request runs and allowed again in
     * each callback.
     */
    private void getPaymentDetails() {
        setBusy(true);
        FormActivity.isBackPressed = false;
        getDetails.setBusy(true);
        JsonObject obj = new JsonObject();
        String chitNumber = selectProvision.getSelectedItem().Value + selectDistrict.getSelectedItem().Value + chitNumberEditText.getText().toString();
        obj.addProperty("operatorId", operatorId);
        obj.addProperty("chitNumber", chitNumber);
        obj.addProperty("fiscalYear", fiscalYearView.getSelectedItem().Value);

        MiscRepo.GetTrafficFineDetail(getContext(), obj).safeSubscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonResponse) {

                // onNext launches DetailActivity but leaves the busy state on; onComplete turns it
                // off after the stream ends.
                selectedFiscalYear = fiscalYearView.getSelectedItem().Value;
                Intent intent = new Intent(getContext(), DetailActivity.class);
                intent.putExtra(RESPONSE_OBJ, String.valueOf(jsonResponse));
                intent.putExtra(RESPONSE_TITLE, title);
                intent.putExtra("op_code", operatorId);
                intent.putExtra(RESPONSE_TYPE, "Traffic Fine Payment");
                intent.putExtra(RESPONSE_CASHBACK, cashBack);
                startActivity(intent);
                FormActivity.isBackPressed = true;
            }

            @Override
            public void onError(@NonNull Throwable e) {
                setBusy(false);
                getDetails.setBusy(false);
                FormActivity.isBackPressed = true;
                ExceptionHandler.handleException(getActivity(), e, (errorType) -> {
                    if (errorType == ExceptionHandler.NOT_HANDLED) {
                        QuickUI.showToast(getActivity(), e.getMessage());
                    }
                });
            }

            @Override
            public void onComplete() {
                setBusy(false);
                FormActivity.isBackPressed = true;
                getDetails.setBusy(false);
            }
        });
    }

    /**
     * Same flow as getPaymentDetails, but the office code is taken from the shared dropdown and
     * the taxpayer code from its own field.
     */
    private void getPaymentDetailsTaxCode() {
        setBusy(true);
        FormActivity.isBackPressed = false;
        getDetails.setBusy(true);
        JsonObject obj = new JsonObject();
        obj.addProperty("operatorId",operatorId);
        obj.addProperty("taxpayerCode", taxPayerCode.getText().toString());
        obj.addProperty("officeCode",fiscalYearView.getSelectedItem().Value);

        MiscRepo.GetLocalBodyTaxDetail(getContext(),obj).safeSubscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@io.reactivex.annotations.NonNull JsonObject jsonObject) {
                Log.e(TAG, "onNext: "+jsonObject );
                selectedFiscalYear = fiscalYearView.getSelectedItem().Value;
                Intent intent = new Intent(getContext(),DetailActivity.class);
                intent.putExtra(RESPONSE_OBJ,String.valueOf(jsonObject));
                intent.putExtra(RESPONSE_TITLE,title);
                intent.putExtra("op_code",operatorId);
                intent.putExtra(RESPONSE_TYPE,"Traffic Fine Payment");
                intent.putExtra(RESPONSE_CASHBACK,cashBack);
                startActivity(intent);
                FormActivity.isBackPressed = true;
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                Log.e(TAG, "onError: "+e.getMessage() );
                setBusy(false);
                getDetails.setBusy(false);
                FormActivity.isBackPressed = true;

                // getContext() is cast to Activity for the dialog builder; the dialog cannot be
                // cancelled and only closes through its button.
                new AlertDialog.Builder((Activity) getContext())
                        .setTitle("Sorry")
                        .setMessage(e.getMessage())
                        .setCancellable(false)
                        .setPositiveButton("Ok", (di, i) -> di.dismiss())
                        .setButtonHighlight(DialogInterface.BUTTON_POSITIVE)
                        .show();
            }

            @Override
            public void onComplete() {
                setBusy(false);
                FormActivity.isBackPressed = true;
                getDetails.setBusy(false);

            }
        });
    }

    /**
     * Only onTextChanged does any work: each edit clears the layout's error so an old validation
     * message disappears as soon as the user types. The parameters hide the fields of the same
     * name; the call site passes the chit-number pair.
     */
    private void addTextWatcher(TextInputLayout chitNumberLayout, TextInputEditText chitNumberEditText) {

         chitNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                chitNumberLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Checks run in a fixed order and the first one that fails sets its error and returns false,
     * so at most one new error shows per press. Operator "173" checks the office and then the
     * taxpayer code. Every other operator takes the else branch, where each check applies only to
     * views initView left visible.
     */
    private boolean isValid() {
        if(operatorId.equals("173")) {
            if(fiscalYearView.getSelectedItem().Value.isEmpty()){
                fiscalYearView.setErrorText("Please select office");
                return false;
            } else if(taxPayerCode.getText().toString().isEmpty()){
                taxPayerLayout.setError("Please enter code");
                return false;
            } else {
                taxPayerLayout.setError(null);
                return true;
            }
        }else {

            // Province is checked before district because the district dropdown is hidden until a
            // province has been picked.
            if(selectProvision.getVisibility() == View.VISIBLE) {
                if (!selectProvision.isValid()) {
                    selectProvision.setErrorText("Provision is required.");
                    return false;
                }
            }
            if(selectDistrict.getVisibility() == View.VISIBLE){
                if(!selectDistrict.isValid()){
                    selectDistrict.setErrorText("District is required.");
                    return false;
                }
            }
            if(chitNumberLayout.getVisibility() == View.VISIBLE){
                if (chitNumberEditText.getText().toString().isEmpty()) {
                    chitNumberLayout.setError("Please enter chit number");
                    return false;
                }
            }
             // An empty Value means no fiscal year has been chosen; for operator "121" the error
             // names the fiscal year.
             if (fiscalYearView.getSelectedItem().Value.isEmpty()) {
                 if(operatorId.equals("121")) {
                     fiscalYearView.setErrorText("Please select fiscal year");
                 } else if(operatorId.equals("173")){
                     fiscalYearView.setErrorText("Please select Office");
                 }
                return false;
            }
             // taxPayerLayout is GONE for every operator that reaches this branch, as set in
             // initView.
             if(taxPayerLayout.getVisibility() == View.VISIBLE) {
                 if (taxPayerCode.getText().toString().isEmpty()) {
                     taxPayerLayout.setError("Please enter Code");
                     return false;
                 }
             }
            // Clears any error left from an earlier failed attempt once every check passes.
            if(taxPayerLayout.getVisibility() == View.VISIBLE){
                taxPayerLayout.setError("");
            }
            if(chitNumberLayout.getVisibility() == View.VISIBLE){
                chitNumberLayout.setError("");
            }
            return true;
        }

    }

    /**
     * Neither back nor outside touches can dismiss the dialog; each callback of the list requests
     * dismisses it.
     */
    private void setUpProgressDialog() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("Please Wait...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Expects a "data" object; if its "yearLists" is missing or not an array, the dropdown only
     * shows "No List Available". Each entry maps "yLabel" to the shown name and "yValue" to the
     * value, with an empty string for a missing key.
     */
    private void getFiscalYear() {
        progressDialog.show();
        MiscRepo.GetFiscalYear(getContext()).safeSubscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonResponse) {
                progressDialog.dismiss();
                if (jsonResponse.get("data").getAsJsonObject().get("yearLists") == null || !jsonResponse.get("data").getAsJsonObject().get("yearLists").isJsonArray()) {
                    fiscalYearView.setupHint("No List Available");
                } else {
                    fiscalYearList = new ArrayList<>();
                    for (JsonElement j : jsonResponse.get("data").getAsJsonObject().getAsJsonArray("yearLists")) {
                        JsonObject jsonObject = j.getAsJsonObject();
                        fiscalYearList.add(new DropdownSelectView.NameValue(
                                JsonUtils.safeString(jsonObject.get("yLabel"), ""),
                                JsonUtils.safeString(jsonObject.get("yValue"), "")));
                    }
                    fiscalYearView.setData(fiscalYearList);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                progressDialog.dismiss();
                // NOT_HANDLED opens TransactionFinalActivity as a failed result with the error
                // message; RETRY calls this method again, which shows the progress dialog once
                // more; CANCEL leaves through the host's back handling.
                ExceptionHandler.handleException(getActivity(), e, (errorType) -> {
                    if (errorType == ExceptionHandler.NOT_HANDLED) {
                        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                        intent.putExtra("INTENT_MESSAGE", e.getMessage());
                        intent.putExtra("INTENT_IS_SUCCESS", false);
                        intent.putExtra("error_type", "");
                        startActivity(intent);
                    } else if (errorType == ExceptionHandler.RETRY) {
                        getFiscalYear();
                    } else if (errorType == ExceptionHandler.CANCEL) {
                        parentActivity.onBackPressed();
                    }
                });
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Loads provinces with a GET; entries are added only when the response's "success" is true,
     * and a false result or a failure leaves the dropdown unfilled.
     */
    private void getProvisions() {
        RequestModel requestModel = new RequestModel();
        requestModel.url = "BillPayment/GetTrafficProvinceCodes";
        requestModel.header = true;

        CallRepo.sendGet(requireContext(), requestModel, new ApiCallBack() {
            @Override
            public void onSuccess(@NonNull JsonObject object) {
                if (object.get("success").getAsBoolean()) {
                    provisionList = new ArrayList<>();
                    for (JsonElement j : object.get("data").getAsJsonArray()) {
                        JsonObject jsonObject = j.getAsJsonObject();
                        provisionList.add(new DropdownSelectView.NameValue(
                                JsonUtils.safeString(jsonObject.get("label"), ""),
                                JsonUtils.safeString(jsonObject.get("value"), "")));
                    }
                    selectProvision.setData(provisionList);

                    // The selection listener is attached only after the list is set. Each pick
                    // clears the district dropdown, makes it visible and reloads districts for the
                    // new province, so districts from an older province never stay selectable.
                    selectProvision.setOnItemSelectedListener(value -> {
                        selectDistrict.clear();
                        selectDistrict.setVisibility(View.VISIBLE);
                        getDistricts();
                    });

                }
            }

            @Override
            public void onFailure(@io.reactivex.annotations.NonNull Throwable e) {
            }
        });
    }

    /**
     * Sends the currently selected province value as "trafficProvinceCode"; "label" becomes the
     * shown name and "value" the value of each district.
     */
    private void getDistricts() {
        RequestModel requestModel = new RequestModel();
        requestModel.url = "BillPayment/GetTrafficDistrictCodes";
        requestModel.header = true;
        requestModel.body = false;
        requestModel.req = new JsonObject();
        requestModel.req.addProperty("trafficProvinceCode", selectProvision.getSelectedItem().Value);

        CallRepo.sendPost(requireContext(), requestModel, new ApiCallBack() {
            @Override
            public void onSuccess(@NonNull JsonObject object) {
                if (object.get("success").getAsBoolean()) {
                    districtList = new ArrayList<>();
                    for (JsonElement j : object.get("data").getAsJsonArray()) {
                        JsonObject jsonObject = j.getAsJsonObject();

                        districtList.add(new DropdownSelectView.NameValue(
                                JsonUtils.safeString(jsonObject.get("label"), ""),
                                JsonUtils.safeString(jsonObject.get("value"), "")));
                    }
                    selectDistrict.setData(districtList);
                } else {
                    districtList = new ArrayList<>();
                    selectDistrict.setData(districtList);
                }
            }

            @Override
            public void onFailure(@io.reactivex.annotations.NonNull Throwable e) {
                districtList = new ArrayList<>();
                selectDistrict.setData(districtList);
            }
        });
    }

    /**
     * Mirrors getFiscalYear for operator "173": entries come from "listOffice", with "office" as
     * the name and "officeCode" as the value, and they go into the same dropdown fiscalYearView.
     */
    private void getLocalBodyTaxOffice(){
        progressDialog.show();
        MiscRepo.GetLocalBodyTaxOffice(getContext()).safeSubscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@io.reactivex.annotations.NonNull JsonObject jsonObject) {
                progressDialog.dismiss();
                if (jsonObject.get("data").getAsJsonObject().get("listOffice") == null || !jsonObject.get("data").getAsJsonObject().get("listOffice").isJsonArray()) {
                    fiscalYearView.setupHint("No List Available");
                } else {
                    fiscalYearList = new ArrayList<>();
                    for (JsonElement j : jsonObject.get("data").getAsJsonObject().getAsJsonArray("listOffice")) {
                        JsonObject jsonObj = j.getAsJsonObject();
                        fiscalYearList.add(new DropdownSelectView.NameValue(
                                JsonUtils.safeString(jsonObj.get("office"), ""),
                                JsonUtils.safeString(jsonObj.get("officeCode"), "")));
                    }
                    fiscalYearView.setData(fiscalYearList);
                }
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                progressDialog.dismiss();
                // Error handling matches getFiscalYear, except that RETRY repeats the office
                // request.
                ExceptionHandler.handleException(getActivity(), e, (errorType) -> {
                    if (errorType == ExceptionHandler.NOT_HANDLED) {
                        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                        intent.putExtra("INTENT_MESSAGE", e.getMessage());
                        intent.putExtra("INTENT_IS_SUCCESS", false);
                        intent.putExtra("error_type", "");
                        startActivity(intent);
                    } else if (errorType == ExceptionHandler.RETRY) {
                        getLocalBodyTaxOffice();
                    } else if (errorType == ExceptionHandler.CANCEL) {
                        parentActivity.onBackPressed();
                    }
                });
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
            }
        });

    }

    /**
     * The host must be a FormActivity, since getActivity() is cast to it; setBusy and the error
     * paths depend on parentActivity being set here.
     */
    private void initView(View view) {
        chitNumberLayout = view.findViewById(R.id.chit_no_input_layout);
        chitNumberEditText = view.findViewById(R.id.chit_no_input_edittext);
        fiscalYearView = view.findViewById(R.id.fiscal_year_drop_down);
        getDetails = view.findViewById(R.id.btn_get_details);
        instruction = view.findViewById(R.id.traffic_instruction);
        taxPayerCode = view.findViewById(R.id.tax_payer_code);
        taxPayerLayout = view.findViewById(R.id.tax_payer_layout);
        provisionLayout = view.findViewById(R.id.topLayoutLinear);

        selectProvision = view.findViewById(R.id.selectProvision);
        selectDistrict = view.findViewById(R.id.selectDistrict);


        parentActivity = (FormActivity) getActivity();
        // Operator "173" hides the chit number and the province/district container and relabels
        // the shared dropdown as an office picker. Every other operator shows them, but keeps the
        // district dropdown hidden until a province is chosen.
        if(operatorId.equals("173")){
            taxPayerLayout.setVisibility(View.VISIBLE);
            chitNumberLayout.setVisibility(View.GONE);
            provisionLayout.setVisibility(View.GONE);
            fiscalYearView.setupHint("Select Office");
        }
        else{
            taxPayerLayout.setVisibility(View.GONE);
            chitNumberLayout.setVisibility(View.VISIBLE);
            fiscalYearView.setupHint("Fiscal Year");
            selectDistrict.setVisibility(View.GONE);
            provisionLayout.setVisibility(View.VISIBLE);
        }
    }

  /**
   * Delegates to the host activity, so it only works after initView has set parentActivity.
   */
  private void setBusy(boolean busy) {
        parentActivity.setBusy(busy);
    }

}
