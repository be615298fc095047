/*
 * Adapter that lists tax entries, with each row showing the tax name, code and amount from the
 * model list.
 */
package com.eltelor.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.prabhupay.citpayment.CitModel;

import java.util.List;

public class DocTaxViewRecyclerAdapter extends RecyclerView.Adapter<DocTaxViewRecyclerAdapter.DocTaxViewRecyclerView> {
    Context context;
    /**
     * The caller's list is held directly, so adding or removing entries needs a matching notify
     * call to update the rows.
     */
    List<CitModel.Taxes> taxes ;

    public DocTaxViewRecyclerAdapter(Context context, List<CitModel.Taxes> taxes) {
        this.context=context;
        this.taxes=taxes;
    }

    @NonNull
    @Override
    public DocTaxViewRecyclerView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated with the context given to the constructor, not the parent's.
        return new DocTaxViewRecyclerView(LayoutInflater.from(context).inflate(R.layout.doc_tax_payment_detail,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull DocTaxViewRecyclerView holder, int position) {
       // The entry is read at the holder's adapter position rather than the position argument; the
       // two agree during a normal bind.
       CitModel.Taxes tax=this.taxes.get(holder.getAdapterPosition());
        holder.nameTitle.setText(tax.taxName);
        holder.codeTitle.setText(tax.taxCode);
        holder.amountTitle.setText(tax.taxAmount);
    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so an empty list shows no rows.
        return this.taxes.size();
    }

    /**
     * Holder that caches the three table cells so binding does not look them up again.
     */
    public class DocTaxViewRecyclerView extends RecyclerView.ViewHolder{
        TextView nameTitle,codeTitle,amountTitle;
        public DocTaxViewRecyclerView(@NonNull View itemView) {
            super(itemView);
            this.nameTitle=itemView.findViewById(R.id.table_name);
            this.codeTitle=itemView.findViewById(R.id.table_code);
            this.amountTitle=itemView.findViewById(R.id.table_value);
        }
    }
}
