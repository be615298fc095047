/*
 * Collects a broker payment: a broker picked from a dropdown loaded through ProductsRepo, plus
 * client name, client id, mobile, remarks and amount. Proceed runs valid(), then requests the
 * service charge and shows a bottom sheet that lists the entered values with the charge and total,
 * and its confirm button sends the payment. The payment response opens TransactionFinalActivity.
 * While requests run, the proceed and confirm buttons are set busy, and during payment a
 * ten-second timer keeps them busy. Every subscription goes into one CompositeDisposable, which is
 * cleared when the view is destroyed.
 */
package com.eltelor.prabhupay.share.broker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.ProductsRepo;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.KeyboardUtils;
import com.eltelor.utils.Validators;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.ContactFetchWithIndicator;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.ui.CoordinatedFragment;
import com.eltelor.utils.ui.Toast;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FragmentBrokerForm extends CoordinatedFragment implements ContactFetchWithIndicator.ContactInterface {
    TextInputEditText payableAmountEditText, clientNameEditText, clientIdEditText, remarksEditText;
    /**
     * Static, so these values are shared by every instance and are overwritten each time
     * newInstance runs.
     */
    static String operatorId = "";
    static String cashBack;
    static String title;
    CountDownTimer timer;
    TextInputLayout payableAmountTextInput, clientNameTextInput, clientIdTextInput, remarksTextInput;
    ContactFetchWithIndicator mobileNumber;
    DropdownSelectView broker;
    BigDecimal totalAmount;
    ArrayList<BrokerDetail> brokerDetails;
    /**
     * Set by the dropdown listener and never reset, so once any broker is picked this check passes
     * for the rest of the view's life.
     */
    Boolean isBrokerSelected = false;
    FormActivity activity;
    /**
     * Raw sCharge text from the service charge response, stored by showBottomsheet and sent
     * unchanged by payBroker.
     */
    String serviceCharge = "";
    private BottomSheetDialog brokerDialog;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * confirm stays null until showBottomsheet inflates the sheet, which is why onStart guards it
     * and proceed does not need a guard.
     */
    AnimButton confirm, proceed;
    BrokerDetailAdapter adapter;
    LinearLayout formPopup;
    TextView myself,others;

    /**
     * operatorCode must be present in prevResponder, because Gson returns null for a missing key
     * and getAsString would then throw. The code is also put in the arguments, which payBroker
     * reads first.
     */
    public static FragmentBrokerForm newInstance (JsonObject prevResponder){
        FragmentBrokerForm form = new FragmentBrokerForm();
        operatorId = prevResponder.get("operatorCode").getAsString();
        cashBack = JsonUtils.safeString(prevResponder.get("reward"),"");
        title = JsonUtils.safeString(prevResponder.get("name"),"");
        Bundle args = new Bundle();
        args.putString("operatorCode", operatorId);
        form.setArguments(args);
        return form;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.broker_form_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a FormActivity or this cast throws. The cast result is used as the
        // context for the bottom sheet dialog.
        activity = (FormActivity)getActivity();
        broker = (DropdownSelectView)view.findViewById(R.id.dropdown_broker);
        clientNameEditText = (TextInputEditText)view.findViewById(R.id.client_name_edittext);
        clientIdEditText = (TextInputEditText)view.findViewById(R.id.client_id_edittext);
        mobileNumber = (ContactFetchWithIndicator)view.findViewById(R.id.client_mobile);
        remarksEditText = (TextInputEditText)view.findViewById(R.id.client_remarks_edittext);
        payableAmountEditText = (TextInputEditText) view.findViewById(R.id.client_amount_edittext);
        clientNameTextInput =(TextInputLayout) view.findViewById(R.id.client_name_textinputlayout);
        clientIdTextInput = (TextInputLayout)view.findViewById(R.id.client_id_textinputlayout);
        remarksTextInput =  (TextInputLayout)view.findViewById(R.id.remarks_textinputlayout);
        payableAmountTextInput = (TextInputLayout) view.findViewById(R.id.amount_textinputlayout);
        proceed = (AnimButton) view.findViewById(R.id.submit_broker);
        mobileNumber.utilType(ContactFetchWithIndicator.PhoneTYPE);
        brokerDetails = new ArrayList<BrokerDetail>();
        mobileNumber.onContactButtonClick(this);
        mobileNumber.showOperatorName(false);
        mobileNumber.selfNumberEnabled(true);
        // Starts the broker request only after the dropdown view has been found, because the
        // request sets the dropdown's hint straight away.
        getBrokerList();
        formPopup = (LinearLayout) view.findViewById(R.id.formPopUp);
        myself = (TextView) view.findViewById(R.id.myself);
        others = (TextView) view.findViewById(R.id.others);

        // The Myself/Others chooser stays hidden unless the user is KYC-verified.
        if(UserCore.isKycVerified) {
            formPopup.setVisibility(View.VISIBLE);
        }

        others.setOnClickListener(v ->{
            clientNameEditText.setText("");
            mobileNumber.setText("","");
            myself.setBackground(getResources().getDrawable(R.drawable.button_border));
            myself.setTextColor(getResources().getColor(R.color.colorBlack));
            others.setTextColor(getResources().getColor(R.color.colorWhite));
            others.setBackground(getResources().getDrawable(R.drawable.selected_color));
        });

        myself.setOnClickListener(v ->{
            // Fills in the user's own name, replacing each pair of spaces with one, and moves the
            // cursor to the end of the text.
            clientNameEditText.setText(UserCore.fullName.replace("  ", " "));
            clientNameEditText.setSelection(clientNameEditText.getText().toString().length());
            mobileNumber.setText(UserCore.mobileNumber, "");
            myself.setBackground(getResources().getDrawable(R.drawable.selected_color));
            myself.setTextColor(getResources().getColor(R.color.colorWhite));
            others.setTextColor(getResources().getColor(R.color.colorBlack));
            others.setBackground(getResources().getDrawable(R.drawable.button_border));
        });

        broker.setOnItemSelectedListener(new DropdownSelectView.ItemSelectionListener(){
            @Override
            public void onItemSelected(DropdownSelectView.NameValue item) {
                isBrokerSelected = true;
                broker.setErrorText("");
            }
        });
        // Each watcher clears its layout's error on any edit, so a message from valid() goes away
        // as soon as the user types.
        addTextWatcher(clientNameTextInput,clientNameEditText);
        addTextWatcher(clientIdTextInput,clientIdEditText);
        addTextWatcher(remarksTextInput,remarksEditText);
        addTextWatcher(payableAmountTextInput,payableAmountEditText);

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a valid form reaches the service charge request, and only that request's
                // response opens the confirmation sheet.
                if(valid()) {
                    getServiceCharge();
                }
            }
        });

        mobileNumber.addTextWatcher(new ContactFetchWithIndicator.EmptyTextListener() {
            @Override
            public void onValue() {
                mobileNumber.setError("");
            }

            @Override
            public void onEmpty() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode , int resultCode , Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Request code 1 is the code onContactClick uses for the contact picker.
        if(requestCode == 1){
            onContactFetch(requestCode,resultCode,data);
        }
    }
    private void onContactFetch(int requestCode , int resultCode , Intent data){
        if(resultCode == Activity.RESULT_OK){
            switch(requestCode){
                case 1:
                    Cursor cursor = null;
                    try {
                        Uri contactData = data.getData();
                        // Any failure here, such as a null cursor or a missing column, is caught
                        // below and leaves the field unchanged. The finally block still closes the
                        // cursor.
                        cursor =  getActivity().getContentResolver().query(contactData, null, null, null, null);
                        cursor.moveToFirst();
                        int  phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        String num = cursor.getString(phoneIndex);
                        String name = cursor.getString(nameIndex);
                        // Strips every non-digit character, so formatted numbers with spaces,
                        // dashes or a plus sign become plain digits before the length check.
                        num = num.replaceAll("[\\D]", "");
                        // numbers longer than 10 digits carry a 3-digit prefix that is dropped
                        if (num.length() > 10) {
                            // A 13-digit string keeps its last 10 digits. An 11-digit string keeps
                            // its last 8 digits with "0" in front, giving 9 digits. Lengths of 12,
                            // 14 or more pass through unchanged.
                            switch (num.length()) {
                                case 11:
                                    num = "0" + num.substring(3);
                                    break;
                                case 13:
                                    num = num.substring(3);
                                    break;
                            }
                        }
                        mobileNumber.setText(num,"");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    break;
            }
        }
        else{
            Log.e("Failed","Not able to pick contact");
        }
    }

    public void showTimer(){
        // Runs for 10 seconds and ticks once a second. On each tick it sets both buttons busy
        // again if confirm has become idle, and it swallows any exception. Finishing does nothing,
        // so after 10 seconds the buttons stay in whatever state they are in.
        timer = new CountDownTimer(10000,1000) {
            @Override
            public void onTick(long l) {
                try {
                    if (!confirm.isBusy()) {
                        confirm.setBusy(true);
                        proceed.setBusy(true);
                    }
                }
                catch (Exception e){

                }

            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    /**
     * Safe to call before showTimer has ever run, because the null check skips the cancel.
     */
    public void stopTimer(){
        if(timer != null) {
            timer.cancel();
        }
    }

    /**
     * Reachable only from the confirm button, so showBottomsheet has already set totalAmount and
     * serviceCharge.
     */
    private void payBroker(){

        confirm.setBusy(true);
        proceed.setBusy(true);
        showTimer();

        JsonObject object = new JsonObject();
        object.addProperty("brokerCode",broker.getSelectedItem().Value);
        object.addProperty("clientId" ,clientIdEditText.getText().toString());
        object.addProperty("name", clientNameEditText.getText().toString());
        object.addProperty("mobile", mobileNumber.getText().toString());
        object.addProperty("remarks" ,remarksEditText.getText().toString());
        // The amount sent is the total including the service charge, not the typed amount.
        object.addProperty("amount" ,totalAmount.toString());
        object.addProperty("serviceCharge",serviceCharge);
        object.addProperty("partnerTxnId","");
        // Prefers the operator code saved in the arguments, because the static operatorId may
        // belong to a later instance.
        object.addProperty("operatorId", getArguments() != null ? getArguments().getString("operatorCode", operatorId) : operatorId);
        object.addProperty("requestFromFlag","0");

        disposables.add(ProductsRepo.BrokerPayment(getContext(),object)
                .subscribeWith(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        stopTimer();
                        String msg = jsonObject.get("message").getAsString();
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                        // Status "777" reads code, message and transactionId from data, passes the
                        // success flag, and finishes the host activity. Any other status passes
                        // only the top-level message, and the form stays underneath.
                        if(jsonObject.get("status").getAsString().equals("777")) {
                            JsonObject datObj = jsonObject.get("data").getAsJsonObject();
                            boolean success = jsonObject.get("success").getAsBoolean();
                            String code = datObj.get("code").getAsString();
                            bundle.putBoolean("INTENT_IS_SUCCESS", success);
                            bundle.putString("INTENT_CODE", code);
                            String message = datObj.get("message").getAsString();
                            String transactionId = datObj.get("transactionId").getAsString();
                            bundle.putString("INTENT_TYPE", "television");
                            bundle.putString("INTENT_TRANSACTION_ID", transactionId);
                            bundle.putString("INTENT_MESSAGE", message);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            getActivity().finish();
                        }
                        else {
                            bundle.putString("INTENT_MESSAGE", msg);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        stopTimer();
                        // Only errors the handler reports as NOT_HANDLED open the final screen as
                        // a failure. The buttons are released either way.
                        ExceptionHandler.handleException(getActivity(), e, errorType -> {
                            if (errorType == ExceptionHandler.NOT_HANDLED) {
                                Intent intent = new Intent(getContext(),TransactionFinalActivity.class);
                                intent.putExtra("INTENT_MESSAGE",e.getMessage());
                                intent.putExtra("INTENT_IS_SUCCESS",false);
                                intent.putExtra("error_type","");
                                startActivity(intent);
                            }
                        });
                        confirm.setBusy(false);
                        proceed.setBusy(false);
                    }


                    @Override
                    public void onComplete() {
                        stopTimer();
                        confirm.setBusy(false);
                        proceed.setBusy(false);

                    }
                }));
    }
    @Override
    public void onDestroyView(){
        // Clearing disposes pending requests, so their callbacks cannot touch views that no longer
        // exist. The same container can still be used if the view is created again.
        disposables.clear();
        super.onDestroyView();
    }
    @Override
    public void onStart(){
        super.onStart();
        // confirm only exists once the bottom sheet has been shown
        if (confirm != null) {
            confirm.setBusy(false);
        }
        // Releases the buttons when the fragment becomes visible again, for example after
        // returning from the final screen when the host was not finished.
        proceed.setBusy(false);
    }

    private void getServiceCharge(){
        proceed.setBusy(true);
        JsonObject object = new JsonObject();
        object.addProperty("brokerCode",broker.getSelectedItem().Value);
        // The amount is sent as typed. valid() has already checked that it parses and lies in
        // range.
        object.addProperty("amount",payableAmountEditText.getText().toString());

        disposables.add(ProductsRepo.GetBrokerPaymentSCharge(getContext(),object)
                .subscribeWith(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // Each successful response builds a new bottom sheet. The sheet reads the
                        // form fields at that moment.
                        showBottomsheet(jsonObject.getAsJsonObject("data"));
                    }

                    @Override
                    public void onError(Throwable e) {

                        // On failure the proceed button is released here, because onComplete does
                        // not follow an error.
                        Toast.show(getActivity(), e.getMessage());
                        proceed.setBusy(false);
                    }


                    @Override
                    public void onComplete() {
                        proceed.setBusy(false);

                    }
                }));
    }
    private void showBottomsheet(JsonObject dataObj) {
        brokerDialog = new BottomSheetDialog(activity);
        View bottomSheetlayout = getLayoutInflater().inflate(R.layout.broker_detail_bottomsheet,null);
        brokerDialog.setContentView(bottomSheetlayout);
        RecyclerView recyclerView = bottomSheetlayout.findViewById(R.id.broker_recycler_view);
        confirm = (AnimButton)bottomSheetlayout.findViewById(R.id.confirm_broker_payment);
        ArrayList<BrokerDetail> brokerList = new ArrayList<BrokerDetail>();
        serviceCharge = dataObj.get("sCharge").getAsString();
        // sCharge and the typed amount must both parse as decimal numbers, or this throws. The sum
        // is exact and keeps at least one decimal place, so 100 + 2.5 shows as "102.5" and
        // 500 + 10.00 as "510.0".
        totalAmount = new BigDecimal(dataObj.get("sCharge").getAsString().trim()).add(new BigDecimal(payableAmountEditText.getText().toString().trim())).stripTrailingZeros();
        // stripTrailingZeros can leave a negative scale, for example 900 + 100 gives 1E+3.
        // setScale(1) turns that back into "1000.0" instead of scientific notation.
        if (totalAmount.scale() < 1) totalAmount = totalAmount.setScale(1);
        brokerList.add(new BrokerDetail("Broker Name", broker.getSelectedItem().Name));
        brokerList.add(new BrokerDetail("Client Id",clientIdEditText.getText().toString()));
        brokerList.add(new BrokerDetail("Client Name",clientNameEditText.getText().toString()));
        brokerList.add(new BrokerDetail("Amount",payableAmountEditText.getText().toString()));
        // This row shows the charge text as the server sent it, while the total uses its parsed
        // decimal value.
        brokerList.add(new BrokerDetail("Service Charge", JsonUtils.safeString(dataObj.get("sCharge"),"")));//get from serviceCharge API
        brokerList.add(new BrokerDetail("Total Amount",totalAmount.toString()));
        adapter = new BrokerDetailAdapter(brokerList,getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        brokerDialog.show();

        // The listener is set after show(), and each new sheet gets its own listener bound to the
        // same fields.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               payBroker();
            }
        });

        new KeyboardUtils(getActivity(), bottomSheetlayout);
    }

    private void addTextWatcher(TextInputLayout textInput, TextInputEditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Passing an empty string resets the layout's error state.
                textInput.setError("");

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    private void getBrokerList() {
        // The hint stays "Please Wait..." if the request returns no brokers.
        broker.setupHint("Please Wait...");


        disposables.add(ProductsRepo.GetBrokerList(getContext())
                .subscribeWith(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {


                        // The broker list is read from data.brokers. A response without that array
                        // makes the call below throw inside onNext.
                        setUpBrokerDropDown(jsonObject.getAsJsonObject("data"));


                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the hint becomes "Broker", so the dropdown no longer reads as
                        // loading.
                        broker.setupHint("Broker");
                        Toast.show(getActivity(), e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    private void setUpBrokerDropDown(JsonObject dataObj) {
        JsonArray data = dataObj.getAsJsonArray("brokers");
        List<DropdownSelectView.NameValue> brokerData = new ArrayList<>();
        // The hint and data are applied again after each broker is added, so the dropdown ends up
        // with the full list once the loop is done.
        for (JsonElement jsonO : data) {
            JsonObject obj = jsonO.getAsJsonObject();
            // Each entry pairs the display name with the broker code, and the code is what the
            // charge and payment requests send as brokerCode.
            brokerData.add(new DropdownSelectView.NameValue(JsonUtils.safeString(obj.get("name"),""), JsonUtils.safeString(obj.get("code"),"")));
            broker.setupHint("Broker");
            broker.setData(brokerData);
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one field shows an error at a
     * time.
     */
    private boolean valid() {
        if(isBrokerSelected == false){
            broker.setErrorText("Please select broker");
            return false;
        }
        if (clientNameEditText.getText().toString() == null || clientNameEditText.getText().toString().isEmpty()) {
            clientNameTextInput.setError("Please fill client name");
            return false;
        } else if (!clientNameEditText.getText().toString().trim().matches("[a-zA-Z .]+")) {
            clientNameTextInput.setError("Please fill correct name");
            return false;
        }
        if (clientIdEditText.getText().toString() == null || clientIdEditText.getText().toString().isEmpty()){
            clientIdTextInput.setError("Please fill client id");
            return false;
        }
        if (mobileNumber.getText().isEmpty()) {
            mobileNumber.setError(getResources().getString(R.string.enter_mobile_number));
            return false;
        }
        // Emptiness is checked first, so an empty field shows the "enter mobile number" string
        // rather than the invalid-number message.
        if(!Validators.isValidPhone(mobileNumber.getText())) {
            mobileNumber.setError("Please enter valid mobile number");
            return false;
        }
        if (remarksEditText.getText().toString() == null || remarksEditText.getText().toString().isEmpty()){
            remarksTextInput.setError("Please fill remarks");
            return false;
        }
        if (payableAmountEditText.getText().toString() == null || payableAmountEditText.getText().toString().isEmpty()) {
            payableAmountTextInput.setError("Please fill amount");
            return false;
        }
        else if ((Double.parseDouble(payableAmountEditText.getText().toString())) < 100 || (Double.parseDouble(payableAmountEditText.getText().toString())) > 1000000) {
            payableAmountTextInput.setError("Amount should be between 100 to 1000000");
            return false;
        }

        return true;
    }
    @Override
    public void onContactClick() {
        // Picks from phone data rows, so the result has the NUMBER and DISPLAY_NAME columns that
        // onContactFetch reads.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI) , 1);
    }
    @Override
    public String getTitle() {
        return "Broker Payment";
    }
}
