/*
 * Shows the user's transaction history as a paged, filterable list, with a progress indicator and
 * an empty-state view. onCreateView builds the list and requests the first page, and a scroll
 * listener asks for the next page each time the list hits its bottom. request builds a JSON filter
 * from the stored filter fields, with any keys in its argument bundle taking precedence, and
 * appends each page of results to one list that the fragment and its adapter share. filter and
 * reset cancel the pending load, clear the list and page counter, and start again from page 0. The
 * adapter formats each row and opens a details screen when a row is clicked.
 */
package com.eltelor.prabhupay.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.models.history.HistoryCollection;
import com.eltelor.utils.interfaces.Filterable;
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
import java.util.Objects;

/**
 * Filterable supplies filter and reset, which re-query the list; ProgressTrigger supplies setBusy,
 * which request and its observer use to show and hide the progress indicator under one reason key.
 */
public class HistoryTransactionFragment extends Fragment implements Filterable, ProgressTrigger {
    // region Public Elements

    public static RecyclerView recyclerView;

    // endregion

    // region Private Elements

    private static final String TAG = "HistoryTransactionFragment";
    /**
     * Reason key passed to the progress helper for list loads, so each busy call made by request
     * is later matched by a free call with the same key.
     */
    private static final String PR_GET_DATA = "pr_get_data";
    private RelativeLayout emptyStateView;
    /**
     * Page index sent to the server; the first request sends "0" and each bottom-of-list scroll
     * pre-increments it, so the next scroll sends "1", then "2".
     */
    private int currentPage = 0;
    /**
     * Set while a request is in flight; the scroll listener checks it so reaching the bottom
     * repeatedly does not start overlapping page loads.
     */
    private boolean isLoading = false;
    private ProgressHelper progressHelper;
    /**
     * The same list instance is handed to the adapter, so results appended here show up in the
     * adapter once it is notified.
     */
    private final ArrayList<HistoryCollection.GetHistoryResponse.HistoryData> mList = new ArrayList<>();
    private HistoryTransactionRecyclerViewAdapter adapter;
    /**
     * Holds the subscription of the current load, so cancelPending can drop it before the view
     * goes away or a new query starts.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Stored filter values, sent with every request unless the argument bundle overrides them; an
     * empty string is sent as-is.
     */
    private String filterFrom = "";
    private String filterTo = "";
    private String filterDrCr = "";
    private String filterStatus = "";
    private String filterKeyword = "";
    /**
     * Page size sent as "length"; reset does not clear it, so a length set through filter stays in
     * effect.
     */
    private String filterLength = "20";

    // endregion

    public HistoryTransactionFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Drops any in-flight load first, so its callbacks cannot touch views or the progress
        // helper after the view is torn down.
        cancelPending();

        // The static field is cleared only if it still points at this view's list; if a newer
        // instance has already reassigned it, that reference is left alone.
        if (getView() != null && getView().findViewById(R.id.history_transaction_recycler_view) == recyclerView)
            recyclerView = null;

        super.onDestroyView();
    }

    private void cancelPending() {
        // Frees the progress reason only while a load is active, keeping busy and free calls
        // paired; if nothing is loading there is no busy call to undo.
        if (isLoading)
            setBusy(PR_GET_DATA, false);

        isLoading = false;

        // clear disposes the current subscriptions but leaves the container usable for the next
        // request.
        disposables.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_transaction, container, false);

        ProgressBar progressBar = view.findViewById(R.id.progress_bar);

        progressHelper = ProgressHelper.newInstance(TAG, getActivity(), progressBar);

        // Hidden at the start of each request and shown again when a response, an error or
        // completion leaves the list with no items.
        emptyStateView = view.findViewById(R.id.linearTest);

        // The static field is reassigned on every onCreateView and cleared in onDestroyView, so it
        // refers to the most recently created view while that view lives.
        recyclerView = view.findViewById(R.id.history_transaction_recycler_view);

        adapter = new HistoryTransactionRecyclerViewAdapter(this.mList, getContext());

        adapter.notifyDataSetChanged();

        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // canScrollVertically(1) is false once the last row is fully visible, and that is when the
        // next page is requested.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView
                                                     recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page once the list reaches its bottom
                if (!recyclerView.canScrollVertically(1) && !isLoading)
                {
                    Bundle bundle = new Bundle();

                    // The page key marks this as a paging request, which request uses to roll the
                    // counter back if the load fails.
                    bundle.putString("page", String.valueOf(++currentPage));

                    request(bundle);
                }
            }
        });

        // A null bundle means the stored filters and currentPage, which is 0 here, are used for
        // the first page.
        request(null);

        return view;
    }

    @SuppressWarnings("unchecked")
    private void request(Bundle arguments) {
        // The progress indicator and isLoading are set before the call, so the scroll listener
        // sees a load in progress right away.
        setBusy(PR_GET_DATA, true);

        isLoading = true;
        emptyStateView.setVisibility(View.GONE);

        JsonObject filter = new JsonObject();

        if (arguments == null)
            arguments = new Bundle();

        // Each value comes from the argument bundle when it has the key and from the stored field
        // otherwise; keyword always comes from the stored field.
        filter.addProperty("from", arguments.getString("from", filterFrom));
        filter.addProperty("to", arguments.getString("to", filterTo));
        filter.addProperty("drCr", arguments.getString("drCr", filterDrCr));
        filter.addProperty("status", arguments.getString("status", filterStatus));
        filter.addProperty("keyword", filterKeyword);
        filter.addProperty("page", arguments.getString("page", String.valueOf(currentPage)));
        filter.addProperty("length", arguments.getString("length", filterLength));

        // The repository call is found by URI and method name at runtime, so its result is cast to
        // an Observable of history lists here.
        Observable<ArrayList<HistoryCollection.GetHistoryResponse.HistoryData>> obs =
                (Observable<ArrayList<HistoryCollection.GetHistoryResponse.HistoryData>>) Reflect.repoGet(
                UriContracts.URI_USER_REPO, "getHistory", getActivity().getApplicationContext(),
                filter);

        // Captured for the observer. A failed scroll request such as page "3" drops currentPage
        // back to 2, so the next scroll asks for page 3 again.
        final boolean pageRequest = arguments.containsKey("page");
        final Bundle retryArguments = arguments;

        disposables.add(obs.subscribeWith(new DisposableObserver<ArrayList<HistoryCollection.GetHistoryResponse.HistoryData>>() {
            @Override
            public void onNext(@NonNull ArrayList<HistoryCollection.GetHistoryResponse.HistoryData> response) {
                // Each emitted page is appended, not replaced; only filter and reset clear the
                // list.
                mList.addAll(response);

                if (mList.size() == 0)
                    emptyStateView.setVisibility(View.VISIBLE);

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                setBusy(PR_GET_DATA, false);

                e.printStackTrace();

                // The > 0 check keeps the counter from going below zero when a page request fails
                // at page 0.
                if (pageRequest && currentPage > 0)
                    currentPage--;

                isLoading = false;

                if (mList.size() == 0)
                    emptyStateView.setVisibility(View.VISIBLE);

                // On RETRY, the counter is raised again to undo the rollback, and the same bundle,
                // with its original page string, is sent again. The view check stops a retry after
                // the view is gone; other unhandled errors show their message as a toast.
                ExceptionHandler.handleException(getActivity(), e, choice -> {
                    if (choice == ExceptionHandler.RETRY && getView() != null) {
                        if (pageRequest)
                            currentPage++;

                        request(retryArguments);
                    } else if (choice == ExceptionHandler.NOT_HANDLED && getContext() != null) {
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onComplete() {
                setBusy(PR_GET_DATA, false);

                isLoading = false;

                if (mList.size() == 0)
                    emptyStateView.setVisibility(View.VISIBLE);
            }
        }));
    }

    @Override
    public void filter(Bundle filter) {
        // Cancelling first stops a load started under the old filters from appending rows after
        // the list is cleared.
        cancelPending();

        mList.clear();

        adapter.notifyDataSetChanged();

        currentPage = 0;

        // Only keys present in the bundle replace the stored filters, so a bundle holding only
        // "status" keeps the current dates, direction and keyword.
        filterFrom = filter.getString("from", filterFrom);
        filterTo = filter.getString("to", filterTo);
        filterDrCr = filter.getString("drCr", filterDrCr);
        filterStatus = filter.getString("status", filterStatus);
        filterKeyword = filter.getString("keyword", filterKeyword);

        currentPage = 0;
        filterLength = filter.getString("length", filterLength);

        // The bundle itself is passed on, so a "page" key inside it is sent to the server and also
        // marks the request as a paging request.
        request(filter);
    }

    @Override
    public void reset() {
        // Cancels the pending load and blanks every stored filter except the length, then requests
        // page 0 again with a null bundle.
        cancelPending();

        adapter.notifyDataSetChanged();

        filterDrCr = "";
        filterFrom = "";
        filterTo = "";
        filterKeyword = "";
        filterStatus = "";

        mList.clear();

        currentPage = 0;

        request(null);
    }

    @Override
    public void setBusy(String reason, boolean value)
    {
        // true marks the reason busy and false frees it; setting the busy state and clearing it
        // are both handled by the progress helper.
        if (value)
            progressHelper.busy(reason);
        else
            progressHelper.free(reason);
    }

    // region Inner Class

    public class HistoryTransactionRecyclerViewAdapter extends RecyclerView.Adapter<HistoryTransactionRecyclerViewAdapter.ViewHolder> {

        private final Context mContext;
        private final ArrayList<HistoryCollection.GetHistoryResponse.HistoryData> mList;
        private final SimpleDateFormat generalSdf, givenSdf;

        /**
         * Keeps a reference to the fragment's list rather than a copy, so getItemCount and binding
         * always reflect what the fragment has appended or cleared.
         */
        public HistoryTransactionRecyclerViewAdapter(ArrayList<HistoryCollection.GetHistoryResponse.HistoryData> mList, Context mContext) {
            this.mList = mList;
            this.mContext = mContext;

            Calendar yesterday = Calendar.getInstance();

            yesterday.add(Calendar.DATE, -1);

            // Dates arrive as month/day/year text and are shown as weekday, month, day and year;
            // the two formats are built once and reused for every row.
            this.generalSdf = new SimpleDateFormat("EEE, MMM dd yyyy");

            this.givenSdf = new SimpleDateFormat("MM/dd/yyyy");
        }

        @NonNull
        @Override
        public HistoryTransactionRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.history_transaction_list_item, parent, false));
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull HistoryTransactionRecyclerViewAdapter.ViewHolder holder, int position) {
            // The raw status is normalised by HistoryDetailsActivity.parseStatus, and the branches
            // below compare its result against the lower-case names success, failed and pending.
            String status = HistoryDetailsActivity.parseStatus(mList.get(position).status);

            String inOut = mList.get(position).inOut;

            Glide
                    .with(mContext)
                    .load(mList.get(position).img)
                    .placeholder(R.drawable.prabhu_logo)
                    .into(holder.transactionImage);

            holder.status.setText(status);

            // A color and an icon are picked from the status together with whether the entry is
            // marked "IN"; any other status matches no branch and skips this step.
            if (status.equals("success") && inOut.equals("IN"))
                setStatusVisuals(holder, R.color.txn_success_text_color, R.drawable.ic_txn_success_out);
            else if (status.equals("success"))
                setStatusVisuals(holder, R.color.txn_failed_text_color, R.drawable.ic_txn_failed_in);
            else if (status.equals("failed") && inOut.equals("IN"))
                setStatusVisuals(holder, R.color.txn_pending_text_color, R.drawable.ic_txn_failed_out);
            else if (status.equals("failed"))
                setStatusVisuals(holder, R.color.txn_pending_text_color, R.drawable.ic_txn_failed_in_two);
            else if (status.equals("pending") && inOut.equals("IN"))
                setStatusVisuals(holder, R.color.txn_pending_text_color_new, R.drawable.ic_txn_pending);
            else if (status.equals("pending"))
                setStatusVisuals(holder, R.color.txn_pending_text_color_new, R.drawable.ic_txn_pending_failed);

            holder.transactionTitle.setText(mList.get(position).title);

            holder.transactionTxnId.setText(mList.get(position).txnId);

            holder.transactionTime.setText(mList.get(position).time);

            holder.transactionAmount.setText(mList.get(position).amount);

            String formattedDate = "";

            try {
                // If the date text does not match the month/day/year pattern, the raw string is
                // shown instead.
                formattedDate = this.generalSdf.format(Objects.requireNonNull(this.givenSdf.parse(mList.get(position).date)));
            } catch (ParseException e) {
                formattedDate = mList.get(position).date;
            }

            // show the date header only for the first item of each day
            if (position == 0) {
                holder.transactionDate.setVisibility(View.VISIBLE);

                holder.transactionDate.setText(formattedDate);
            } else {
                // Adjacent rows are compared on the raw date string, so a run of same-day entries
                // shows one header at its first row.
                if (mList.get(position).date.equals(mList.get(position - 1).date))
                    holder.transactionDate.setVisibility(View.GONE);
                else {
                    holder.transactionDate.setVisibility(View.VISIBLE);

                    holder.transactionDate.setText(formattedDate);
                }
            }

            // The click sends every field of the row as an extra, so the details screen can show
            // the entry without fetching it again.
            holder.constraintLayout.setOnClickListener(view -> {
                Intent intent = new Intent(getActivity(), HistoryDetailsActivity.class);

                intent.putExtra("TXN_ID", mList.get(position).txnId);
                intent.putExtra("title", mList.get(position).title);
                intent.putExtra("amount", mList.get(position).amount);
                intent.putExtra("inout", mList.get(position).inOut);
                intent.putExtra("status", mList.get(position).status);
                intent.putExtra("time", mList.get(position).time);
                intent.putExtra("date", mList.get(position).date);
                intent.putExtra("img", mList.get(position).img);

                // An empty cashback string is sent as "0", so the details screen always gets a
                // number-like value.
                if (!mList.get(position).cashBackAmount.isEmpty())
                    intent.putExtra("cashback", mList.get(position).cashBackAmount);
                else
                    intent.putExtra("cashback", "0");

                startActivity(intent);
            });
        }

        private void setStatusVisuals(ViewHolder holder, int color, int icon) {
            // The same color is applied to the status text, used as an SRC_IN tint on the status
            // icon, and applied to the amount text. The icon drawable is then loaded into that
            // tinted view through Glide.
            holder.status.setTextColor(getResources().getColor(color));

            holder.historyStatus.setColorFilter(ContextCompat.getColor(getContext(), color), PorterDuff.Mode.SRC_IN);

            holder.transactionAmount.setTextColor(getResources().getColor(color));

            Glide
                .with(getContext())
                .load(getResources().getDrawable(icon))
                .into(holder.historyStatus);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Looks up each child view once per inflated row, so binding can reuse them without
         * searching the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView transactionDate;
            TextView transactionTitle;
            TextView transactionTxnId;
            TextView transactionTime;
            TextView transactionAmount;
            ImageView transactionImage;
            ImageView historyStatus;
            ConstraintLayout constraintLayout;
            TextView status;
            View divider;

            public ViewHolder(@NonNull View itemView) {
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

    // endregion
}
