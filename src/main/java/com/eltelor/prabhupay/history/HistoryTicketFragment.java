/*
 * Shows a paged list of ticket history entries fetched from the user repository as an RxJava
 * observable. onCreateView wires an adapter to the shared list and a scroll listener that asks for
 * the next page when the list can't scroll further down. filter and reset clear the list, set the
 * page back to zero and start a new request. request builds a JSON body from the call's bundle,
 * falling back to the stored filter fields, appends each result to the list, and shows an empty
 * state when nothing has loaded. The isLoading flag and the stored disposable keep page loads from
 * overlapping and let a pending load be cancelled.
 */
package com.eltelor.prabhupay.history;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.eltelor.prabhupay.core.models.history.HistoryCollection.GetHistoryResponse;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.interfaces.Filterable;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.ProgressHelper;
import com.eltelor.utils.ui.ProgressTrigger;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

public class HistoryTicketFragment extends Fragment implements Filterable, ProgressTrigger {

    private static final String TAG = "HistoryTransactionFragment";
    /**
     * Reason key for the progress helper; every busy call under it is paired with a free call
     * under the same key.
     */
    private static final String PR_GET_DATA = "pr_get_data";
    private HistoryTicketRecyclerAdapter adapter;
    /**
     * Zero-based page of the last request. It is incremented before each scroll-triggered load
     * and lowered again when that load fails and is not retried.
     */
    private int currentPage = 0;
    /**
     * Set true in request and false on complete, error or cancel, so the scroll listener can't
     * start a second page while one is in flight.
     */
    private boolean isLoading = false;
    /**
     * Kept so cancelRequest and onDestroyView can dispose the pending load.
     */
    private Disposable historyRequest;
    private ProgressHelper progressHelper;
    /**
     * Set in onCreateView and cleared in onDestroyView.
     */
    public static RecyclerView recyclerView;
    private RelativeLayout emptyStateView;
    /**
     * The adapter is given this same list instance, so clearing or adding here changes the rows
     * once notifyDataSetChanged runs.
     */
    private final ArrayList<GetHistoryResponse.HistoryData> mList = new ArrayList<>();
    /**
     * Stored filter values act as defaults in request for any key the call's bundle lacks.
     */
    private String filterFrom = "";
    private String filterTo = "";
    private String filterDrCr = "";
    private String filterStatus = "";
    private String filterKeyword = "";
    /**
     * Page size, sent as a string; reset leaves it unchanged.
     */
    private String filterLength = "20";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.history_ticket, container, false);
        ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);

        progressHelper = ProgressHelper.newInstance(TAG, getActivity(), progressBar);
        emptyStateView = rootView.findViewById(R.id.linearTest);
        recyclerView = rootView.findViewById(R.id.history_ticket_recycler_view);
        adapter = new HistoryTicketRecyclerAdapter(mList, getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the bottom is reached; this fires on every
                // scroll-state change there, so the isLoading check stops repeat loads.
                if (!recyclerView.canScrollVertically(1)) {
                    if (!isLoading) {
                        Bundle filter = new Bundle();
                        // The pre-increment makes the first scroll load ask for page 1 after the
                        // initial page 0; only the page key is set, so the other fields come from
                        // the stored filters.
                        filter.putString("page", String.valueOf(++currentPage));
                        request(filter);
                    }
                }
            }
        });

        // Initial load keeps the stored filters and page 0.
        filter(null);

        return rootView;

    }

    private void request(final Bundle filter) {
        setBusy(PR_GET_DATA, true);
        isLoading = true;
        emptyStateView.setVisibility(View.GONE);

        JsonObject object = new JsonObject();
        // A non-null bundle lets getString fall back to defaults, and onError's retry reuses this
        // same bundle.
        Bundle finalFilter = filter == null ? new Bundle() : filter;

        // For a bundle holding only page "3", the body carries the stored from, to, drCr and
        // status, page "3" and length "20".
        object.addProperty("from", finalFilter.getString("from", filterFrom));
        object.addProperty("to", finalFilter.getString("to", filterTo));
        object.addProperty("drCr", finalFilter.getString("drCr", filterDrCr));
        object.addProperty("status", finalFilter.getString("status", filterStatus));
        object.addProperty("keyword", "ticket");
        // Without a page key the current page is sent.
        object.addProperty("page", finalFilter.getString("page", String.valueOf(currentPage)));
        object.addProperty("length", finalFilter.getString("length", filterLength));

        // The repository method is called by name, and its result is cast to an observable of
        // history lists.
        Observable<ArrayList<GetHistoryResponse.HistoryData>> observable = (Observable<ArrayList<GetHistoryResponse.HistoryData>>) Reflect.repoGet(
                UriContracts.URI_USER_REPO, "getHistory", getActivity().getApplicationContext(), object);

        // subscribeWith returns the observer itself, which is the Disposable kept for cancelling.
        historyRequest = observable.subscribeWith(new DisposableObserver<ArrayList<GetHistoryResponse.HistoryData>>() {

            @Override
            public void onNext(ArrayList<GetHistoryResponse.HistoryData> list) {
                // Results are appended, so pages build up; filter and reset clear the list before
                // page 0.
                mList.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // Clearing busy and isLoading lets a later scroll try again.
                setBusy(PR_GET_DATA, false);
                e.printStackTrace();
                isLoading = false;
                try {
                    ExceptionHandler.handleException(getActivity(), e, choice -> {
                        // A retry runs only while the fragment still has a view.
                        if (choice == ExceptionHandler.RETRY && getView() != null) {
                            request(finalFilter);
                        }else if (!(choice == ExceptionHandler.CANCEL)) {
                            //empty
                        }
                        // If a scroll load set currentPage to 3 and fails without a retry,
                        // currentPage goes back to 2 so the next scroll asks for 3 again. The
                        // comparison leaves the page alone once a later load has moved it, and the
                        // initial load carries no page key, so it never goes below zero.
                        if (choice != ExceptionHandler.RETRY
                                && String.valueOf(currentPage).equals(finalFilter.getString("page"))) {
                            currentPage--;
                        }
                    });
                } catch (Exception ex) {
                    // An exception thrown by the handler itself is only logged.
                    Log.e(TAG, "onError: " + ex.getMessage());
                }
            }

            @Override
            public void onComplete() {
                setBusy(PR_GET_DATA, false);
                isLoading = false;
                // request hides the empty view first, so it reappears only when nothing has been
                // loaded after completion.
                if(mList.size() == 0){
                    emptyStateView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void filter(Bundle filter) {
        // Cancelling first keeps a pending load from appending to the list after it is cleared.
        cancelRequest();
        mList.clear();
        adapter.notifyDataSetChanged();
        currentPage = 0;
        if (filter != null) {
           // Keys missing from the bundle keep their earlier values, so filters merge rather than
           // replace.
           filterFrom = filter.getString("from", filterFrom);
           filterTo = filter.getString("to", filterTo);
           filterDrCr = filter.getString("drCr", filterDrCr);
           filterStatus = filter.getString("status", filterStatus);
           filterKeyword = filter.getString("keyword", filterKeyword);
           currentPage = 0;
           filterLength = filter.getString("length", filterLength);
        }
        // The bundle itself is passed on, so a page key in it overrides page 0 in the request
        // body.
        request(filter);
    }

    @Override
    public void reset() {
        filterFrom = "";
        filterTo = "";
        filterDrCr = "";
        filterStatus = "";
        filterKeyword = "";
        cancelRequest();
        mList.clear();
        adapter.notifyDataSetChanged();
        currentPage = 0;
        request(null);
    }

    /**
     * The busy flag is released only when a load was pending, keeping busy and free calls
     * balanced.
     */
    private void cancelRequest() {
        if (historyRequest != null) {
            historyRequest.dispose();
        }
        if (isLoading) {
            setBusy(PR_GET_DATA, false);
        }
        isLoading = false;
    }

    @Override
    public void onDestroyView() {
        // The pending load is disposed before the view goes, so no callback touches views that no
        // longer exist.
        cancelRequest();
        recyclerView = null;
        super.onDestroyView();
    }

    @Override
    public void setBusy(String reason, boolean busy) {
        if(busy){
            progressHelper.busy(reason);
        }else{
            progressHelper.free(reason);
        }
    }

    /**
     * An inner class, so it uses the fragment's getContext, getResources, getActivity and
     * startActivity.
     */
    public class HistoryTicketRecyclerAdapter extends RecyclerView.Adapter<HistoryTicketRecyclerAdapter.ViewHolder> {
        private final ArrayList<GetHistoryResponse.HistoryData> mList;
        private final Context mContext;
        private final SimpleDateFormat generalSdf;
        private final SimpleDateFormat givenSdf;

        public HistoryTicketRecyclerAdapter(ArrayList<GetHistoryResponse.HistoryData> inputList, Context context) {
            mList = inputList;
            mContext = context;
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -1);
            // Dates arrive as month/day/year and are shown as weekday, month name, day and year in
            // the default locale.
            generalSdf = new SimpleDateFormat("EEE, MMM dd, yyyy");
            givenSdf = new SimpleDateFormat("MM/dd/yyyy");
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(getContext()).inflate(R.layout.history_transaction_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            String transactionStatus, transactionInOut;

            // The mapped status and the direction choose a text colour and icon; inOut must not be
            // null, since equals is called on it.
            transactionStatus = HistoryDetailsActivity.parseStatus(mList.get(position).status);
            transactionInOut = mList.get(position).inOut;

            // The logo stays as a placeholder until the image loads, and clearOnDetach ends the
            // load when the view is detached.
            Glide.with(mContext).load(mList.get(position).img).placeholder(R.drawable.prabhu_logo).into(holder.transactionImage).clearOnDetach();

            holder.status.setText(transactionStatus);
            if (transactionStatus.equals("success") && transactionInOut.equals("IN")){
                setStatusVisuals(holder, R.color.txn_success_text_color, R.drawable.ic_txn_success_out);
            } else if (transactionStatus.equals("success")) {
                setStatusVisuals(holder, R.color.txn_failed_text_color, R.drawable.ic_txn_failed_in);
            } else if (transactionStatus.equals("failed") && transactionInOut.equals("IN")) {
                setStatusVisuals(holder, R.color.txn_pending_text_color, R.drawable.ic_txn_failed_out);
            } else if (transactionStatus.equals("failed")) {
                setStatusVisuals(holder, R.color.txn_pending_text_color, R.drawable.ic_txn_failed_in_two);
            } else if (transactionStatus.equals("pending") && transactionInOut.equals("IN")){
                setStatusVisuals(holder, R.color.txn_pending_text_color_new, R.drawable.ic_txn_pending);
            } else if (transactionStatus.equals("pending")){
                setStatusVisuals(holder, R.color.txn_pending_text_color_new, R.drawable.ic_txn_pending_failed);
            }

            holder.transactionTitle.setText(mList.get(position).title);
            holder.transactionTxnId.setText(mList.get(position).txnId);
            holder.transactionTime.setText(mList.get(position).time);
            holder.transactionAmount.setText(mList.get(position).amount);

            String displayDate;
            try {
                // requireNonNull covers a null result from parse; a parse failure shows the raw
                // date string instead.
                displayDate = generalSdf.format(Objects.requireNonNull(
                        givenSdf.parse(mList.get(position).date)));
            } catch (ParseException e) {
                displayDate = mList.get(position).date;
            }

            // A date header shows on the first row and wherever the raw date differs from the
            // previous row's, so dates A, A, B show headers on rows 0 and 2 only.
            if(position == 0){
                holder.transactionDate.setVisibility(View.VISIBLE);
                holder.transactionDate.setText(displayDate);
            } else {
                if (!mList.get(position).date.equals(mList.get(position - 1).date)) {
                    holder.transactionDate.setVisibility(View.VISIBLE);
                    holder.transactionDate.setText(displayDate);
                } else {
                    holder.transactionDate.setVisibility(View.GONE);
                }
            }
            // The listener captures the item shown by this bind.
            final GetHistoryResponse.HistoryData item = mList.get(position);
            // A tap opens the details screen with the item's fields as extras.
            holder.constraintLayout.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), HistoryDetailsActivity.class);

                intent.putExtra("TXN_ID", item.txnId);
                intent.putExtra("title", item.title);
                intent.putExtra("amount", item.amount);
                intent.putExtra("inout", item.inOut);
                intent.putExtra("status", item.status);
                intent.putExtra("time", item.time);
                intent.putExtra("img", item.img);
                intent.putExtra("date", item.date );
                // cashBackAmount must not be null; an empty value is sent as "0".
                if (!item.cashBackAmount.isEmpty()) {
                    intent.putExtra("cashback", item.cashBackAmount);
                } else {
                    intent.putExtra("cashback", "0");
                }

                startActivity(intent);
            });
        }

        /**
         * The same colour goes to the status text and the amount and tints the icon through
         * SRC_IN, then Glide loads the drawable into that icon.
         */
        private void setStatusVisuals(@NonNull ViewHolder holder, int statusBasedColorCode, int statusBasedDrawable) {
            holder.status.setTextColor(getResources().getColor(statusBasedColorCode));
            holder.historyStatus.setColorFilter(ContextCompat.getColor(getContext(),
                    statusBasedColorCode), PorterDuff.Mode.SRC_IN);
            holder.transactionAmount.setTextColor(getResources().getColor(statusBasedColorCode));
            Glide.with(getContext()).load(
                    getResources().getDrawable(statusBasedDrawable))
                    .into(holder.historyStatus);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Looks up the row views once so each bind can reuse them.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView transactionDate, transactionTitle, transactionTxnId, transactionTime, transactionAmount;
            TextView status;
            ImageView transactionImage, historyStatus;
            ConstraintLayout constraintLayout;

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

            }
        }
    }
}
