/*
 * Loads the sub-categories for the categoryId argument as soon as the view is created, then shows
 * either a two-column grid or the empty-state layout. The response's resultCommon array is split
 * into three parallel lists of names, icons and ids at matching indexes, and the adapter takes all
 * three together. The request's observer is kept in a field so onDestroyView can dispose it, which
 * stops late callbacks from touching released views.
 */
package com.eltelor.prabhupay.hamrosamman.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.HamroSammanRepo;
import com.eltelor.prabhupay.hamrosamman.adapters.HamroSammanSubCategoryAdapter;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

/**
 * Sub-categories of the category chosen on the category grid (argument categoryId of the
 * category-to-subcategory action), in a two-column grid; a tap opens that sub-category's results.
 */
public class HamroSammanSubCategoryFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ConstraintLayout noServicesLayout;
    /**
     * Null before the first request and again after onDestroyView disposes it.
     */
    private DisposableObserver<JsonObject> subCategoryObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hamro_samman_sub_category, container, false);
        recyclerView = view.findViewById(R.id.recycler_view_hamro_samman_sub_category);
        progressBar = view.findViewById(R.id.progressBar);
        noServicesLayout = view.findViewById(R.id.no_services_layout);
        // The back button inside the empty-state layout pops this destination.
        view.findViewById(R.id.no_event_back_btn).setOnClickListener(v -> Navigation.findNavController(v).navigateUp());

        progressBar.setVisibility(View.VISIBLE);
        // requireArguments throws IllegalStateException when the fragment has no arguments; a
        // bundle without categoryId sends a null categoryId in the request.
        getSubCategoryList(requireArguments().getString("categoryId"));
        return view;
    }

    private void getSubCategoryList(String categoryId) {
        // New lists on each call, captured by the observer, so a repeated load never appends to an
        // earlier result.
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();

        JsonObject params = new JsonObject();
        params.addProperty("categoryId", categoryId);

        HamroSammanRepo.GetSubCategoryList(getContext(), params).subscribe(subCategoryObserver = new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                progressBar.setVisibility(View.GONE);
                // Each item's name, icon and id are appended together, so index i of all three
                // lists describes the same sub-category: the third item's id is ids.get(2).
                JsonArray list = jsonObject.get("resultCommon").getAsJsonArray();
                for (JsonElement item : list) {
                    JsonObject o = item.getAsJsonObject();
                    names.add(o.get("categoryName").getAsString());
                    images.add(o.get("categoryIcon").getAsString());
                    ids.add(o.get("categoryId").getAsString());
                }
                // An empty array shows the empty layout and hides the grid; the adapter is still
                // attached, with zero items.
                noServicesLayout.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                recyclerView.setAdapter(new HamroSammanSubCategoryAdapter(names, images, ids, getContext()));
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                // Any error shows the same empty layout as an empty list.
                noServicesLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Disposes before super so that a pending response is dropped before the views are
        // released.
        if (subCategoryObserver != null) {
            subCategoryObserver.dispose();
            subCategoryObserver = null;
        }
        super.onDestroyView();
    }
}
