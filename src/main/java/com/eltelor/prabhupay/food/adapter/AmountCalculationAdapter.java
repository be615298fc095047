/*
 * Binds a list of label and amount pairs to item_amount_calculation rows, one row per entry in
 * list order. The constructor keeps the caller's list itself, so the caller owns the contents.
 */
package com.eltelor.prabhupay.food.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.food.frags.FoodOrderSelectFragment;

import java.util.ArrayList;

/**
 * The order's amount lines (sub-total, charges, total): one label / amount row per CalculationData.
 */
public class AmountCalculationAdapter extends RecyclerView.Adapter<AmountCalculationAdapter.ViewHolder> {
    private final Context context;
    /**
     * The same list object the caller passed in: later additions or edits by the caller show up
     * once the adapter is notified of the change.
     */
    private final ArrayList<FoodOrderSelectFragment.CalculationData> data;

    public AmountCalculationAdapter(Context context, ArrayList<FoodOrderSelectFragment.CalculationData> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_amount_calculation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each row reads both fields from the same entry at its position.
        holder.label.setText(data.get(position).Label);
        holder.amount.setText(data.get(position).Amount);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the two TextViews once per inflated row, so rebinding a recycled row does not search
     * the view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView label, amount;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.calculation_label);
            amount = itemView.findViewById(R.id.calculation_amount);
        }
    }
}
