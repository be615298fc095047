/*
 * Shows the selected creditor's terms and a loan request form with an amount, a purpose and a
 * month stepper. onViewCreated takes the creditor list and selection from DigitalCreditActivity
 * and binds the views; onStart then runs init with the activity's selected creditor, which fills
 * the labels, sets the amount limits and wires the stepper bounds. Tapping the merchant name
 * reloads creditors in a dialog, and picking one runs init again in place. Submit goes through
 * valid and then requestCredits, which posts the form through a reflected "RequestCredit" call
 * and, on success, opens TransactionFinalActivity and finishes the host activity.
 */
package com.eltelor.prabhupay.apply_loan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class ApplyLoanFirstFragment extends Fragment{
    TextView merchantName;
    TextView district;
    TextView interest;
    TextView minPeriod;
    TextView maxPeriod;
    TextView minAmount;
    TextView maxAmount;
    TextView duration;
    EditText et_amount;
    EditText et_purpose;
    TextInputLayout amtInput;
    TextInputLayout purposeInput;
    ImageView imgLogo;
    AnimButton submit;
    DigitalCreditActivity parentActivity;
    public String TAG="ApplyLoanFirstFragment";
    ProgressDialog dialog;
    ImageButton minus;
    ImageButton add;
    String selectedDue;
    TextView minCreditScore;
    /**
     * Starts as an empty Creditors and is replaced by the activity's selection in onViewCreated or
     * when a creditor is picked; its merchantId is sent as creditorId.
     */
    Creditors selectedCreditor=new Creditors();
    List<Creditors> creditorsList=new ArrayList<>();
    /**
     * Current month count of the stepper; the minus and add listeners set in init keep it between
     * the creditor's minimum and maximum periods.
     */
    int counter;
    /**
     * Duration in months sent with the request; updated only through init and setDuration.
     */
    int finalDurations;
    String minDue;
    String maxDue;
    /**
     * Amount bounds parsed from the creditor in init and enforced by valid.
     */
    float minAMT,maxAMT;
    public ApplyLoanFirstFragment() {
    }

    public static ApplyLoanFirstFragment newInstance(){
        return new ApplyLoanFirstFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a DigitalCreditActivity, otherwise this cast throws ClassCastException.
        parentActivity=(DigitalCreditActivity) getActivity();
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_apply_loan_first, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null checks keep the empty defaults when the activity has no list or selection yet.
        if(parentActivity.creditorsList!=null){
            creditorsList=parentActivity.creditorsList;
        }
        if(parentActivity.selectedCreditor!=null){
            selectedCreditor=parentActivity.selectedCreditor;
        }
        district=view.findViewById(R.id.districtval);
        interest=view.findViewById(R.id.interestrateval);
        minPeriod=view.findViewById(R.id.minpval);
        maxPeriod=view.findViewById(R.id.maxpval);
        minAmount=view.findViewById(R.id.minaval);
        maxAmount=view.findViewById(R.id.maximumaval);
        duration=view.findViewById(R.id.durationText);
        minCreditScore=view.findViewById(R.id.mincval);
        et_amount=view.findViewById(R.id.et_amount);
        et_purpose=view.findViewById(R.id.et_purpose);
        amtInput=view.findViewById(R.id.amountInput);
        purposeInput=view.findViewById(R.id.purposeInput);
        submit=view.findViewById(R.id.submitData);
        imgLogo=view.findViewById(R.id.merchant_logo);
        minus=view.findViewById(R.id.durationMinus);
        add=view.findViewById(R.id.durationAdd);
        merchantName=view.findViewById(R.id.merchant_name);
        // One progress dialog is shared with loadCreditorList; it is shown on the merchant-name
        // tap and dismissed by that call's callbacks.
        dialog=new ProgressDialog(parentActivity);
        dialog.setTitle("Loading...");
        dialog.setMessage("Please Wait");
        merchantName.setOnClickListener(view1 -> {
            dialog.show();
            loadCreditorList();
        });
        List<DropdownSelectView.NameValue> spinnerTYpe=new ArrayList<>();
        for(int i=0;i<creditorsList.size();i++){
            DropdownSelectView.NameValue nameValue=new DropdownSelectView.NameValue();
            nameValue.Name=creditorsList.get(i).name;
            nameValue.Value=creditorsList.get(i).merchantId;
            spinnerTYpe.add(nameValue);
        }
        submit.setOnClickListener(v -> {
            if(valid()){
                requestCredits();
            }
        });
    }

    /**
     * Scans the whole list for the matching merchantId; each match runs init and updates both the
     * local and the activity selection, so with duplicate ids the last match wins.
     */
    public void changedCreditor(String merchantId) {
        for(int i=0;i<creditorsList.size();i++){
            if (creditorsList.get(i).merchantId.equals(merchantId)){
                init(creditorsList.get(i));
                parentActivity.selectedCreditor=creditorsList.get(i);
                selectedCreditor=creditorsList.get(i);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onViewCreated, so the views are bound. Because init clears the amount
        // and purpose fields, coming back to a started fragment wipes any entered text. The
        // activity must already hold a selected creditor.
        init(parentActivity.selectedCreditor);
    }
    /**
     * Fills every label from the creditor's string fields and resets the form. The parseFloat and
     * parseInt calls throw if the creditor's limits are not numeric.
     */
    public void init(Creditors creditor){
        merchantName.setText(creditor.name);
        district.setText(creditor.district);
        interest.setText(creditor.interestRate+" %");
        minPeriod.setText(creditor.minPeriod+" Months");
        minCreditScore.setText(creditor.minCreditScore);
        maxPeriod.setText(creditor.maxPeriod+" Months");
        minAmount.setText(creditor.minAmount);
        maxAmount.setText(creditor.maxAmount);
        maxAMT=Float.parseFloat(creditor.maxAmount);
        minAMT=Float.parseFloat(creditor.minAmount);
        Glide.with(parentActivity).load(creditor.logoImg).into(imgLogo);
        minDue=creditor.minPeriod;
        maxDue=creditor.maxPeriod;
        duration.setText(creditor.minPeriod+" Month(s)");
        finalDurations=Integer.parseInt(creditor.minPeriod);
        et_amount.setText("");
        et_purpose.setText("");
        // The bounds are captured by the listeners below; each init call replaces both listeners,
        // so the stepper always follows the latest creditor.
        int minMonths=Integer.parseInt(creditor.minPeriod);
        int maxMonths=Integer.parseInt(creditor.maxPeriod);
        counter=minMonths;
        // With minPeriod 3 and maxPeriod 12, counter starts at 3: minus only shows the minimum
        // toast, and add raises it one step at a time up to 12, after which the maximum toast
        // shows.
        minus.setOnClickListener(view -> {
            if(counter>minMonths){
                counter=counter-1;
                setDuration(counter);
            }else {
                Toast.makeText(parentActivity, "Minimum Period Reached", Toast.LENGTH_SHORT).show();
            }
        });
        add.setOnClickListener(view -> {
            if(counter<maxMonths){
                counter=counter+1;
                setDuration(counter);
            }else {
                Toast.makeText(parentActivity, "Maximum Period Reached", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Checks run in order: empty amount, above maxAMT, below minAMT, then a purpose shorter than 5
     * characters. The first failure sets its error and returns false. With limits 1000 to 50000,
     * an entry of "500" fails with the "Lesser" message.
     */
    public boolean valid(){
        if(et_amount.getText().toString().length()<1){
            amtInput.setError("Invalid");
            return false;
        }else{
            if(et_amount.getText().toString().length()>=1){
                float amt=Float.parseFloat(et_amount.getText().toString());
                if(amt>maxAMT){
                    amtInput.setError("Amount is Greater than Maximum Amount");
                    return false;
                }else {
                    amtInput.setError("");
                }
                if(amt<minAMT){
                    amtInput.setError("Amount is Lesser than Minimum Amount");
                    return false;
                }else {
                    amtInput.setError("");
                }
                if(et_purpose.getText().toString().length()<5){
                    purposeInput.setError("Please Enter Valid Purpose");
                    return false;
                }else {
                    purposeInput.setError("");
                }
            }
        }
        return true;
    }
    /**
     * Keeps finalDurations, which is sent to the server, in sync with the text the user sees.
     */
    public void setDuration(int counter) {
        finalDurations=counter;
        duration.setText(counter+" Month(s)");
    }
    public void requestCredits(){
        // The button stays busy until onNext, onError or onComplete clears it.
        submit.setBusy(true);
        JsonObject object=new JsonObject();
        // Amount is sent as the trimmed text string, while duration goes as an int and
        // requestFromFlag as 0.
        object.addProperty("amount",et_amount.getText().toString().trim());
        object.addProperty("purpose",et_purpose.getText().toString());
        object.addProperty("duration",finalDurations);
        object.addProperty("creditorId",selectedCreditor.merchantId);
        object.addProperty("requestFromFlag",0);
        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO,"RequestCredit",parentActivity,object)).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                submit.setBusy(false);
                Log.e(TAG,"onNext: "+jsonObject);
                // A response whose "success" is false only clears the busy state; no message or
                // screen is shown for it.
                if(jsonObject.get("success").getAsBoolean()){
                    Toast.makeText(parentActivity, "SuccessFully Applied", Toast.LENGTH_SHORT).show();
                    Bundle bundle=new Bundle();
                    // requireContext throws if the fragment is no longer attached when the
                    // response arrives.
                    Intent intent = new Intent(requireContext(), TransactionFinalActivity.class);
                    boolean isSuccess=jsonObject.get("success").getAsBoolean();
                    String message=jsonObject.get("message").getAsString();
                    bundle.putBoolean("INTENT_IS_SUCCESS", isSuccess);
                    if(isSuccess){
                        bundle.putString("INTENT_TYPE", "ApplyLoan");
                        bundle.putString("INTENT_MESSAGE", message);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Finishing the host activity means that leaving the result screen does
                        // not return to this form.
                        parentActivity.finish();
                    }
                    else{
                        submit.setBusy(false);
                        bundle.putString("INTENT_MESSAGE", message);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                submit.setBusy(false);
                // Shows the exception's message in a dialog, so the user sees why the request
                // failed.
                QuickUI.showDialog(parentActivity,e.getMessage());
                Log.e(TAG,"onError: "+e.toString());
            }

            @Override
            public void onComplete() {
                submit.setBusy(false);
            }
        });
    }
    /**
     * Works like AlertDialogCreditors.loadCreditorList, except that choosing a creditor updates
     * this fragment in place instead of switching screens.
     */
    public void loadCreditorList(){
        List<Creditors> creditorsList=new ArrayList<>();
        View view= LayoutInflater.from(parentActivity).inflate(R.layout.alert_recycler_apply_loan,null);
        RecyclerView creditorList=(RecyclerView) view.findViewById(R.id.creditorList);
        creditorList.setHasFixedSize(true);
        creditorList.setLayoutManager(new LinearLayoutManager(parentActivity));
        AlertDialog.Builder builder=new AlertDialog.Builder(parentActivity);
        builder.setView(view);
        builder.setCancelable(true);
        AlertDialog dia=builder.create();
        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO,"GetCreditorList",parentActivity)).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                Log.e(TAG,"onNext: "+jsonObject);
                JsonArray array=jsonObject.getAsJsonArray("data");
                for (int i=0;i<array.size();i++){
                    JsonObject object=array.get(i).getAsJsonObject();
                    Creditors creditors=new Creditors();
                    creditors.merchantId=object.get("merchantId").getAsString();
                    creditors.name=object.get("name").getAsString();
                    creditors.district=object.get("district").getAsString();
                    creditors.logoImg=object.get("logoImg").getAsString();
                    creditors.interestRate=object.get("interestRate").getAsString();
                    creditors.minCreditScore=object.get("minCreditScore").getAsString();
                    creditors.minPeriod=object.get("minPeriod").getAsString();
                    creditors.maxPeriod=object.get("maxPeriod").getAsString();
                    creditors.minAmount=object.get("minAmount").getAsString();
                    creditors.maxAmount=object.get("maxAmount").getAsString();
                    creditorsList.add(creditors);
                }
                // An empty result never opens the dialog; onComplete dismisses the progress dialog
                // instead.
                if(creditorsList.size()>0){
                    dialog.dismiss();
                    dia.show();
                    parentActivity.creditorsList=creditorsList;
                    // Updates the activity and local selections before init, so a later
                    // requestCredits sends the newly chosen creditorId with a reset form and
                    // stepper.
                    GetCreditorAdapter getCreditorAdapter=new GetCreditorAdapter(parentActivity,creditorsList,(creditor,cardView) -> {
                        parentActivity.selectedCreditor=creditor;
                        selectedCreditor=creditor;
                        init(creditor);
                        dia.dismiss();
                    });
                    creditorList.setAdapter(getCreditorAdapter);
                }
            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
                Log.e(TAG,"onError: "+e.toString());
            }

            @Override
            public void onComplete() {
                dialog.dismiss();
            }
        });
    }
}
