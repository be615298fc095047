/*
 * Lists labs from a JSON array in a RecyclerView, grouped under district headers, with a search
 * filter that narrows the list by name. Two arrays share the work: filterListArray keeps the full
 * list given at construction and is what every search scans, while listArray holds the rows on
 * screen and is replaced by each filter result. Tapping a row opens SelectTestActivity with that
 * lab's JSON and isFromTest set to false.
 */
package com.eltelor.prabhupay.labtest.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.labtest.activity.SelectTestActivity;
import com.eltelor.utils.JsonUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class LabListRecyclerAdapter extends RecyclerView.Adapter<LabListRecyclerAdapter.ViewHolder> implements Filterable {


    /**
     * Searches filterListArray rather than listArray, so a wider query after a narrow one can
     * bring rows back; a null or empty query returns every lab.
     */
    private Filter filterList = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence searchSeq) {
            JsonArray tempArray = new JsonArray();

            if (searchSeq == null || searchSeq.length() == 0) {
                tempArray.addAll(filterListArray);
            } else {
                // Matching is a case-insensitive substring test of the trimmed query against each
                // name, so " path " matches "City Pathology Lab"; every object needs a string
                // "name", since getAsString is called on it directly.
                String searchText = searchSeq.toString().toLowerCase().trim();
                for ( JsonElement element : filterListArray){
                    JsonObject obj = element.getAsJsonObject();
                    String value = obj.get("name").getAsString().toLowerCase();
                    if(value.contains(searchText)){
                        tempArray.add(obj);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = tempArray;

            return results;
        }

        // Runs on the main thread after performFiltering and copies the results into a fresh
        // array, so filterListArray itself is never changed by a search; the full redraw then
        // rebinds every row.
        @SuppressLint("NotifyDataSetChanged")
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            listArray = new JsonArray();
            listArray.addAll((JsonArray) filterResults.values);
            notifyDataSetChanged();
        }
    };

    /**
     * Rows currently shown; it starts as the very same array as filterListArray and becomes a
     * separate copy after the first filter result is published.
     */
    private JsonArray listArray;
    /**
     * Full list that each search starts from.
     */
    private JsonArray filterListArray;
    private Context context;

    public LabListRecyclerAdapter(Context context, JsonArray listArray) {
        this.context = context;
        this.listArray = listArray;
        this.filterListArray = listArray;
    }

    @NonNull
    @Override
    public LabListRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LabListRecyclerAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.test_recycler_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LabListRecyclerAdapter.ViewHolder holder, int position) {
        holder.name.setText(listArray.get(position).getAsJsonObject().get("name").getAsString());

        // A null or empty logo clears the image view so a recycled holder does not keep showing
        // the previous lab's logo.
        if (!listArray.get(position).getAsJsonObject().get("logo").isJsonNull() && !listArray.get(position).getAsJsonObject().get("logo").getAsString().isEmpty()) {
            Glide.with(context).load(listArray.get(position).getAsJsonObject().get("logo").getAsString()).into(holder.labLogo);
        } else {
            Glide.with(context).clear(holder.labLogo);
        }

        // Visibility is set in every branch because a recycled holder may still carry GONE from an
        // earlier row with no address.
        if (listArray.get(position).getAsJsonObject().get("address").isJsonNull()) {
            holder.address.setVisibility(View.GONE);
        } else if (listArray.get(position).getAsJsonObject().get("address").getAsString().isEmpty()) {
            holder.address.setVisibility(View.GONE);
        } else {
            holder.address.setVisibility(View.VISIBLE);
            holder.address.setText(listArray.get(position).getAsJsonObject().get("address").getAsString());
        }
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the whole lab object as a JSON string in the "response" extra, with
                // isFromTest false where TestRecyclerAdapter passes true.
                Intent intent = new Intent(context, SelectTestActivity.class);
                intent.putExtra("response", listArray.get(position).getAsJsonObject().toString());
                intent.putExtra("isFromTest", false);
                context.startActivity(intent);
            }
        });

        // A header shows on the first row and wherever a row's district differs from the row
        // above, so the list must be ordered by district to get one header per district; districts
        // A, A, B give headers on rows 0 and 2. Rows after the first read "district" with
        // getAsString for both themselves and the row above.
        if (position == 0) {
            holder.section.setVisibility(View.VISIBLE);
            holder.section.setText(JsonUtils.safeString(listArray.get(position).getAsJsonObject().get("district"), ""));
        } else if (listArray.get(position).getAsJsonObject().get("district").getAsString().equals(listArray.get(position - 1).getAsJsonObject().get("district").getAsString())) {
            holder.section.setVisibility(View.GONE);
        } else {
            holder.section.setVisibility(View.VISIBLE);
            holder.section.setText(JsonUtils.safeString(listArray.get(position).getAsJsonObject().get("district"), ""));
        }
        holder.getPosition();
        listArray.size();
    }

    @Override
    public int getItemCount() {
        return listArray.size();
    }

    @Override
    public Filter getFilter() {
        return filterList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        LinearLayout rootLayout;
        TextView address;
        View lineView;
        TextView section;
        CircleImageView labLogo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.test_name);
            address = itemView.findViewById(R.id.latTest_address);
            rootLayout = itemView.findViewById(R.id.root_layout);
            lineView = itemView.findViewById(R.id.line_view);
            section = itemView.findViewById(R.id.section);
            labLogo= itemView.findViewById(R.id.lab_logo_tabList);
        }
    }
}
