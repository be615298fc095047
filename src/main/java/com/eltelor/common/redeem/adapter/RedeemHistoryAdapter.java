/*
 * Renders redemption history rows showing the option used, the time, the points rounded to a whole
 * number and a status colored by currentStatus. Rows are grouped under date labels: a row shows
 * its date only when it is first or when its requestedDate differs from the row before. That
 * grouping works only if the list arrives ordered by date. Tapping a row opens
 * RedeemHistoryDetailsActivity with that entry's id as the "id" extra.
 */
package com.eltelor.common.redeem.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.common.redeem.RedeemHistoryDetailsActivity;
import com.eltelor.common.redeem.model.RedeemHistoryModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RedeemHistoryAdapter extends RecyclerView.Adapter<RedeemHistoryAdapter.ViewHolder> {
    private Context context;
    private ArrayList<RedeemHistoryModel> historyList;
    /**
     * givenSdf parses incoming "MM/dd/yyyy" strings and generalSdf formats them as day name, month
     * abbreviation, day and year; both use the default locale.
     */
    private SimpleDateFormat generalSdf, givenSdf;

    public RedeemHistoryAdapter(Context context, ArrayList<RedeemHistoryModel> historyList) {
        this.context = context;
        this.historyList = historyList;
        generalSdf = new SimpleDateFormat("EEE, MMM dd yyyy");
        givenSdf = new SimpleDateFormat("MM/dd/yyyy");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.redeem_history_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RedeemHistoryModel item = this.historyList.get(position);

        holder.redeemHistoryName.setText(item.optionUsed);
        holder.redeemHistoryTime.setText(item.time);
        holder.redeemHistoryTotalPoints.setText(convertStringFloatToIntString(item.totalPointUsed));
        // This raw text is replaced by the formatted date further down whenever the label stays
        // visible.
        holder.redeemHistoryDate.setText(item.requestedDate);

        // Lower-casing makes the match ignore case, so "Approved" and "APPROVED" both count as
        // approved; a null status throws inside getLowerCaseString.
        switch (getLowerCaseString(item.currentStatus)) {
            case "approved": {
                holder.redeemHistoryTotalPoints.setTextColor(context.getResources().getColor(R.color.txn_success_text_color));
                holder.redeemHistoryRemarks.setTextColor(context.getResources().getColor(R.color.txn_success_text_color));
                holder.redeemHistoryRemarks.setText("Success");
                break;
            }
            case "disapproved": {
                holder.redeemHistoryTotalPoints.setTextColor(context.getResources().getColor(R.color.txn_failed_text_color));
                holder.redeemHistoryRemarks.setTextColor(context.getResources().getColor(R.color.txn_failed_text_color));
                holder.redeemHistoryRemarks.setText("Failed");
                break;
            }
            // Any other status, including an empty string, is shown as Pending in yellow.
            default: {
                holder.redeemHistoryTotalPoints.setTextColor(context.getResources().getColor(R.color.colorYellow));
                holder.redeemHistoryRemarks.setTextColor(context.getResources().getColor(R.color.colorYellow));
                holder.redeemHistoryRemarks.setText("Pending");
            }

        }

        String requestedDate = "";
        try {
            // If parsing fails, the raw requestedDate is shown, so a date in another format still
            // appears.
            requestedDate = generalSdf.format(givenSdf.parse(item.requestedDate));
        } catch (Exception e) {
            requestedDate = item.requestedDate;
        }

        // Example: dates A, A, B give label shown, hidden, shown. The comparison uses the raw
        // strings, not the parsed dates.
        if (position == 0) {
            holder.redeemHistoryDate.setVisibility(View.VISIBLE);
            holder.redeemHistoryDate.setText(requestedDate);
        } else if (item.requestedDate.equals(this.historyList.get(position - 1).requestedDate)) {
            // GONE also removes the label's space, so the row sits directly under the previous
            // entry.
            holder.redeemHistoryDate.setVisibility(View.GONE);
        } else {
            holder.redeemHistoryDate.setVisibility(View.VISIBLE);
            holder.redeemHistoryDate.setText(requestedDate);
        }


        // The click handler captures the entry bound here, so a tap opens the details of the row
        // as it was last bound.
        holder.redeemHistoryContainer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RedeemHistoryDetailsActivity.class);
                        intent.putExtra("id", item.id);
                        context.startActivity(intent);
                    }
                }
        );
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView redeemHistoryName, redeemHistoryDate, redeemHistoryTime, redeemHistoryTotalPoints, redeemHistoryRemarks;
        ConstraintLayout redeemHistoryContainer;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            redeemHistoryName = itemView.findViewById(R.id.redeem_history_name);
            redeemHistoryDate = itemView.findViewById(R.id.redeem_history_date);
            redeemHistoryTime = itemView.findViewById(R.id.redeem_history_time);
            redeemHistoryContainer = itemView.findViewById(R.id.redeem_history_container);

            redeemHistoryTotalPoints = itemView.findViewById(R.id.redeem_history_totalpoints);
            redeemHistoryRemarks = itemView.findViewById(R.id.redeem_history_remarks);

        }
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    /**
     * Has no null check, so the caller's switch throws on a missing status.
     */
    private String getLowerCaseString(String rawString) {
        return rawString.toLowerCase();
    }

    /**
     * Math.round rounds halves up, so "12.5" becomes 13 and is shown as "13pts"; a value that is
     * not numeric throws NumberFormatException.
     */
    private String convertStringFloatToIntString(String f) {
        long x = Math.round(Float.parseFloat(f));
        return String.valueOf(x) + "pts";
    }
}
