/*
 * Binds a list of renewal plans to rows that show each plan's amount, id and name. The adapter
 * keeps the caller's list object rather than copying it, and a null list gives zero rows.
 */
package com.eltelor.common.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.core.models.transaction.IRenewalPlan;

import java.util.List;

public class RenewalRecyclerAdapter extends RecyclerView.Adapter<RenewalRecyclerAdapter.RenewalViewHolder> {

    private final Context context;
    private final List<IRenewalPlan> plansList;

    public RenewalRecyclerAdapter(Context mContext, List<IRenewalPlan> plansList) {
        context = mContext;
        this.plansList = plansList;
    }

    @NonNull
    @Override
    public RenewalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_renewal_plans, parent, false);
        return new RenewalViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull RenewalViewHolder holder, int position) {
        // Each field of the plan at this position goes straight into its own text view.
        holder.PlanAmount.setText(plansList.get(position).PlanAmount);
        holder.PlanId.setText(plansList.get(position).PlanId);
        holder.PlanName.setText(plansList.get(position).PlanName);

    }

    @Override
    public int getItemCount() {
        return plansList == null ? 0 : plansList.size();
    }

    /**
     * Holds the three text views, found once per inflated row, so binding needs no view lookups.
     */
    public class RenewalViewHolder extends RecyclerView.ViewHolder {
        //REFS
        public TextView PlanName;
        public TextView PlanId;
        public TextView PlanAmount;


        public RenewalViewHolder(View itemView) {
            super(itemView);
            PlanName = itemView.findViewById(R.id.plan_name);
            PlanId = itemView.findViewById(R.id.plan_id);
            PlanAmount = itemView.findViewById(R.id.plan_amount);
        }
    }
}
