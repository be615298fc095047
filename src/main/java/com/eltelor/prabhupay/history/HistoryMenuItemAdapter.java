/*
 * Binds a list of item records to rows of a RecyclerView, each showing a name, a total price, a
 * quantity line, an optional note and a divider line. The type string given to the constructor
 * picks the quantity format and the note label: "food" shows only the quantity, any other type
 * adds the unit price, and "cablecar" labels the note as a ticket number. Each record holds plain
 * strings that are parsed again on every bind.
 */
package com.eltelor.prabhupay.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.prabhupay.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HistoryMenuItemAdapter extends RecyclerView.Adapter<HistoryMenuItemAdapter.ViewHolder> {

    Context context;
    ArrayList<HistoryMenuItemData> menu;
    /**
     * Compared with equals in every bind, so it must not be null.
     */
    String type;

    public HistoryMenuItemAdapter(Context context, ArrayList<HistoryMenuItemData> menu, String type){
        this.context = context;
        this.menu = menu;
        this.type = type;
    }

    @NonNull
    @Override
    public HistoryMenuItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_menu_items, parent, false);
        return new HistoryMenuItemAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryMenuItemAdapter.ViewHolder holder, int position) {

        holder.name.setText(menu.get(position).ItemName);

        // Both fields must hold numeric strings, or parseDouble throws. For example, "120.5" times
        // "2" shows "241".
        Double total_price = Double.parseDouble(menu.get(position).ItemPrice) * Double.parseDouble(menu.get(position).ItemQuantity);
        // The pattern drops trailing zeros and keeps at most two decimals, so 3.456 shows as
        // "3.46".
        holder.price.setText(new DecimalFormat("#####.##").format(total_price));
        if (type.equals("food")){
            holder.quantity.setText(menu.get(position).ItemQuantity + "x");
        }else {
            // Non-food rows show quantity and unit price, so "2" and "120.5" give "2 x 120.5".
            DecimalFormat format = new DecimalFormat("#####.##");
            String unitPrice = format.format(Float.valueOf(Float.parseFloat(menu.get(position).ItemPrice)));
            holder.quantity.setText(menu.get(position).ItemQuantity + " x "+unitPrice);
        }

        // Both views are reset on each bind because a recycled holder keeps the visibility set for
        // its earlier row.
        holder.note.setVisibility(View.GONE);
        holder.lineView.setVisibility(View.VISIBLE);
        if (type.equals("cablecar")){
            // ItemNote must be non-null. An empty note leaves the note view hidden.
            if (!menu.get(position).ItemNote.isEmpty()){
                holder.note.setText("Ticket Number: " + menu.get(position).ItemNote);
                holder.note.setVisibility(View.VISIBLE);
            }
            // Only the row at the last position hides its divider.
            if (holder.getPosition() == menu.size()-1){
                holder.lineView.setVisibility(View.GONE);
            }
        }else {
            if (!menu.get(position).ItemNote.isEmpty()){
                holder.note.setText("Note: " + menu.get(position).ItemNote );
                holder.note.setVisibility(View.VISIBLE);
            }
            if (holder.getPosition() == menu.size()-1){
                holder.lineView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return menu.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView price;
        TextView quantity;
        TextView note;
        View lineView;

        public ViewHolder(View itemView){
            super(itemView);
            name = itemView.findViewById(R.id.order_name_history);
            price = itemView.findViewById(R.id.order_price_history);
            quantity = itemView.findViewById(R.id.order_quantity_history);
            note = itemView.findViewById(R.id.add_note_history);
            lineView = itemView.findViewById(R.id.line_view);
        }

    }

    /**
     * Price and quantity stay strings here and are parsed in onBindViewHolder.
     */
    static class HistoryMenuItemData {

        public String ItemName;
        public String ItemPrice;
        public String ItemQuantity;
        public String ItemNote;


        public HistoryMenuItemData(String itemName, String itemPrice, String itemQuantity, String itemNote) {
            ItemName = itemName;
            ItemPrice = itemPrice;
            ItemQuantity = itemQuantity;
            ItemNote = itemNote;
        }
    }
}
