/*
 * Lists the customer's past redeem requests one page at a time and asks the server for the next
 * page whenever the list is scrolled to its bottom. request() builds each page request from a
 * start offset and page length, appends the Gson-parsed rows to modelArrayList (the list the
 * adapter shows), and records the offset it used in currentOffset. isLoading is set when a request
 * starts and cleared when it ends, so repeated scroll events cannot fire overlapping requests.
 * When no rows are held after a request, the empty-state layout is shown.
 */
package com.eltelor.common.redeem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.R;
import com.eltelor.common.redeem.adapter.RedeemHistoryAdapter;
import com.eltelor.common.redeem.model.RedeemHistoryModel;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.RedeemRepo;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FragmentRedeemHistory extends Fragment {
    private RecyclerView recyclerView;
    private RedeemHistoryAdapter adapter;
    private RelativeLayout emptyLayout;
    private boolean isLoading = false;
    /**
     * A field, so rows already loaded survive a recreated view, and the adapter displays this same
     * list.
     */
    private ArrayList<RedeemHistoryModel> modelArrayList = new ArrayList<>();
    private int currentOffset = 0;
    /**
     * The page size is sent as a string. The scroll step of 20 must match it.
     */
    private String filterLength = "20";
    private final CompositeDisposable disposables = new CompositeDisposable();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.redeem_point_history, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.redeem_history_recycler);
        emptyLayout = view.findViewById(R.id.empty_layout);
        adapter = new RedeemHistoryAdapter(getContext(), modelArrayList);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) returning false means the list has reached its bottom
                // edge.
                if (!recyclerView.canScrollVertically(1 /*down direction*/) && !isLoading) {
                    Bundle bundle = new Bundle();
                    // currentOffset is the row offset of the last page loaded. It steps by 20 to
                    // match filterLength: the first load uses start 0, the next 20, then 40.
                    bundle.putString("start", String.valueOf(currentOffset + 20));
                    request(bundle);
                }
            }
        });

        // A null filter makes request fall back to currentOffset, which is 0 for the first load.
        if (modelArrayList.isEmpty()) {
            request(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
        // A disposed request never reaches onComplete or onError, so the flag is reset here, or a
        // recreated view could never page again.
        isLoading = false;
    }


    private void request(Bundle filter) {
        isLoading = true;
        // The empty state is hidden while a request is running and shown again afterwards only if
        // the list is still empty.
        emptyLayout.setVisibility(View.GONE);

        JsonObject request = new JsonObject();
        Bundle args = filter != null ? filter : new Bundle();

        request.addProperty("length", filterLength);
        // Without a "start" key the request repeats the current offset, which is "0" on the first
        // load.
        final String start = args.getString("start", String.valueOf(currentOffset));
        request.addProperty("start", start);
        request.addProperty("customerId", UserCore.customerId);
        disposables.add(RedeemRepo.RedeemHistory(getContext(), request).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                JsonArray dataArray = jsonObject.getAsJsonArray("data");

                ArrayList<RedeemHistoryModel> arrayList = new ArrayList<>();
                Type historyList = new TypeToken<ArrayList<RedeemHistoryModel>>() {
                }.getType();
                arrayList = (new Gson().fromJson(dataArray, historyList));
                // Each page is appended, so the adapter shows every page loaded so far in order.
                modelArrayList.addAll(arrayList);
                // The offset moves forward whenever a response arrives, even an empty page. After
                // a failure it stays where it was, so the next bottom scroll asks for the same
                // start again.
                currentOffset = Integer.parseInt(start);
                if (modelArrayList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                isLoading = false;
                if (modelArrayList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onComplete() {
                // isLoading is cleared here and in onError, so paging resumes after either.
                isLoading = false;
                if (modelArrayList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }

            }
        }));
    }
}
