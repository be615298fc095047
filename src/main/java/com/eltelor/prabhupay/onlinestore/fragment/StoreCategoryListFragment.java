/*
 * Builds the online store landing page: a grid of store categories fetched from the server, an
 * auto-scrolling banner carousel and a horizontal featured list. The fetch fills productData for
 * the grid and keeps the raw category array in data. Choosing a category, or a launch from a
 * "HEALTH SERVICES" banner, copies that category's stores into the activity's productList and
 * switches the activity to page 1. The static selectedTitleName carries the chosen category name
 * to other pages. The server subscription and the carousel timer are both released in
 * onDestroyView.
 */
package com.eltelor.prabhupay.onlinestore.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.food.frags.RestaurantListFragment;
import com.eltelor.prabhupay.landing.IMerchantData;
import com.eltelor.prabhupay.landing.RecyclerMerchantListAdapter;
import com.eltelor.prabhupay.onlinestore.OnlineStoreActivity;
import com.eltelor.prabhupay.onlinestore.adapter.CategoryListAdapter;
import com.eltelor.prabhupay.onlinestore.adapter.ProductCardAdapter;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.ui.CoordinatedFragment;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class StoreCategoryListFragment extends CoordinatedFragment {

    CategoryListAdapter adapter;
    ProductCardAdapter productCardAdapter;
    /**
     * Grid items, one for each category whose placement is not "healthcare".
     */
    ArrayList<ProductData> productData;
    RecyclerView recyclerView;
    RecyclerView featuredRecyclerView;
    RecyclerView cardRecyclerView;
    OnlineStoreActivity parentActivity;
    SearchView searchView;
    ProgressBar progressBar;
    ArrayList<String> category;
    /**
     * Raw category array from the last response. Each entry holds storeCategory,
     * storeCategoryIcon, an optional placement and a stores array.
     */
    JsonArray data = new JsonArray();
    DisposableObserver<JsonObject> onlineStoreObserver;
    Timer timer;
    /**
     * Static so the merchant list can read the chosen category title; OnlineStoreActivity also
     * sets it for "health care" launches.
     */
    public static String selectedTitleName;

    public static StoreCategoryListFragment newInstance() {
        return new StoreCategoryListFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.list_recycler_view);
        featuredRecyclerView = view.findViewById(R.id.recycler_featured_product);
        cardRecyclerView = view.findViewById(R.id.card_recycler_view);
        // The cast requires an OnlineStoreActivity host, since the adapter and the store redirects
        // write into its fields.
        parentActivity = (OnlineStoreActivity) getActivity();
        searchView = view.findViewById(R.id.searchView);
        progressBar = view.findViewById(R.id.progressBar2);

        // The request starts before the progress bar is shown; onNext, onError and onComplete each
        // hide the bar again.
        getOnlineStore();

        progressBar.setVisibility(View.VISIBLE);

        initProductRecyclers();
        initCardRecyclers();
        initRecyclers(view);
    }

    /**
     * Performs the same store-to-ProductData copy as a category tap, with the category fixed to
     * "HEALTH SERVICES". It scans every entry, so two entries with that name would both add their
     * stores.
     */
    private void redirectToMedico(){
        parentActivity.productList = new ArrayList<>();
        selectedTitleName = "HEALTH SERVICES";

        for (JsonElement obj:
                data) {
            JsonObject object = obj.getAsJsonObject();

            if(object.get("storeCategory").getAsString().equals("HEALTH SERVICES")){
                for (JsonElement o:
                        object.getAsJsonArray("stores")) {
                    JsonObject store = o.getAsJsonObject();

                    String merchantId = JsonUtils.safeString(store.get("merchantId"),"");
                    String merchantName = JsonUtils.safeString(store.get("merchantName"),"");
                    String imagePath = JsonUtils.safeString(store.get("imagePath"),"");
                    String openTime = JsonUtils.safeString(store.get("note"),"");
                    String rewardMessage = JsonUtils.safeString(store.get("rewardMessage"),"");
                    String minOrder = JsonUtils.safeString(store.get("minOrder"),"");
                    parentActivity.productList.add(new RestaurantListFragment.ProductData(merchantId, merchantName, imagePath, openTime,rewardMessage,minOrder));
                }

            }
        }
        // Page 1 of the activity's pages is the merchant list.
        parentActivity.transactTo(1);
    }

    private void getOnlineStore(){
        // Both collections are reset before each request, so a reload does not add to old results.
        productData = new ArrayList<>();
        data = new JsonArray();
        onlineStoreObserver = MiscRepo.OnlineStore(getContext()).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {

                progressBar.setVisibility(View.GONE);

                // data becomes null when the response has no "data" array, and the check below
                // then skips building the grid.
                data = jsonObject.getAsJsonArray("data");
                if(data != null && data.size() != 0){

                    for (JsonElement o:
                        data) {
                            JsonObject obj = o.getAsJsonObject();
                            String placement = JsonUtils.safeString(obj.get("placement"),"");
                            // The comparison ignores case, so "HealthCare" and "healthcare" are
                            // both left out of the grid. They still remain in data, where the
                            // lookups by storeCategory can find them.
                            if(!placement.toLowerCase().equals("healthcare")){
                                // Both fields must be present as strings; getAsString throws on a
                                // missing field.
                                productData.add(new ProductData(obj.get("storeCategoryIcon").getAsString(),obj.get("storeCategory").getAsString()));
                            }
                    }

                    adapter = new CategoryListAdapter(productData, getContext(), parentActivity, data);

                    // A "HEALTH SERVICES" banner launch switches to the merchant list at once; the
                    // grid is attached 500 ms later, after the page change has been requested.
                    if(OnlineStoreActivity.bannerCategory.equals("HEALTH SERVICES")) {
                        redirectToMedico();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                recyclerView.setAdapter(adapter);
                                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
                            }
                        }, 500);
                    }
                    else {
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
                    }

                    // The callback is set after the adapter is attached; a tap before that point
                    // only updates the activity fields.
                    adapter.setCategorySelectedCallBack(new CategoryListAdapter.CategorySelectedCallBack() {
                        @Override
                        public void onCategorySelected(String categoryName) {

                            // Each selection starts a fresh list, so choosing another category
                            // after going back does not mix stores. For example, tapping "Grocery"
                            // copies only the stores of entries whose storeCategory equals
                            // "Grocery".
                            parentActivity.productList = new ArrayList<>();
                            selectedTitleName = categoryName;

                            for (JsonElement obj:
                                    data) {
                                JsonObject object = obj.getAsJsonObject();

                                if(object.get("storeCategory").getAsString().equals(categoryName)){
                                    for (JsonElement o:
                                            object.getAsJsonArray("stores")) {
                                        JsonObject store = o.getAsJsonObject();

                                        String merchantId = JsonUtils.safeString(store.get("merchantId"),"");
                                        String merchantName = JsonUtils.safeString(store.get("merchantName"),"");
                                        String imagePath = JsonUtils.safeString(store.get("imagePath"),"");
                                        String openTime = JsonUtils.safeString(store.get("note"),"");
                                        String rewardMessage = JsonUtils.safeString(store.get("rewardMessage"),"");
                                        String minOrder = JsonUtils.safeString(store.get("minOrder"),"");
                                        parentActivity.productList.add(new RestaurantListFragment.ProductData(merchantId, merchantName, imagePath, openTime,rewardMessage,minOrder));
                                    }

                                }
                            }
                            parentActivity.transactTo(1);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                // When the shared handler does not handle an error, the failure screen opens with
                // the exception message and a failed flag.
                ExceptionHandler.handleException(getActivity(), e, errorStatus -> {
                    if (errorStatus == ExceptionHandler.NOT_HANDLED) {
                        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                        intent.putExtra("INTENT_MESSAGE", e.getMessage());
                        intent.putExtra("INTENT_IS_SUCCESS", false);
                        intent.putExtra("error_type", "");
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onComplete() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_list, container, false);
    }

    private void initRecyclers(View view) {
        TextView seeMoreProducts = view.findViewById(R.id.see_more_products);
        seeMoreProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The featured list is filled from the fixed entries built in getProductDataMock, not from
        // the server response.
        ArrayList<IMerchantData> productData = getProductDataMock();
        RecyclerMerchantListAdapter adapter = new RecyclerMerchantListAdapter(getContext(), productData);

        featuredRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        featuredRecyclerView.setAdapter(adapter);
    }

    /**
     * Returns a new list of five fixed entries on each call; they share the same code, image and
     * link.
     */
    public static ArrayList<IMerchantData> getProductDataMock() {
        ArrayList<IMerchantData> productData = new ArrayList<>();

        IMerchantData merchantData1 = new IMerchantData();
        merchantData1.merchantCode = "001";
        merchantData1.merchantName = "Oneplus Mobile";
        merchantData1.merchantImage = "https://cdn.images.express.co.uk/img/dynamic/59/590x/secondary/OnePlus-OnePlus-8-OnePlus-8-wireless-charging-OnePlus-8-features-OnePlus-8-rumour-OnePlus-8-news-OnePlus-8-latest-OnePlus-2345975.jpg?r=1583339069937";
        merchantData1.merchantLink = "https://store.example/";

        productData.add(merchantData1);

        IMerchantData merchantData2 = new IMerchantData();
        merchantData2.merchantCode = "001";
        merchantData2.merchantName = "Oneplus 8";
        merchantData2.merchantImage = "https://cdn.images.express.co.uk/img/dynamic/59/590x/secondary/OnePlus-OnePlus-8-OnePlus-8-wireless-charging-OnePlus-8-features-OnePlus-8-rumour-OnePlus-8-news-OnePlus-8-latest-OnePlus-2345975.jpg?r=1583339069937";
        merchantData2.merchantLink = "https://store.example/";

        productData.add(merchantData2);

        IMerchantData merchantData = new IMerchantData();
        merchantData.merchantCode = "001";
        merchantData.merchantName = "Oneplus 8";
        merchantData.merchantImage = "https://cdn.images.express.co.uk/img/dynamic/59/590x/secondary/OnePlus-OnePlus-8-OnePlus-8-wireless-charging-OnePlus-8-features-OnePlus-8-rumour-OnePlus-8-news-OnePlus-8-latest-OnePlus-2345975.jpg?r=1583339069937";
        merchantData.merchantLink = "https://store.example/";

        productData.add(merchantData);

        IMerchantData merchantData3 = new IMerchantData();
        merchantData3.merchantCode = "001";
        merchantData3.merchantName = "Oneplus 8";
        merchantData3.merchantImage = "https://cdn.images.express.co.uk/img/dynamic/59/590x/secondary/OnePlus-OnePlus-8-OnePlus-8-wireless-charging-OnePlus-8-features-OnePlus-8-rumour-OnePlus-8-news-OnePlus-8-latest-OnePlus-2345975.jpg?r=1583339069937";
        merchantData3.merchantLink = "https://store.example/";

        productData.add(merchantData3);

        IMerchantData merchantData4 = new IMerchantData();
        merchantData4.merchantCode = "001";
        merchantData4.merchantName = "Oneplus 8";
        merchantData4.merchantImage = "https://cdn.images.express.co.uk/img/dynamic/59/590x/secondary/OnePlus-OnePlus-8-OnePlus-8-wireless-charging-OnePlus-8-features-OnePlus-8-rumour-OnePlus-8-news-OnePlus-8-latest-OnePlus-2345975.jpg?r=1583339069937";
        merchantData4.merchantLink = "https://store.example/";

        productData.add(merchantData4);

        return productData;
    }

    private void initProductRecyclers() {

    }

    /**
     * Four drawables in a fixed order feed the carousel, and a LinearSnapHelper makes each scroll
     * settle on a single card.
     */
    private void initCardRecyclers() {
        ArrayList<Drawable> allDrawables = new ArrayList<>();
        allDrawables.add(getResources().getDrawable(R.drawable.banner_test));
        allDrawables.add(getResources().getDrawable(R.drawable.background_kyc_image));
        allDrawables.add(getResources().getDrawable(R.drawable.banner_test));
        allDrawables.add(getResources().getDrawable(R.drawable.background_border_trans));

        productCardAdapter = new ProductCardAdapter(allDrawables, getContext());
        cardRecyclerView.setAdapter(productCardAdapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        cardRecyclerView.setLayoutManager(layoutManager);

        final SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(cardRecyclerView);

        timer = new Timer();

        // Auto-scrolls the card carousel every 4 seconds, wrapping back to the first card
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so the scroll is posted to the
                // RecyclerView to run on the UI thread.
                cardRecyclerView.post(() -> {
                // With 4 cards, a last fully visible position of 1 scrolls to 2, and a position of
                // 3 scrolls back to 0. A result of -1, when no card is fully visible, takes the
                // first branch and scrolls to 0.
                if (layoutManager.findLastCompletelyVisibleItemPosition() < productCardAdapter.getItemCount() - 1) {
                    layoutManager.smoothScrollToPosition(
                            cardRecyclerView, new RecyclerView.State(), layoutManager.findLastCompletelyVisibleItemPosition() + 1);

                } else if (layoutManager.findLastCompletelyVisibleItemPosition() == productCardAdapter.getItemCount() - 1) {
                    layoutManager.smoothScrollToPosition(
                            cardRecyclerView, new RecyclerView.State(), 0);

                }
                });
            }
        }, 0, 4000);
    }

    @Override
    public void onDestroyView() {
        // Disposing stops the response handler from touching views that are gone, and cancelling
        // the timer stops posts to the destroyed carousel.
        onlineStoreObserver.dispose();
        timer.cancel();
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        return "Online Store";
    }

    /**
     * A non-static inner class, so each instance holds a reference to this fragment. image is the
     * category icon path and name is the category label that the grid shows.
     */
    public class ProductData {
        public String image;
        public String name;

        public ProductData(String image, String name) {
            this.image = image;
            this.name = name;
        }
    }
}
