/*
 * Shows each category as an image and a name, taken by position from parallel lists of names,
 * image URLs, ids and sub-category flags. Tapping a row uses generated navigation directions to
 * open the sub-category screen when the flag is true, or the result list otherwise. Either way,
 * the row's category id is passed along.
 */
package com.eltelor.prabhupay.hamrosamman.adapters;

import android.content.Context;
import android.util.Log;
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
import com.eltelor.prabhupay.hamrosamman.fragments.HamroSammanCategoryFragmentDirections;

import java.util.ArrayList;

public class HamroSammanCategoryAdapter extends RecyclerView.Adapter<HamroSammanCategoryAdapter.HamroSammanCategoryViewHolder> {
    private static final String TAG = "HamroSammanAdapter";
    /**
     * The four lists are parallel: index i in each describes the same category. getItemCount uses
     * mCategoryName's size, so the other lists must be at least that long or get throws
     * IndexOutOfBoundsException.
     */
    private final ArrayList<String> mCategoryName;
    private final ArrayList<String> mImages;
    private Context mContext;
    private final ArrayList<String> mCategoryId;
    private final ArrayList<Boolean> mHasSubCategory;

    public HamroSammanCategoryAdapter(ArrayList<String> mCategoryName, ArrayList<String> mImages, ArrayList<String> mCategoryId, ArrayList<Boolean> mHasSubCategory, Context mContext) {
        this.mCategoryName = mCategoryName;
        this.mImages = mImages;
        this.mCategoryId = mCategoryId;
        this.mHasSubCategory = mHasSubCategory;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public HamroSammanCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Reuses the item_financial_pdf row layout; the holder finds its views by that layout's
        // ids.
        View itemView = inflater.inflate(R.layout.item_financial_pdf, parent, false);
        return new HamroSammanCategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HamroSammanCategoryViewHolder holder, int position) {
        // Shows the no_img drawable while the image URL loads.
        Glide.with(mContext)
                .load(mImages.get(position))
                .placeholder(mContext.getResources().getDrawable(R.drawable.no_img))
                .into(holder.imageView);

        holder.textView.setText(mCategoryName.get(position));
        // The lambda captures the position passed to this bind call and reads the lists when the
        // row is tapped.
        holder.linearLayout.setOnClickListener(view -> {
            Log.e(TAG, "onBindViewHolder: " + mHasSubCategory.get(position));
            // The Boolean is unboxed here, so a null entry would throw NullPointerException.
            if (mHasSubCategory.get(position)) {
                HamroSammanCategoryFragmentDirections.ActionCategoryToSubCategory action = HamroSammanCategoryFragmentDirections.actionCategoryToSubCategory(mCategoryId.get(position));
                Navigation.findNavController(view).navigate(action);
            } else {
                // With no sub-categories, it goes straight to the result action, passing the
                // category id and 0.
                HamroSammanCategoryFragmentDirections.ActionCategoryToResult showResultAction = HamroSammanCategoryFragmentDirections.actionCategoryToResult(mCategoryId.get(position), 0);
                Navigation.findNavController(view).navigate(showResultAction);
            }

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
    protected static class HamroSammanCategoryViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView textView;
        private final LinearLayout linearLayout;

        public HamroSammanCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.pdf_img);
            textView = itemView.findViewById(R.id.pdf_name);
            linearLayout = itemView.findViewById(R.id.pdf_linear_layout);
        }
    }
}
