/*
 * Lists BrokerDetail entries as label/value rows on the shared layout_success_details layout; each
 * row shows the entry at its position, so the list order is the display order.
 */
package com.eltelor.prabhupay.share.broker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.prabhupay.R;

import java.util.List;

/**
 * The label/value rows (broker, client id, amount, service charge, total) of the broker payment
 * confirmation dialog.
 */
public class BrokerDetailAdapter extends RecyclerView.Adapter<BrokerDetailAdapter.ViewHolder> {

    /**
     * Used as given; the rows follow this list's order and size.
     */
    private final List<BrokerDetail> details;
    private final Context context;

    public BrokerDetailAdapter(List<BrokerDetail> details, Context context) {
        this.details = details;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_success_details, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Both texts are set on every bind because recycled holders still carry the previous row's
        // text.
        holder.label.setText(details.get(position).label);
        holder.value.setText(details.get(position).value);
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return details.size();
    }

    /**
     * Looks up the two TextViews once per inflated row, so binding does no view search.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView value;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.successDetailLabel);
            value = itemView.findViewById(R.id.successDetailValue);
        }
    }
}
