/*
 * Shows a list of name-value pairs, one row per DropdownViews.NameValue, with Name and Value as
 * the row texts and a divider under each row except the last. The list is shown in the order
 * given, with no sorting or filtering.
 */
package com.eltelor.prabhupay.labtest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.prabhupay.R;
import com.eltelor.utils.customviews.DropdownViews;

import java.util.ArrayList;

public class LabBillDetailsAdapter extends RecyclerView.Adapter<LabBillDetailsAdapter.ViewHolder> {
    Context context;
    ArrayList<DropdownViews.NameValue> nameValues;

    public LabBillDetailsAdapter(Context context, ArrayList<DropdownViews.NameValue> nameValues) {
        this.context = context;
        this.nameValues = nameValues;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.lab_test_bill_item_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.name.setText(nameValues.get(position).Name);
        holder.value.setText(nameValues.get(position).Value);
        // Both branches set visibility because rows are recycled: a view that was last shows its
        // divider again when it is rebound to another position. With three items, only position 2
        // hides it.
        if (holder.getPosition() == nameValues.size() - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return nameValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name,value;
        View lineView;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.test_name);
            value = view.findViewById(R.id.test_value);
            lineView = view.findViewById(R.id.line_view);
        }
    }
}
