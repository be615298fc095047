/*
 * Shows categories fetched from HamroSammanRepo in a two-column grid, with a progress bar while
 * waiting and a fallback layout when the list is empty or the request fails. onCreateView binds
 * the views, shows the progress bar and calls getCategoryList. That method resets four parallel
 * lists and subscribes a DisposableObserver, whose onNext parses each "resultCommon" entry into
 * the lists and attaches an adapter built from them. The observer is kept in a field so
 * onDestroyView can dispose it and stop updates to views that no longer exist.
 */
package com.eltelor.prabhupay.hamrosamman.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.more.MoreActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.HamroSammanRepo;
import com.eltelor.prabhupay.hamrosamman.adapters.HamroSammanCategoryAdapter;
import com.eltelor.utils.customviews.AnimButton;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class HamroSammanCategoryFragment extends Fragment {

    private RecyclerView recyclerViewHamroSammanCategory;
    //vars
    private ArrayList<String> mNames;
    /**
     * mNames, mImageUrl, mCategoryId and mHasSubCategory are parallel: index i of each describes
     * the same category, and onNext appends to all four together so their sizes stay equal.
     */
    private ArrayList<String> mImageUrl;
    private ArrayList<String> mCategoryId;
    private ArrayList<Boolean> mHasSubCategory;

    private ProgressBar progressBar;
    private ConstraintLayout noServicesLayout;
    private AnimButton btnGoBackNoEvent;


    private static final String TAG = "HamroSammanCategory";

    /**
     * Replaced on every getCategoryList call; onDestroyView disposes whichever observer was stored
     * last.
     */
    private DisposableObserver<JsonObject> categoryObserver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hamro_samman_category, container, false);
        //Hook up the recyclerView
        recyclerViewHamroSammanCategory = view.findViewById(R.id.recycler_view_hamro_samman_category);
        progressBar = view.findViewById(R.id.progressBar);
        noServicesLayout = view.findViewById(R.id.no_services_layout);
        btnGoBackNoEvent = view.findViewById(R.id.no_event_back_btn);
        ImageView noServicesImage = view.findViewById(R.id.imageView12);
        // Swaps the fallback layout's picture for this screen's empty-state drawable.
        noServicesImage.setImageDrawable(getResources().getDrawable(R.drawable.no_hamro_samman));

        // Stays visible until onNext or onError hides it.
        progressBar.setVisibility(View.VISIBLE);

        // Opens MoreActivity and finishes the host activity, so pressing back does not return to
        // this empty screen.
        btnGoBackNoEvent.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), MoreActivity.class));
            getActivity().finish();
        });


        // Runs on every view creation, so coming back to this fragment fetches the list again.
        getCategoryList();


        return view;
    }


    private void getCategoryList() {
        // Fresh lists on each call keep a repeat fetch from appending duplicates to earlier
        // results.
        mNames = new ArrayList<String>();
        mImageUrl = new ArrayList<String>();
        mCategoryId = new ArrayList<String>();
        mHasSubCategory = new ArrayList<Boolean>();

        // The observer is assigned to the field inside the subscribe argument, so the field
        // already refers to it before any result can arrive.
        HamroSammanRepo.GetCategoryList(getContext()).subscribe(categoryObserver = new DisposableObserver<JsonObject>() {

            @Override
            public void onNext(JsonObject jsonObject) {
                Log.e(TAG, "onNext: " + jsonObject.toString());
                progressBar.setVisibility(View.GONE);
                noServicesLayout.setVisibility(View.GONE);
                recyclerViewHamroSammanCategory.setVisibility(View.VISIBLE);

                // An empty "resultCommon" array shows the fallback layout in place of the grid.
                JsonArray contentArray = jsonObject.get("resultCommon").getAsJsonArray();
                if (contentArray.size() == 0) {
                    noServicesLayout.setVisibility(View.VISIBLE);
                    recyclerViewHamroSammanCategory.setVisibility(View.GONE);

                } else {
                    for (JsonElement item : contentArray) {
                        JsonObject jsonObjectItem = item.getAsJsonObject();
                        // If any of the four fields is absent, get returns null and the call on it
                        // throws. The catch shows the fallback layout and skips only that item;
                        // the other items are still added.
                        try {
                            String itemName = jsonObjectItem.get("categoryName").getAsString();
                            String itemCategoryIcon = jsonObjectItem.get("categoryIcon").getAsString();
                            String itemCategoryId = jsonObjectItem.get("categoryId").getAsString();
                            boolean hasSubCategory = jsonObjectItem.get("hasSubCategory").getAsBoolean();

                            mNames.add(itemName);
                            mImageUrl.add(itemCategoryIcon);
                            mCategoryId.add(itemCategoryId);
                            mHasSubCategory.add(hasSubCategory);
                            Log.e(TAG, "onNext: " + String.valueOf(mHasSubCategory));
                            // The adapter is rebuilt for each item from the same shared lists, so
                            // after the loop the attached adapter covers every parsed item. For
                            // example, 3 items create three adapters, and the last one holds all 3
                            // entries.
                            HamroSammanCategoryAdapter adapter = new HamroSammanCategoryAdapter(mNames, mImageUrl, mCategoryId, mHasSubCategory, getContext());


                            recyclerViewHamroSammanCategory.setAdapter(adapter);
                            // Two columns, so 5 categories fill 3 rows with the last row half
                            // full.
                            recyclerViewHamroSammanCategory.setLayoutManager(new GridLayoutManager(getContext(), 2));


                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                            noServicesLayout.setVisibility(View.VISIBLE);
                            Log.e(TAG, "onNext: " + e.getMessage());

                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // The grid's visibility is left as it was; only the progress bar and the fallback
                // layout change.
                progressBar.setVisibility(View.GONE);
                noServicesLayout.setVisibility(View.VISIBLE);
                Log.e(TAG, "onError: " + e.getMessage());

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onDestroyView() {
        // Disposing before super.onDestroyView stops callbacks that would otherwise write to views
        // being torn down.
        if (categoryObserver != null) {
            categoryObserver.dispose();
        }
        super.onDestroyView();
    }

}
