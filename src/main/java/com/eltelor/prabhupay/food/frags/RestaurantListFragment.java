/*
 * Shows the online store's restaurants as a four-column grid inside OnlineStoreActivity and passes
 * the chosen one on to the next screen. onViewCreated first runs initView, which binds the views
 * and takes the activity and its shared MerchantData. Only then does it run getOnlineStore, which
 * needs both. getOnlineStore either reuses the list the activity already holds or fetches the
 * store catalogue and keeps only stores in the "Restaurants" category. Tapping a card copies that
 * row into the shared MerchantData, stores its name in the static selectedRestaurant and calls
 * transactTo(2) on the activity.
 */
package com.eltelor.prabhupay.food.frags;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.food.model.MerchantData;
import com.eltelor.prabhupay.onlinestore.OnlineStoreActivity;
import com.eltelor.prabhupay.onlinestore.fragment.StoreCategoryListFragment;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.ui.CoordinatedFragment;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

/**
 * A simple {@link CoordinatedFragment} subclass.
 * Use the {@link RestaurantListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RestaurantListFragment extends CoordinatedFragment {
    RecyclerView recyclerView;
    /**
     * The adapter reads this field on every call, so reassigning it changes what the grid shows.
     * In the online-store branch it points at the activity's own list rather than a copy.
     */
    ArrayList<ProductData> productList = new ArrayList<>();
    ProductRecyclerAdapter adapter;
    /**
     * Static, so it is shared by every instance and outlives this fragment. It is set to the
     * tapped merchant's name just before navigating.
     */
    static String selectedRestaurant;
    OnlineStoreActivity parentActivity;
    ConstraintLayout no_restaurant;
    AnimButton no_restaurant_back;
    /**
     * The same object as parentActivity.merchantData, assigned in initView, so field writes made
     * here are visible through the activity.
     */
    MerchantData merchantData;
    /**
     * Becomes true once any store is seen under a "Restaurants" category and is never reset to
     * false.
     */
    Boolean isRestaurantListAvailable = false;
    /**
     * Kept only so onDestroyView can dispose it. It stays null when the activity supplied the list
     * and no request was made.
     */
    DisposableObserver<JsonObject> onlineStoreObserver;

    public RestaurantListFragment() {
        // Required empty public constructor
    }

    public static RestaurantListFragment newInstance() {
        return new RestaurantListFragment();
    }

    @Override
    public String getTitle() {
        return StoreCategoryListFragment.selectedTitleName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_restaurant_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        getOnlineStore();
    }

    @Override
    public void onDestroyView() {
        // Disposing stops a late response from touching recyclerView or no_restaurant after the
        // view is gone.
        if (onlineStoreObserver != null)
            onlineStoreObserver.dispose();
        super.onDestroyView();
    }


    /**
     * Starts from a fresh list, then takes one of two sources. If the activity says it came from
     * the online store, its preloaded list is used and no request is sent; otherwise the catalogue
     * is fetched.
     */
    private void getOnlineStore() {
        productList = new ArrayList<>();

        if (parentActivity.isFromOnlineStore) {
            productList = parentActivity.productList;
            adapter = new ProductRecyclerAdapter();

            // For this fixed banner category, each item whose lower-cased merchant name equals a
            // fixed name is copied into merchantData, and the user is sent straight on with
            // transactTo(2).
            if (OnlineStoreActivity.bannerCategory.equals("HEALTH SERVICES")) {
                for (ProductData data : productList) {
                    if (data.merchantName.toLowerCase().equals("medico nepal")) {
                        merchantData.merchantId = data.merchantId;
                        merchantData.merchantName = data.merchantName;
                        merchantData.merchantImage = data.imagePath;
                        merchantData.openTime = data.openTime;
                        merchantData.rewardMessage = data.rewardMessage;
                        merchantData.minOrder = data.minOrder;

                        selectedRestaurant = merchantData.merchantName;
                        parentActivity.transactTo(2);
                    }
                }

                // The grid is attached 500 ms later through a Handler bound to the calling
                // thread's looper, which is the main thread here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
                    }
                }, 500);
            } else {
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            }
        } else
            getOnlineStoreFromAPI();
    }

    /**
     * Expects a response such as
     * {"data":[{"storeCategory":"Restaurants","stores":[a,b]},{"storeCategory":"Other","stores":[c]}]}.
     * That example yields two rows, a and b, and c is skipped. Every callback runs on the thread
     * that MiscRepo delivers on.
     */
    private void getOnlineStoreFromAPI() {
        MiscRepo.OnlineStore(getContext()).subscribe(onlineStoreObserver = new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                // Gson's getAsJsonArray returns null when "data" is absent. A missing array and an
                // empty one both show the empty-state layout.
                JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                if (jsonArray == null || jsonArray.size() == 0) {
                    no_restaurant.setVisibility(View.VISIBLE);
                } else {
                    for (JsonElement jsonElement : jsonArray) {
                        JsonObject dataObject = jsonElement.getAsJsonObject();
                        // "storeCategory" must be present in every entry. The match is exact and
                        // case-sensitive.
                        String storeCategory = dataObject.get("storeCategory").getAsString();
                        if (storeCategory.equals("Restaurants")) {
                            String merchantId, merchantName, imagePath, openTime, rewardMessage,minOrder;
                            JsonArray stores = dataObject.getAsJsonArray("stores");
                            for (JsonElement store : stores) {
                                // The flag is set per store, so a "Restaurants" category with an
                                // empty "stores" array leaves it false.
                                isRestaurantListAvailable = true;
                                JsonObject storeObject = store.getAsJsonObject();
                                // Each missing field becomes an empty string rather than null.
                                // This is what lets onBindViewHolder call isEmpty on imagePath.
                                merchantId = JsonUtils.safeString(storeObject.get("merchantId"), "");
                                merchantName = JsonUtils.safeString(storeObject.get("merchantName"), "");
                                imagePath = JsonUtils.safeString(storeObject.get("imagePath"), "");
                                // In this source the open time is read from the "note" field.
                                openTime = JsonUtils.safeString(storeObject.get("note"), "");
                                rewardMessage = JsonUtils.safeString(storeObject.get("rewardMessage"), "");
                                minOrder = JsonUtils.safeString(storeObject.get("minOrder"), "");

                                productList.add(new ProductData(merchantId, merchantName, imagePath, openTime, rewardMessage,minOrder));
                            }
                        }
                    }

                    // The adapter is rebuilt only after the list is filled. The grid shows all
                    // rows at once, with no incremental notify calls.
                    adapter = new ProductRecyclerAdapter();
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));

                    // Covers a non-empty "data" array that holds no restaurant stores. In that
                    // case the grid is attached but empty, and the empty-state layout appears over
                    // it.
                    if (!isRestaurantListAvailable)
                        no_restaurant.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any request or parsing failure shows the empty-state layout and leaves
                // productList as it was.
                no_restaurant.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Loads restaurants from a separate endpoint where "data" is a flat array of merchants rather
     * than categories. It clears the current list before refilling it.
     */
    private void getList() {
        MiscRepo.GetRestaurants(getContext()).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                productList.clear();
                if (jsonObject.get("data").getAsJsonArray().size() == 0 || jsonObject.get("data").getAsJsonArray() == null) {
                    no_restaurant.setVisibility(View.VISIBLE);
                } else {
                    JsonArray jsonArray = jsonObject.getAsJsonArray("data");

                    for (JsonElement jsonElement : jsonArray) {
                        JsonObject jsonObject1 = jsonElement.getAsJsonObject();

                        String merchantId = JsonUtils.safeString(jsonObject1.get("merchantId"), "");
                        String merchantName = JsonUtils.safeString(jsonObject1.get("merchantName"), "");
                        String imagePath = JsonUtils.safeString(jsonObject1.get("imagePath"), "");
                        String openTime = JsonUtils.safeString(jsonObject1.get("openTime"), "");
                        // In this source the reward badge text is taken from "deliveryTime".
                        String rewardMessage = JsonUtils.safeString(jsonObject1.get("deliveryTime"), "");
                        String minOrder = JsonUtils.safeString(jsonObject1.get("minOrder"), "");

                        productList.add(new ProductData(merchantId, merchantName, imagePath, openTime, rewardMessage,minOrder));
                    }

                    adapter = new ProductRecyclerAdapter();
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
                }
            }

            @Override
            public void onError(Throwable e) {
                no_restaurant.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {

            }
        });
    }


    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.restaurant_list_recycler);
        // The cast requires the fragment to be hosted by OnlineStoreActivity; any other host
        // throws ClassCastException here.
        parentActivity = (OnlineStoreActivity) getActivity();

        no_restaurant = (ConstraintLayout) view.findViewById(R.id.no_restaurant_layout);
        no_restaurant_back = (AnimButton) view.findViewById(R.id.no_restaurant_back);
        merchantData = parentActivity.merchantData;

        no_restaurant_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-state back button delegates to the activity's own back handling.
                parentActivity.onBackPressedAction();
            }
        });
    }

    /**
     * Has no data of its own. Every method reads the outer productList field, so the item count
     * and the rows follow whatever list that field holds at the time.
     */
    class ProductRecyclerAdapter extends RecyclerView.Adapter<ProductRecyclerAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.restaurant_item_view, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.productName.setText(productList.get(position).merchantName);
            String reward = productList.get(position).rewardMessage;
            // Both branches set visibility because holders are recycled. GONE also removes the
            // badge's space when there is no reward.
            if (reward != null && !reward.isEmpty()) {
                holder.productReward.setText(reward);
                holder.productReward.setVisibility(View.VISIBLE);
            } else
                holder.productReward.setVisibility(View.GONE);

            // An empty image path falls back to a bundled drawable, so a card never stays blank
            // for lack of a URL.
            Glide.with(getContext()).load(productList.get(position).imagePath.isEmpty() ? R.drawable.img_prabhutv : productList.get(position).imagePath).into(holder.productImg);

            // The lambda captures the position at bind time. It copies all six fields so the next
            // screen sees one consistent merchant.
            holder.layout.setOnClickListener(view -> {
                merchantData.merchantId = productList.get(position).merchantId;
                merchantData.merchantName = productList.get(position).merchantName;
                merchantData.merchantImage = productList.get(position).imagePath;
                merchantData.openTime = productList.get(position).openTime;
                merchantData.rewardMessage = productList.get(position).rewardMessage;
                merchantData.minOrder = productList.get(position).minOrder;

                selectedRestaurant = merchantData.merchantName;
                parentActivity.transactTo(2);
            });
        }

        @Override
        public int getItemCount() {
            return productList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ConstraintLayout layout;
            ImageView productImg;
            TextView productName, productSpecial, productReward;

            public ViewHolder(View itemView) {
                super(itemView);

                layout = (ConstraintLayout) itemView.findViewById(R.id.layout_restaurant);
                productImg = (ImageView) itemView.findViewById(R.id.product_img_restaurant);
                productName = (TextView) itemView.findViewById(R.id.product_name_restaurant);
                productSpecial = (TextView) itemView.findViewById(R.id.product_reward);
                productReward = (TextView) itemView.findViewById(R.id.product_reward);
            }
        }
    }

    /**
     * A plain holder for one grid card. Its openTime and rewardMessage come from "note" and
     * "rewardMessage" in the catalogue response, but from "openTime" and "deliveryTime" in
     * getList.
     */
    public static class ProductData {
        public String merchantId;
        public String merchantName;
        public String imagePath;
        public String openTime;
        public String rewardMessage;
        public String minOrder;

        public ProductData(String merchantId, String merchantName, String imagePath, String openTime, String rewardMessage,String minOrder) {
            this.merchantId = merchantId;
            this.merchantName = merchantName;
            this.imagePath = imagePath;
            this.openTime = openTime;
            this.rewardMessage = rewardMessage;
            this.minOrder = minOrder;
        }
    }
}
