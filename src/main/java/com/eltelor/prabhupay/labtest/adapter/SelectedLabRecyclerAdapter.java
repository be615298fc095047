/*
 * Shows selected labs or tests from a JSON array, each with a logo, a name, two detail lines and a
 * remove control. The isFromTest flag chooses the fields and the id: address, phone and labId when
 * true; discountRate, selectedQuantity and testId when false. A remove tap first reports the id
 * and the count through the ItemRemovedCallBack given to setCallBack, then deletes the item from
 * the array and redraws.
 */
package com.eltelor.prabhupay.labtest.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.eltelor.prabhupay.R;
import com.eltelor.utils.JsonUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class SelectedLabRecyclerAdapter extends RecyclerView.Adapter<SelectedLabRecyclerAdapter.ViewHolder> {
    JsonArray jsonArray;
    Context context;
    ItemRemovedCallBack callBack;
    Boolean isFromTest;

    /**
     * Invoked before the item leaves the array, so count still includes the removed item; removing
     * one of three items reports 3.
     */
    public interface ItemRemovedCallBack {
        void onItemRemoved(String id, int count);
    }

    public SelectedLabRecyclerAdapter(Context context, JsonArray jsonArray, Boolean isFromTest) {

        this.context = context;
        this.jsonArray = jsonArray;
        this.isFromTest = isFromTest;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_lab_detail_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Null or empty logos hide the image; otherwise the logo is loaded and the view made
        // visible again, since a recycled holder may have been hidden.
        if (jsonArray.get(position).getAsJsonObject().get("logo").isJsonNull()) {
            holder.circleImageView.setVisibility(View.GONE);
        } else if (jsonArray.get(position).getAsJsonObject().get("logo").getAsString().isEmpty()) {
            holder.circleImageView.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(jsonArray.get(position).getAsJsonObject().get("logo").getAsString()).into(holder.circleImageView);
            holder.circleImageView.setVisibility(View.VISIBLE);
        }

        holder.selectedTextView.setText(JsonUtils.safeString(jsonArray.get(position).getAsJsonObject().get("name"), ""));
        if (isFromTest) {
            holder.selectedTextView1.setText("Address: "+JsonUtils.safeString(jsonArray.get(position).getAsJsonObject().get("address"), ""));
            holder.selectedTextView2.setText("Phone: "+JsonUtils.safeString(jsonArray.get(position).getAsJsonObject().get("phone"), ""));
        } else {
            holder.selectedTextView1.setText("Rate: "+JsonUtils.safeString(jsonArray.get(position).getAsJsonObject().get("discountRate"), ""));
            holder.selectedTextView2.setText("Quantity: "+JsonUtils.safeString(jsonArray.get(position).getAsJsonObject().get("selectedQuantity"), ""));
        }
        // setCallBack has to be called before any remove tap, because the listener calls callBack
        // directly.
        holder.removeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFromTest) {
                    callBack.onItemRemoved(jsonArray.get(position).getAsJsonObject().get("labId").getAsString(), jsonArray.size());
                } else {
                    callBack.onItemRemoved(jsonArray.get(position).getAsJsonObject().get("testId").getAsString(), jsonArray.size());
                }
                // The array passed to the constructor is changed in place, so its owner sees the
                // shorter array too; the full redraw rebinds every row, which recomputes positions
                // and the last-row divider.
                jsonArray.remove(position);
                notifyDataSetChanged();
            }
        });
        // Hides the divider only under the last row; with 4 items, just the row at position 3
        // loses it.
        if(holder.getPosition()==jsonArray.size()-1){
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return jsonArray.size();
    }

    public void setCallBack(ItemRemovedCallBack callBack) {
        this.callBack = callBack;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView selectedTextView, selectedTextView1, selectedTextView2, removeItem;
        CircleImageView circleImageView;
        View lineView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            circleImageView = itemView.findViewById(R.id.selected_logo);
            selectedTextView = itemView.findViewById(R.id.selected_lab_name_01);
            selectedTextView1 = itemView.findViewById(R.id.selected_text_view_01);
            selectedTextView2 = itemView.findViewById(R.id.selected_text_view_02);
            removeItem = itemView.findViewById(R.id.remove_item);
            lineView = itemView.findViewById(R.id.line_view);
            // Sets the name column to 43% of the display width, e.g. 1080 pixels wide gives (int)
            // 464.4 = 464; the display is measured through the adapter's context, which this inner
            // class can reach.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            selectedTextView.setWidth((int) (width * 0.43));
        }
    }
}
