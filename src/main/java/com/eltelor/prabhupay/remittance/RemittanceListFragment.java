/*
 * Fetches the remittance gateway list from MiscRepo.GetRemittanceGatewayList as soon as the view
 * is created and shows it in a RecyclerView. On a success status, Gson maps the data array into
 * RemittanceListModel entries and the list is built; an empty array or a failed request makes the
 * empty-list layout visible. The request is held so onDestroyView can cancel it and clear the
 * activity's busy state.
 */
package com.eltelor.prabhupay.remittance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.MiscRepo;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

public class RemittanceListFragment extends Fragment {
    private LinearLayout noList;
    private RemittanceListModel[] remittanceList;
    private RemittanceActivity parentActivity;
    private Disposable remittanceListRequest;

    public RemittanceListFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remittance_list, container, false);

        // parentActivity and noList are set before the request starts because the callbacks use
        // both.
        parentActivity = (RemittanceActivity) getActivity();
        noList = view.findViewById(R.id.list_empty_layout);
        getRemittanceList(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps the callbacks from touching the released view, and busy is cleared here
        // because they will not run.
        if (remittanceListRequest != null && !remittanceListRequest.isDisposed()) {
            remittanceListRequest.dispose();
            parentActivity.setBusy(false);
        }
        super.onDestroyView();
    }

    /**
     * Runs only after a successful response, once remittanceList is filled; it hides the empty
     * layout, which the caller may show again.
     */
    private void initViewComponents(View root) {
        RecyclerView remitList = root.findViewById(R.id.remitListRV);
        noList.setVisibility(View.GONE);
        remitList.setHasFixedSize(true);
        remitList.setLayoutManager(new LinearLayoutManager(parentActivity));
        RemitRVAdapter remitRVAdapter = new RemitRVAdapter(remittanceList, parentActivity, parentActivity);
        remitList.setAdapter(remitRVAdapter);
    }

    private void getRemittanceList (View root) {
        remittanceListRequest = MiscRepo.GetRemittanceGatewayList(parentActivity).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                parentActivity.setBusy(false);
                // Any status other than "000" or "00" leaves the list unbuilt.
                if (jsonObject.get("status").getAsString().equals("000") || jsonObject.get("status").getAsString().equals("00")) {
                    JsonArray array = jsonObject.get("data").getAsJsonArray();
                    Gson gson = new Gson();
                    remittanceList = gson.fromJson(array, RemittanceListModel[].class);
                    initViewComponents(root);
                    // An empty array still builds an empty adapter, and then the empty layout is
                    // made visible.
                    if (array.size() < 1) {
                        noList.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void onError(Throwable e) {
                parentActivity.setBusy(false);
                // A failed request shows the empty layout, the same as an empty list.
                noList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {
                parentActivity.setBusy(false);
            }
        });
    }
}
