/*
 * Shows a water bill form where the user picks an office or counter from a dropdown and enters a
 * customer id, then fetches the bill and opens DetailActivity with it. onCreateView reads the
 * operator code from the static artifact set by newInstance. Codes "40" and "41" load offices and
 * fetch bills through a reflective products repo as RxJava observables. Any other code loads KUKL
 * counters and fetches bills through CallRepo callbacks. Once either list arrives,
 * restorePaymentDetails refills the form from saved field data passed as an argument, and a save
 * button posts the form as a saved payment through AddMyPayment.
 */
package com.eltelor.products.fragments.water;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.views.PaymentsSaveBottomSheet;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.core.repo.CallRepo;
import com.eltelor.prabhupay.landing.AddMyPayment;
import com.eltelor.prabhupay.landing.fragments.MyPaymentFragment;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.products.interfaces.SavablePayment;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.interfaces.ApiCallBack;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class WaterFormFragment extends Fragment implements SavablePayment {
    private TextInputLayout identificationUserHolder;
    private TextInputEditText identificationUser;
    private DropdownViews officeDropDown;
    /**
     * Operator code with JSON quotes stripped; it picks the office source and the bill request
     * name, and is sent on as "op_code" and "operatorId".
     */
    private String OP;
    /**
     * Static, so every instance of this fragment sees whatever the latest newInstance call stored.
     */
    private static JsonObject artifact;
    private AnimButton getDetails;
    /**
     * Reward text from the artifact, "" when absent, forwarded to DetailActivity as "cashback";
     * static like artifact.
     */
    private static String cashBack;
    private View save;
    private FormActivity parentActivity;
    /**
     * Set by a bottom sheet listener just before savePaymentDetails reads it as the payment label.
     */
    private String saveName;
    /**
     * True only when the bottom sheet's reminder listener fired; it chooses which reminder object
     * savePaymentDetails sends.
     */
    private boolean reminders=false;
    private String reminderDate;
    private String reminderType;
    /**
     * Holds only the Rx subscriptions from getWaterOffice and oldApiRequest; CallRepo requests are
     * not tracked here.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Must run before onCreateView, which reads artifact with no null check; field_data, possibly
     * null, goes into the arguments under "INTENT_FORM_FIELD_DATA" for restorePaymentDetails.
     */
    public static WaterFormFragment newInstance(JsonObject artifacts,String field_data) {
        artifact = artifacts;
        WaterFormFragment fragment = new WaterFormFragment();
        Bundle args = new Bundle();
        args.putString("INTENT_FORM_FIELD_DATA",field_data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_water_form, container, false);
        // toString on a JSON string keeps its quotes, so "41" in quotes becomes 41 after the
        // replace; a JSON number gives its digits directly.
        OP = artifact.get("operatorCode").toString().replace("\"", "");
        cashBack = JsonUtils.safeString(artifact.get("reward"), "");
        // Codes 40 and 41 list water offices; every other code lists KUKL counters.
        if (OP.equals("41") || OP.equals("40")) {
            getWaterOffice(OP);
        } else {
            getCounterList();
        }
        identificationUserHolder = view.findViewById(R.id.identificationUserHolder);
        identificationUser = view.findViewById(R.id.identificationUser);
        TextView instructionView = view.findViewById(R.id.water_instruction);
        officeDropDown = view.findViewById(R.id.office);
        officeDropDown.setupHint("Select Counter");
        getDetails = view.findViewById(R.id.getDetails);
        getDetails.setOnClickListener(handleWaterDetails);
        // Assumes the host is a FormActivity, since setBusy forwards to it.
        parentActivity = (FormActivity) requireActivity();
        save = view.findViewById(R.id.save);
        // Picking an entry clears the select-office error and changes the hint to "Counter", which
        // savePaymentDetails later uses as the counter field's label.
        officeDropDown.setOnItemSelectedListener(dbv -> {
            officeDropDown.clearError();
            officeDropDown.setupHint("Counter");
        });
        // Instructions are rendered as HTML; a missing key gives empty text.
        if (artifact.has("instructions")) {
            instructionView.setText(Html.fromHtml(JsonUtils.safeString(artifact.get("instructions"), "")));
        } else {
            instructionView.setText("");
        }
        checkKeyListener();
        setSavePaymentSettings();
        return view;
    }

    private final View.OnClickListener handleWaterDetails = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String reqNam = null;
            // Maps the operator code to a request name; for any code other than 40, 41 and 191,
            // reqNam stays null.
            switch (OP) {
                case "40":
                    reqNam = "GetNepalWaterSupplyBill";
                    break;
                case "41":
                    reqNam = "UpabhoktaKhanepaniBill";
                    break;
                case "191":
                    reqNam = "BillPayment/GetKUKLBillDetails";
                default:
                    break;

            }
            // Both checks run before they are combined, so both fields show their errors at once;
            // a short-circuit && would skip the second.
            boolean isOfficeValid = checkCounterDropdownInput();
            boolean isIdentificationValid = checkCustomerId();
            if (isOfficeValid && isIdentificationValid) {
                // Busy is set on both the activity and the button; each success and error callback
                // of the two request paths resets both.
                setBusy(true);
                getDetails.setBusy(true);
                JsonObject req = new JsonObject();
                // Offices for 40 and 41 send officeCode and subscriber; KUKL counters send
                // counterCode and kuklCustomerCode through CallRepo.
                if (OP.equals("41") || OP.equals("40")) {
                    req.addProperty("officeCode", officeDropDown.getSelectedItem().Value);
                    req.addProperty("subscriber", identificationUser.getText().toString().trim());
                    oldApiRequest(req, reqNam);
                } else {
                    req.addProperty("counterCode", officeDropDown.getSelectedItem().Value);
                    req.addProperty("kuklCustomerCode", identificationUser.getText().toString().trim());
                    gotoDetails(req, reqNam);
                }
            }
        }
    };

    private void checkKeyListener() {
        // Each keystroke clears the error, then an emptied field gets the enter-customer-id error
        // back, so the error tracks the content live.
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
                    identificationUserHolder.setError(requireContext().getResources().getString(R.string.enter_customer_id));
                }
            }
        });
    }

    public void getCounterList() {
        JsonObject req = new JsonObject();
        // Posts an empty body; the counters come back inside the response's data object.
        CallRepo.sendPost(requireContext(), "BillPayment/GetKUKLCounter", req, true, true, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject response) {
                // CallRepo gives nothing to dispose, so an answer after the fragment detached is
                // dropped here.
                if (!isAdded()) return;
                List<DropdownViews.NameValue> listCounter = new ArrayList<>();
                if (response.get("success").getAsBoolean()) {

                    JsonObject data = response.get("data").getAsJsonObject();
                    String code = JsonUtils.safeString(data.get("code"), "");
                    // The list fills only when success is true and data.code is "000" or "00";
                    // otherwise the hint shows the try-again message and no entries are set.
                    if (code.equals("000") || code.equals("00")) {
                        JsonArray kuklCounters = data.get("kuklCounters").getAsJsonArray();
                        officeDropDown.setupHint("Select Counter");
                        for (JsonElement object : kuklCounters) {
                            JsonObject officeObj = object.getAsJsonObject();
                            String name = JsonUtils.safeString(officeObj.get("counterName"), "");
                            String counterCode = JsonUtils.safeString(officeObj.get("counterCode"), "");

                            listCounter.add(new DropdownViews.NameValue(name, counterCode));
                        }
                        officeDropDown.setData(listCounter);
                        // Restoring waits for the list so the saved counter code can be found and
                        // selected.
                        restorePaymentDetails(null);
                    } else {
                        officeDropDown.setupHint(WaterFormFragment.this.requireContext().getResources().getString(R.string.please_try_again_later));
                    }
                } else {
                    officeDropDown.setupHint(WaterFormFragment.this.requireContext().getResources().getString(R.string.please_try_again_later));
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Failure is only logged; the dropdown keeps its "Select Counter" hint with no
                // entries.
                e.printStackTrace();
            }
        });
    }

    /**
     * Only called for codes 40 and 41, which each map to an office request name.
     */
    private void getWaterOffice(String OP) {
        String reqNam = null;

        if (OP.equals("41")) {
            reqNam = "GetUpabhoktaOfficeCode";
        } else if (OP.equals("40")) {
            reqNam = "GetNepalWaterSupplyOfficeCode";
        }

        // The repo result is cast to an Observable of JsonArray, and its subscription is kept so
        // onDestroyView can end it.
        disposables.add(((Observable<JsonArray>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, reqNam, requireContext())).subscribeWith(new DisposableObserver<JsonArray>() {
            @Override
            public void onNext(JsonArray response) {
                List<DropdownViews.NameValue> officeList = new ArrayList<>();
                // Each element must hold string "officeCode" and "office"; the name shown is
                // office and the value kept is officeCode.
                for (JsonElement object : response) {
                    String officeCode = object.getAsJsonObject().get("officeCode").getAsString();
                    String office = object.getAsJsonObject().get("office").getAsString();
                    officeList.add(new DropdownViews.NameValue(office, officeCode));
                }
                officeDropDown.setData(officeList);
                restorePaymentDetails(null);
            }

            @Override
            public void onError(Throwable e) {
                // ExceptionHandler gets first try; a toast with the message appears only when it
                // reports NOT_HANDLED.
                ExceptionHandler.handleException(requireActivity(), e, result -> {
                    if (result == ExceptionHandler.NOT_HANDLED)
                        QuickUI.showToast(requireActivity(), e.getMessage());
                });
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    private boolean checkCounterDropdownInput() {
        // Same rule as isOfficeValid, used by the details button.
        if (officeDropDown.isEmpty()) {
            officeDropDown.setErrorText(getResources().getString(R.string.select_office));
            return false;
        } else {
            return true;
        }

    }

    private boolean checkCustomerId() {
        // Checks the untrimmed text, while the requests send the trimmed value.
        if (identificationUser.getText().toString().isEmpty()) {
            identificationUserHolder.setError(getResources().getString(R.string.enter_customer_id));
            return false;
        }
        return true;
    }

    /**
     * Used for codes 40 and 41; on a result it clears busy and opens DetailActivity with the whole
     * response as JSON text, op code, type "water" and cashback.
     */
    public void oldApiRequest(JsonObject req, String reqNam) {
        disposables.add(((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, reqNam, requireContext(), req)).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject response) {
                setBusy(false);
                getDetails.setBusy(false);
                // String.valueOf on a JsonObject yields its JSON text, which DetailActivity
                // receives as "response_obj".
                String responseObj = String.valueOf(response);
                Intent intent = new Intent(requireContext(), DetailActivity.class);
                intent.putExtra("response_obj", responseObj);
                intent.putExtra("op_code", OP);
                intent.putExtra("response_type", "water");
                intent.putExtra("cashback", cashBack);
                startActivity(intent);
            }

            @Override
            public void onError(Throwable throwable) {
                setBusy(false);
                getDetails.setBusy(false);
                ExceptionHandler.handleException(requireActivity(), throwable, result -> {
                    if (result == ExceptionHandler.NOT_HANDLED)
                        QuickUI.showToast(requireActivity(), throwable.getMessage());
                });
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Used for KUKL counters; the callback has no disposable, hence the isAdded checks.
     */
    public void gotoDetails(JsonObject req, String reqNam) {
        CallRepo.sendPost(requireContext(), reqNam, req, true, true, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject response) {
                // CallRepo gives nothing to dispose, so an answer that comes after the user left
                // the screen is dropped here.
                if (!isAdded()) return;
                setBusy(false);
                getDetails.setBusy(false);
                // Adds the chosen counter's code and name to the bill response so DetailActivity
                // receives them with it.
                response.addProperty("officeCode", officeDropDown.getSelectedItem().Value);
                response.addProperty("officeName", officeDropDown.getSelectedItem().Name);
                String responseObj = String.valueOf(response);
                Intent intent = new Intent(requireContext(), DetailActivity.class);
                intent.putExtra("response_obj", responseObj);
                intent.putExtra("op_code", OP);
                intent.putExtra("response_type", "water");
                intent.putExtra("cashback", cashBack);
                startActivity(intent);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Skips the busy reset and error UI once the fragment is detached, since
                // requireActivity would throw.
                if (!isAdded()) return;
                setBusy(false);
                getDetails.setBusy(false);
                ExceptionHandler.handleException(requireActivity(), throwable, result -> {
                    if (result == ExceptionHandler.NOT_HANDLED)
                        QuickUI.showToast(requireActivity(), throwable.getMessage());
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The office list and bill lookups still running end here, so none of their answers
        // reaches a fragment the user has left.
        disposables.clear();
        super.onDestroyView();
    }

    private void setSavePaymentSettings() {
        save.setOnClickListener(v -> {
            // Both checks use the form's fields; the id is trimmed before the empty check here.
            if (isOfficeValid() && isIdentificationUserValid(identificationUser.getText().toString().trim())) {
                String icon = JsonUtils.safeString(artifact.get("icon"), "");
                String serviceName=artifact.get("name").getAsString();
                String categoryName = JsonUtils.safeString(artifact.get("save_name"),"");
                // The id field's hint becomes the label of the extra field in the sheet and in the
                // saved record.
                String extraKey = identificationUserHolder.getHint().toString();
                String extraValue = identificationUser.getText().toString().trim();
                PaymentsSaveBottomSheet paymentsSaveBottomSheet = new PaymentsSaveBottomSheet(icon,serviceName,categoryName,extraKey,extraValue);
                // Plain save: stores the name, writes back the possibly edited id, clears
                // reminders, posts, then closes the sheet.
                paymentsSaveBottomSheet.setSaveListener((saveName, savedIdentification) -> {
                    this.saveName = saveName;
                    this.identificationUser.setText(savedIdentification);
                    reminders=false;
                    savePaymentDetails();
                    paymentsSaveBottomSheet.dismiss();
                });
                // Reminder save: same as plain save but keeps the reminder date and type for
                // savePaymentDetails.
                paymentsSaveBottomSheet.setSaveRemidnerListener((saveName, savedIdentification,remindersDate,remindersType) -> {
                    this.saveName = saveName;
                    this.identificationUser.setText(savedIdentification);
                    reminders=true;
                    this.reminderDate=remindersDate;
                    this.reminderType=remindersType;
                    savePaymentDetails();
                    paymentsSaveBottomSheet.dismiss();
                });
                // The sheet validates its own id field with the same non-empty rule; the error
                // appears on this form's holder.
                paymentsSaveBottomSheet.checkExtraFieldListener((String extraFieldValue)->{
                    if(isIdentificationUserValid(extraFieldValue)){
                        return true;
                    }
                    return false;
                });
                paymentsSaveBottomSheet.show(requireActivity().getSupportFragmentManager(),null);

            }
        });

    }
    @Override
    public void savePaymentDetails() {
        // Runs before the new record is posted, given the artifact's intent_editable flag, its old
        // save_name and the new saveName.
        MyPaymentFragment.overwriteOldSave(requireContext(), JsonUtils.safeBoolean(artifact.get("intent_editable"), false), JsonUtils.safeString(artifact.get("save_name"), ""), saveName);
        JsonObject intent_data = new JsonObject();
        // Save Name
        intent_data.addProperty("save_name", saveName);

        // Service Name
        intent_data.addProperty("name", artifact.get("name").getAsString());
        intent_data.addProperty("category", artifact.get("category").getAsString());
        intent_data.addProperty("operatorCode", artifact.get("operatorCode").getAsString());
        // Extra Key Value Pair
        intent_data.addProperty("extra_key", identificationUserHolder.getHint().toString());
        intent_data.addProperty("extra_value", identificationUser.getText().toString().trim());

        // FIELD OBJECT
        JsonObject field_obj = new JsonObject();
        field_obj.addProperty("customerId", identificationUser.getText().toString().trim());
        field_obj.addProperty("office", officeDropDown.getSelectedItem().Value);

        // BODY OBJECT
        JsonObject body_obj = new JsonObject();
        // body_obj is what addPayment posts: operator, label, three field entries and a reminder
        // object.
        body_obj.addProperty("operatorId", OP);
        body_obj.addProperty("label", saveName);
        JsonArray body_fields = new JsonArray();

        AddMyPayment addMyPayment = new AddMyPayment();

        // Field entries are subscriber with the id, officeCode with the selected value, and
        // counter with the selected name under the dropdown's hint.
        body_fields.add(addMyPayment.jsonObject(identificationUserHolder.getHint().toString(), "subscriber", identificationUser.getText().toString().trim()));
        body_fields.add(addMyPayment.jsonObject("OfficeCode", "officeCode", officeDropDown.getSelectedItem().Value));
        body_fields.add(addMyPayment.jsonObject(officeDropDown.getHint(), "counter", officeDropDown.getSelectedItem().Name));
        body_obj.add("fields", body_fields);
        // Without a reminder an empty date and type with false are sent.
        body_obj.add("reminder",reminders?addMyPayment.reminders(reminderDate,reminderType,true):addMyPayment.reminders("","",false));
        addMyPayment.addPayment(requireContext(), body_obj);
    }

    @Override
    public synchronized void restorePaymentDetails(String id) {
        // Null when the form was opened with no saved data, in which case nothing is restored.
        String field_data = getArguments().getString("INTENT_FORM_FIELD_DATA");
        if (field_data == null) {
            return;
        }
        // Selects the first entry as a default before the saved office is applied.
        if(officeDropDown.getDataList().size()!=0) {
            officeDropDown.setSelection(officeDropDown.getDataList().get(0).Value);
        }
        // Expects string keys "customerId" and "office"; a missing key makes the get call return
        // null and the following getAsString throw.
        JsonObject field_object = JsonUtils.parser.parse(field_data).getAsJsonObject();
        identificationUser.setText(field_object.get("customerId").getAsString());
        officeDropDown.setSelection(field_object.get("office").getAsString());
    }
    private void setBusy(boolean busy) {
        // Forwards to FormActivity, whose busy state covers the whole screen.
        parentActivity.setBusy(busy);
    }
    private boolean isIdentificationUserValid(String extraFieldValue){
        if (extraFieldValue.isEmpty()){
            // The message is the hint followed by the cannot-be-empty text, e.g. the id label then
            // that phrase.
            identificationUserHolder.setError(identificationUserHolder.getHint()+" "+requireContext().getResources().getString(R.string.cannot_be_empty));
            return false;
        }
        return true;
    }
    private boolean isOfficeValid(){
        // Same rule as checkCounterDropdownInput, used by the save button with the context's
        // resources.
        if(officeDropDown.isEmpty()){
            officeDropDown.setErrorText(requireContext().getResources().getString(R.string.select_office));
            return false;
        }
        return true;
    }
}
