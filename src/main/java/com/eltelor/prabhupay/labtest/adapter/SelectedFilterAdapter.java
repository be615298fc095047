/*
 * Shows a list of filter strings, one text row per entry, read straight from the ArrayList the
 * caller passes in, so later changes to that list appear once the caller notifies the adapter.
 */
package com.eltelor.prabhupay.labtest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.prabhupay.R;

import java.util.ArrayList;

public class SelectedFilterAdapter extends RecyclerView.Adapter<SelectedFilterAdapter.ViewHolder> {

    ArrayList<String> filteredData;
    Context context;

    public SelectedFilterAdapter(ArrayList<String> filteredData, Context context) {
        this.filteredData = filteredData;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filtered_data_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // An empty string hides the text but the row keeps its slot; visibility is set in both
        // branches because a recycled holder may carry the other state.
        if (filteredData.get(position).length() > 0) {
            holder.filterText.setText(filteredData.get(position));
            holder.filterText.setVisibility(View.VISIBLE);
        } else {
            holder.filterText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView filterText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            filterText = itemView.findViewById(R.id.filter_text);
        }
    }
}
