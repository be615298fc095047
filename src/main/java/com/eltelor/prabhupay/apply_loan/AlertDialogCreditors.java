/*
 * Fetches the creditor list through a reflected "GetCreditorList" repository call and shows it as
 * cards in a RecyclerView inside a cancelable AlertDialog. Each JSON entry becomes a Creditors
 * object, and the whole list is shared with the DigitalCreditActivity. Tapping a card stores that
 * creditor as the activity's selection, then switches the activity's screen or fills an
 * ApplyLoanFirstFragment through init, depending on the status given. The caller's ProgressDialog
 * is dismissed on data, on error and on completion, so it never stays up once the call ends.
 */
package com.eltelor.prabhupay.apply_loan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class AlertDialogCreditors {
    public String TAG="AlertDialogTag";
    /**
     * Returned by returnCreditors; the shown code never reassigns it, so callers get this empty
     * Creditors instance.
     */
    public Creditors cs=new Creditors();
    public interface OnClickCreditorListener {
        /**
         * Receives the creditor bound to the tapped row together with that row's card view.
         */
        public void onCreditorClicked(Creditors creditor, CardView cardView);
    }
    // status 0 swaps the activity to the apply screen, status 1 fills a fresh ApplyLoanFirstFragment
    public void loadCreditorList(DigitalCreditActivity parentActivity, ProgressDialog dialog,int status){
        // A new list is built on each call, so results from earlier loads are never mixed in.
        List<Creditors> creditorsList=new ArrayList<>();
        View view= LayoutInflater.from(parentActivity).inflate(R.layout.alert_recycler_apply_loan,null);
        RecyclerView creditorList=(RecyclerView) view.findViewById(R.id.creditorList);
        creditorList.setHasFixedSize(true);
        creditorList.setLayoutManager(new LinearLayoutManager(parentActivity));
        AlertDialog.Builder builder=new AlertDialog.Builder(parentActivity);
        builder.setView(view);
        builder.setCancelable(true);
        // The dialog is built before the request but shown only once at least one creditor has
        // been parsed.
        AlertDialog dia=builder.create();

        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO,"GetCreditorList",parentActivity)).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                Log.e(TAG,"onNext: "+jsonObject);
                // Each element of "data" must carry all ten keys read below; Gson's get returns
                // null for a missing key, so getAsString would then throw.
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
                // With an empty "data" array the creditor dialog is never shown, and onComplete
                // still dismisses the progress dialog.
                if(creditorsList.size()>0){
                    dialog.dismiss();
                    dia.show();
                    // Shared with the activity so ApplyLoanFirstFragment can pick the list up in
                    // onViewCreated.
                    parentActivity.creditorsList=creditorsList;
                    GetCreditorAdapter getCreditorAdapter=new GetCreditorAdapter(parentActivity,creditorsList,(creditor, cardView) -> {
                        // The selection is stored before branching, so it is set for every status,
                        // including values other than 0 and 1, which only close the dialog.
                        parentActivity.selectedCreditor=creditor;
                        if(status == 0){
                            parentActivity.swapFragment(4);
                        }
                        if(status == 1){
                            init(parentActivity, new ApplyLoanFirstFragment(),creditor);
                        }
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
    public class GetCreditorAdapter extends RecyclerView.Adapter<GetCreditorAdapter.GetCreditorView>{
        public Context context;
        List<Creditors> lists;
        private OnClickCreditorListener listener;

        public GetCreditorAdapter(Context context, List<Creditors> lists, OnClickCreditorListener listener) {
            this.context = context;
            this.lists = lists;
            this.listener = listener;
        }

        @NonNull
        @Override
        public GetCreditorView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GetCreditorView(LayoutInflater.from(context).inflate(R.layout.creditor_list_view_loan,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull GetCreditorView holder, int position) {
            Creditors creditors=lists.get(position);
            // clearOnDetach lets Glide drop the request when a recycled row's view is detached.
            Glide.with(context).load(creditors.logoImg).into(holder.logo).clearOnDetach();
            holder.name.setText(creditors.name);
            holder.district.setText(creditors.district);
            // The rate string is parsed and rounded to a whole number, so "12.5" shows as "13 %";
            // a non-numeric rate throws NumberFormatException during binding.
            holder.interest.setText(String.format("%.0f",Float.parseFloat(creditors.interestRate))+" %");
            // The lambda captures this position's creditor, so a recycled holder gets a new
            // listener on each bind.
            holder.cardView.setOnClickListener(view -> listener.onCreditorClicked(creditors,holder.cardView));
        }

        @Override
        public int getItemCount() {
            return lists.size();
        }

        public class GetCreditorView extends RecyclerView.ViewHolder{
            TextView name;
            TextView interest;
            TextView district;
            ImageView logo;
            CardView cardView;
            public GetCreditorView(@NonNull View itemView) {
                super(itemView);
                cardView=itemView.findViewById(R.id.creditorCard);
                district=itemView.findViewById(R.id.districtval);
                interest=itemView.findViewById(R.id.interestrateval);
                logo=itemView.findViewById(R.id.merchant_logo);
                name=itemView.findViewById(R.id.merchant_name);
            }
        }
    }
    public Creditors returnCreditors(){
        return cs;
    }
    /**
     * Writes straight into the fragment's view fields, so those views must already be bound by the
     * fragment's onViewCreated before this runs.
     */
    public void init(DigitalCreditActivity parentActivity, ApplyLoanFirstFragment fragment, Creditors creditor){
        fragment.merchantName.setText(creditor.name);
        fragment.district.setText(creditor.district);
        fragment.interest.setText(creditor.interestRate+" %");
        fragment.minPeriod.setText(creditor.minPeriod+" Months");
        fragment.maxPeriod.setText(creditor.maxPeriod+" Months");
        fragment.minAmount.setText(creditor.minAmount);
        fragment.maxAmount.setText(creditor.maxAmount);
        // Amount limits are parsed from strings and later checked by the fragment's valid; a
        // non-numeric limit throws here.
        fragment.maxAMT=Float.parseFloat(creditor.maxAmount);
        fragment.minAMT=Float.parseFloat(creditor.minAmount);
        Glide.with(parentActivity).load(creditor.logoImg).into(fragment.imgLogo);
        fragment.minDue=creditor.minPeriod;
        fragment.maxDue=creditor.maxPeriod;
        fragment.duration.setText(creditor.minPeriod+" Month(s)");
        // The chosen duration starts at the creditor's minimum period, matching the duration text
        // set just above.
        fragment.finalDurations=Integer.parseInt(creditor.minPeriod);
        fragment.et_amount.setText("");
        fragment.et_purpose.setText("");
        int minDate=Integer.parseInt(creditor.minPeriod);
        int maxDate=Integer.parseInt(creditor.maxPeriod);
        // The stepper counter starts at the minimum, in step with finalDurations.
        fragment.counter=minDate;
    }

}
