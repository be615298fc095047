/*
 * Lists Hamro Samman content items, each shown with its banner image and title. The data comes
 * from eight parallel lists, one per field, all read by the same position. Tapping a row sends all
 * eight values for that position as arguments to the result detail screen, through generated
 * navigation directions.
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
import com.eltelor.prabhupay.hamrosamman.fragments.HamroSammanResultListFragmentDirections;

import java.util.ArrayList;

public class HamroSammanResultAdapter extends RecyclerView.Adapter<HamroSammanResultAdapter.HamroSammanResultViewHolder> {
    private static final String TAG = "HamroSammanResultAdapter";
    /**
     * The lists are parallel by index. getItemCount uses mContentTitle's size, so every other list
     * must be at least that long.
     */
    private final ArrayList<String> mContentTitle;
    private final ArrayList<String> mContentSubTitle;
    private final ArrayList<String> mApplicableFrom;
    private final ArrayList<String> mApplicableTo;
    private final ArrayList<String> mContentDetail;
    private final ArrayList<String> mContentWebLink;
    private final ArrayList<String> mContentBannerImage;
    private final ArrayList<String> mCategoryId;
    private Context mContext;


    public HamroSammanResultAdapter(ArrayList<String> mContentTitle, ArrayList<String> mContentSubTitle, ArrayList<String> mApplicableFrom, ArrayList<String> mApplicableTo, ArrayList<String> mContentDetail, ArrayList<String> mContentWebLink, ArrayList<String> mContentBannerImage, ArrayList<String> mCategoryId, Context mContext) {
        this.mContentTitle = mContentTitle;
        this.mContentSubTitle = mContentSubTitle;
        this.mApplicableFrom = mApplicableFrom;
        this.mApplicableTo = mApplicableTo;
        this.mContentDetail = mContentDetail;
        this.mContentWebLink = mContentWebLink;
        this.mContentBannerImage = mContentBannerImage;
        this.mCategoryId = mCategoryId;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public HamroSammanResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_financial_pdf, parent, false);
        return new HamroSammanResultViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HamroSammanResultViewHolder holder, int position) {

        // Reading every field into locals means the click lambda captures this row's strings, not
        // an index into the lists.
        String title = mContentTitle.get(position);
        String subtitle = mContentSubTitle.get(position);
        String applicableFrom = mApplicableFrom.get(position);
        String applicableTo = mApplicableTo.get(position);
        String detail = mContentDetail.get(position);
        String webLink = mContentWebLink.get(position);
        String bannerImages = mContentBannerImage.get(position);
        String categoryId = mCategoryId.get(position);

        // The banner URL doubles as the row thumbnail, with no_img shown while it loads.
        Glide.with(mContext)
                .load(bannerImages)
                .placeholder(mContext.getResources().getDrawable(R.drawable.no_img))
                .into(holder.imageView);
        holder.textView.setText(title);

        holder.linearLayout.setOnClickListener(view -> {
            // Arguments are passed in the action's declared order: title, subtitle, applicable
            // from, applicable to, detail, web link, banner and category id.
            HamroSammanResultListFragmentDirections.ActionResultListToResult toShowResult = HamroSammanResultListFragmentDirections.actionResultListToResult(title, subtitle, applicableFrom, applicableTo, detail, webLink, bannerImages, categoryId);

            Navigation.findNavController(view).navigate(toShowResult);
        });

    }

    @Override
    public int getItemCount() {
        // Both branches return mContentTitle.size(), so an empty list gives 0.
        if (mContentTitle.size() != 0)
            return mContentTitle.size();
        else
            return 0;
    }

    /**
     * Holds the same three views as the other Hamro Samman adapters, since they share the
     * item_financial_pdf layout.
     */
    protected static class HamroSammanResultViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView textView;
        private final LinearLayout linearLayout;

        public HamroSammanResultViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.pdf_img);
            textView = itemView.findViewById(R.id.pdf_name);
            linearLayout = itemView.findViewById(R.id.pdf_linear_layout);
        }
    }
}
