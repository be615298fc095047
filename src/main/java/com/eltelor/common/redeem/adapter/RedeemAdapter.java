/*
 * Binds redeem options to rows that show each option's name and required points, and dims the rows
 * whose cost exceeds the balance passed in as myPoint. The tap handler repeats the same balance
 * check. An affordable row hands its fields to the callback set through onItemSelected, and a row
 * that costs too much shows a toast instead. Nothing further happens on an affordable tap when no
 * callback is set.
 */
package com.eltelor.common.redeem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.common.redeem.model.RedeemData;
import com.eltelor.utils.ui.Toast;

import java.util.ArrayList;

public class RedeemAdapter extends RecyclerView.Adapter<RedeemAdapter.ViewHolder> {
    ArrayList<RedeemData> redeemData;
    Context context;
    /**
     * Compared against each option's cost; a null balance throws NullPointerException when it is
     * unboxed for the comparison.
     */
    Double myPoint;


    RedeemCallBack callBack;


    /**
     * Receives the option's fields as the raw strings from RedeemData, so requiredPoint arrives
     * unrounded.
     */
    public interface RedeemCallBack {
        void onRedeemSelected(String image, String requiredPoint, String remarks, String optionName, String id);
    }

    public RedeemAdapter(ArrayList<RedeemData> redeemData, Context context, Double myPoint) {
        this.redeemData = redeemData;
        this.context = context;
        this.myPoint = myPoint;
    }

    @NonNull
    @Override
    public RedeemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.redeem_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RedeemAdapter.ViewHolder holder, int position) {

        // Parsed at every bind; a value that is not numeric throws NumberFormatException here.
        Double requiredPoint = Double.parseDouble(redeemData.get(position).requiredPoint);

        // intValue truncates, so a required value of "150.75" is shown as "150 Pts".
        int requiredPoints = requiredPoint.intValue();

        holder.title.setText(redeemData.get(position).optionName);
        holder.point.setText(requiredPoints + " Pts");
        holder.required.setText("Required Points");

        // Example: balance 120 and cost 150 give alpha 0.55. The row can still be tapped, so the
        // listener's own check shows the toast.
        if (myPoint >= requiredPoint) {
            holder.layout.setEnabled(true);
            holder.layout.setAlpha(1f);
        } else {
            holder.layout.setAlpha((float) 0.55);
        }


        // The listener captures the position of this bind; it is attached again on every bind of a
        // recycled holder.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myPoint >= requiredPoint) {
                    if (callBack != null) {
                        callBack.onRedeemSelected(
                                redeemData.get(position).image,
                                redeemData.get(position).requiredPoint,
                                redeemData.get(position).remarks,
                                redeemData.get(position).optionName,
                                redeemData.get(position).id
                        );
                    }
                } else {
                    int redeemPoint = myPoint.intValue();
                    Toast.show(context, "Your reward point is insufficient to redeem this offer.");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return redeemData.size();
    }

    /**
     * Replaces any earlier callback; passing null stops the notifications.
     */
    public void onItemSelected(RedeemCallBack callBack) {
        this.callBack = callBack;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView title, point, required;
        ConstraintLayout layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title_redeem);
            point = (TextView) itemView.findViewById(R.id.points);
            required = (TextView) itemView.findViewById(R.id.required_text);
            layout = (ConstraintLayout) itemView.findViewById(R.id.redeem_layout);

        }
    }
}
