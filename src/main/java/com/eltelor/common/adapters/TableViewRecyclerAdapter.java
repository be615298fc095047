/*
 * Renders a small billing table whose first row is styled as a header, followed by rows with
 * serial number, due period, particular and amount. An empty serial number or due period hides
 * that column and changes the row's weight sum. Each holder remembers its layout's original weight
 * sum and background, and every bind restores them first, because recycled holders may carry
 * header styling or a changed weight sum from another row.
 */
package com.eltelor.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.products.fragments.internet.InternetDetailsFragment;

import java.util.ArrayList;

public class TableViewRecyclerAdapter extends RecyclerView.Adapter<TableViewRecyclerAdapter.ViewHolder> {
    Context context;
    ArrayList<InternetDetailsFragment.WLinkTable> data;
    Boolean isChecked;

    public TableViewRecyclerAdapter(Context context, ArrayList<InternetDetailsFragment.WLinkTable> data,Boolean isChecked) {
        this.context=context;
        this.data=data;
        this.isChecked=isChecked;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_small_item_view_layout, parent, false);

        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tableSno,tableDue,tableParticular,tableAmount;
        LinearLayout rootLayout;
        /**
         * Read once from the inflated layout, these defaults are what each bind starts from.
         */
        float defaultWeightSum;
        android.graphics.drawable.Drawable defaultBackground;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tableSno=itemView.findViewById(R.id.table_sn);
            tableDue=itemView.findViewById(R.id.table_due);
            tableParticular=itemView.findViewById(R.id.table_part);
            tableAmount=itemView.findViewById(R.id.table_amount);
            rootLayout=itemView.findViewById(R.id.root_layout);
            defaultWeightSum=rootLayout.getWeightSum();
            defaultBackground=rootLayout.getBackground();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Resetting first means a row with both columns filled gets the layout's original weight
        // sum back after showing a row with a hidden column.
        holder.rootLayout.setWeightSum(holder.defaultWeightSum);
        // sNo and dueFor must be non-null, since isEmpty is called on them directly.
        if(data.get(position).sNo.isEmpty()){
            holder.rootLayout.setWeightSum(2.8f);
            holder.tableSno.setVisibility(View.GONE);
        }else{
            holder.tableSno.setVisibility(View.VISIBLE);
            holder.tableSno.setText(data.get(position).sNo);
        }
        // This check runs after the serial check, so its weight sum wins. Example: both empty
        // gives 3, only sNo empty gives 2.8, and neither empty keeps the default.
        if(data.get(position).dueFor.isEmpty()){
            holder.rootLayout.setWeightSum(3);
            holder.tableDue.setVisibility(View.GONE);
        }
        else{
            holder.tableDue.setVisibility(View.VISIBLE);
            holder.tableDue.setText(data.get(position).dueFor);
        }

        holder.tableParticular.setText(data.get(position).particular);
        holder.tableAmount.setText(data.get(position).amount);
        // Position 0 is the header row with a dark gray background. Every other row restores the
        // saved background so a recycled header holder does not stay gray.
        if(position==0){
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.darkGray));
        }else{
            holder.rootLayout.setBackground(holder.defaultBackground);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}
