/*
 * Shows a bottom-sheet form for one remittance merchant, where the user picks a preset amount or
 * types one, enters a reference number, and optionally picks a subcategory and enters a
 * beneficiary relation. The proceed click validates the inputs and calls checkTransactionAction,
 * which sends a JSON check request through MiscRepo.PayTXNCheck. On a success status it passes the
 * response to the parent activity inside a RemittanceDetailFragment. The form needs remit and
 * parentActivity from the two-argument constructor, and closing the sheet runs the optional
 * cancelListener that the list adapter uses to clear its selection.
 */
package com.eltelor.prabhupay.remittance;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.utils.KeyboardUtils;
import com.eltelor.utils.customviews.DropdownSelectViews;
import com.eltelor.utils.interfaces.SimpleCallback;
import com.eltelor.utils.ui.AlertDialog;
import com.eltelor.utils.ui.CustomProgressDialog;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetRemittance extends BottomSheetDialogFragment {

    /**
     * Merchant shown by this sheet; it supplies the logo, name, subcategories, the amount-required
     * flag and the merchant id sent to the server. It stays null when the framework re-creates the
     * fragment through the no-argument constructor.
     */
    private RemittanceListModel remit;
    /**
     * Runs from both onCancel and onDismiss, so the caller hears about every way the sheet can
     * close.
     */
    private SimpleCallback cancelListener;
    /**
     * Non-cancelable progress dialog shown while the check request runs; onNext and onError
     * dismiss it.
     */
    private CustomProgressDialog dialog;
    /**
     * Receives the busy-overlay reset and the transition to the detail screen; it must be set
     * before any request completes.
     */
    private RemittanceActivity parentActivity;

    /**
     * RemitRVAdapter calls this after show(), which works because the listener is only read when
     * the sheet closes.
     */
    public void setCancelListener(SimpleCallback listener){
        cancelListener = listener;
    }

    private Button proceed;
    /**
     * Preset button that is currently highlighted, or null; toggleAt reads it to restore the
     * inactive style before it highlights another button.
     */
    private Button previousToggled;
    private TextInputEditText amount;
    private EditText referenceNo;
    private TextInputLayout amountLayout;
    private TextInputLayout referenceHint;
    private  DropdownSelectViews subCategoryView;
    private EditText editTextBeneficiaryRelation;
    private TextInputLayout textInputLayoutBeneficiaryRelation;

    /**
     * Fires on every edit, including setText from a preset button, so picking a preset also clears
     * an earlier amount error.
     */
    private final TextWatcher amountWatcher =  new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            //upon change, clear error view
            amountLayout.setError("");
        }
    };

    /**
     * Clears the reference error as soon as the user edits the reference number.
     */
    private final TextWatcher referenceWatcher =  new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            //upon change, clear error view
            referenceHint.setError("");
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them. The
     * form itself relies on the two-argument constructor to set remit and parentActivity; a sheet
     * re-created without them closes itself, and the user opens it again from the list.
     */
    public BottomSheetRemittance() {}

    /**
     * Only this constructor sets remit and parentActivity, which onCreateView and the request
     * callbacks depend on.
     */
    public  BottomSheetRemittance (RemittanceListModel remit, RemittanceActivity parent){
        this.remit = remit;
        parentActivity = parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without remit no field can be filled, so the sheet closes at once and inflates nothing.
        if (remit == null) {
            dismiss();
            return null;
        }

        View view = inflater.inflate(R.layout.bottomsheet_remittance_form, container, false);
        TextView name = view.findViewById(R.id.name);
        ImageView logo = view.findViewById(R.id.logo);
        Button loadfund_500 = view.findViewById(R.id.loadfund_500);
        Button loadfund_1000 = view.findViewById(R.id.loadfund_1000);
        Button loadfund_2000 = view.findViewById(R.id.loadfund_2000);
        Button loadfund_3000 = view.findViewById(R.id.loadfund_3000);
        Button loadfund_5000 = view.findViewById(R.id.loadfund_5000);
        WebView message = view.findViewById(R.id.message);
        amount = view.findViewById(R.id.amount);
        amountLayout = view.findViewById(R.id.amountLayout);
        referenceNo = view.findViewById(R.id.referenceNo);
        proceed = view.findViewById(R.id.proceed);
        referenceHint = view.findViewById(R.id.referenceHint);
        subCategoryView=view.findViewById(R.id.dropDownSelectSCategory);
        textInputLayoutBeneficiaryRelation=view.findViewById(R.id.text_input_layout_beneficiary_relation);
        editTextBeneficiaryRelation=view.findViewById(R.id.edit_text_layout_beneficiary_relation);
        // The cast requires the fragment's context to be an Activity, which holds while it is
        // attached to RemittanceActivity.
        dialog = new CustomProgressDialog((Activity) requireContext());
        dialog.isCancelable(false);
        dialog.setMessage("Loading...");
        amount.addTextChangedListener(amountWatcher);
        referenceNo.addTextChangedListener(referenceWatcher);

        Glide.with(requireContext()).load(remit.merchantLogo).into(logo);
        name.setText(remit.merchantName);

        //handle loadfunds
        loadfund_500.setOnClickListener(v -> loadFundToggleAndAmount(loadfund_500, "500"));
        // Each preset passes its own button and amount string. For example, tapping the 2000
        // button after typing 750 highlights that button, replaces the text with "2000" and,
        // through amountWatcher, clears any amount error.
        loadfund_1000.setOnClickListener(v -> loadFundToggleAndAmount(loadfund_1000,"1000"));
        loadfund_2000.setOnClickListener(v -> loadFundToggleAndAmount(loadfund_2000,"2000"));
        loadfund_3000.setOnClickListener(v -> loadFundToggleAndAmount(loadfund_3000,"3000"));
        loadfund_5000.setOnClickListener(v -> loadFundToggleAndAmount(loadfund_5000,"5000"));

        // Names and values are copied in order. The dropdown is shown only when the merchant has
        // at least one subcategory, and the proceed checks later read its visibility to decide
        // whether a selection is needed.
        List<DropdownSelectViews.NameValue> subCategoryList = new ArrayList<>();

        if (remit.subCategory != null) {
            for (RemittanceListModel.SubCategory category : remit.subCategory) {
                subCategoryList.add(new DropdownSelectViews.NameValue(category.name, category.value));
            }
            if(remit.subCategory.size()>0) {
                subCategoryView.setVisibility(View.VISIBLE);
                subCategoryView.setData(subCategoryList);
            }
            else{
                subCategoryView.setVisibility(View.GONE);
            }
        }
        else {
            subCategoryView.setVisibility(View.GONE);
        }

        message.setVisibility(View.GONE);

        // Focusing the amount field removes the preset highlight and empties the field. After
        // tapping 3000 and then the field, the text becomes "" and no preset button stays
        // highlighted.
        amount.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                //toggle off
                loadFundToggleAndAmount(null, "");
            }
        });

        // The beneficiary relation input appears only for the merchant whose id matches the one
        // from RemittanceMerchantId; the proceed handler uses the same test to decide whether to
        // send it.
        if(remit.merchantId.equals(RemittanceMerchantId.getPrabhuRemittanceId()))
        {
            textInputLayoutBeneficiaryRelation.setVisibility(View.VISIBLE);
            editTextBeneficiaryRelation.setVisibility(View.VISIBLE);
        }
        else
        {
            textInputLayoutBeneficiaryRelation.setVisibility(View.GONE);
            editTextBeneficiaryRelation.setVisibility(View.GONE);
        }

        // When the merchant needs no amount, the amount field is hidden and the proceed handler
        // takes the reference-only branch.
        int visibility  = remit.isAmountReq ? View.VISIBLE : View.GONE;
        amountLayout.setVisibility(visibility);
        proceed.setOnClickListener(v -> {
            //do validations and send transaction to remittance
            if(remit.isAmountReq){
                // Both errors are set together when either field is empty, so a filled reference
                // number still shows an error until it is edited.
                if(amount.getText().toString().isEmpty() || referenceNo.getText().toString().isEmpty()){
                    amountLayout.setError("Amount is required");
                    referenceHint.setError("Reference number is required");
                }else{
                    //amount is longer than 10 digits
                    if(amount.length() > 10){
                        // length() counts characters of the text, so "12345678901" (11 characters)
                        // is rejected while "1234567890" passes.
                        amountLayout.setError("The amount must not be higher than 10 digit");
                    } else if(subCategoryView.getVisibility()==View.VISIBLE &&
                            subCategoryView.isEmpty()) {
                        // A subcategory is required only when the dropdown is visible; a hidden
                        // dropdown skips this check.
                        Toast.makeText(requireContext(),"Select SubCategory",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The button is disabled before the request so repeated taps cannot send a
                        // second check; checkTxnNotSuccess re-enables it on failure.
                        dialog.show();
                        //clear irrelevant error msg
                        amountLayout.setError("");
                        referenceHint.setError("");
                        textInputLayoutBeneficiaryRelation.setError("");
                        //disable button
                        proceed.setText(getString(R.string.loading));
                        proceed.setEnabled(false);

                        // Stays empty when the dropdown is hidden, so the request always carries a
                        // subCategory string.
                        String selectedSubCategory = "";
                        // take the selected value only if the dropdown is visible
                        if(subCategoryView.getVisibility()==View.VISIBLE){
                            selectedSubCategory = subCategoryView.getSelectedItem().Value;
                        }

                        // additional1 carries the beneficiary relation for the matching merchant
                        // and null for all others.
                        if(remit.merchantId.equals(RemittanceMerchantId.getPrabhuRemittanceId()))
                        {
                            // checkPayTransaction with amount
                            checkTransactionAction(referenceNo.getText().toString(), amount.getText().toString(), remit.merchantId, selectedSubCategory,editTextBeneficiaryRelation.getText().toString());
                        }
                        else {
                            // checkPayTransaction with amount
                            checkTransactionAction(referenceNo.getText().toString(), amount.getText().toString(), remit.merchantId, selectedSubCategory,null);
                        }

                    }
                }
            }else{
                //validate only payReference even when hasAmount is false
                if(referenceNo.getText().toString().isEmpty()){
                    // Only the reference number is checked here, and the request is sent with an
                    // empty amount.
                    referenceHint.setError("Reference Number is Needed");
                }else{
                    dialog.show();
                    //clear error
                    referenceHint.setError("");
                    //disable button
                    proceed.setText(R.string.loading);
                    proceed.setEnabled(false);

                    String selectedSubCategory = "";
                    // take the selected value only if the dropdown is visible
                    if(subCategoryView.getVisibility()==View.VISIBLE){
                        selectedSubCategory = subCategoryView.getSelectedItem().Value;
                    }
                    // checkPayTransaction
                    checkTransactionAction(referenceNo.getText().toString(), "", remit.merchantId, selectedSubCategory,
                            remit.merchantId.equals(RemittanceMerchantId.getPrabhuRemittanceId()) ? editTextBeneficiaryRelation.getText().toString() : null);
                }
            }
        });

        // Built with the activity and the sheet's root view, and not kept in a field.
        new KeyboardUtils(requireActivity(), view);
        return view;
    }

    /**
     * Highlights the given button, or clears the highlight when it is null, then writes the amount
     * text, which also triggers amountWatcher.
     */
    private void loadFundToggleAndAmount(Button loadFund, String amountValue){
        //set toggle
        toggleAt(loadFund);
        //populate amount field
        amount.setText(amountValue);
    }

    /**
     * Restores the previous button's inactive background and black text before it highlights the
     * new one. Passing null only clears the highlight, so at most one preset appears selected.
     */
    private void toggleAt(Button toggleable){
        if(previousToggled != null){
            previousToggled.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_inactive_small));
            previousToggled.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorBlack)));
        }
        if(toggleable!=null){
            toggleable.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_selected_small));
            toggleable.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            previousToggled = toggleable;
        }else{
            previousToggled = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(cancelListener != null){
            cancelListener.call();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(cancelListener != null){
            cancelListener.call();
        }
    }

    /**
     * Always passes false, which hides the activity's progress overlay whatever the request
     * outcome.
     */
    private void setBusy(){
        parentActivity.setBusy(false);
    }

    /**
     * Builds the check payload from the form values and the customer id held in UserCore, then
     * subscribes to the check request.
     */
    private void checkTransactionAction(String payReference, String payAmount, String merchantId, String subCategory,String additional1) {
        JsonObject obj = new JsonObject();
        obj.addProperty("refNo", payReference);
        obj.addProperty("customerId", UserCore.customerId);
        obj.addProperty("merchantId", merchantId);
        obj.addProperty("amount", payAmount);
        // Sent as true on every call, including from the reference-only branch, which passes an
        // empty amount.
        obj.addProperty("hasAmount", true);
        obj.addProperty("subCategory", subCategory);
        obj.addProperty("additional1",additional1);
        // The callbacks dismiss the sheet and the progress dialog, reset the overlay, and then
        // either open the detail screen or show an error alert.
        MiscRepo.PayTXNCheck(requireActivity(), obj).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                setBusy();
                dismiss();
                dialog.dismiss();
                // Either "000" or "00" counts as success. merchantId and subCategory are copied
                // into the response because RemittanceDetailFragment reads merchantId from the top
                // level of that object.
                if (jsonObject.get("status").getAsString().equals("000") || jsonObject.get("status").getAsString().equals("00")) {
                    //add merchantId and subCategory keys for the detail screen
                    jsonObject.addProperty("merchantId", merchantId);
                    jsonObject.addProperty("subCategory", subCategory);
                    parentActivity.transitionFragment(RemittanceDetailFragment.newInstance(jsonObject), true,"FRAG_REMMIT_DETAIL");
                }else{
                    // Gson's get returns null for a missing "message" key, and the call on it
                    // throws; the catch then shows a generic text instead.
                    try {
                        String errMsg = jsonObject.get("message").getAsString();
                        checkTxnNotSuccess(errMsg);
                    } catch (Throwable throwable) {
                        checkTxnNotSuccess("Transaction error, please try again");
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // The exception's message goes straight into the error alert and may be null.
                dialog.dismiss();
                dismiss();
                checkTxnNotSuccess(e.getMessage());
            }

            @Override
            public void onComplete() {
                // Runs after onNext on a normal finish, so dismiss and the overlay reset repeat
                // here.
                dismiss();
                setBusy();
            }
        });
    }

    /**
     * Resets the overlay, restores the proceed button's text and enabled state, and shows the
     * message in an alert with a single Ok button.
     */
    private void checkTxnNotSuccess(String errMsg) {
        setBusy();
        proceed.setText("PROCEED");
        proceed.setEnabled(true);
        new AlertDialog.Builder((Activity) requireContext())
                .setPositiveButton("Ok", (di, i) -> {})
                .setTitle(getString(R.string.sorry))
                .setMessage(errMsg)
                .show();
    }
}
