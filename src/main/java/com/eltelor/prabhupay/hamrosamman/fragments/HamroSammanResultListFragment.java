/*
 * Shows a two-column grid of content entries for one category. onCreateView reads categoryId and
 * contentId from the navigation arguments, shows the progress bar and calls getResultList.
 * getResultList posts both ids to HamroSammanRepo.GetContentByCategory. The observer's onNext
 * parses the resultCommon array into eight parallel lists and hands them to
 * HamroSammanResultAdapter, or shows the no-services layout when the array is empty; onError shows
 * the same layout. The observer is kept in a field so that onDestroyView can dispose it before the
 * views it writes to go away.
 */
package com.eltelor.prabhupay.hamrosamman.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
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
import com.eltelor.prabhupay.hamrosamman.adapters.HamroSammanResultAdapter;
import com.eltelor.utils.customviews.AnimButton;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class HamroSammanResultListFragment extends Fragment {

    private static final String TAG = "HamroSammanResultList";

    /**
     * Eight parallel lists: index i in each one holds one field of the same result item, so they
     * must grow together and keep equal sizes.
     */
    private ArrayList<String> mContentTitle;
    private ArrayList<String> mContentSubTitle;
    private ArrayList<String> mApplicableFrom;
    private ArrayList<String> mApplicableTo;
    private ArrayList<String> mContentDetail;
    private ArrayList<String> mContentWebLink;
    private ArrayList<String> mContentBannerImage;
    private ArrayList<String> mCategoryId;

    private RecyclerView recyclerViewHamroSammanResultList;
    private ProgressBar progressBar;
    private ConstraintLayout noServicesLayout;
    private AnimButton btnGoBackNoEvent;
    private DisposableObserver<JsonObject> resultObserver;

    public HamroSammanResultListFragment() {
    }

    /**
     * The lint suppression covers the getResources().getDrawable call that sets the empty-state
     * image.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_hamro_samman_result_list, container, false);

        // fromBundle throws IllegalArgumentException if either argument is missing or categoryId
        // is null, so this screen cannot open without both ids.
        String categoryId = HamroSammanResultListFragmentArgs.fromBundle(getArguments()).getCategoryId();
        int contentId = HamroSammanResultListFragmentArgs.fromBundle(getArguments()).getContentId();

        recyclerViewHamroSammanResultList = view.findViewById(R.id.recycler_view_hamro_samman_result_list);

        progressBar = view.findViewById(R.id.progressBar);
        noServicesLayout = view.findViewById(R.id.no_services_layout);
        btnGoBackNoEvent = view.findViewById(R.id.no_event_back_btn);
        ImageView imageviewHamroSamman = view.findViewById(R.id.imageView12);
        imageviewHamroSamman.setImageDrawable(getResources().getDrawable(R.drawable.no_hamro_samman));

        // The back button on the empty-state layout pops this screen off the navigation stack.
        btnGoBackNoEvent.setOnClickListener(v -> Navigation.findNavController(v).navigateUp());


        // Stays visible until the first onNext or onError hides it.
        progressBar.setVisibility(View.VISIBLE);

        // Runs on every onCreateView, so coming back to this fragment with a new view fetches the
        // list again.
        getResultList(categoryId, contentId);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Disposing stops onNext and onError from touching progressBar, noServicesLayout or the
        // RecyclerView after the view is destroyed; clearing the field makes a second call do
        // nothing.
        if (resultObserver != null) {
            resultObserver.dispose();
            resultObserver = null;
        }
        super.onDestroyView();
    }

    private void getResultList(String categoryId, int contentId) {
        // Fresh lists for each request, so a repeated fetch does not append to the items from an
        // earlier one.
        mContentTitle = new ArrayList<>();
        mContentSubTitle = new ArrayList<>();
        mApplicableFrom = new ArrayList<>();
        mApplicableTo = new ArrayList<>();
        mContentDetail = new ArrayList<>();
        mContentWebLink = new ArrayList<>();
        mContentBannerImage = new ArrayList<>();
        mCategoryId = new ArrayList<>();

        // Request body: for example, categoryId "5" and contentId 3 give
        // {"categoryId":"5","contentId":3}, with the category id as a string and contentId as a
        // number.
        JsonObject params = new JsonObject();
        params.addProperty("categoryId", categoryId);
        params.addProperty("contentId", contentId);

        // The observer is stored in resultObserver as it is subscribed, and that stored observer
        // is what onDestroyView disposes.
        HamroSammanRepo.GetContentByCategory(getContext(), params).subscribe(resultObserver = new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {

                Log.e(TAG, "onNext: " + jsonObject.toString());
                // Hides the spinner and assumes there are items; the empty check below swaps the
                // list and empty-layout visibilities back.
                progressBar.setVisibility(View.GONE);
                noServicesLayout.setVisibility(View.GONE);
                recyclerViewHamroSammanResultList.setVisibility(View.VISIBLE);

                JsonArray resultCommon = jsonObject.get("resultCommon").getAsJsonArray();

                if(resultCommon.size() == 0){
                    noServicesLayout.setVisibility(View.VISIBLE);
                    recyclerViewHamroSammanResultList.setVisibility(View.GONE);
                }else {
                    for (JsonElement resultElement : resultCommon) {
                        JsonObject resultObj = resultElement.getAsJsonObject();
                        // All eight fields are read before any list is added to. An item that
                        // lacks a field or holds a JSON null throws here and is skipped, and the
                        // lists still end up with equal sizes.
                        try {
                            String contentTitle = resultObj.get("contentTitle").getAsString();
                            String contentSubTitle = resultObj.get("contentSubTitle").getAsString();
                            String applicableFrom = resultObj.get("applicableFrom").getAsString();
                            String applicableTo = resultObj.get("applicableTo").getAsString();
                            String contentDetail = resultObj.get("contentDetail").getAsString();
                            String contentWebLink = resultObj.get("contentWebLink").getAsString();
                            String contentBannerImage = resultObj.get("contentBannerImage").getAsString();
                            String categoryId = resultObj.get("categoryId").getAsString();

                            mContentTitle.add(contentTitle);
                            mContentSubTitle.add(contentSubTitle);
                            mApplicableFrom.add(applicableFrom);
                            mApplicableTo.add(applicableTo);
                            mContentDetail.add(contentDetail);
                            mContentWebLink.add(contentWebLink);
                            mContentBannerImage.add(contentBannerImage);
                            mCategoryId.add(categoryId);

                            // The adapter is rebuilt over the lists after each parsed item, so
                            // after the loop it shows every item that parsed, in array order.
                            HamroSammanResultAdapter adapter = new HamroSammanResultAdapter(mContentTitle, mContentSubTitle, mApplicableFrom, mApplicableTo,
                                    mContentDetail, mContentWebLink, mContentBannerImage, mCategoryId, getContext());
                            recyclerViewHamroSammanResultList.setAdapter(adapter);
                            // Two columns per row.
                            recyclerViewHamroSammanResultList.setLayoutManager(new GridLayoutManager(getContext(), 2));
                            noServicesLayout.setVisibility(View.GONE);

                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                            // A bad item shows the empty layout only if no item has parsed yet.
                            // For example, if the first of three items fails, the layout shows,
                            // and the next good item hides it again.
                            noServicesLayout.setVisibility(mContentTitle.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                // A failed request leaves nothing to list, so the spinner goes and the empty
                // layout shows; the error message goes only to the log.
                progressBar.setVisibility(View.GONE);
                noServicesLayout.setVisibility(View.VISIBLE);
                Log.e(TAG, "onError: " + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
