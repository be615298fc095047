/*
 * Collects a bank transfer form, checks it with the server and hands the values to the hosting
 * BankDepositActivity before moving to the detail screen. On creation it loads the bank list into
 * three parallel lists, fills the form from the static additionalData once banks arrive, and
 * fetches transfer limits for display. Submitting runs local checks, then an account check for
 * real-time banks, then a service-charge request, each step starting the next from its success
 * callback. The selected bank's id, name and real-time flag, and responseMessage, are fields
 * shared between these steps. The final values are written into the activity's depositModel.
 */
package com.eltelor.prabhupay.bankdeposit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.eltelor.common.activities.SearchActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.models.BankDeposit;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.products.model.ComplianceModel;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

public class BankDepositFormFragment extends Fragment {

    /**
     * Bank names handed to SearchActivity; rebuilt from bName each time the bank list loads.
     */
    String[] banks;
    /**
     * bName, bId and bRealTime are parallel: index i of each describes the same bank, in the order
     * the server returned them.
     */
    ArrayList<String> bName = new ArrayList<String>();
    ArrayList<String> bId = new ArrayList<String>();
    ArrayList<Boolean> bRealTime = new ArrayList<>();

    /**
     * Current bank choice, set from the search result or from autofill; selectedBankStatus holds
     * the bank's isRealTime flag and decides whether the account check runs.
     */
    String selectedBankName,selectedBankId;
    Boolean selectedBankStatus;
    private TextView complianceView;
    private TextInputEditText accountHolder, accountNumber, amount, remarks,bankName,branchName;
    private TextInputLayout accountHolderLayout, accountNumberLayout, amountLayout, remarksLayout,bankListLayout,branchListLayout;
    private TextView bankTransferMessage,myself,others;
    private LinearLayout formPopup;
    private String message,termsCondition;
    private AnimButton submit;
    JsonArray bankArray = new JsonArray();
    /**
     * responseMessage carries across requests: the account check sets it, and for non-real-time
     * banks handleServiceCharge replaces it with a fixed notice before it is stored as the deposit
     * message.
     */
    String remarksText,responseMessage = "";
    BankDepositActivity parentActivity;

    /**
     * Each field is checked into its own variable, so every empty field shows its error at once,
     * not just the first. After that the amount must be at least 10 and no more than
     * UserCore.balance. For example, 5 shows an input error, and 500 against a balance of 300
     * shows a toast. Only a passing amount sets the busy state and starts the request chain.
     */
    private void validateAccount(){
        boolean fieldCheckId,fieldCheckName,fieldCheckAmount,fieldCheckremarks,bankCheck;

        fieldCheckId = isEmptyChecker(accountNumber,accountNumberLayout);
        fieldCheckName= isEmptyChecker(accountHolder,accountHolderLayout);
        fieldCheckAmount= isEmptyChecker(amount,amountLayout);
        bankCheck= isEmptyChecker(bankName,bankListLayout);
        fieldCheckremarks = isEmptyChecker(remarks,remarksLayout);
        if(fieldCheckId && fieldCheckName && fieldCheckAmount && fieldCheckremarks && bankCheck) {
            if (Float.parseFloat(amount.getText().toString()) < 10) {
                amountLayout.setError(getResources().getString(R.string.enter_valid_input));
            } else if (Float.parseFloat(amount.getText().toString()) > Float.parseFloat(UserCore.balance)) {
                // No request is started on this path, so the button's busy flag is cleared here.
                Toast.makeText(parentActivity, "You dont have enough balance to proceed this transaction", Toast.LENGTH_SHORT).show();
                submit.setBusy(false);
            } else {
                setBusy(true);
                submit.setBusy(true);
                // Real-time banks go through the account check first, which continues to
                // handleServiceCharge itself; other banks skip straight to the charge.
                if(selectedBankStatus){
                    checkAccountValidation();
                }else {
                    handleServiceCharge();
                }
            }
        }
    }

    /**
     * Asks the server to verify the account at the chosen bank. Status "000" records "success",
     * and any other status records the server's message. Both cases continue to
     * handleServiceCharge, so a failed check does not stop the transfer at this point.
     */
    private void checkAccountValidation() {
        JsonObject param = new JsonObject();

        param.addProperty("accountName",accountHolder.getText().toString());
        param.addProperty("accountNumber",accountNumber.getText().toString());
        param.addProperty("bankCode",selectedBankId);
        param.addProperty("remarks",remarks.getText().toString());
        param.addProperty("requestFromFlag",0);
        MiscRepo.CheckNchlIpsAccount(getActivity(),param).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {

                if(jsonObject.get("status").getAsString().equals("000")){
                    responseMessage="success";
                }else{
                    responseMessage = JsonUtils.safeString(jsonObject.get("message"),"");
                }
                handleServiceCharge();
            }

            @Override
            public void onError(Throwable e) {
                // Both busy indicators are cleared before the error handling, so the form can be
                // used again.
                setBusy(false);
                submit.setBusy(false);
                // Retry restarts from validateAccount, so the fields and amount are checked again
                // before any request is resent.
                ExceptionHandler.handleException(getActivity(),e,(choice) -> {
                    if(choice==ExceptionHandler.RETRY) {
                        validateAccount();
                    }else if(choice==ExceptionHandler.CANCEL){
                    }
                });
                QuickUI.errDialog(getContext(), e.getMessage());

            }

            @Override
            public void onComplete() { }
        });
    }

    /**
     * Requests the service charge for the entered amount and bank, and clears the busy state as
     * soon as a reply arrives. When success is true, the charge string from data goes with the
     * form values to submitBankTransfer. Otherwise the server message is shown in an error dialog
     * and the form stays open.
     */
    private void handleServiceCharge() {
        JsonObject param = new JsonObject();
        param.addProperty("amount",amount.getText().toString());
        param.addProperty("bankCode",selectedBankId);
        param.addProperty("requestFromFlag",0);
        MiscRepo.GetNchlServiceCharge(getActivity(),param).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                setBusy(false);
                submit.setBusy(false);
                if (jsonObject.get("success").getAsBoolean()){
                    String charge  = jsonObject.get("data").getAsString();

                    // Non-real-time banks never ran the account check, so the message stored for
                    // them is this fixed notice.
                    if(!selectedBankStatus){
                        responseMessage="Real Time Account Credit is not available for this Bank, Account will be Credited on Next Working Days Only. \n Beneficiary account validation not enabled for this bank. Transaction once sent is irreversible, please reconfirm.";
                    }

                    submitBankTransfer(accountNumber.getText().toString(),accountHolder.getText().toString(),amount.getText().toString(),remarks.getText().toString(),charge,selectedBankId,responseMessage);

                }else {
                    String errorMessage = JsonUtils.safeString(jsonObject.get("message"),"");
                    Log.d("err",errorMessage);
                    QuickUI.errDialog(getContext(), errorMessage);
                }

            }

            @Override
            public void onError(Throwable e) {
                setBusy(false);
                submit.setBusy(false);
                ExceptionHandler.handleException(getActivity(),e,(choice) -> {
                    if(choice==ExceptionHandler.RETRY) {
                        validateAccount();
                    }else if(choice==ExceptionHandler.CANCEL){
                    }
                });
                QuickUI.errDialog(getContext(), e.getMessage());

            }

            @Override
            public void onComplete() { }
        });
    }

    /**
     * Static, so newInstance stores it before the fragment exists and every instance reads the
     * last value. A null or empty value skips autofill.
     */
    static String additionalData = "";

    /**
     * Sets the shared additionalData before building the fragment, so autofill can read it once
     * the bank list loads.
     */
    public static BankDepositFormFragment newInstance(String additionalDetail) {
        additionalData = additionalDetail;
        return new BankDepositFormFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViewComponents must run before the other calls, because their callbacks and every
        // listener use the fields it sets. getBankList and getComplianceBankTransfer return at
        // once and fill views later.
        View view = inflater.inflate(R.layout.fragment_bankdeposit_form, null);
        initViewComponents(view);
        submit = view.findViewById(R.id.submitBankTransfer);
        getBankList();
        setTextInfo();
        submit.setOnClickListener(v -> {
            validateAccount();
        });

        setInputHolder(amountLayout,amount);
        setInputHolder(accountHolderLayout,accountHolder);
        setInputHolder(accountNumberLayout,accountNumber);
        setInputHolder(remarksLayout,remarks);

        getComplianceBankTransfer();

        return view;
    }

    /**
     * Fills the account number, holder name and bank from the additionalData JSON. The name is
     * read from the acccountName key and, if that read throws, from accountName, defaulting to
     * empty. The bank is chosen by matching bankId against bId, so this must run after the bank
     * list loads, which is why getBankList calls it.
     */
    private void autoFillForm() {
        if (additionalData == null || additionalData.isEmpty()) {
            return;
        }
        JsonObject account = JsonUtils.parser.parse(additionalData).getAsJsonObject();
        accountNumber.setText(account.get("accountNumber").getAsString());

        try {
            accountHolder.setText(account.get("acccountName").getAsString());
        }catch (Exception e){
            accountHolder.setText(JsonUtils.safeString(account.get("accountName"),""));

        }
        // Each matching index overwrites the selection, so with duplicate codes the last one wins;
        // with no match the earlier selection is kept.
        for(int position=0;position<bId.size();position++){
            if(bId.get(position).equals(account.get("bankId").getAsString())){

                selectedBankId = bId.get(position);
                selectedBankStatus = bRealTime.get(position);
                bankName.setText(bName.get(position));
                selectedBankName = bName.get(position);
                bankListLayout.setError("");
                branchName.setText("");
            }
        }
    }

    /**
     * The compliance view gets termsCondition here; getComplianceBankTransfer later replaces its
     * text or hides it.
     */
    private void setTextInfo(){
        message = getResources().getString(R.string.trasnferable_fund_will_be_deducted);
        bankTransferMessage.setText(message);

        complianceView.setText(termsCondition);


    }


    /**
     * Binds the views and keeps the hosting activity as parentActivity for setBusy. Also wires the
     * holder-name toggle, the bank picker and the picker's accessibility text.
     */
    private void initViewComponents(View view){
        parentActivity = (BankDepositActivity)getActivity();
        bankName = view.findViewById(R.id.bank_name_nchl);
        branchName = view.findViewById(R.id.branch_name_nchl);
        bankListLayout = view.findViewById(R.id.bank_drop_down);
        branchListLayout = view.findViewById(R.id.branch_drop_down);
        accountHolderLayout =view.findViewById(R.id.accountHolderLayout);
        accountHolder = view.findViewById(R.id.accountHolder);
        accountNumberLayout = view.findViewById(R.id.accountNoLayout);
        accountNumber= view.findViewById(R.id.accountNumber);
        bankTransferMessage = view.findViewById(R.id.transferMessage);
        complianceView = view.findViewById(R.id.complianceView);
        amount = view.findViewById(R.id.amountDetail);
        amountLayout = view.findViewById(R.id.amountLayout);
        remarks = view.findViewById(R.id.remarksDetail);
        remarksLayout = view.findViewById(R.id.remarksLayout);

        formPopup = view.findViewById(R.id.formPopUp);
        myself = view.findViewById(R.id.myself);
        others = view.findViewById(R.id.others);

        // The myself/others choice is shown only to KYC-verified users.
        if(UserCore.isKycVerified){
            formPopup.setVisibility(View.VISIBLE);
        }

        others.setOnClickListener(v->{
            accountHolder.setText("");
            myself.setBackground(getResources().getDrawable(R.drawable.button_border));
            myself.setTextColor(getResources().getColor(R.color.colorBlack));
            others.setTextColor(getResources().getColor(R.color.colorWhite));
            others.setBackground(getResources().getDrawable(R.drawable.selected_color));

        });

        myself.setOnClickListener(v->{
            // One replace pass turns each pair of spaces into one, so four spaces become two; the
            // cursor is then moved to the end of the filled name.
            accountHolder.setText(UserCore.fullName.replace("  "," "));
            accountHolder.setSelection(accountHolder.getText().toString().length());
            myself.setBackground(getResources().getDrawable(R.drawable.selected_color));
            myself.setTextColor(getResources().getColor(R.color.colorWhite));
            others.setTextColor(getResources().getColor(R.color.colorBlack));
            others.setBackground(getResources().getDrawable(R.drawable.button_border));

        });

        bankName.setOnClickListener(v -> {

            Intent intent = new Intent(getContext(), SearchActivity.class);
            intent.putExtra("android.intent.extra.TITLE","Select Bank ");
            intent.putExtra("search_location", banks);
            intent.putExtra("android.intent.extra.ASSIST_CONTEXT","Bank Name");

            // Request code 100 is the one onActivityResult treats as a bank selection.
            startActivityForResult(intent,100);

            for (int index=0;index<bankArray.size(); index++) {
                bankArray.remove(index);
            }

        });
        ViewCompat.setAccessibilityDelegate(bankName, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {

                super.onInitializeAccessibilityNodeInfo(host, info);

                // While the text is null or equals "Bank Name", the field is announced as a prompt
                // with the dropdown hint. Once a bank is filled in, it announces the bank name
                // plus the selected suffix. The class name is cleared in both cases.
                if(info.getText()!=null && !(info.getText().toString().equals("Bank Name"))){

                    info.setClassName(null);
                    info.setContentDescription(info.getText()+getResources().getString(R.string.selected_CD));
                }else {
                    info.setClassName(null);
                    info.setContentDescription(getResources().getString(R.string.select_bank_name_CD) + "" + getResources().getString(R.string.dropdown_CD));
                }
            }
        });
    }

    /**
     * Loads the compliance setup list through a repository looked up by reflection and keeps the
     * last entry whose transactionType is "BWT". If none matches, a newly constructed
     * ComplianceModel is passed on. A failed request hides the view.
     */
    private void  getComplianceBankTransfer(){

        ((Observable) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO,"GetComplainceSetupList",getContext()))
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject complianceResult) {
                        ComplianceModel complianceModel = new ComplianceModel();

                        JsonArray array = complianceResult.get("data").getAsJsonArray();
                        ArrayList<ComplianceModel> complianceList;
                        Type listType = new TypeToken<ArrayList<ComplianceModel>>() {
                        }.getType();
                        complianceList = new Gson().fromJson(array, listType);
                        for(ComplianceModel complianceData : complianceList){
                            if(complianceData.transactionType.equals("BWT")){
                                complianceModel=complianceData;
                            }
                        }
                        setComplianceView(complianceModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        complianceView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Shows the per-transaction, per-day and per-month limits in rupees, but only when remarks is
     * non-null. Remarks itself is not displayed, and a null remarks hides the view.
     */
    private void setComplianceView(ComplianceModel complianceModel){

        if (complianceModel.remarks != null) {
            StringBuilder limitsBuilder = new StringBuilder();
            limitsBuilder.append("Per transaction limit" + " : Rs." + complianceModel.perTxn + "\n\n");
            limitsBuilder.append("Per day limit" + " : Rs." + complianceModel.perDay + "\n\n");
            limitsBuilder.append("Per month limit" + " : Rs." + complianceModel.perMonth + "\n\n");

            complianceView.setText(limitsBuilder);
        }else {
            complianceView.setVisibility(View.GONE);
        }

    }

    private void getBankList(){

        // The bank field shows a wait message and is disabled until the list arrives, so the
        // picker is not opened before banks is filled.
        bankName.setText("Please Wait...");
        bankName.setEnabled(false);
            MiscRepo.GetBankList(getActivity()).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject bankListResponse) {
                bankName.setText("");
                bankName.setEnabled(true);
                bankArray = bankListResponse.getAsJsonArray("data");
                // The three lists are cleared together, so a reload keeps their indexes aligned.
                bName.clear();
                bId.clear();
                bRealTime.clear();

                for (JsonElement obj : bankArray) {
                    // toString on a JSON string keeps its surrounding quotes, which replace then
                    // strips.
                    bName.add(obj.getAsJsonObject().get("bankName").toString().replace("\"",""));
                    bId.add(obj.getAsJsonObject().get("bankCode").toString().replace("\"", ""));
                    bRealTime.add(obj.getAsJsonObject().get("isRealTime").getAsBoolean());

                }
                banks = bName.toArray(new String[bName.size()]);
                // Autofill runs only now, since it matches bankId against the freshly filled bId.
                autoFillForm();
            }

            @Override
            public void onComplete() {
                bankListLayout.setError("");
            }

            @Override
            public void onError(Throwable throwable) {
                ExceptionHandler.handleException(getActivity(),throwable,(choice) -> {
                    if(choice==ExceptionHandler.RETRY) {
                        // Retry calls getBankList again, which restores the wait message and
                        // reloads all three lists.
                        getBankList();
                    }
                });
            }
        });



    }

    /**
     * Copies the form values, charge, selected bank name and message into the activity's
     * depositModel, then shows BankDepositDetailFragment. requireNonNull throws if the activity
     * has no depositModel, before any field is written.
     */
    private void submitBankTransfer(String id , String name , String amount, String remarks,String charge, String bankCode,String bankMessage){

        BankDepositActivity parentActivity = (BankDepositActivity) getActivity();
        Objects.requireNonNull(parentActivity.depositModel).accountNumber=id;
        parentActivity.depositModel.accountName =name;
        parentActivity.depositModel.amount = amount;
        parentActivity.depositModel.remarks = remarks;
        parentActivity.depositModel.serviceCharge=charge;
        parentActivity.depositModel.bankCode = bankCode;
        parentActivity.depositModel.bankName=selectedBankName;
        parentActivity.depositModel.message = bankMessage;

        parentActivity.transitionFragment(BankDepositDetailFragment.newInstance(),true,"FRAG_BANK_DETAIL");

    }

    /**
     * Sets the required-field error and returns false for empty input. It never clears an error;
     * the watcher from setInputHolder does that once the user types.
     */
    private boolean isEmptyChecker(TextInputEditText inputEditText,TextInputLayout inputLayout) {
        if( inputEditText.getText().toString().isEmpty()){
            inputLayout.setError(getResources().getString(R.string.this_field_is_required));
            return false;
        }
        return true;

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With no result intent nothing changes; resultCode itself is not checked.
        if(data == null){
            return;
        }
        String answer = data.getStringExtra("android.intent.extra.RETURN_RESULT");
        data.getStringExtra("android.intent.extra.ASSIST_CONTEXT");
        switch (requestCode){
            case 100:
                bankName.setText(answer);
                selectedBankName = answer;
                bankListLayout.setError("");
                branchName.setText("");
                // The id and real-time flag are found by matching the returned name in bName. With
                // duplicate names the last match wins, and with no match the previous id and flag
                // stay.
                for(int i =0;i<bName.size();i++) {
                    if (bName.get(i).equals(answer)) {
                        selectedBankId = bId.get(i);
                        selectedBankStatus = bRealTime.get(i);
                    }
                }



                break;

        }


    }

    /**
     * The busy state lives in the hosting activity; parentActivity is set in initViewComponents.
     */
    private void setBusy(boolean isBusy){ parentActivity.setBusy(isBusy); }

    /**
     * After each edit, empty text gets an error chosen by the layout's hint. The five listed hints
     * give the required-field message and any other hint gives the invalid-input message.
     * Non-empty text clears the error. The hint must be non-null, since toString is called on it.
     */
    public void setInputHolder(TextInputLayout inputHolder, TextInputEditText inputEditText ){

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(inputEditText.getText().toString().isEmpty()){
                    switch (inputHolder.getHint().toString()){
                        case "Account Holder's Name":
                            inputHolder.setError(getResources().getString(R.string.this_field_is_required));
                            break;
                        case "Account Number":
                            inputHolder.setError(getResources().getString(R.string.this_field_is_required));
                            break;
                        case "Amount":
                            inputHolder.setError(getResources().getString(R.string.this_field_is_required));
                            break;
                        case "Branch Name":
                            inputHolder.setError(getResources().getString(R.string.this_field_is_required));
                            break;
                        case "Remarks":
                            inputHolder.setError(getResources().getString(R.string.this_field_is_required));
                            break;
                        default:
                            inputHolder.setError(getResources().getString(R.string.invalid_input));
                            break;

                    }
                }else {
                    inputHolder.setError("");
                }
            }
        });
    }
}
