/*
 * Picks a RecyclerView holder class by view type. Each view type is an ordinal of the nested Type
 * enum. Both holders inflate the same primitive form-item layout. No binding is done.
 */
package com.eltelor.utils.ui.dynamic_form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;

public class DynamicRecyclerViewAdapter extends RecyclerView.Adapter<DynamicRecyclerViewAdapter.DynamicRecyclerViewHolder> {

    private Context context;

    /**
     * onCreateViewHolder matches view types against these ordinals, TEXT 0 and CHECKBOX 1, so
     * reordering the constants changes which holder a type gets.
     */
    public enum Type {
        TEXT, CHECKBOX
    }

    public DynamicRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    abstract static class DynamicRecyclerViewHolder extends RecyclerView.ViewHolder {

        public DynamicRecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, which is TEXT's ordinal, so every row gets a text holder.
        return 0;
    }

    @Override
    public DynamicRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == Type.TEXT.ordinal()) {
            return new DynamicTextRecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dynamic_form_primitive, parent, false));
        }
        if (viewType == Type.CHECKBOX.ordinal()) {
            return new DynamicCheckBoxRecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dynamic_form_primitive, parent, false));
        }
        // Reached for any view type other than 0 or 1.
        throw new RuntimeException("Handle more of view holders");
    }

    @Override
    public void onBindViewHolder(DynamicRecyclerViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // With a count of 0 the RecyclerView shows no rows and never calls onBindViewHolder.
        return 0;
    }

    static class DynamicTextRecyclerViewHolder extends DynamicRecyclerViewHolder {

        public DynamicTextRecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class DynamicCheckBoxRecyclerViewHolder extends DynamicRecyclerViewHolder {

        public DynamicCheckBoxRecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
