/*
 * Shows a searchable list of strings passed in through the launching intent and returns the tapped
 * entry to the caller as an activity result. onCreate wires the views, reads the title and
 * optional extra data from the intent, then builds the adapter from the string array extras. When
 * the title is "Choose Bank" it also reads parallel logo and code arrays and shows a logo beside
 * each name. Each change of the query text runs the adapter's filter, which rewrites the shown
 * list in place. A tap packs the chosen value and related extras into an intent, sets it as the
 * result and finishes the activity.
 */
package com.eltelor.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eltelor.R;
import com.eltelor.utils.ui.ProgressHelper;
import com.eltelor.utils.ui.ProgressTrigger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements ProgressTrigger {
    private static final String TAG = "SearchActivity";

    private RecyclerView list;
    private SearchListAdapter adapter;
    private ProgressHelper progressHelper;
    private TextView noDataFound;
    private SearchView searchView;
    /**
     * Intent extra keys a caller uses to pass the entries, the parallel logo and code arrays, and
     * a value that is echoed back unchanged in the result.
     */
    public static final String SEARCH_DATA_ARRAY = "search_location";
    public static final String SEARCH_IMAGE_ARRAY = "search_images";
    public static final String SEARCH_CODE_ARRAY = "search_codes";
    public static final String TITLE = "title";
    public static final String EXTRA_DATA = "extra_data";
    public static final String CONTAINS_EXTRA_DATA = "contains_extra_data";
    /**
     * Entries from the intent; after prepare the adapter's values field refers to this same list
     * object, so filtering rewrites it too.
     */
    private ArrayList<String> defaultData = new ArrayList<>();
    private ArrayList<String> imageData = new ArrayList<>();
    private ArrayList<String> codeData = new ArrayList<>();
    private String title;
    private String extraData;
    private boolean containsExtraData = false;

    /**
     * Passed to setResult as the result code, not used here as a request code.
     */
    public static final int SEARCH_INTENT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        list = findViewById(R.id.recyclerSearch);
        list.setLayoutManager(new LinearLayoutManager(this));
        noDataFound = findViewById(R.id.no_data);
        noDataFound.setVisibility(View.GONE);
        // The search view must be looked up before setupToolbar, which may hide it, and the
        // toolbar must run before prepare, which reads title.
        prepareSearchView();
        setupToolbar();

        Intent intent = getIntent();
        // The progress helper has to exist before prepare, whose first step calls setBusy.
        progressHelper = ProgressHelper.newInstance(TAG, this, (ProgressBar) findViewById(R.id.progress_bar));
        prepare(intent.getStringArrayExtra(SEARCH_DATA_ARRAY));
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_search);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        // EXTRA_TITLE is required: the checks below and in prepare call equals on it with no null
        // check.
        title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        extraData = getIntent().getStringExtra(EXTRA_DATA);
        containsExtraData = getIntent().getBooleanExtra(CONTAINS_EXTRA_DATA, false);

        // The "Choose Bank" title switches on bank mode, which brings a fixed heading, no search
        // box, and logo and code arrays loaded in prepare.
        if (title.equals("Choose Bank")) {
            getSupportActionBar().setTitle("Select Bank");
            searchView.setVisibility(View.GONE);
        }else {
            getSupportActionBar().setTitle(title);

        }
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void prepare(String[] strings) {
        setBusy("loading", true);

        // SEARCH_DATA_ARRAY must be present, since Arrays.asList is handed the array with no null
        // check.
        defaultData = new ArrayList<String>(Arrays.asList(strings));
        Log.d(TAG, defaultData.toString());
        if (title.equals("Choose Bank")){
            Log.e(TAG, "prepare: ffirst "+Arrays.toString(getIntent().getStringArrayExtra(SEARCH_CODE_ARRAY)));
            imageData = new ArrayList<String>(Arrays.asList(getIntent().getStringArrayExtra(SEARCH_IMAGE_ARRAY)));
            codeData = new ArrayList<String>(Arrays.asList(getIntent().getStringArrayExtra(SEARCH_CODE_ARRAY)));
            Log.e(TAG, "prepare: "+codeData.toString() );
            ArrayList<BankDiff> banks = new ArrayList<>();
            // The loop bound is the logo count, so the name and code arrays need at least as many
            // entries; index i of each array describes the same bank.
            for(int i = 0; i<imageData.size(); i++){
                BankDiff bankDiff = new BankDiff();
                bankDiff.name = defaultData.get(i);
                bankDiff.logo = imageData.get(i);
                bankDiff.code = codeData.get(i);
                banks.add(bankDiff);
            }
             adapter = new SearchListAdapter(this, defaultData, imageData, codeData,title,banks);
        }else {
            adapter = new SearchListAdapter(this, defaultData, title);
        }
        list.setAdapter(adapter);

        setBusy("loading", false);
    }

    private void prepareSearchView() {
        searchView = findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(false);
        searchView.requestFocus();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returning false leaves submit handling to the SearchView; filtering already
                // happens on every keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The listener is registered in onCreate before prepare creates the adapter, so
                // text changes that arrive before then are ignored.
                if (adapter != null)
                    adapter.getFilter().filter(newText);

                return true;
            }
        });
    }

    @Override
    public void setBusy(String s, boolean b) {
        // The same label is passed for busy and free, as prepare does with "loading".
        if (b)
            progressHelper.busy(s);
        else progressHelper.free(s);
    }

    /**
     * Binds one text row per entry, with a logo in bank mode, and filters entries by the query; a
     * tap on a row ends the activity with the chosen entry as the result.
     */
    private class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.SearchListViewHolder> implements Filterable {
        public ArrayList<String> values;
        private ArrayList<String> immutable;
        public ArrayList<String> images;
        public ArrayList<String> codeData;
        public ArrayList<BankDiff> shownBanks;
        private String title;
        private SearchActivity context;
        private ArrayList<BankDiff> allBanks;

        public SearchListAdapter(SearchActivity context, ArrayList<String> values, String title) {
            this.context = context;
            this.values = values;
            this.title = title;
            // values is the caller's list itself, while immutable is a private copy that keeps the
            // full set for every filter pass.
            this.immutable = new ArrayList<>(this.values);
        }

        public SearchListAdapter(SearchActivity context, ArrayList<String> values, ArrayList<String> images, ArrayList<String> codeData, String title, ArrayList<BankDiff> banks) {
            this.context = context;
            this.values = values;
            this.images = images;
            this.codeData = codeData;
            this.title = title;
            this.immutable = new ArrayList<>(this.values);
            this.shownBanks = banks;
            // allBanks keeps the full bank set while shownBanks is rewritten by the bank filter.
            this.allBanks = new ArrayList<>(shownBanks);
        }

        @NonNull
        @Override
        public SearchListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
            return new SearchListViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull SearchListViewHolder holder, int position) {
            holder.value.setText(values.get(position));

            // In bank mode the logo is picked by the same position as the name, so images must be
            // index-aligned with values.
            if (title.equals("Choose Bank")) {
                holder.imageView.setVisibility(View.VISIBLE);
                Glide.with(context).load(images.get(position)).into(holder.imageView);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }

            // A row showing the "Nothing found" sentinel added by the filter is disabled and gets
            // no click listener.
            if (!holder.value.getText().equals("Nothing found")) {
                holder.itemView.setEnabled(true);
                holder.itemView.setOnClickListener(view -> {
                    String data;
                    try {
                        // position is captured when the row is bound, so the tap reads whichever
                        // entry sits at that index at click time.
                        data = values.get(position);
                    } catch (Exception e) {
                        data = defaultData.get(position);
                    }

                    Intent intent = new Intent();
                    // The chosen text goes back under EXTRA_RETURN_RESULT, and
                    // EXTRA_ASSIST_CONTEXT from the launching intent is echoed unchanged; bank
                    // mode adds the logo under EXTRA_REFERRER and the code under EXTRA_SPLIT_NAME.
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, data);
                    intent.putExtra(Intent.EXTRA_ASSIST_CONTEXT, getIntent().getStringExtra(Intent.EXTRA_ASSIST_CONTEXT));
                    if (title.equals("Choose Bank")){
                        intent.putExtra(Intent.EXTRA_REFERRER,images.get(position));
                        intent.putExtra(Intent.EXTRA_SPLIT_NAME,codeData.get(position));
                    }
                    if (containsExtraData) {
                        intent.putExtra(EXTRA_DATA, extraData);
                    }
                    // The caller receives SEARCH_INTENT (100) as the result code instead of
                    // RESULT_OK.
                    setResult(SEARCH_INTENT, intent);

                    SearchActivity.this.finish();
                });
            } else {
                holder.itemView.setEnabled(false);
            }
        }

        @Override
        public int getItemCount() {
            return values.size();
        }

        private class SearchListViewHolder extends RecyclerView.ViewHolder {
            TextView value;
            ImageView imageView;

            SearchListViewHolder(View itemView) {
                super(itemView);
                value = itemView.findViewById(R.id.value);
                imageView = itemView.findViewById(R.id.imageView);
            }
        }

        @Override
        public Filter getFilter() {
            return filterList;
        }

        private Filter filterList = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence searchSeq) {
                ArrayList<String> filteredList = new ArrayList<>();
                if (searchSeq == null || searchSeq.length() == 0) {
                    filteredList.addAll(immutable);
                } else {
                    String pattern = searchSeq.toString().toLowerCase().trim();

                    for (String s : immutable) {
                        if (s.toLowerCase().startsWith(pattern))
                            filteredList.add(s);
                    }

                    for (String s : immutable) {
                        if (s.toLowerCase().contains(pattern)
                                && !filteredList.contains(s))
                            filteredList.add(s);
                    }

                    // A query with no match yields a single sentinel row instead of an empty list.
                    if (filteredList.isEmpty())
                        filteredList.add("Nothing found");
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }


            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread and replaces the contents in place, so values keeps its
                // identity with the activity's defaultData.
                values.clear();
                values.addAll((List<String>) filterResults.values);
                notifyDataSetChanged();
            }
        };
        /**
         * Does the same two-pass match as filterList on bank names over allBanks, keeping each
         * bank's logo and code together with its name, and writes the result into shownBanks.
         */
        private Filter bankfilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence searchSeq) {
                ArrayList<BankDiff> filteredList = new ArrayList<>();
                if (searchSeq == null || searchSeq.length() == 0) {
                    filteredList.addAll(allBanks);
                } else {
                    String pattern = searchSeq.toString().toLowerCase().trim();

                    for (BankDiff s : allBanks) {
                        if (s.name.toLowerCase().startsWith(pattern))
                            filteredList.add(s);
                    }

                    for (BankDiff s : allBanks) {
                        if (s.name.toLowerCase().contains(pattern)
                                && !filteredList.contains(s))
                            filteredList.add(s);
                    }

                    if (filteredList.isEmpty()) {
                        BankDiff bankDiff = new BankDiff();
                        bankDiff.name = "Nothing found";
                        // The sentinel's logo holds a drawable resource id converted to text, and
                        // its code is a fixed marker value.
                        bankDiff.logo = String.valueOf(R.drawable.bank);
                        bankDiff.code = "NODATATEST";
                        filteredList.add(bankDiff);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }


            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                shownBanks.clear();
                shownBanks.addAll((List<BankDiff>) filterResults.values);
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Groups one bank's display name, logo reference and code so that filtering moves all three
     * together.
     */
    public class BankDiff {
        String code;
        String name;
        String logo;
    }
}
