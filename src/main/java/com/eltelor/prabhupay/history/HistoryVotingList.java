/*
 * Shows a scrolling list of the user's voting history entries, loaded from the user repository and
 * grouped under date headers. onCreate wires the views and builds the adapter over the same mList
 * instance the activity fills, then calls filter(null). filter resets the list and page and calls
 * request, which sends JSON params to the repository's "getHistory" and appends each emitted batch
 * to mList. When the request completes or fails, the progress indicator is released, and the
 * empty-state view appears if no rows arrived. Tapping a row opens HistoryDetailsActivity with
 * that row's fields as extras.
 */
package com.eltelor.prabhupay.history;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.models.history.HistoryCollection;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.ProgressHelper;
import com.eltelor.utils.ui.ProgressTrigger;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * Implements ProgressTrigger so ProgressHelper busy/free calls go through setBusy; filtering is
 * done through filter(Bundle), not through getFilter.
 */
public class HistoryVotingList extends AppCompatActivity implements ProgressTrigger, Filterable {

    private static final String TAG = HistoryVotingList.class.getSimpleName();
    /**
     * Reason key passed to both busy and free, so the progress shown for a request is released
     * under the same key.
     */
    private static final String PR_GET_DATA = "pr_get_data";

    /**
     * This exact list object is handed to the adapter, so clearing or appending here is what the
     * RecyclerView shows after notifyDataSetChanged.
     */
    private ArrayList<HistoryCollection.GetHistoryResponse.HistoryData> mList = new ArrayList<>();
    private HistoryVotingList.HistoryTransactionRecyclerViewAdapter adapter;

    private boolean isLoading = false;
    /**
     * Page index sent when the bundle has no "page" key; filter resets it to 0.
     */
    private int currentPage = 0;

    /**
     * Stored filter values, used as fallbacks whenever a bundle lacks the matching key; filter
     * overwrites them from a non-null bundle, so later calls reuse the last values.
     */
    private String filterFrom = "";
    private String filterTo = "";
    private String filterDrCr = "";
    private String filterStatus = "";
    private String filterKeyword = "voting";
    private String filterLength = "20";


    SwipeRefreshLayout refreshLayout;

    Toolbar toolbar;

    RecyclerView recyclerView;

    ImageView imageView;

    private ProgressHelper progressHelper;

    private RelativeLayout emptyStateView;

    /**
     * Holds the history subscription so onDestroy can dispose it and stop callbacks touching views
     * after the activity is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voting_history_list);

        ProgressBar progressBar = findViewById(R.id.progress_bar);
        this.progressHelper = ProgressHelper.newInstance(TAG, this, progressBar);
        this.recyclerView = findViewById(R.id.history_ticket_recycler_view);
        emptyStateView = findViewById(R.id.linearTest);
        imageView = findViewById(R.id.nohistory_img);
        toolbar = findViewById(R.id.voting_list_toolbar);
        setUpToolbar();
        // Receives mList itself rather than a copy, which keeps the adapter and the activity in
        // sync.
        adapter = new HistoryVotingList.HistoryTransactionRecyclerViewAdapter(mList, getApplicationContext());
        adapter.notifyDataSetChanged();
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(adapter);
        // Empty-state image is loaded once here and only toggled visible later.
        Glide.with(getApplicationContext()).load(R.raw.nohistoryt).into(imageView);
        // Initial load with no bundle, so every request param comes from the stored defaults.
        filter(null);
    }


    private void setUpToolbar() {
        setSupportActionBar(toolbar);
        // The action bar is non-null here because setSupportActionBar was just given the toolbar.
        getSupportActionBar().setTitle("Voting History");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });

    }


    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Clears the list and page before requesting, so results replace the old rows rather than
     * being appended. For example, filter with a bundle holding "from"="x" stores filterFrom="x";
     * a later filter(null) still sends from="x".
     */
    public void filter(Bundle bundle) {
        mList.clear();
        currentPage = 0;

        if (bundle != null) {
            filterFrom = bundle.getString("from", filterFrom);
            filterTo = bundle.getString("to", filterTo);
            filterDrCr = bundle.getString("drCr", filterDrCr);
            filterStatus = bundle.getString("status", filterStatus);
            filterKeyword = bundle.getString("keyword", filterKeyword);
            currentPage = 0;
            filterLength = bundle.getString("length", filterLength);
        }
        // The raw bundle is passed on; request reads it again and can also take a "page" value
        // that only a bundle can supply.
        request(bundle);
    }

    @SuppressWarnings("unchecked")
    private void request(Bundle triggerFilter) {
        setBusy(PR_GET_DATA, true);
        this.isLoading = true;
        emptyStateView.setVisibility(View.GONE);
        final JsonObject params = new JsonObject();
        // A null bundle becomes an empty Bundle, so every getString below falls back to the stored
        // field.
        final Bundle filter = (triggerFilter == null) ? new Bundle() : triggerFilter;
        params.addProperty("from", filter.getString("from", filterFrom));
        params.addProperty("to", filter.getString("to", filterTo));
        params.addProperty("drCr", filter.getString("drCr", filterDrCr));
        params.addProperty("status", filter.getString("status", filterStatus));
        // Keyword is always sent as "voting", whatever filterKeyword holds.
        params.addProperty("keyword", "voting");
        // Page is sent as a string: the bundle's "page" if present, else currentPage, e.g. "0" on
        // a fresh filter.
        params.addProperty("page", filter.getString("page", String.valueOf(currentPage)));
        params.addProperty("length", filter.getString("length", filterLength));

        // Repository is looked up reflectively by URI contract and method name; the returned
        // object is cast without a check, hence the suppressed warning.
        Observable<ArrayList<HistoryCollection.GetHistoryResponse.HistoryData>> observable =
                (Observable<ArrayList<HistoryCollection.GetHistoryResponse.HistoryData>>) Reflect.repoGet(UriContracts.URI_USER_REPO,
                        "getHistory",
                        getApplicationContext(),
                        params);
        disposables.add(observable.subscribeWith(new DisposableObserver<ArrayList<HistoryCollection.GetHistoryResponse.HistoryData>>() {

            @Override
            public void onNext(ArrayList<HistoryCollection.GetHistoryResponse.HistoryData> items) {
                // Each emission is appended, so a multi-emission source builds the list up batch
                // by batch.
                mList.addAll(items);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                setBusy(PR_GET_DATA, false);
                isLoading = false;
                // Empty state only when nothing loaded; rows already shown stay visible on error.
                if (mList.size() == 0) {
                    emptyStateView.setVisibility(View.VISIBLE);
                }
                // RETRY resubmits the same bundle without clearing mList; CANCEL does nothing; any
                // other action shows the error message as a toast.
                ExceptionHandler.handleException(HistoryVotingList.this,
                        e,
                        action -> {
                            if (action == ExceptionHandler.RETRY) {
                                request(filter);
                            } else if (action != ExceptionHandler.CANCEL) {
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }

            @Override
            public void onComplete() {
                // Completion releases progress and shows the empty state when zero rows arrived.
                setBusy(PR_GET_DATA, false);
                isLoading = false;

                if (mList.size() == 0) {
                    emptyStateView.setVisibility(View.VISIBLE);
                }
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Disposing before super.onDestroy prevents pending observers from running against
        // destroyed views.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void setBusy(final String reason, final boolean busy) {
        // Maps the boolean onto ProgressHelper's busy/free using the caller's reason key.
        if (busy)
            this.progressHelper.busy(reason);
        else
            this.progressHelper.free(reason);
    }

    /**
     * Non-static inner class, so it can use the activity's getResources, getApplicationContext and
     * startActivity.
     */
    public class HistoryTransactionRecyclerViewAdapter extends RecyclerView.Adapter<HistoryVotingList.HistoryTransactionRecyclerViewAdapter.ViewHolder> {

        private ArrayList<HistoryCollection.GetHistoryResponse.HistoryData> mList;
        private Context mContext;
        private String today, yesterday;
        private SimpleDateFormat generalSdf, givenSdf;

        public HistoryTransactionRecyclerViewAdapter(ArrayList<HistoryCollection.GetHistoryResponse.HistoryData> mList, Context mContext) {
            this.mList = mList;
            this.mContext = mContext;
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            today = sdf.format(new Date());
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            yesterday = sdf.format(calendar.getTime());

            // Dates arrive as MM/dd/yyyy text; givenSdf parses them and generalSdf reformats them
            // as weekday, month, day and year for the header.
            generalSdf = new SimpleDateFormat("EEE, MMM dd yyyy");
            givenSdf = new SimpleDateFormat("MM/dd/yyyy");
        }

        @Override
        public HistoryVotingList.HistoryTransactionRecyclerViewAdapter.ViewHolder
        onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_transaction_list_item, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Applies one color resource to the status text, the icon tint and the amount text, then
         * loads the icon drawable with Glide.
         */
        private void setStatusVisuals(HistoryVotingList.HistoryTransactionRecyclerViewAdapter.ViewHolder holder, int textColor, int drawable) {
            holder.status.setTextColor(getResources().getColor(textColor));
            holder.historyStatus.setColorFilter(ContextCompat.getColor(getApplicationContext(), textColor), PorterDuff.Mode.SRC_IN);
            holder.transactionAmount.setTextColor(getResources().getColor(textColor));
            Glide.with(getApplicationContext()).load(getResources().getDrawable(drawable)).into(holder.historyStatus);

        }

        @Override
        public void onBindViewHolder(
                ViewHolder holder,
                final int position) {

            // Status is normalised by HistoryDetailsActivity.parseStatus, then compared against
            // "success", "failed" and "pending"; any other value leaves the recycled view's
            // previous colors and icon in place.
            String status = HistoryDetailsActivity.parseStatus(mList.get(position).status);
            String inOut = mList.get(position).inOut;

            Glide.with(mContext)
                    .load(mList.get(position).img)
                    .placeholder(R.drawable.prabhu_logo)
                    .into(holder.transactionImage);

            holder.status.setText(status);
            // IN rows use the _out icons for success and failed and ic_txn_pending for pending;
            // other rows use the _in icons or ic_txn_pending_failed.
            if (status.equals("success") && inOut.equals("IN")) {
                setStatusVisuals(holder, R.color.txn_success_text_color, R.drawable.ic_txn_success_out);
            } else if (status.equals("success")) {
                setStatusVisuals(holder, R.color.txn_success_text_color, R.drawable.ic_txn_success_in);
            } else if (status.equals("failed") && inOut.equals("IN")) {
                setStatusVisuals(holder, R.color.txn_failed_text_color, R.drawable.ic_txn_failed_out);
            } else if (status.equals("failed")) {
                setStatusVisuals(holder, R.color.txn_failed_text_color, R.drawable.ic_txn_failed_in);
            } else if (status.equals("pending") && inOut.equals("IN")) {
                setStatusVisuals(holder, R.color.txn_pending_text_color, R.drawable.ic_txn_pending);
            } else if (status.equals("pending")) {
                setStatusVisuals(holder, R.color.txn_pending_text_color, R.drawable.ic_txn_pending_failed);
            }

            holder.transactionTitle.setText(mList.get(position).title);
            holder.transactionTxnId.setText(mList.get(position).txnId);
            holder.transactionTime.setText(mList.get(position).time);
            holder.transactionAmount.setText(mList.get(position).amount);

            String dateItem;
            // requireNonNull satisfies parse's nullable result; if the text doesn't parse, the raw
            // date string is shown instead.
            try {
                dateItem = generalSdf.format(Objects.requireNonNull(givenSdf.parse(mList.get(position).date)));
            } catch (ParseException e) {
                dateItem = mList.get(position).date;
            }

            // A header shows on row 0 and whenever a row's raw date differs from the row above, so
            // only consecutive same-date rows share one; dates A, A, B give headers on rows 0 and
            // 2.
            if (position == 0) {
                holder.transactionDate.setVisibility(View.VISIBLE);
                holder.transactionDate.setText(dateItem);
            } else {
                String previousDate = mList.get(position - 1).date;
                if (mList.get(position).date.equals(previousDate)) {
                    holder.transactionDate.setVisibility(View.GONE);
                } else {
                    holder.transactionDate.setVisibility(View.VISIBLE);
                    holder.transactionDate.setText(dateItem);
                }
            }

            // The listener captures the position at bind time and sends the row's fields under the
            // keys the details screen reads.
            holder.constraintLayout.setOnClickListener(view -> {
                Intent intent = new Intent(HistoryVotingList.this.getApplication(), HistoryDetailsActivity.class);
                intent.putExtra("TXN_ID", mList.get(position).txnId);
                intent.putExtra("title", mList.get(position).title);
                intent.putExtra("amount", mList.get(position).amount);
                intent.putExtra("inout", mList.get(position).inOut);
                intent.putExtra("status", mList.get(position).status);
                intent.putExtra("time", mList.get(position).time);
                intent.putExtra("date", mList.get(position).date);
                intent.putExtra("img", mList.get(position).img);
                // An empty cashback string is sent as "0", so the details screen always receives a
                // cashback value.
                if (!mList.get(position).cashBackAmount.isEmpty()) {
                    intent.putExtra("cashback", mList.get(position).cashBackAmount);
                } else {
                    intent.putExtra("cashback", "0");
                }

                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            // Count follows the shared list, so it changes as soon as the activity clears or
            // appends.
            return mList.size();
        }

        /**
         * Caches each row's view lookups once per inflated layout so binding doesn't call
         * findViewById again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView transactionTitle;
            TextView transactionTxnId;
            TextView transactionTime;
            TextView transactionAmount;
            ImageView transactionImage;
            View divider;
            ConstraintLayout constraintLayout;
            TextView transactionDate;
            TextView status;
            ImageView historyStatus;

            public ViewHolder(View itemView) {
                super(itemView);

                transactionDate = itemView.findViewById(R.id.transaction_date);
                transactionTitle = itemView.findViewById(R.id.transaction_title);
                transactionTxnId = itemView.findViewById(R.id.transaction_txnID);
                transactionTime = itemView.findViewById(R.id.transaction_time);
                transactionAmount = itemView.findViewById(R.id.transaction_amount);
                transactionImage = itemView.findViewById(R.id.transaction_image);
                historyStatus = itemView.findViewById(R.id.icon_history);
                constraintLayout = itemView.findViewById(R.id.transaction_constraint_layout);
                status = itemView.findViewById(R.id.status);
                divider = itemView.findViewById(R.id.history_divider);
            }
        }
    }
}
