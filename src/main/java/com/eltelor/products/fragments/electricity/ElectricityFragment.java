/*
 * Collects bill-lookup and save details for two kinds of electricity operator, chosen by the
 * product JSON's operatorCode. Code "69" uses the consumer ID only, while every other code takes
 * the NEA path: consumer ID, SC number and an office picked from a server-supplied list.
 * onCreateView wires everything up and starts the office-list request. The main button validates
 * the input, fetches the bill through Reflect.repoGet and opens DetailActivity. The save button
 * validates the same input, opens PaymentsSaveBottomSheet and stores the fields through
 * AddMyPayment.
 */
package com.eltelor.products.fragments.electricity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.SearchActivity;
import com.eltelor.common.views.PaymentsSaveBottomSheet;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.landing.AddMyPayment;
import com.eltelor.prabhupay.landing.fragments.MyPaymentFragment;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.products.interfaces.SavablePayment;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.Validators;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class ElectricityFragment extends Fragment implements SavablePayment {

    /**
     * Parallel lists filled from the office-code response, so the office name at index i belongs
     * to the code at the same index in neaOfficeCodeList; onActivityResult relies on this to turn
     * a chosen name into a code.
     */
    ArrayList<String> neaOfficeList = new ArrayList<>();
    ArrayList<String> neaOfficeCodeList = new ArrayList<>();
    /**
     * Array copy of neaOfficeList, passed to SearchActivity as the choices to search.
     */
    String[] officeName;
    String operator_code;
    TextInputLayout consumerIdLayout, scNoLayout, counterLayout;
    TextInputEditText consumerId, scNo, counter;
/**
 * Label typed in the save sheet, set by its listeners just before savePaymentDetails reads it.
 */
private String saveName;
    TextView instructions;
    AnimButton button;
    View save;
    FormActivity parentActivity;
    String consumer;
    String sc;
    String code;
    /**
     * Stays null until an office is picked or restored; every NEA validation branch treats null as
     * "no counter selected".
     */
    String officeCode = null;
    /**
     * Compared with the stripped operatorCode string; checkElectricityType sends anything other
     * than OPCODE_SLREC down the NEA path.
     */
    public static final String OPCODE_NEA = "31";
    public static final String OPCODE_SLREC = "69";
    /**
     * Copied from the product's reward and cashbackType keys (empty when absent) and forwarded
     * unchanged to DetailActivity.
     */
    private String cashBack;
    private String cashBackType;
    /**
     * Extra keys under which the bill response and product context are handed to DetailActivity.
     */
    private static final String RESPONSE_OBJ = "response_obj";
    private static final String RESPONSE_OPCODE = "op_code";
/**
 * Set by newInstance, or parsed from the arguments in onCreateView when the fragment is
 * recreated without it.
 */
JsonObject obj;
    /**
     * Holds the NEA bill request, so onDestroyView can dispose it with the view.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private static final String RESPONSE_TYPE = "response_type";
    private static final String RESPONSE_CASHBACK = "cashback";
    private static final String RESPONSE_CASHBACKTYPE = "cashback_type";
    private static final String RESPONSE_TITLE = "title";

/**
 * Reminder values from the save sheet's reminder listener, read by savePaymentDetails only when
 * reminders is true.
 */
String reminderDate;
    String reminderType;

    /**
     * Keeps the product both in the field and as a string argument, so a recreated fragment (where
     * the field starts null) can parse it back in onCreateView; data is the saved-field JSON read
     * by restorePaymentDetails and may be null.
     */
    public static ElectricityFragment newInstance(JsonObject object,String data) {
        ElectricityFragment fragment = new ElectricityFragment();
        fragment.obj = object;
        Bundle args = new Bundle();
        args.putString("INTENT_FORM_FIELD_DATA",data);
        args.putString("INTENT_PRODUCT_OBJ", object.toString());
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Builds the form, resolves the product and operator, attaches listeners, requests the office
     * list and then restores any saved field values; the order matters because later steps use
     * views found by initUIComponents.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_electricity_form, null);
        // The cast requires the host to be a FormActivity, because setBusy forwards busy state to
        // it.
        parentActivity = (FormActivity) getActivity();
        if (obj == null) {
            obj = JsonUtils.parser.parse(getArguments().getString("INTENT_PRODUCT_OBJ")).getAsJsonObject();
        }

        // toString on a JSON string primitive keeps its quotes, so a value shown as "69" arrives
        // as \"69\" and is stripped back to 69 before it is compared with the opcode constants.
        operator_code = obj.get("operatorCode").toString().replace("\"", "");

        cashBack = JsonUtils.safeString(obj.get("reward"), "");
        cashBackType = JsonUtils.safeString(obj.get("cashbackType"), "");

        initUIComponents(view, operator_code);
        checkKeyTyped();

        // The click reads operator_code at click time and picks the SLREC or NEA lookup.
        button.setOnClickListener(v -> {
            checkElectricityType(operator_code);

        });
        ((Observable<JsonObject>) Reflect
                .repoGet(UriContracts.URI_PRODUCTS_REPO, "getNeaOfficeCodes", getContext()))
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject response) {
                        // Each entry's office and officeCode values are stripped of quotes and
                        // appended in step, keeping the two lists index-aligned; a repeated
                        // response would append duplicates rather than replace them.
                        for (JsonElement s : response.getAsJsonArray("data")) {

                            neaOfficeList.add(s.getAsJsonObject().get("office").toString().replace("\"", ""));
                            neaOfficeCodeList.add(s.getAsJsonObject().get("officeCode").toString().replace("\"", ""));
                        }
                        officeName = neaOfficeList.toArray(new String[neaOfficeList.size()]);
                        // The counter field gets its click handler only here, so it opens the
                        // office search only after the list has arrived.
                        counter.setOnClickListener(vv -> {

                            Intent selectOffice = new Intent(getContext(), SearchActivity.class);
                            selectOffice.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            selectOffice.putExtra(Intent.EXTRA_TITLE, "Select Office");
                            selectOffice.putExtra("search_location", officeName);
                            selectOffice.putExtra(Intent.EXTRA_ASSIST_CONTEXT, "Nea Office");
                            // Request code 100 is the one onActivityResult checks before reading
                            // the chosen office name.
                            startActivityForResult(selectOffice, 100);
                        });

                    }

                    @Override
                    public void onError(Throwable e) {
                        // ExceptionHandler gets the first chance to deal with the error; a toast
                        // with the raw message appears only when it reports NOT_HANDLED.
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

        setSavePaymentSettings();
        return view;
    }

    /**
     * Only OPCODE_SLREC gets the single-field check; OPCODE_NEA and any unknown code use the
     * three-field NEA check.
     */
    private void checkElectricityType(String operator_code) {

        switch (operator_code) {
            case OPCODE_SLREC:
                handleSLRECCheck();
                break;

            default:
                handleNEADetailsCheck();
                break;

        }

    }

    /**
     * Validates the consumer ID as empty, then in SLREC format, showing one error at a time, and
     * sends it under the key customerId; no request is made while an error is shown.
     */
    private void handleSLRECCheck() {

        consumer = consumerId.getText().toString();

        if (consumer.isEmpty())
            consumerIdLayout.setError(getContext().getResources().getString(R.string.enter_consumer_id));

        else if (!Validators.isValidSLRECName(consumer))
            consumerIdLayout.setError(getResources().getString(R.string.invalid_consumer_id_format));

        else {

            // Busy state is set on both the activity and the button and is cleared in both onNext
            // and onError, so either outcome unlocks the form.
            setBusy(true);
            button.setBusy(true);

            JsonObject param = new JsonObject();
            param.addProperty("customerId", consumer);

            ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "GetSLRECBill", getContext(), param))
                    .subscribe(new DisposableObserver<JsonObject>() {
                        @Override
                        public void onNext(JsonObject jsonObject) {

                            setBusy(false);
                            button.setBusy(false);

                            // The whole response travels to DetailActivity as a JSON string
                            // together with the opcode, the fixed type "electricity" and the
                            // cash-back values.
                            String str = jsonObject.toString();
                            Intent intent = new Intent(getContext(), DetailActivity.class);
                            intent.putExtra(RESPONSE_OBJ, str);
                            intent.putExtra(RESPONSE_OPCODE, operator_code);
                            intent.putExtra(RESPONSE_TYPE, "electricity");
                            intent.putExtra(RESPONSE_CASHBACK, cashBack);
                            intent.putExtra(RESPONSE_CASHBACKTYPE, cashBackType);
                            startActivity(intent);

                        }

                        @Override
                        public void onError(Throwable e) {

                            setBusy(false);
                            button.setBusy(false);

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
                        }
                    });

        }
    }

    /**
     * The branch ladder shows an error on every missing input at once. For example, a consumer ID
     * with an empty SC number and no office reaches the third branch and marks both SC and
     * counter. The request runs only when all three are present.
     */
    private void handleNEADetailsCheck() {
        consumer = consumerId.getText().toString();
        sc = scNo.getText().toString();
        code = officeCode;
        // Only this branch clears busy state; the other error branches leave it as it was.
        if (consumer.isEmpty() && sc.isEmpty() && officeCode == null) {
            setBusy(false);
            button.setBusy(false);

            consumerIdLayout.setError(getContext().getResources().getString(R.string.enter_consumer_id));
            scNoLayout.setError(getContext().getResources().getString(R.string.enter_sc_number));
            counterLayout.setError(getContext().getResources().getString(R.string.select_counter));

        } else if (consumer.isEmpty() && sc.isEmpty()) {

            consumerIdLayout.setError(getContext().getResources().getString(R.string.enter_consumer_id));
            scNoLayout.setError(getContext().getResources().getString(R.string.enter_sc_number));

        } else if (sc.isEmpty() && officeCode == null) {
            scNoLayout.setError(getContext().getResources().getString(R.string.enter_sc_number));
            counterLayout.setError(getContext().getResources().getString(R.string.select_counter));

        } else if (consumer.isEmpty() && officeCode == null) {
            consumerIdLayout.setError(getContext().getResources().getString(R.string.enter_consumer_id));
            counterLayout.setError(getContext().getResources().getString(R.string.select_counter));

        } else if (consumer.isEmpty()) {
            consumerIdLayout.setError(getContext().getResources().getString(R.string.enter_consumer_id));

        } else if (sc.isEmpty()) {
            scNoLayout.setError(getContext().getResources().getString(R.string.enter_sc_number));

        } else if (officeCode == null) {
            counterLayout.setError(getContext().getResources().getString(R.string.select_counter));

        } else {
            setBusy(true);
            button.setBusy(true);

            JsonObject param = new JsonObject();
            param.addProperty("consumerId", consumer);
            param.addProperty("scNo", sc);
            // code is the officeCode snapshot taken at the top of this method.
            param.addProperty("officeCode", code);


            // Adding the observer to disposables lets onDestroyView dispose a lookup still in
            // flight when the view is torn down.
            disposables.add(((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "GetNeaBill", getContext(), param))
                    .subscribeWith(new DisposableObserver<JsonObject>() {
                        @Override
                        public void onNext(JsonObject jsonObject) {

                            setBusy(false);
                            button.setBusy(false);

                            String str = jsonObject.toString();

                            Intent intent = new Intent(getContext(), DetailActivity.class);
                            intent.putExtra(RESPONSE_OBJ, str);
                            intent.putExtra(RESPONSE_OPCODE, operator_code);
                            intent.putExtra(RESPONSE_TYPE, "electricity");
                            intent.putExtra(RESPONSE_CASHBACK, cashBack);
                            intent.putExtra(RESPONSE_CASHBACKTYPE, cashBackType);
                            startActivity(intent);

                        }

                        @Override
                        public void onError(Throwable e) {

                            setBusy(false);
                            button.setBusy(false);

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

                        }
                    }));
        }
    }

    /**
     * clear disposes the current subscriptions but leaves the container usable, so a view created
     * again later by this same fragment can add new ones.
     */
    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * Binds every view field used elsewhere; this must run before checkKeyTyped,
     * setSavePaymentSettings and the office-list callback, which all touch these views.
     */
    private void initUIComponents(View view, String operator_code) {
        instructions = view.findViewById(R.id.instruction_nea);
        button = view.findViewById(R.id.button_elec);
        save = view.findViewById(R.id.save);

        counterLayout = view.findViewById(R.id.textInputLayout15);
        counter = view.findViewById(R.id.counter_edit_text);
        scNoLayout = view.findViewById(R.id.textInputLayout14);
        scNo = view.findViewById(R.id.scno_edit_text);
        consumerIdLayout = view.findViewById(R.id.consumer_edit_text_layout);
        consumerId = view.findViewById(R.id.consumer_edit_text);

        // For SLREC the SC and counter inputs are hidden; for other operators the layout's own
        // visibility is kept.
        if (operator_code.equals(OPCODE_SLREC)) {
            counterLayout.setVisibility(View.GONE);
            counter.setVisibility(View.GONE);
            scNoLayout.setVisibility(View.GONE);
            scNo.setVisibility(View.GONE);
            consumerIdLayout.setVisibility(View.VISIBLE);
            consumerId.setVisibility(View.VISIBLE);
        }

        // Gives screen readers a description in place of the field's class: the selected office
        // followed by a "selected" suffix, or, while the text is null or the literal "Counter", a
        // "select counter" prompt with a dropdown suffix.
        ViewCompat.setAccessibilityDelegate(counter, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info.getText() != null && !info.getText().toString().equals("Counter")) {
                    info.setClassName(null);
                    info.setContentDescription(info.getText() + getResources().getString(R.string.selected_CD));
                } else {
                    info.setClassName(null);
                    info.setContentDescription(getResources().getString(R.string.select_counter) + getResources().getString(R.string.dropdown_CD));
                }
            }
        });

    }

    /**
     * Each watcher clears the field's error on every change and then puts it back in
     * afterTextChanged if the field is now empty, so the error tracks emptiness live; text set in
     * code, such as by restorePaymentDetails or the save sheet, fires these watchers as well.
     */
    private void checkKeyTyped() {
        scNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                scNoLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty())
                    scNoLayout.setError("Enter SC Number");
            }
        });
        consumerId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                consumerIdLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty())
                    consumerIdLayout.setError(getResources().getString(R.string.enter_consumer_id));
            }

        });

    }

    String myLocation = "";
    /**
     * Handles only request code 100 from the office search; a null intent, for example when the
     * search was left without a choice, keeps the current counter and officeCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {


            if (data == null) {
                return;
            }
            String cunter = data.getStringExtra(Intent.EXTRA_RETURN_RESULT);
            data.getStringExtra(Intent.EXTRA_ASSIST_CONTEXT);
            // Clears the counter error before the chosen name is shown.
            counterLayout.setError("");


            counter.setText(cunter);
            myLocation = cunter;

        // Maps the chosen name back to its code by index. With names [A, B] and codes [10, 20],
        // choosing B gives officeCode 20. If the name repeats, the last match wins; if none
        // matches, officeCode keeps its old value.
        for(int i=0;i<neaOfficeList.size();i++) {
            if (neaOfficeList.get(i).equals(cunter))
                officeCode = neaOfficeCodeList.get(i);

        }

        }

    }

    /**
     * Restores saved values first, then sets up the save click. Saving requires a non-empty
     * consumer ID for every operator, plus the SLREC format for code 69 and all three NEA inputs
     * for code 31.
     */
    private void setSavePaymentSettings() {

        restorePaymentDetails(null);
        save.setOnClickListener(view -> {
            boolean enterConsumer1 = isConsumerIdValid(consumerId.getText().toString());
            if (!enterConsumer1) {
                return;
            }
            if(operator_code.equals(OPCODE_SLREC)){
                consumer = consumerId.getText().toString();
                if (consumer.isEmpty()) {
                    consumerIdLayout.setError(getContext().getResources().getString(R.string.enter_consumer_id));
                    return;
                }
                if (!Validators.isValidSLRECName(consumer)) {
                    consumerIdLayout.setError(getResources().getString(R.string.invalid_consumer_id_format));
                    return;
                }

            }

            if(operator_code.equals(OPCODE_NEA)){
                boolean enterConsumer = isNeaInputValid();
                if(!enterConsumer)
                    return;
            }



            // name is read with getAsString, so the product JSON must carry it, while icon and
            // save_name fall back to empty strings.
            String defIcon = JsonUtils.safeString(obj.get("icon"), "");
            String defName = obj.get("name").getAsString();
            String defSaveName = JsonUtils.safeString(obj.get("save_name"), "");
            // The consumer ID field's hint serves as the label of the editable extra field shown
            // in the sheet.
            String defExtraKey = consumerIdLayout.getHint().toString();
            String defExtraValue = consumerId.getText().toString();


            PaymentsSaveBottomSheet sheet = new PaymentsSaveBottomSheet(defIcon, defName, defSaveName, defExtraKey, defExtraValue);
            // Both listeners write the sheet's possibly edited consumer ID back into the form
            // before saving, because savePaymentDetails reads the value from the view and not from
            // the sheet.
            sheet.setSaveListener((saveName, extraKey) -> {
                this.saveName = saveName;
                consumerId.setText(extraKey);
                reminders = false;
                savePaymentDetails();
                sheet.dismiss();
            });


            // Same as the plain save, but the reminder flag and values are set first so
            // savePaymentDetails attaches them.
            sheet.setSaveRemidnerListener((saveName, extraKey,rDate,rType) -> {
                this.saveName = saveName;
                consumerId.setText(extraKey);
                reminders = true;
                reminderDate =rDate;
                reminderType = rType;
                savePaymentDetails();
                sheet.dismiss();

            });
            // The sheet checks its edited extra value with the same rule as the form, which also
            // sets or clears the form's consumer ID error.
            sheet.checkExtraFieldListener(consumerId -> {
                return isConsumerIdValid(consumerId);

            });
            sheet.show(getActivity().getSupportFragmentManager(), null);
        });
    }
    /**
     * Same branch ladder and error messages as handleNEADetailsCheck, but it returns the result
     * instead of starting a request; it also updates the consumer, sc and code snapshots.
     */
    public boolean isNeaInputValid(){
        consumer = consumerId.getText().toString();
        sc = scNo.getText().toString();
        code = officeCode;
        if (consumer.isEmpty() && sc.isEmpty() && officeCode == null) {
            setBusy(false);
            button.setBusy(false);

            consumerIdLayout.setError(getContext().getResources().getString(R.string.enter_consumer_id));
            scNoLayout.setError(getContext().getResources().getString(R.string.enter_sc_number));
            counterLayout.setError(getContext().getResources().getString(R.string.select_counter));
            return false;
        } else if (consumer.isEmpty() && sc.isEmpty()) {

            consumerIdLayout.setError(getContext().getResources().getString(R.string.enter_consumer_id));
            scNoLayout.setError(getContext().getResources().getString(R.string.enter_sc_number));
            return false;
        } else if (sc.isEmpty() && officeCode == null) {
            scNoLayout.setError(getContext().getResources().getString(R.string.enter_sc_number));
            counterLayout.setError(getContext().getResources().getString(R.string.select_counter));
            return false;
        } else if (consumer.isEmpty() && officeCode == null) {
            consumerIdLayout.setError(getContext().getResources().getString(R.string.enter_consumer_id));
            counterLayout.setError(getContext().getResources().getString(R.string.select_counter));
            return false;
        } else if (consumer.isEmpty()) {
            consumerIdLayout.setError(getContext().getResources().getString(R.string.enter_consumer_id));
            return false;
        } else if (sc.isEmpty()) {
            scNoLayout.setError(getContext().getResources().getString(R.string.enter_sc_number));
            return false;
        } else if (officeCode == null) {
            counterLayout.setError(getContext().getResources().getString(R.string.select_counter));
            return false;
        }

        return true;
    }

    /**
     * Chooses between the real and the empty reminder in savePaymentDetails; each save listener
     * sets it before saving.
     */
    boolean reminders = false;


    /**
     * saving the payment details
     */
    @Override
    public void savePaymentDetails() {

        // Passes the product's intent_editable flag (false if absent), its earlier save_name and
        // the new saveName to MyPaymentFragment.overwriteOldSave before the new record is sent.
        MyPaymentFragment.overwriteOldSave(getContext(), JsonUtils.safeBoolean(obj.get("intent_editable"), false), JsonUtils.safeString(obj.get("save_name"), ""), saveName);

        JsonObject saveObj = new JsonObject();

        saveObj.addProperty("save_name", saveName);
        saveObj.addProperty("name", obj.get("name").getAsString());
        saveObj.addProperty("category", obj.get("category").getAsString());
        saveObj.addProperty("operatorCode", obj.get("operatorCode").getAsString());
        saveObj.addProperty("extra_key", consumerIdLayout.getHint().toString());
        saveObj.addProperty("extra_value", consumerId.getText().toString());

        JsonObject object = new JsonObject();
        object.addProperty("consumerId", consumerId.getText().toString());
        object.addProperty("scNo", scNo.getText().toString());
        object.addProperty("counter", counter.getText().toString());
        object.addProperty("officeCode", officeCode);

        // Repodata
        JsonObject repoData = new JsonObject();
        // This is the record sent to AddMyPayment: operator, label, a fields array and a reminder
        // object.
        repoData.addProperty("operatorId", operator_code);
        repoData.addProperty("label", saveName);
        JsonArray field = new JsonArray();


        // NEA saves four fields, including the office code and the counter name. Any other code
        // saves only the consumer ID, under the same customerId key that the SLREC bill request
        // uses.
        if(operator_code.equals(OPCODE_NEA)) {
                field.add(objects(consumerIdLayout.getHint().toString(),"consumerId",consumerId.getText().toString()));
            field.add(objects(scNoLayout.getHint().toString(),"scNo",scNo.getText().toString()));
            field.add(objects("OfficeCode","officeCode",officeCode));
            field.add(objects(counterLayout.getHint().toString(),"counter",counter.getText().toString()));
            } else
                field.add(objects(consumerIdLayout.getHint().toString(),"customerId",consumerId.getText().toString()));


        repoData.add("fields", field);

        // calling repo

        AddMyPayment addPayments = new AddMyPayment();
    // Without a reminder, an empty date and type with a false flag are still sent, so the reminder
    // key is always present.
    if(reminders){
            repoData.add("reminder", addPayments.reminders(reminderDate, reminderType,true));
        }
        else{
            repoData.add("reminder", addPayments.reminders("", "",false));

        }
        addPayments.addPayment(getContext(), repoData);
    }

    /**
     * Wraps one form value as a field entry with its label, id and value and an always-empty icon.
     */
    public JsonObject objects(String labels, String name, String value){
        JsonObject metaData = new JsonObject();
        metaData.addProperty("fieldName", labels);
        metaData.addProperty("fieldId", name);
        metaData.addProperty("fieldValue", value);
        metaData.addProperty("fieldIcon", "");
        return metaData;
    }

    /**
     * restores the form fields from the field data passed in the arguments, if any
     *
     * @param saveId not used
     */
    @Override
    public void restorePaymentDetails(String saveId) {

        // No saved data means a fresh form, and the fields keep their layout defaults.
        String value = getArguments().getString("INTENT_FORM_FIELD_DATA");
        if(value == null){
            return;
        }
        JsonObject bundleArgs = JsonUtils.parser.parse(value).getAsJsonObject();
        // consumerId, scNo and counter are read with getAsString, so saved data must contain all
        // three.
        consumerId.setText(bundleArgs.get("consumerId").getAsString());
        scNo.setText(bundleArgs.get("scNo").getAsString());
        counter.setText(bundleArgs.get("counter").getAsString());
        // A saved record without officeCode restores an empty string, not null, so the NEA checks
        // count the counter as selected.
        officeCode = JsonUtils.safeString(bundleArgs.get("officeCode"), "");

    }
    /**
     * Busy state is owned by the hosting FormActivity; this only forwards it.
     */
    private void setBusy(boolean busy) {
        parentActivity.setBusy(busy);

    }

    /**
     * validating the consumer id text
     *
     * @param consumerId consumer id string to be passed
     * @return whether provided consumer id is valid or not
     */
    private boolean isConsumerIdValid(String consumerId) {
        boolean result = true;
        if (consumerId.isEmpty()) {
            // The parameter shadows the field, so this.consumerId is the input view; its hint
            // starts the error message, followed by the "cannot be empty" text.
            this.consumerIdLayout.setError(this.consumerId.getHint() + " " + getResources().getString(R.string.cannot_be_empty));
            result = false;
        } else this.consumerIdLayout.setError("");

        return result;
    }

}
