/*
 * Runs the online store flow as one activity that switches among four fragment pages by index: a
 * store-category grid, a merchant list, an order-selection page and an order confirmation. The
 * launching intent's "category" extra picks the first page. For "health care", the merchant list
 * is built here from a JSON extra before page 1 is shown. Fragments read and write the public
 * fields (productList, categoryName, isBackPressed, merchantData, selectedOrderModel) as shared
 * state. bannerCategory is static, so the category fragment reads it without holding this
 * activity. Back presses are routed by whichever page currently fills the fragment container.
 */
package com.eltelor.prabhupay.onlinestore;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.food.LocationUtils;
import com.eltelor.prabhupay.food.frags.FoodConfirmFragment;
import com.eltelor.prabhupay.food.frags.FoodOrderSelectFragment;
import com.eltelor.prabhupay.food.frags.RestaurantListFragment;
import com.eltelor.prabhupay.food.model.MerchantData;
import com.eltelor.prabhupay.food.model.SelectedOrderModel;
import com.eltelor.prabhupay.onlinestore.fragment.StoreCategoryListFragment;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.ui.AlertDialog;
import com.eltelor.utils.ui.UIFragmentActivity;

import java.util.ArrayList;

public class OnlineStoreActivity extends UIFragmentActivity {
    Activity activity;
    Toolbar toolbar;
    public MerchantData merchantData;
    public SelectedOrderModel selectedOrderModel;
    /**
     * Merchants shown by the list page at index 1; every path that selects a category rebuilds it
     * before calling transactTo(1).
     */
    public ArrayList<RestaurantListFragment.ProductData> productList = new ArrayList<>();
    public Boolean isBackPressed = false;
    public boolean isFromOnlineStore = true;
    String category = "";
    public LocationUtils locationUtils;
    public Double latitude;
    /**
     * The chained assignment sets both latitude and longitude to 0.0, so neither is null before a
     * location is known.
     */
    public Double longitude = latitude = 0.0D;
    public String categoryName = "Restaurants";
    /**
     * Static, so it outlives a single activity instance; onCreate overwrites it on every launch.
     */
    public static String bannerCategory  = "";
    JsonObject onlineStoreData = new JsonObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_store);
        merchantData = new MerchantData();
        selectedOrderModel = new SelectedOrderModel();
        toolbar = findViewById(R.id.toolbar);

        final Intent intent = getIntent();
        // category and categoryName both take the extra. The category adapter later changes
        // categoryName on a tap, while category keeps the launch value that onBackPressed checks.
        categoryName = category = intent.getStringExtra("category");
        bannerCategory = intent.getStringExtra("bannerCategory");

        // Normalised to an empty string so the category fragment's equals check on it cannot meet
        // null.
        if(bannerCategory == null || bannerCategory.isEmpty()){
            bannerCategory = "";
        }

        setupToolbar();
        // transactTo indexes this array, so the order is fixed: 0 is the category grid and 1 is
        // the merchant list that every category choice opens.
        pages = new Fragment[]{
                StoreCategoryListFragment.newInstance(),
                RestaurantListFragment.newInstance(),
                FoodOrderSelectFragment.newInstance(),
                FoodConfirmFragment.newInstance()};

        // "Restaurants" goes straight to the merchant list with isFromOnlineStore false. "health
        // care" also skips the grid but fills productList first. Any other value starts on the
        // grid.
        if(category.equals("Restaurants")) {
            isFromOnlineStore = false;
            transactTo(1);
        }
        else if(category.equals("health care")) {
            isFromOnlineStore = true;

            productList = new ArrayList<>();
            String onlineStoreJson = intent.getStringExtra("onlineStoreData");
            JsonParser parser = new JsonParser();

            // The extra must hold a JSON object with a "storeCategory" string and a "stores"
            // array; here a missing field throws rather than falling back to a default.
            onlineStoreData = parser.parse(onlineStoreJson).getAsJsonObject();
            StoreCategoryListFragment.selectedTitleName = onlineStoreData.get("storeCategory").getAsString();
            for (JsonElement o:
                    onlineStoreData.getAsJsonArray("stores")) {
                JsonObject store = o.getAsJsonObject();

                String merchantId = JsonUtils.safeString(store.get("merchantId"),"");
                String merchantName = JsonUtils.safeString(store.get("merchantName"),"");
                String imagePath = JsonUtils.safeString(store.get("imagePath"),"");
                // The store's "note" field fills the open-time slot of ProductData.
                String openTime = JsonUtils.safeString(store.get("note"),"");
                String rewardMessage = JsonUtils.safeString(store.get("rewardMessage"),"");
                String minOrder = JsonUtils.safeString(store.get("minOrder"),"");
                productList.add(new RestaurantListFragment.ProductData(merchantId, merchantName, imagePath, openTime,rewardMessage,minOrder));
            }
            transactTo(1);
        }
        else {
            isFromOnlineStore = true;
            transactTo(0);
        }

        toolbar.setOnMenuItemClickListener(menuItem -> {
            return false;
        });

        // Coordinates are copied only if LocationUtils already has them at this point; otherwise
        // both stay 0.0.
        locationUtils = new LocationUtils(getApplicationContext(), this, this);
        locationUtils.setUpGClient();
        if (locationUtils.latitude != null) {
            latitude = locationUtils.latitude;
        }
        if (locationUtils.longitude != null) {
            longitude = locationUtils.longitude;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any ACTION_DOWN on screen lets the order-selection page dismiss its bottom sheet, and
        // then normal dispatch continues.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (fragment != null && fragment instanceof FoodOrderSelectFragment) {
                FoodOrderSelectFragment restaurantsOrderSelectFragment = (FoodOrderSelectFragment) fragment;
                restaurantsOrderSelectFragment.dismissBottomSheet(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onBackPressed() {

        // On the order page, back leaves directly when there is no food data; otherwise the page
        // handles it. On the confirm page, the user is asked first. Elsewhere, a "health care"
        // launch finishes, since it never showed the grid, and other launches use the base back
        // action.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment != null && fragment instanceof FoodOrderSelectFragment) {
            if (FoodOrderSelectFragment.hasEmptyFoodData) {
                onBackPressedAction();
            } else {
                FoodOrderSelectFragment newFragment = (FoodOrderSelectFragment) fragment;
                newFragment.backPressed();
            }
        } else if (fragment != null && fragment instanceof FoodConfirmFragment) {
            showBackActionWarning();
        } else {
            if(category.equals("health care")) {
                finish();
            }
            else {
                onBackPressedAction();
            }

        }

    }

    /**
     * The positive button runs the normal back action and the negative button only closes the
     * dialog. The dialog can't be cancelled, so the user must pick one.
     */
    private void showBackActionWarning() {

        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.leave_confirmation))
                .setMessage(getResources().getString(R.string.your_order_information_will_not_be_saved))
                .setPositiveButton(getResources().getString(R.string.exit), (dialogInterface, i) -> onBackPressedAction())
                .setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, i) -> {
                })
                .setButtonHighlight(DialogInterface.BUTTON_NEGATIVE)
                .setCancellable(false)
                .show();
    }
}
