/*
 * Shows the result of a transaction check, with sender details, payout amount and subcategory, and
 * lets the user confirm or cancel. The check response arrives through newInstance, both in a
 * static field and as a JSON string argument. onCreateView reads the display fields and the ids
 * that handleSendRemittance posts with MiscRepo.PayTXNConfirm. A success status opens
 * TransactionFinalActivity and finishes the activity; every outcome, and destroying the view
 * mid-request, resets the activity's overlay.
 */
package com.eltelor.prabhupay.remittance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.observers.DisposableObserver;

public class RemittanceDetailFragment extends Fragment {

    /**
     * Overwritten in onCreateView from the artifact's top-level merchantId, so a value from
     * setMerchantId does not reach the confirm request.
     */
    private String merchantId;
    private TextView senderName;
    private TextView senderCity;
    private TextView senderAddress;
    private TextView receivableAmount;
    private TextView senderContact;
    private TextView senderCategory; //sub category
    private TextView senderCategoryLabel; //sub category label

    private AnimButton sendRemittance;
    private Button cancelRemittance;
    private RemittanceActivity parentActivity;
    private String customerId;
    private String transactionId;
    private String senderCategoryString;//sub category
    private String beneficiaryRelation;//beneficiary relation


    /**
     * Any value set here is replaced when the view is created.
     */
    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * Both come from the check response's data object and are sent back unchanged in the confirm
     * request.
     */
    private String refNo, paytokenId;
    /**
     * Static, so all instances share it and the latest newInstance call wins. The argument copy
     * rebuilds it after the process restarts and the field is null again.
     */
    private static JsonObject artifact;
    private static final String ARG_ARTIFACT = "artifact";
    /**
     * Kept so onDestroyView can dispose a confirm request that is still running.
     */
    private DisposableObserver<JsonObject> confirmObserver;
    /**
     * Stores the check response in the static field and also saves it as a string argument,
     * because only the argument survives re-creation.
     */
    public static RemittanceDetailFragment newInstance(JsonObject artifacts){
        artifact = artifacts;
        RemittanceDetailFragment fragment = new RemittanceDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ARTIFACT, artifacts.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remittance_detail,container,false);

        initViewComponents(view);

        sendRemittance.setOnClickListener(v->{
            handleSendRemittance();
        });

        cancelRemittance.setOnClickListener(handleCancelRemittance);
        // The saved argument is parsed only when the static field is null; otherwise the static
        // object is used as it is.
        if (artifact == null && getArguments() != null && getArguments().getString(ARG_ARTIFACT) != null) {
            artifact = new JsonParser().parse(getArguments().getString(ARG_ARTIFACT)).getAsJsonObject();
        }
        // These fields are read with getAsString and must be present in the response; only
        // subCategory is read through safeString with an empty default.
        merchantId = artifact.get("merchantId").getAsString();
        JsonObject data = artifact.get("data").getAsJsonObject();
        senderName.setText(data.get("senderName").getAsString());
        senderAddress.setText(data.get("senderAddress").getAsString());
        senderCity.setText(data.get("senderCity").getAsString());
        receivableAmount.setText(data.get("payoutAMT").getAsString());
        senderContact.setText(data.get("senderMobile").getAsString());
        senderCategory.setText(JsonUtils.safeString(data.get("subCategory"),""));
        customerId = data.get("customerId").getAsString();
        transactionId = data.get("transactionId").getAsString();
        beneficiaryRelation=data.get("additional1").getAsString();
        senderCategoryString = JsonUtils.safeString(data.get("subCategory"),"");
        // When there is no subcategory, both the value and its label are hidden, and an empty
        // string is sent in the confirm request.
        if(senderCategoryString.equals("")) {//hide if no subcategory is set
            senderCategory.setVisibility(View.GONE);
            senderCategoryLabel.setVisibility(View.GONE);
        }
        refNo  = data.get("refNo").getAsString();
        paytokenId  = data.get("payTokenId").getAsString();
        return view;
    }

    private void initViewComponents(View root) {
        senderName = root.findViewById(R.id.sendersName);
        senderAddress = root.findViewById(R.id.sendersAddress);
        senderCity = root.findViewById(R.id.sendersCity);
        senderContact = root.findViewById(R.id.sendersContact);
        receivableAmount = root.findViewById(R.id.senderReceiveAmount);
        sendRemittance = root.findViewById(R.id.sendRemittance);
        cancelRemittance = root.findViewById(R.id.cancelRemittance);
        senderCategory = root.findViewById(R.id.sendersSCateory);
        senderCategoryLabel = root.findViewById(R.id.textView17);

        parentActivity = (RemittanceActivity) getActivity();
    }

    /**
     * Shows the overlay and puts the button in its busy state, then sends every id and value
     * captured in onCreateView. Each call replaces confirmObserver with a new observer.
     */
    private void handleSendRemittance() {
        setBusy(true);
        //disable button
        sendRemittance.setBusy(true);
        JsonObject confirmObj = new JsonObject();
        confirmObj.addProperty("refNo", refNo);
        confirmObj.addProperty("customerId", customerId);
        confirmObj.addProperty("transactionId", transactionId);
        confirmObj.addProperty("payTokenId", paytokenId);
        confirmObj.addProperty("merchantId", merchantId);
        confirmObj.addProperty("subCategory", senderCategoryString);
        confirmObj.addProperty("additional1", beneficiaryRelation);
        MiscRepo.PayTXNConfirm(requireActivity(), confirmObj).subscribe(confirmObserver = new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                setBusy(false);
                sendRemittance.setBusy(false);
                // "000" or "00" means success. The flow then moves to TransactionFinalActivity and
                // finishes this activity, which closes the whole remittance screen stack.
                if (jsonObject.get("status").getAsString().equals("000") || jsonObject.get("status").getAsString().equals("00")) {
                    Intent i = new Intent(getContext(), TransactionFinalActivity.class);
                    i.putExtra("INTENT_IS_SUCCESS", true);
                    startActivity(i);
                    getActivity().finish();
                } else {
                    // Any other status leaves the user on this screen with the button usable
                    // again.
                    Toast.makeText(getContext(), "Else case", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                // RETRY calls handleSendRemittance again with the same fields. CANCEL closes
                // silently, and any other choice shows the exception message in an error dialog.
                ExceptionHandler.handleException(getActivity(), e, which -> {
                    if (which == ExceptionHandler.RETRY) {
                        handleSendRemittance();
                    } else {
                        if (which != ExceptionHandler.CANCEL) {
                            QuickUI.errDialog(getActivity(), e.getMessage());
                        }
                    }
                });
                // The busy state is cleared right away, before the user answers the exception
                // dialog.
                setBusy(false);
                sendRemittance.setBusy(false);

            }

            @Override
            public void onComplete() {
                setBusy(false);
                sendRemittance.setBusy(false);
            }
        });



    }


    /**
     * Delegates to the activity's back handling, which pops the back stack and returns to the
     * list.
     */
    private final View.OnClickListener handleCancelRemittance = view -> {
        getActivity().onBackPressed();
    };

    private void setBusy(boolean busy){
        parentActivity.setBusy(busy);
    }

    /**
     * A disposed observer never runs its callbacks, so the overlay is cleared here instead of by
     * onNext, onError or onComplete.
     */
    @Override
    public void onDestroyView() {
        if (confirmObserver != null && !confirmObserver.isDisposed()) {
            confirmObserver.dispose();
            setBusy(false);
        }
        super.onDestroyView();
    }


}
