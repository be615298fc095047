/*
 * Shows data packs as expandable rows, each with a buy button whose taps are handed to a callback
 * supplied by the owner. The constructor keeps the caller's list itself, so the owner changes that
 * list in place and then calls the notify methods. Whether a row is expanded is stored on its
 * DataPack. Tapping the "more" area flips that flag and rebinds the row, and bind redraws the row
 * from the flag. The buy button disables itself before calling the listener and receives the
 * button back, so the listener must turn it on again.
 */
package com.eltelor.prabhupay.datapack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.datapack.model.DataPack;

import java.util.ArrayList;

public class DataPackRecyclerAdapter extends RecyclerView.Adapter<DataPackRecyclerAdapter.DataPackViewHolder> {

    private final Context context;
    private final ArrayList<DataPack> dataPackArrayList;
    private final OnClickDataPackListener listener;

    public interface OnClickDataPackListener {
        void onPackClick(DataPack dataPack, Button buy);
    }

    public DataPackRecyclerAdapter(Context context, ArrayList<DataPack> dataPackArrayList, OnClickDataPackListener listener) {
        this.context = context;
        this.dataPackArrayList = dataPackArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public DataPackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataPackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_datapack, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DataPackViewHolder holder, int position) {
        // The pack is read once here and captured by the expand lambda, so later taps toggle this
        // same model object.
        final DataPack pack = dataPackArrayList.get(holder.getAdapterPosition());
        holder.bind(pack);

        holder.moreLayout.setOnClickListener(view -> {
            // Keeping the flag on the model rather than the holder lets the state survive view
            // recycling. notifyItemChanged makes onBindViewHolder run again, and bind then draws
            // the new state.
            pack.setExpanded(!pack.isExpanded());
            notifyItemChanged(holder.getAdapterPosition());
        });

        holder.buy.setOnClickListener(view -> {
            // The button is disabled before the callback to block repeated taps while the listener
            // runs. Nothing here re-enables it; the listener gets the button for that.
            holder.buy.setClickable(false);
            holder.buy.setEnabled(false);

            // The position is looked up again at click time, so the pack passed is whatever now
            // sits at this holder's position.
            listener.onPackClick(dataPackArrayList.get(holder.getAdapterPosition()), holder.buy);
        });
    }

    @Override
    public int getItemCount() {
        return dataPackArrayList.size();
    }


    public class DataPackViewHolder extends RecyclerView.ViewHolder {

        /**
         * These views are package-visible so the outer adapter can attach its click listeners
         * directly.
         */
        TextView date, title, amount, more, seemore;
        ImageView seeMoreIcon;
        Button buy;
        ConstraintLayout moreLayout;

        public DataPackViewHolder(View itemView) {
            super(itemView);

            date = itemView.findViewById(R.id.date);
            title = itemView.findViewById(R.id.title);
            amount = itemView.findViewById(R.id.amount);
            buy = itemView.findViewById(R.id.buy);
            more = itemView.findViewById(R.id.see_more_text);
            seemore = itemView.findViewById(R.id.see_more);
            moreLayout = itemView.findViewById(R.id.more);
            seeMoreIcon = itemView.findViewById(R.id.see_more_icon);
        }

        /**
         * Both branches set the arrow, the label and the description visibility, so a recycled
         * holder never keeps the previous row's expanded look.
         */
        private void bind(@NonNull DataPack dataPack) {
            if (dataPack.isExpanded()) {
                seemore.setText(R.string.view_less);
                seeMoreIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
                more.setVisibility(View.VISIBLE);
            } else {
                seeMoreIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_drop_down_black));
                seemore.setText(R.string.view_more);
                more.setVisibility(View.GONE);
            }

            title.setText(dataPack.name);
            date.setText(dataPack.validity);
            // The amount goes through %s, so its string form is shown after the currency label,
            // for example 500 becomes "NPR 500".
            amount.setText(String.format("NPR %s", dataPack.amount));
            more.setText(dataPack.description);
        }
    }
}
