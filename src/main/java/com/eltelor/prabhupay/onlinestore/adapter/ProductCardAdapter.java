/*
 * Shows a list of drawables as a RecyclerView of image cards: each item_product_card row holds one
 * ImageView, and onBindViewHolder puts the drawable at the same index into it, so the list order
 * is the card order.
 */
package com.eltelor.prabhupay.onlinestore.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.prabhupay.R;

import java.util.ArrayList;

/**
 * The store's featured cards: one image card per drawable.
 */
public class ProductCardAdapter extends RecyclerView.Adapter<ProductCardAdapter.ViewHolder> {
    /**
     * Held as given, not copied; the adapter does not watch this list, so whoever changes it must
     * notify the adapter.
     */
    private final ArrayList<Drawable> drawables;
    private final Context context;

    public ProductCardAdapter(ArrayList<Drawable> drawables, Context context) {
        this.drawables = drawables;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_product_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Rows are recycled, so the image is replaced on every bind rather than set once in the
        // holder.
        holder.image.setImageDrawable(drawables.get(position));
    }

    @Override
    public int getItemCount() {
        // Zero drawables gives an empty list with no cards.
        return drawables.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.product_card_image);
        }
    }
}
