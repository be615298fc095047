/*
 * Binds store categories to grid cells that show an icon and a name, and reports taps to one
 * registered callback. A tap also writes the chosen name into the parent activity's categoryName
 * and sets its isBackPressed flag, so the activity records the choice even when no callback is
 * set.
 */
package com.eltelor.prabhupay.onlinestore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.onlinestore.OnlineStoreActivity;
import com.eltelor.prabhupay.onlinestore.fragment.StoreCategoryListFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryListAdapter extends  RecyclerView.Adapter<CategoryListAdapter.ViewHolder>{
    ArrayList<StoreCategoryListFragment.ProductData> productData ;
    Context context;
    StoreCategoryListFragment fragment;
    OnlineStoreActivity parentActivity;
    JsonArray array;
    CategorySelectedCallBack callBack;

    public CategoryListAdapter(ArrayList<StoreCategoryListFragment.ProductData> productData, Context context, OnlineStoreActivity parentActivity, JsonArray array) {
        this.productData = productData;
        this.context = context;
        this.parentActivity = parentActivity;
        this.array = array;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_layout,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        fragment = new StoreCategoryListFragment();
        // An empty image path skips loading and shows the layout's default image. The path itself
        // must not be null.
        if(!productData.get(position).image.isEmpty()) {
            Picasso.get().load(productData.get(position).image).into(holder.productImage);
        } else {
            holder.productImage.setImageResource(R.drawable.onlinestoredefault);
        }
        holder.productName.setText(productData.get(position).name);

        // The name is read back from the TextView at tap time, so it matches the row currently
        // bound to this recycled holder.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.isBackPressed = true;
                parentActivity.categoryName = holder.productName.getText().toString();
                // Without a callback, a tap only updates the activity fields; the fragment
                // registers one after it builds the adapter.
                if(callBack != null){
                    callBack.onCategorySelected(holder.productName.getText().toString());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return productData.size();
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    public void setCategorySelectedCallBack(CategorySelectedCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Caches the cell's views; the click listener is attached to the inner layout, not to the
     * card.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        CardView cardView;
        ConstraintLayout layout;
        TextView productName;
        ImageView productImage;

        public ViewHolder(View itemView){
            super(itemView);
            productImage = itemView.findViewById(R.id.product_image);
            productName = itemView.findViewById(R.id.product_name);
            cardView = itemView.findViewById(R.id.card);
            layout = itemView.findViewById(R.id.product_layout);
        }
    }
    /**
     * Receives the category name as displayed; the fragment matches it exactly against each
     * entry's "storeCategory".
     */
    public interface CategorySelectedCallBack{
        void onCategorySelected(String categoryName);
    }
}
