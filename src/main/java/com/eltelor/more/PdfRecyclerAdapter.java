/*
 * Binds each row position to the same index of two untyped lists, one of names and one of image
 * URLs. Both values are turned into text before use.
 */
package com.eltelor.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eltelor.prabhupay.R;

import java.util.ArrayList;

/**
 * Reading material of FragmentPDFs: one item_financial_pdf row (title and cover image) per entry of
 * the parallel name and image-URL lists.
 */
public class PdfRecyclerAdapter extends RecyclerView.Adapter<PdfRecyclerAdapter.ViewHolder> {
    private final ArrayList mNames;
    private final ArrayList mImageUrl;
    private final Context mContext;

    public PdfRecyclerAdapter(ArrayList names, ArrayList imageUrl, Context context) {
        mNames = names;
        mImageUrl = imageUrl;
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_financial_pdf, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // String.valueOf accepts any element, and a null one becomes "null". Glide loads the image
        // into this recycled row's ImageView without blocking the bind.
        Glide.with(mContext).load(String.valueOf(mImageUrl.get(position))).into(holder.image);
        holder.name.setText(String.valueOf(mNames.get(position)));
    }

    @Override
    public int getItemCount() {
        // Only the names set the count. An image list shorter than the names makes
        // onBindViewHolder throw IndexOutOfBoundsException at the first missing index.
        return mNames.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.pdf_img);
            name = itemView.findViewById(R.id.pdf_name);
        }
    }
}
