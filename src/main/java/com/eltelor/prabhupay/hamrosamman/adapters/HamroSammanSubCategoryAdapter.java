/*
 * Shows sub-categories as image-and-name rows, using parallel lists of names, image URLs and ids.
 * Every tap opens the sub-category result action with that row's id, so this level never navigates
 * any deeper. No placeholder image is set while loading.
 */
package com.eltelor.prabhupay.hamrosamman.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.hamrosamman.fragments.HamroSammanSubCategoryFragmentDirections;

import java.util.ArrayList;

public class HamroSammanSubCategoryAdapter extends RecyclerView.Adapter<HamroSammanSubCategoryAdapter.HamroSammanSubCategoryViewHolder> {
    private static final String TAG = "HSSubCategoryAdapter";
    /**
     * The lists are parallel by index. getItemCount uses mCategoryName's size, so mImages and
     * mCategoryId must be at least that long.
     */
    private final ArrayList<String> mCategoryName;
    private final ArrayList<String> mImages;
    private final ArrayList<String> mCategoryId;
    private Context mContext;

    public HamroSammanSubCategoryAdapter(ArrayList<String> mCategoryName, ArrayList<String> mImages, ArrayList<String> mCategoryId, Context mContext) {
        this.mCategoryName = mCategoryName;
        this.mImages = mImages;
        this.mCategoryId = mCategoryId;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public HamroSammanSubCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_financial_pdf, parent, false);
        return new HamroSammanSubCategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HamroSammanSubCategoryViewHolder holder, int position) {
        // No placeholder is given, unlike the category and result adapters.
        Glide.with(mContext)
                .load(mImages.get(position))
                .into(holder.imageView);
        holder.textView.setText(mCategoryName.get(position));
        holder.linearLayout.setOnClickListener(view -> {
            // Passes the row's category id and 0 to the result action.
            HamroSammanSubCategoryFragmentDirections.ActionSubCategoryToResult result = HamroSammanSubCategoryFragmentDirections.actionSubCategoryToResult(mCategoryId.get(position),0);
            Navigation.findNavController(view).navigate(result);
        });
    }

    @Override
    public int getItemCount() {
        // Both branches return mCategoryName.size(), so an empty list gives 0.
        if (mCategoryName.size() != 0)
            return mCategoryName.size();
        else
            return 0;
    }

    /**
     * Looks up the image, name and clickable container once per inflated row.
     */
    protected static class HamroSammanSubCategoryViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView textView;
        private final LinearLayout linearLayout;

        public HamroSammanSubCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.pdf_img);
            textView = itemView.findViewById(R.id.pdf_name);
            linearLayout = itemView.findViewById(R.id.pdf_linear_layout);
        }
    }
}
