/*
 * Reuses the PdfRecyclerAdapter view holder base for the given item view and adds no fields or
 * behavior.
 */
package com.eltelor.ui.devents.dform.view;

import android.view.View;

import com.eltelor.more.PdfRecyclerAdapter;

public class LoadingViewHolder extends PdfRecyclerAdapter.ViewHolder {


    public LoadingViewHolder(View itemView) {
        super(itemView);
    }
}
