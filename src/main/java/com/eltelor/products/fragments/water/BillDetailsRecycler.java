/*
 * Lists water bill entries in a RecyclerView, one expandable row for each WaterBillDetail.
 * onCreateViewHolder inflates a row, ViewHolder finds its views once, and onBindViewHolder fills
 * the text, collapses the row and wires a tap on the header to toggle the detail section and arrow
 * icon. The divider is hidden on the last row only.
 */
package com.eltelor.products.fragments.water;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;

import java.util.ArrayList;

public class BillDetailsRecycler extends RecyclerView.Adapter<BillDetailsRecycler.ViewHolder> {

    private final Context context;
    /**
     * The list is kept by reference, so changes made to it by the caller show after the adapter is
     * notified.
     */
    private final ArrayList<WaterBillDetail> waterBillDetails;
    public BillDetailsRecycler(Context context, ArrayList<WaterBillDetail> waterBillDetails) {
        this.context = context;
        this.waterBillDetails = waterBillDetails;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       View view =  LayoutInflater.from(context).inflate(R.layout.bill_detail_second_layout,parent,false);
       return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Rows are recycled, so each bind resets the arrow to down and hides the details;
        // otherwise a row could show the expanded state of an item it held before.
        WaterBillDetail waterBillDetail = waterBillDetails.get(position);
        holder.bind(waterBillDetail);
        holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down));
        holder.billDetailLayout.setVisibility(View.GONE);

        holder.relativeLayout.setOnClickListener(view -> {
            // The current state is read from the arrow image: matching the down icon's
            // ConstantState means collapsed, so the tap expands, and any other drawable collapses.
            Drawable.ConstantState cs = holder.imageView.getDrawable().getConstantState();
            if(cs == ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_down).getConstantState()) {
                holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up));
                holder.billDetailLayout.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down));
                holder.billDetailLayout.setVisibility(View.GONE);
            }
        });
        // With 3 items, positions 0 and 1 show the divider and position 2 hides it; both branches
        // set it because the holder may have been hidden earlier.
        if(position == waterBillDetails.size() - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return waterBillDetails.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView billOfTextView;
        private final TextView billAmountView;
        private final TextView fineAmountView;
        private final TextView meterRentView;
        private final TextView discountView;
        private final TextView payableAmountView;
        private final LinearLayout billDetailLayout;
        private final ImageView imageView;
        private final RelativeLayout relativeLayout;
        private final View lineView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            billOfTextView = itemView.findViewById(R.id.bill_of);
            billAmountView = itemView.findViewById(R.id.bill_amount);
            fineAmountView = itemView.findViewById(R.id.fine_amount);
            meterRentView = itemView.findViewById(R.id.meter_rent);
            discountView = itemView.findViewById(R.id.discount);
            payableAmountView = itemView.findViewById(R.id.total_amount);
            billDetailLayout = itemView.findViewById(R.id.details_linear_layout);
            imageView = itemView.findViewById(R.id.image_view);
            relativeLayout = itemView.findViewById(R.id.relative_layout);
            lineView = itemView.findViewById(R.id.line_view);
        }
        /**
         * Copies six of the item's strings into the row; billTo is not displayed.
         */
        public void bind(WaterBillDetail waterBillDetail) {
            billOfTextView.setText(waterBillDetail.getBillOf());
            billAmountView.setText(waterBillDetail.getBillAmount());
            fineAmountView.setText(waterBillDetail.getFineAmount());
            meterRentView.setText(waterBillDetail.getMeterRent());
            discountView.setText(waterBillDetail.getDiscount());
            payableAmountView.setText(waterBillDetail.getTotalAmount());
        }
    }

}
