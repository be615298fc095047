/*
 * Shows loan-history records as cards in a RecyclerView. onCreateViewHolder inflates one card, and
 * the view holder looks up the card's text views once. onBindViewHolder then copies the record at
 * the given position into those views and colours the status text by its value. The adapter reads
 * the list it was handed each time it binds or counts, so the caller must notify it after changing
 * that list.
 */
package com.eltelor.prabhupay.apply_loan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.prabhupay.R;

import java.util.List;

public class ApplyLoanHistoryAdapter extends RecyclerView.Adapter<ApplyLoanHistoryAdapter.ApplyLoanHistoryViewHolder> {

    Context context;
    /**
     * Same list object the caller passed in, not a copy. Clearing or filling it elsewhere changes
     * what getItemCount reports at once, and the view only follows after a notify call.
     */
    List<MerchantDataHistory> lists;

    public ApplyLoanHistoryAdapter(Context context, List<MerchantDataHistory> lists) {
        this.context = context;
        this.lists = lists;
    }

    @NonNull
    @Override
    public ApplyLoanHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing the parent with attachToRoot false gives the card layout params from the
        // RecyclerView, while leaving the actual attaching to the RecyclerView.
        View view = inflater.inflate(R.layout.apply_loan_history_card,viewGroup,false);
        return new ApplyLoanHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ApplyLoanHistoryViewHolder applyLoanHistoryViewHolder, int i) {

        MerchantDataHistory creditors  = lists.get(i);
        applyLoanHistoryViewHolder.status.setText(creditors.status);
        applyLoanHistoryViewHolder.merchantname.setText(creditors.merchantName);
        applyLoanHistoryViewHolder.appAmt.setText(creditors.approvedAmount
        );
        applyLoanHistoryViewHolder.appDuration.setText(creditors.approvedDuration);
        applyLoanHistoryViewHolder.pDue.setText(creditors.principalDue);
        // Only the requested amount gets text around it; the other amounts show the record's raw
        // strings. For example, requestAmount "5000" shows as "Rs. 5000 requested".
        applyLoanHistoryViewHolder.reqAmt.setText("Rs. " + creditors.requestAmount + " requested");
        applyLoanHistoryViewHolder.intDue.setText(creditors.interestDue);
        // Status is lower-cased before each comparison, so "Active" and "ACTIVE" both turn green.
        // A status outside these four values skips every branch and sets no colour. A null status
        // throws here, because toLowerCase is called on it.
        if(creditors.status.toLowerCase().equals("processing"))
        {
            applyLoanHistoryViewHolder.status.setTextColor(context.getResources().getColor(R.color.colorYellow));
        }
        if(creditors.status.toLowerCase().equals("active"))
        {
            applyLoanHistoryViewHolder.status.setTextColor(context.getResources().getColor(R.color.colorGreen));
        }
        if(creditors.status.toLowerCase().equals("rejected"))
        {
            applyLoanHistoryViewHolder.status.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
        if(creditors.status.toLowerCase().equals("paid"))
        {
            applyLoanHistoryViewHolder.status.setTextColor(context.getResources().getColor(R.color.colorPaid));
        }

    }

    @Override
    public int getItemCount() {
        return lists.size();

    }

    /**
     * Holds the card's views, found once per inflated card, so binding a recycled card does not
     * search the view tree again.
     */
    public class ApplyLoanHistoryViewHolder extends RecyclerView.ViewHolder {

        TextView status;
        TextView merchantname;
        TextView reqAmt;
        TextView appAmt;
        TextView appDuration;
        TextView pDue;
        TextView intDue;
        CardView cardView;
        public ApplyLoanHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            status = itemView.findViewById(R.id.status);
            merchantname = itemView.findViewById(R.id.merchant_name);
            appAmt = itemView.findViewById(R.id.approved_amount);
            appDuration = itemView.findViewById(R.id.approved_duration);
            pDue = itemView.findViewById(R.id.principal_due);
            intDue = itemView.findViewById(R.id.interest_due);
            reqAmt = itemView.findViewById(R.id.amt_requested);



        }
    }
}
