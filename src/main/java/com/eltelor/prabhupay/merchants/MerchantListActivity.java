/*
 * Lists merchants grouped by category and lets the user narrow the list by name. The merchant JSON
 * array arrives as a string extra and is parsed into the merchantList field. The outer adapter
 * shows one row per distinct category in merchantList, and each row holds a four-column grid built
 * from that category's merchants. Typing in the search view runs the adapter's filter, which
 * replaces merchantList with the matching entries, so the categories and their grids are rebuilt
 * from what remains. Clearing the query restores the full array under a fresh adapter. Tapping a
 * merchant opens its link in a view intent.
 */
package com.eltelor.prabhupay.merchants;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.landing.IMerchantData;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.ui.UIFragmentActivity;

import java.util.ArrayList;

public class MerchantListActivity extends UIFragmentActivity {
  RecyclerView recyclerView;
  MerchantFullListRecyclerAdapter adapter;
  private SearchView searchView;
  /**
   * Current merchant array that every category row reads; publishResults assigns it a new array on
   * each search rather than changing the old one in place.
   */
  JsonArray merchantList = new JsonArray();
  /**
   * Replaced by each getCategory call.
   */
  ArrayList<String> categories = new ArrayList<>();
  JsonArray finalArray = new JsonArray();


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_merchant_list);
    searchView = findViewById(R.id.searchView);
    String merList = getIntent().getStringExtra("merchantList");
    // The extra must hold a JSON array; getAsJsonArray throws for any other JSON type.
    merchantList = new JsonParser().parse(merList).getAsJsonArray();
    setupToolbar();
    getSupportActionBar().setTitle("Our Merchants");
    recyclerView = findViewById(R.id.recyclerViewFullMerchant);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    adapter = new MerchantFullListRecyclerAdapter(MerchantListActivity.this, getList(merchantList));
    recyclerView.setAdapter(adapter);

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        return false;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // Filter.filter does its matching off the main thread and hands the result to
        // publishResults later, which is where merchantList is actually replaced.
        adapter.getFilter().filter(newText);
        adapter.notifyDataSetChanged();
        return false;
      }
    });

  }

  /**
   * Turns each JSON object into an IMerchantData with merchantCode fixed at "000"; a missing name,
   * logoUrl, actionUrl or category becomes "". Every element must be a JSON object.
   */
  private ArrayList<IMerchantData> getList(JsonArray array){
    ArrayList<IMerchantData> data = new ArrayList<>();
    for (JsonElement jsonElement : array) {
      JsonObject jsonObject = jsonElement.getAsJsonObject();
      IMerchantData merchantData = new IMerchantData();
      merchantData.merchantCode = "000";
      merchantData.merchantName = JsonUtils.safeString(jsonObject.get("name"), "");
      merchantData.merchantImage = JsonUtils.safeString(jsonObject.get("logoUrl"), "");
      merchantData.merchantLink= JsonUtils.safeString(jsonObject.get("actionUrl"), "");
      merchantData.category = JsonUtils.safeString(jsonObject.get("category"), "");
      data.add(merchantData);

    }
    return data;
  }

  /**
   * Returns the distinct categories in order of first appearance, e.g. Food, Travel, Food gives
   * [Food, Travel]. Unlike getList, an entry without a "category" field throws, because get
   * returns null for it.
   */
  private ArrayList<String> getCategory(JsonArray array) {
    categories = new ArrayList<>();
    for (JsonElement jsonElement : array) {
      JsonObject jsonObject = jsonElement.getAsJsonObject();
      if (!categories.contains(jsonObject.get("category").getAsString())) {
        categories.add(jsonObject.get("category").getAsString());
      }
    }
    return categories;
  }

  private JsonArray filterArray(JsonArray array){

    finalArray = new JsonArray();
    Boolean isExist = false;
    JsonObject finalObject = new JsonObject();


    for (JsonElement jsonElement : array) {


      JsonArray jsonArray = new JsonArray();
      JsonObject jsonObject = jsonElement.getAsJsonObject();

      for (String cat: categories) {
        if (jsonObject.get("category").getAsString().equals(cat)) {

          finalObject = new JsonObject();

          if (finalArray.size() > 0) {
            for (JsonElement element : finalArray) {
              JsonObject object = element.getAsJsonObject();
              if (object.get("category").getAsString().equals(jsonObject.get("category").getAsString())) {
                JsonArray arrayData = object.getAsJsonArray("data");
                arrayData.add(jsonObject);
                isExist = true;
                object.add("data", arrayData);

              } else {
                jsonArray = new JsonArray();
                jsonArray.add(jsonObject);
                finalObject.addProperty("category", cat);
                finalObject.add("data", jsonArray);
                isExist = false;
              }
            }

            if (!isExist) {
              finalArray.add(finalObject);
            }
          } else {
            jsonArray = new JsonArray();
            jsonArray.add(jsonObject);
            finalObject.addProperty("category", cat);
            finalObject.add("data", jsonArray);
            finalArray.add(finalObject);
          }


        }
      }
    }
    return finalArray;
  }

  /**
   * Same mapping as getList, but keeps only the entries whose category equals the given one, in
   * input order.
   */
  private ArrayList<IMerchantData> getMerchantData(String category, JsonArray array){
    ArrayList<IMerchantData> merchantData = new ArrayList<>();
    IMerchantData data = new IMerchantData();
    for (JsonElement jsonElement : array) {
      JsonObject jsonObject = jsonElement.getAsJsonObject();
      if(jsonObject.get("category").getAsString().equals(category)) {
        IMerchantData merchantData1 = new IMerchantData();
        merchantData1.merchantCode = "000";
        merchantData1.merchantName = JsonUtils.safeString(jsonObject.get("name"), "");
        merchantData1.merchantImage = JsonUtils.safeString(jsonObject.get("logoUrl"), "");
        merchantData1.merchantLink= JsonUtils.safeString(jsonObject.get("actionUrl"), "");
        merchantData1.category = JsonUtils.safeString(jsonObject.get("category"), "");
        merchantData.add(merchantData1);
      }
    }
    return merchantData;
  }

  /**
   * Outer list with one row per distinct category, each row filled by its own
   * MerchantListRecyclerAdapter.
   */
  private class MerchantFullListRecyclerAdapter extends RecyclerView.Adapter<MerchantFullListRecyclerAdapter.ViewHolder> implements Filterable {
    private Context context;
    private ArrayList<IMerchantData> merchantData;
    private JsonArray filterListArray;
    private JsonArray merchant;
    MerchantListRecyclerAdapter secondListAdapter;

    public MerchantFullListRecyclerAdapter(Context context, ArrayList<IMerchantData> merchantData) {

      this.context = context;
      this.merchantData = merchantData;
      // Both keep the array passed in at construction. Because publishResults assigns new arrays
      // instead of changing this one, filterListArray is always searched in full, and merchant
      // restores the full list when the query is cleared.
      this.filterListArray = merchantList;
      this.merchant = merchantList;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.merchant_recycler_layout, parent, false);
      return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

      // The categories are recomputed from merchantList on every bind, and position indexes into
      // them. With [Food, Travel], position 1 shows Travel and its merchants.
      holder.category.setText(getCategory(merchantList).get(position));

      Context context = MerchantFullListRecyclerAdapter.this.context;
      ArrayList<IMerchantData> data = getMerchantData(getCategory(merchantList).get(position), merchantList);
      // A new grid adapter is made on each bind, so secondListAdapter refers only to the most
      // recently bound row.
      secondListAdapter = new MerchantListRecyclerAdapter(context, data);
      holder.recyclerView.setAdapter(secondListAdapter);
      holder.recyclerView.setLayoutManager(new GridLayoutManager(context, 4));


    }


    @Override
    public int getItemCount() {
      // The number of distinct categories; a search with no matches gives zero rows.
      return getCategory(merchantList).size();
    }

    @Override
    public Filter getFilter() {
      return filterList;
    }

    /**
     * Lowercases and trims the query and keeps the entries whose lowercased name contains it, in
     * input order. The startsWith check is covered by contains, and the list.contains guard stops
     * the same entry being added twice. For example, "mart" keeps "Quick Mart" and "Martin Foods".
     * An entry without "name" throws.
     */
    private Filter filterList = new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence searchSeq) {

        JsonArray list = new JsonArray();
        if (searchSeq == null || searchSeq.length() == 0) {
          list.addAll(filterListArray);
        } else {
          String queryString = searchSeq.toString().toLowerCase().trim();
          for (JsonElement jsonElement : filterListArray) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject.get("name").getAsString().toLowerCase().startsWith(queryString)) {
              list.add(jsonElement);
            }
            if (jsonObject.get("name").getAsString().toLowerCase().contains(queryString)) {
              if (!list.contains(jsonElement)) {
                list.add(jsonElement);
              }
            }
          }
        }
        FilterResults filterResults = new FilterResults();
        filterResults.values = list;
        return filterResults;
      }

      @Override
      protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // An empty query resets merchantList to the original array and installs a new adapter
        // built on it. Any other query, including "  ", which trims to "" and so matches every
        // entry, copies the matches into a new array and redraws the rows.
        if (charSequence.length() == 0) {
          merchantList = new JsonArray();
          merchantList = merchant;
          adapter = new MerchantFullListRecyclerAdapter(context, getList(merchantList));
          recyclerView.setAdapter(adapter);
        } else {
          merchantList = new JsonArray();
          merchantList.addAll((JsonArray) filterResults.values);
          notifyDataSetChanged();
          if (secondListAdapter != null) {
            secondListAdapter.notifyDataSetChanged();
          }

        }
      }
    };


    /**
     * Holder for one category row: the label and the nested grid are filled in onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
      ImageView image;
      TextView text;
      LinearLayout layout;
      TextView category;
      RecyclerView recyclerView;


      public ViewHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.image);
        text = (TextView) itemView.findViewById(R.id.text);
        layout = (LinearLayout) itemView.findViewById(R.id.layout);
        category = (TextView) itemView.findViewById(R.id.category);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler);


      }
    }
  }

  /**
   * Grid of one category's merchants; each cell shows the name and loads the logo URL through
   * Glide.
   */
  public class MerchantListRecyclerAdapter extends RecyclerView.Adapter<MerchantListRecyclerAdapter.ViewHolder> {
    Context context;

    ArrayList<IMerchantData> data;

    public MerchantListRecyclerAdapter(Context context, ArrayList<IMerchantData> data) {
      this.context = context;
      this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.merchant_item_layout, parent, false);
      return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

      holder.text.setText(data.get(position).merchantName);
      Glide.with(context).load(data.get(position).merchantImage).into(holder.image);

      holder.layout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String url = data.get(position).merchantLink;
          if (url != null && !url.isEmpty()) {
            // Ensure the URL starts with "http://" or "https://"
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
              url = "https://" + url;
            }

            // Create an Intent to open the URL
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
          } else {
            // Handle missing merchant link
            Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
          }
        }
      });




    }



    @Override
    public int getItemCount() {
      // The grid size is fixed when the adapter is built, since a new adapter is made for each
      // bind.
      return data.size();
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
      LinearLayout layout;
      ImageView image;
      TextView text;
      TextView category;


      public ViewHolder(View itemView) {
        super(itemView);
        layout = (LinearLayout) itemView.findViewById(R.id.layout);
        image = (ImageView) itemView.findViewById(R.id.image);
        text = (TextView) itemView.findViewById(R.id.text);
        category = (TextView) itemView.findViewById(R.id.category);


      }
    }
  }

  /**
   * Pairs a category name with a JSON array of its entries.
   */
  class ArrayData {
    String Category;
    JsonArray array;
    public ArrayData(String category, JsonArray array) {
      Category = category;
      this.array = array;
    }
  }

}
