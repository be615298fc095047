/*
 * Shows offline products as clickable cards in a RecyclerView and opens the request form for the
 * one tapped. onCreateViewHolder inflates one card layout, ViewHolder looks up its views once, and
 * onBindViewHolder fills them from the product at that position. A tap builds an Intent carrying
 * the product's op codes, name and category to OfflineRequestFormActivity. The product list is
 * kept by reference, so getItemCount follows whatever that list holds.
 */
package com.eltelor.offline.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eltelor.R;
import com.eltelor.offline.OfflineRequestFormActivity;
import com.eltelor.offline.constant.OfflineConstant;
import com.eltelor.offline.model.OfflineProduct;

import java.util.ArrayList;

public class OfflineRecyclerAdapter extends RecyclerView.Adapter<OfflineRecyclerAdapter.ViewHolder> {


    /**
     * Kept by reference rather than copied, so changes the caller makes to this list show up on
     * the next bind.
     */
    private final ArrayList<OfflineProduct> offlineProducts;
    /**
     * Used both to load images with Glide and to start the form activity, so it must be able to
     * start activities.
     */
    private final Context mContext;

    public OfflineRecyclerAdapter(ArrayList<OfflineProduct> offlineProducts, Context context) {
        this.offlineProducts = offlineProducts;
        this.mContext=context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_display, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OfflineProduct offlineProduct = offlineProducts.get(position);

        holder.name.setText(offlineProduct.getName());
        // The card layout has a reward field that offline products never fill, so it is hidden on
        // every bind.
        holder.reward.setVisibility(View.GONE);
        // The image value is parsed as an integer and passed to Glide as a resource id; a value
        // that is not numeric throws NumberFormatException here.
        Glide.with(mContext).load(Integer.valueOf(offlineProduct.getImageUrl())).into(holder.imageView);
        holder.layout.setOnClickListener(v -> {

            Intent intent = new Intent(mContext, OfflineRequestFormActivity.class);
            // The form reads these extras under the same keys, so the keys here and in
            // OfflineRequestFormActivity must stay in step.
            intent.putExtra(OfflineConstant.OP_CODE, offlineProduct.getOpCodes());
            intent.putExtra(OfflineConstant.SERVICE, offlineProduct.getName());
            intent.putExtra("category", offlineProduct.getCategory());
            mContext.startActivity(intent);
        });
    }


    @Override
    public int getItemCount() {
        return offlineProducts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final ImageView imageView;
        private final TextView reward;
        private final ConstraintLayout layout;

        public ViewHolder(View item) {
            super(item);
            layout = item.findViewById(R.id.layout);
            imageView = item.findViewById(R.id.product_img);
            name = item.findViewById(R.id.product_name);
            reward = item.findViewById(R.id.product_reward);
        }
    }
}
