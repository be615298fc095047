/*
 * Binds two parallel string lists to a RecyclerView, one row per index, putting the label and the
 * value at the same position into the two text views of the shared detail row layout.
 */
package com.eltelor.products.fragments;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;

import java.util.ArrayList;

public class DetailRecyclerAdapter extends RecyclerView.Adapter<DetailRecyclerAdapter.ViewHolder> {

    ArrayList<String> mLabel = new ArrayList<>();
    ArrayList<String> mValues = new ArrayList<>();
    Activity activity;

    /**
     * Labels and values pair up by index, so mValues needs at least as many entries as mLabel: the
     * row count comes from mLabel, and binding reads mValues at the same position.
     */
    public DetailRecyclerAdapter(ArrayList<String> mLabel, ArrayList<String> mValues, Activity activity) {
        this.mLabel = mLabel;
        this.mValues = mValues;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.detailValue.setText(mValues.get(position));
        holder.detailLabel.setText(mLabel.get(position));
    }

    @Override
    public int getItemCount() {
        // The row count follows the label list only, so any value past the last label is never
        // shown.
        return mLabel.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView detailLabel;
        TextView detailValue;

        public ViewHolder(View itemView) {
            super(itemView);
            detailLabel = itemView.findViewById(R.id.detail_label);
            detailValue = itemView.findViewById(R.id.detail_value);
        }
    }
}
