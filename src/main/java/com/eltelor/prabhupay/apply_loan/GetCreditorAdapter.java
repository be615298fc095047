/*
 * Shows a list of Creditors as cards in a RecyclerView and reports a tapped card to the supplied
 * listener. onBindViewHolder loads the logo URL with Glide, fills name and district, and shows the
 * interest rate rounded to a whole number. GetCreditorView looks up the card's views once per
 * holder, so binding only sets values.
 */
package com.eltelor.prabhupay.apply_loan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eltelor.prabhupay.R;

import java.util.List;

public class GetCreditorAdapter extends RecyclerView.Adapter<GetCreditorAdapter.GetCreditorView> {

    /**
     * The list is held by reference, so changes to it appear only after the adapter is notified.
     */
    List<Creditors> lists;
    public Context context;
    private GetCreditorAdapter.OnClickCreditorListener listener;
    public GetCreditorAdapter(Context context, List<Creditors> list,OnClickCreditorListener listener){
        this.context=context;
        this.lists=list;
        this.listener=listener;
    }


    @Override
    public GetCreditorView onCreateViewHolder(ViewGroup parent, int viewType) {

        return new GetCreditorView(LayoutInflater.from(context).inflate(R.layout.creditor_list_view_loan,parent,false));
    }

    @Override
    public void onBindViewHolder(GetCreditorView holder, int position) {
        Creditors creditor=lists.get(position);

        Glide.with(context).
                load(creditor.logoImg).
                into(holder.logo).clearOnDetach();

        holder.name.setText(creditor.name);
        holder.district.setText(creditor.district);
        // interestRate must parse as a float, or binding throws NumberFormatException. "%.0f"
        // rounds half up, so "12.5" shows as "13 %".
        float interestRate=Float.parseFloat(creditor.interestRate);
        holder.interest.setText(String.format("%.0f", interestRate) + " %");

        // The listener gets the bound creditor and its card view; each rebind of a reused holder
        // replaces the previous click listener.
        holder.cardView.setOnClickListener(v-> listener.onCreditorClicked(creditor, holder.cardView));
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class GetCreditorView extends RecyclerView.ViewHolder{
        TextView name, district, interest;
        ImageView logo;
        CardView cardView;

        public GetCreditorView(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.creditorCard);
            district=(TextView)itemView.findViewById(R.id.districtval);
            interest=(TextView)itemView.findViewById(R.id.interestrateval);
            logo=(ImageView)itemView.findViewById(R.id.merchant_logo);
            name=(TextView)itemView.findViewById(R.id.merchant_name);
        }
    }
    public interface OnClickCreditorListener{
        void onCreditorClicked(Creditors c, CardView cardView);
    }
}
