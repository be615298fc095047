/*
 * Lists tests from a JSON array in a RecyclerView, grouped under category headers, with a search
 * filter on the name. filterListArray keeps the full list for searching, listArray holds the rows
 * on screen and is replaced by each filter result, and a row tap opens SelectTestActivity with the
 * test's JSON and isFromTest set to true. The tagLine fills the row's address slot.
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

public class TestRecyclerAdapter extends RecyclerView.Adapter<TestRecyclerAdapter.ViewHolder> implements Filterable {

    int _counter;

    /**
     * Scans filterListArray rather than listArray, so clearing or widening the query restores
     * rows; a null or empty query returns every test.
     */
    private Filter filterList = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence searchSeq) {
            JsonArray filteredArray = new JsonArray();

            if (searchSeq == null || searchSeq.length() == 0) {
                filteredArray.addAll(filterListArray);
            } else {
                // Per name, a prefix match is added first and a substring match only when an equal
                // object is not already in the result; since every prefix match is also a
                // substring match, matches keep source order and prefix matches are not moved
                // ahead. For "sugar", "Fasting Sugar" listed before "Sugar Profile" stays first.
                String searchText = searchSeq.toString().toLowerCase().trim();
                for ( JsonElement element : filterListArray){
                    JsonObject obj = element.getAsJsonObject();
                    String value = obj.get("name").getAsString().toLowerCase();
                    if(value.startsWith(searchText)){
                        filteredArray.add(obj);
                    }
                    if(value.contains(searchText)&& !filteredArray.contains(obj)){
                        filteredArray.add(obj);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredArray;

            return results;
        }

        // Runs on the main thread and copies the results into a fresh array, so searching never
        // changes filterListArray; the full redraw rebinds every row.
        @SuppressLint("NotifyDataSetChanged")
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            listArray = new JsonArray();
            listArray.addAll((JsonArray) filterResults.values);
            notifyDataSetChanged();
        }
    };

    /**
     * Rows on screen; starts as the same array as filterListArray and becomes a separate copy
     * after the first filter result is published.
     */
    private JsonArray listArray;
    /**
     * Full list that each search starts from.
     */
    private JsonArray filterListArray;
    private Context context;

    public TestRecyclerAdapter(Context context, JsonArray listArray) {
        this.context = context;
        this.listArray = listArray;
        this.filterListArray = listArray;
    }

    @NonNull
    @Override
    public TestRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TestRecyclerAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.test_recycler_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TestRecyclerAdapter.ViewHolder holder, int position) {
        holder.name.setText(listArray.get(position).getAsJsonObject().get("name").getAsString());
        // A null or empty logo clears the image view so a recycled holder does not keep an earlier
        // test's logo.
        if (!listArray.get(position).getAsJsonObject().get("logo").isJsonNull() && !listArray.get(position).getAsJsonObject().get("logo").getAsString().isEmpty()) {
            Glide.with(context).load(listArray.get(position).getAsJsonObject().get("logo").getAsString()).into(holder.labLogo);
        } else {
            Glide.with(context).clear(holder.labLogo);
        }

        // Visibility is set in every branch because a recycled holder may still be GONE from an
        // earlier row with no tagLine.
        if (listArray.get(position).getAsJsonObject().get("tagLine").isJsonNull()) {
            holder.address.setVisibility(View.GONE);
        } else if (listArray.get(position).getAsJsonObject().get("tagLine").getAsString().isEmpty()) {
            holder.address.setVisibility(View.GONE);
        }else {
            holder.address.setVisibility(View.VISIBLE);
            holder.address.setText(listArray.get(position).getAsJsonObject().get("tagLine").getAsString());
        }

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the whole test object as a JSON string in the "response" extra, with
                // isFromTest true where LabListRecyclerAdapter passes false.
                Intent intent = new Intent(context, SelectTestActivity.class);
                intent.putExtra("response", listArray.get(position).getAsJsonObject().toString());
                intent.putExtra("isFromTest", true);
                context.startActivity(intent);
            }
        });

        // A header shows on the first row and wherever a row's category differs from the row
        // above, so the list must be ordered by category to get one header per category;
        // categories X, Y, Y give headers on rows 0 and 1. Rows after the first read "category"
        // with getAsString for both themselves and the row above.
        if (position == 0) {
            holder.section.setVisibility(View.VISIBLE);
            holder.section.setText(JsonUtils.safeString(listArray.get(position).getAsJsonObject().get("category"), ""));
        } else if (listArray.get(position).getAsJsonObject().get("category").getAsString().equals(listArray.get(position - 1).getAsJsonObject().get("category").getAsString())) {
            holder.section.setVisibility(View.GONE);
        } else {
            holder.section.setVisibility(View.VISIBLE);
            holder.section.setText(JsonUtils.safeString(listArray.get(position).getAsJsonObject().get("category"), ""));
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
            rootLayout = itemView.findViewById(R.id.root_layout);
            address = itemView.findViewById(R.id.latTest_address);
            lineView = itemView.findViewById(R.id.line_view);
            section = itemView.findViewById(R.id.section);
            labLogo= itemView.findViewById(R.id.lab_logo_tabList);
        }
    }
}
