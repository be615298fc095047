/*
 * Loads the user's credit history from a repository and shows it as a list, or as an empty-state
 * layout when no entries come back. Each onStart calls getHistoryDetail, which disposes any
 * earlier request, clears the list and shows the busy state. It then subscribes an observer to the
 * Observable returned by Reflect.repoGet, and onStop disposes that observer if it is still
 * pending. onNext parses the response's "data" array into MerchantDataHistory records, shares the
 * list with the parent activity and installs a fresh adapter, while onError shows the error
 * message in a dialog.
 */
package com.eltelor.prabhupay.apply_loan;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.utils.TimerUtils;
import com.eltelor.utils.anim.Balloon;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class ApplyLoanHistoryFragment extends Fragment {
    String TAG = "ApplyLoanHistoryFragmnent";
    DigitalCreditActivity parentActivity;
    Creditors creditors = new Creditors();
    List<Creditors> creditorsList = new ArrayList<>();
    RecyclerView appliedList;
    private ApplyLoanHistoryAdapter adapter;
    Button button;
    /**
     * This same list object is assigned to the parent activity in onNext, so the clear at the
     * start of the next load also empties the activity's list.
     */
    List<MerchantDataHistory>merchantDataHistoryList  = new ArrayList<>();
    LinearLayout layout;
    private ProgressBar progressBar;
    private DisposableObserver<JsonObject> historyObserver;

    public static ApplyLoanHistoryFragment newInstance() {

        return new ApplyLoanHistoryFragment();
    }




    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Assumes the host is DigitalCreditActivity; any other host makes this cast throw.
        parentActivity = (DigitalCreditActivity) getActivity();
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_appy_loan_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appliedList = view.findViewById(R.id.fullHistoryList);
        // Tells the RecyclerView that changes to its items never change its own size, so it can
        // skip relayout on those changes.
        appliedList.setHasFixedSize(true);
        appliedList.setLayoutManager(new LinearLayoutManager(parentActivity));
        button = view.findViewById(R.id.go_back);
        layout = view.findViewById(R.id.emptylist);
        progressBar = view.findViewById(R.id.progress_bar_search);
        button.setOnClickListener((v)->{
                parentActivity.onBackPressed();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        getHistoryDetail();

    }

    @Override
    public void onStop() {
        // A pending load is dropped here; onStart loads the history again.
        if (historyObserver != null && !historyObserver.isDisposed()) {
            historyObserver.dispose();
            parentActivity.setBusy(false);
        }
        super.onStop();
    }

    public void getHistoryDetail()
    {
        // Disposing the previous observer first stops a late response from an earlier load from
        // adding rows to the list being rebuilt here.
        if (historyObserver != null) historyObserver.dispose();
        parentActivity.setBusy(true);
        setBusy(true);
        // Emptying the list and notifying the current adapter clears the visible rows while the
        // request runs.
        merchantDataHistoryList.clear();
        if (adapter != null) adapter.notifyDataSetChanged();

        JsonObject dataObj = new JsonObject();
        dataObj.addProperty("transactionId", "");
        // The request body carries only an empty transactionId; Reflect.repoGet is given the
        // repository URI, the name "GetCreditDetail", the activity and this body.
        Observable request = (Observable) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "GetCreditDetail",parentActivity, dataObj);

        historyObserver = new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                setBusy(false);
                parentActivity.setBusy(false);
                Log.e(TAG, "onNext: "+jsonObject );
                // A missing "data" key, or any of the eleven fields missing from an entry, makes
                // get return null, and the chained call then throws.
                JsonArray data = jsonObject.get("data").getAsJsonArray();
                MerchantDataHistory dataHistory;
                for(int  i= 0 ; i < data.size() ; i++)
                {
                     JsonObject obj = data.get(i).getAsJsonObject();
                     dataHistory = new MerchantDataHistory();
                     dataHistory.merchantId = obj.get("merchantId").getAsString();
                     dataHistory.merchantName = obj.get("merchantName").getAsString();
                     dataHistory.requestAmount = obj.get("requestAmount").getAsString();
                     dataHistory.requestDuration = obj.get("requestDuration").getAsString();
                     dataHistory.status = obj.get("status").getAsString();
                     dataHistory.approvedAmount = obj.get("approvedAmount").getAsString();
                     dataHistory.approvedDuration = obj.get("approvedDuration").getAsString();
                     dataHistory.interestRate = obj.get("interestRate").getAsString();
                     dataHistory.interestDue = obj.get("interestDue").getAsString();
                     dataHistory.principalDue = obj.get("principalDue").getAsString();
                     dataHistory.partnerTxnId = obj.get("partnerTxnId").getAsString();
                     merchantDataHistoryList.add(dataHistory);
                }
                // A non-empty result hides the empty-state layout and shows the list; zero entries
                // does the reverse and leaves the old adapter holding the now-empty list.
                if(merchantDataHistoryList.size() > 0)
                {
                    layout.setVisibility(View.GONE);
                    appliedList.setVisibility(View.VISIBLE);
                    parentActivity.merchantDataHistoryList = merchantDataHistoryList;
                    // A new adapter is built on each load; the old one was notified of the clear.
                    adapter = new ApplyLoanHistoryAdapter(parentActivity,merchantDataHistoryList);
                    appliedList.setAdapter(adapter);
                }
                else
                {
                    layout.setVisibility(View.VISIBLE);
                    appliedList.setVisibility(View.GONE);

                }


            }

            @Override
            public void onError(Throwable e) {
                setBusy(false);
                parentActivity.setBusy(false);
                // Only the throwable's message reaches the user; the full exception is logged
                // below.
                QuickUI.showDialog(parentActivity, e.getMessage());
                Log.e(TAG, "onError: "+ e.toString());


            }

            @Override
            public void onComplete() {

            }
        };
        // The observer is stored before subscribing, so onStop and the next load can dispose it.
        request.subscribe(historyObserver);

    }

    /**
     * Returns at once, without touching the parent activity, while progressBar is still null,
     * which is the case before onViewCreated has set it. Showing the progress bar plays the up
     * animation right away. Hiding passes the down animation to TimerUtils.setTimeout with a value
     * of 600.
     */
    private void setBusy(boolean busy) {
        if (progressBar == null) {
            return;
        }

        parentActivity.setBusy(busy);

        if (busy) {
            progressBar.startAnimation(Balloon.up(parentActivity));

        } else {
            TimerUtils.setTimeout(() -> {
                progressBar.startAnimation(Balloon.down(parentActivity));
            }, 600);
        }
    }



}
