/*
 * Adapter for a support-contact list whose row count is the number of top-level members of a JSON
 * object. Each row is inflated from customer_support_recycler.
 */
package com.eltelor.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.eltelor.R;

public class ContactSupportAdapter extends RecyclerView.Adapter<ContactSupportAdapter.ViewHolder> {
    Context context;
    JsonObject jsonObject;

    public ContactSupportAdapter(Context context, JsonObject jsonResposne) {
        this.context=context;
        this.jsonObject=jsonResposne;
    }

    @NonNull
    @Override
    public ContactSupportAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_support_recycler, parent, false);

        return new ContactSupportAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // JsonObject.size counts top-level properties, so an object with three keys yields three
        // rows.
        return jsonObject.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title,value;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Only title is looked up, and it binds to the valueCustomerSupport view.
            title=itemView.findViewById(R.id.valueCustomerSupport);
        }
    }

    /**
     * Simple pair holding a label and its data string.
     */
    class GovRevenueDetailData {
        String label;
        String data;

        public GovRevenueDetailData(String label, String data) {
            this.label = label;
            this.data = data;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ContactSupportAdapter.ViewHolder holder, int position) {

    }

}
