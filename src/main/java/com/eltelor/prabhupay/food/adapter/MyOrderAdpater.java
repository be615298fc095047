/*
 * Lists the items of an order with name, quantity and line price. It lets the user change each
 * quantity between 1 and 9, delete an item, or write a note. Each change is written into the
 * shared MyOrderData list and reported through RemoveFoodItemCallBack: needToDelete is true for a
 * delete and false for a quantity or note update. When isAlreadyOrdered is true, rows are
 * read-only and the note button only shows or hides the saved note. price, quantity and _counter
 * are scratch values shared by all rows and rewritten on every bind and click.
 */
package com.eltelor.prabhupay.food.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.food.frags.FoodOrderSelectFragment;
import com.eltelor.prabhupay.food.model.FoodModel;

import java.util.ArrayList;

public class MyOrderAdpater extends RecyclerView.Adapter<MyOrderAdpater.ViewHolder> {

    Context context;
    ArrayList<FoodOrderSelectFragment.MyOrderData> selectedFoodList;
    Double price = 0.0;
    int quantity = 0;
    Boolean isAlreadyOrdered;

    /**
     * Set through setRemoveCallBack. Only the delete button checks it for null, so it must be set
     * before the note or quantity buttons are used.
     */
    private RemoveFoodItemCallBack callBack;
    OrderSelectRecyclerAdapter.FoodItemClickCallBack foodItemClickCallBack;

    int _counter;


    public MyOrderAdpater(Context context, ArrayList<FoodOrderSelectFragment.MyOrderData> selectedFoodList, Boolean isAlreadyOrdered) {
        this.context = context;
        this.selectedFoodList = selectedFoodList;
        this.isAlreadyOrdered = isAlreadyOrdered;
    }
    @NonNull
    @Override
    public MyOrderAdpater.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_order_item_view, parent, false);
        return new MyOrderAdpater.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyOrderAdpater.ViewHolder holder, int position) {

        // Read-only mode hides the quantity controls and delete, and labels the note button
        // view_note; edit mode labels it edit_note. The note listener later tests this label text
        // as its state.
        if (isAlreadyOrdered) {
            holder.add.setVisibility(View.GONE);
            holder.subtract.setVisibility(View.GONE);
            holder.deleteOrder.setVisibility(View.GONE);
            holder.foodQuantity.setVisibility(View.GONE);
            holder.addNote.setText(context.getResources().getString(R.string.view_note));

        } else {
            holder.add.setVisibility(View.VISIBLE);
            holder.subtract.setVisibility(View.VISIBLE);
            holder.deleteOrder.setVisibility(View.VISIBLE);
            holder.foodQuantity.setVisibility(View.VISIBLE);

            holder.addNote.setText(context.getResources().getString(R.string.edit_note));
        }
        // Each bind starts with the note field hidden and locked, whatever a recycled row showed
        // before.
        holder.noteForRestaurant.setEnabled(false);
        holder.noteForRestaurant.setVisibility(View.GONE);
        holder.hideOrder.setVisibility(View.GONE);

        holder.orderName.setText(selectedFoodList.get(position).foodModel.itemName);

        // Quantity is a string that must parse as an integer, and the item's price must parse as a
        // double. For example, price "120" with Quantity "3" gives 360.0, shown as "Rs. 360.0" and
        // "3x".
        quantity = Integer.parseInt(selectedFoodList.get(position).Quantity);

        price = Double.parseDouble(selectedFoodList.get(position).foodModel.price) * quantity;
        holder.orderPrice.setText("Rs. " + price);

        holder.orderQuantity.setText(selectedFoodList.get(position).Quantity + "x");

        holder.foodQuantity.setText(selectedFoodList.get(position).Quantity);
        _counter = Integer.parseInt(holder.foodQuantity.getText().toString());

        // position is captured at bind time, and every listener below uses it to index
        // selectedFoodList.
        holder.addNote.setOnClickListener(view -> {

            // In edit mode, the first click unlocks and shows the note field. The second click
            // saves its text into the item's Note and reports the item with needToDelete false.
            // The field then stays visible but locked, with hideOrder shown to close it. In
            // read-only mode, clicks toggle the field between view_note and hide_note.
            if (!isAlreadyOrdered) {
                if (holder.addNote.getText().equals(context.getResources().getString(R.string.edit_note))) {
                    holder.addNote.setText(context.getResources().getString(R.string.confirm_note));
                    holder.noteForRestaurant.setVisibility(View.VISIBLE);

                    holder.noteForRestaurant.setEnabled(true);

                    holder.hideOrder.setVisibility(View.GONE);

                } else {
                    holder.addNote.setText(context.getResources().getString(R.string.edit_note));
                    selectedFoodList.get(position).Note = holder.noteForRestaurant.getText().toString();
                    callBack.onRemoveItem(selectedFoodList.get(position).foodModel, selectedFoodList.get(position).Quantity, false);
                    holder.hideOrder.setVisibility(View.VISIBLE);
                    holder.noteForRestaurant.setEnabled(false);
                }
            } else {
                if (holder.addNote.getText().equals(context.getResources().getString(R.string.view_note))) {
                    holder.addNote.setText(context.getResources().getString(R.string.hide_note));

                    holder.noteForRestaurant.setVisibility(View.VISIBLE);
                } else {
                    holder.addNote.setText(context.getResources().getString(R.string.view_note));
                    holder.noteForRestaurant.setVisibility(View.GONE);
                }
            }
        });

        holder.hideOrder.setOnClickListener(view -> {
            holder.noteForRestaurant.setVisibility(View.GONE);
            holder.hideOrder.setVisibility(View.GONE);
        });

        // Restores the item's saved note into the field on every bind.
        holder.noteForRestaurant.setText(selectedFoodList.get(position).Note);
        holder.noteForRestaurant.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

        });

        // needToDelete true asks the callback owner to remove this item; the list itself is not
        // changed here.
        holder.deleteOrder.setOnClickListener(view -> {
            if (callBack != null) {
                callBack.onRemoveItem(selectedFoodList.get(position).foodModel, selectedFoodList.get(position).Quantity, true);
            }
        });

        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _counter = Integer.parseInt(holder.foodQuantity.getText().toString());
                // Only counts 1 to 8 are raised, so 9 is the maximum: 8 becomes 9, and a click at
                // 9 does nothing.
                if (_counter >= 1 && _counter < 9) {

                    _counter = Integer.parseInt(holder.foodQuantity.getText().toString());
                    _counter++;
                    holder.foodQuantity.setText(String.valueOf(_counter));
                    quantity = _counter;
                    holder.orderQuantity.setText(String.valueOf(quantity)+ "x");

                    // The line price is recomputed from the unit price; unit 120 at a new quantity
                    // of 4 gives 480.0.
                    price = Double.parseDouble(selectedFoodList.get(position).foodModel.price) * quantity;
                    holder.orderPrice.setText("Rs. " + price);

                    // The new count is written back into the item before the callback, so the
                    // callback and the next bind both see it. notifyDataSetChanged then rebinds
                    // every row.
                    selectedFoodList.get(position).Quantity = String.valueOf(quantity);
                    callBack.onRemoveItem(selectedFoodList.get(position).foodModel, selectedFoodList.get(position).Quantity, false);
                    notifyDataSetChanged();
                }
            }
        });

        holder.subtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _counter = Integer.parseInt(holder.foodQuantity.getText().toString());

                // Only counts 2 to 9 are lowered, so 1 is the minimum. An item leaves the order
                // only through the delete button.
                if (_counter > 1 && _counter <= 9) {
                    _counter--;
                    holder.foodQuantity.setText(String.valueOf(_counter));
                    quantity = _counter;
                    holder.orderQuantity.setText(String.valueOf(quantity)+ "x");

                    price = Double.parseDouble(selectedFoodList.get(position).foodModel.price) * quantity;
                    holder.orderPrice.setText("Rs. " + price);

                    selectedFoodList.get(position).Quantity = String.valueOf(quantity);
                    callBack.onRemoveItem(selectedFoodList.get(position).foodModel, selectedFoodList.get(position).Quantity, false);
                    notifyDataSetChanged();
                }
            }
        });

    }



    @Override
    public int getItemCount() {
        return selectedFoodList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder  {
        TextView orderName, orderQuantity, orderPrice, addNote, deleteOrder, hideOrder;
        TextInputEditText  noteForRestaurant;
        TextView foodQuantity;
        ImageButton subtract, add;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            orderName = itemView.findViewById(R.id.order_name);
            orderQuantity = itemView.findViewById(R.id.order_quantity);
            orderPrice = itemView.findViewById(R.id.order_price);
            addNote = itemView.findViewById(R.id.add_note);
            noteForRestaurant = itemView.findViewById(R.id.note_edittext);
            deleteOrder = itemView.findViewById(R.id.delete_order);
            foodQuantity = itemView.findViewById(R.id.food_quantity);
            subtract = itemView.findViewById(R.id.subtract_btn);
            add = itemView.findViewById(R.id.add_btn);
            hideOrder = itemView.findViewById(R.id.hide_order);
        }
    }

    public void setRemoveCallBack( RemoveFoodItemCallBack callBack) {
        this.callBack = callBack;
    }
    /**
     * needToDelete is true from the delete button, and false when a quantity or note change
     * updates the item in place.
     */
    public interface RemoveFoodItemCallBack {
        void onRemoveItem(FoodModel foodModel, String quantity, Boolean needToDelete);
    }
}
