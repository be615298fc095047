/*
 * Runs the food ordering flow as three fragment pages in order: restaurant list, item selection
 * and order confirmation. It owns a LocationUtils that finds the device position. It passes the
 * permission and location-settings results that reach this activity on to that LocationUtils.
 * Touches and back presses are routed by whichever fragment currently sits in R.id.fragment. The
 * merchant data and selected order are public fields, created empty in onCreate.
 */
package com.eltelor.prabhupay.food;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.food.frags.FoodConfirmFragment;
import com.eltelor.prabhupay.food.frags.FoodOrderSelectFragment;
import com.eltelor.prabhupay.food.frags.RestaurantListFragment;
import com.eltelor.prabhupay.food.model.MerchantData;
import com.eltelor.prabhupay.food.model.SelectedOrderModel;
import com.eltelor.utils.ui.AlertDialog;
import com.eltelor.utils.ui.UIFragmentActivity;

public class FoodOrderActivity extends UIFragmentActivity {

    public boolean isFromOnlineStore = false;
    public MerchantData merchantData;
    /**
     * Stay 0.0 unless onCreate finds a value already in locationUtils. Later fixes update
     * locationUtils.latitude and longitude, not these fields.
     */
    public Double latitude = 0.0, longitude = 0.0;
    public SelectedOrderModel selectedOrderModel;
    public LocationUtils locationUtils;
    /**
     * Must equal the code LocationUtils passes to startResolutionForResult, also 1, so
     * onActivityResult recognises the settings dialog result.
     */
    private static final int REQUEST_CHECK_SETTINGS_GPS = 1;
    Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_order);
        merchantData = new MerchantData();
        selectedOrderModel = new SelectedOrderModel();
        super.setupToolbar();
        activity = this;

        // The application context is used for permission checks. This activity fills both other
        // roles: the Activity that shows permission and settings dialogs, and the FragmentActivity
        // that auto-manages the Google API client.
        locationUtils = new LocationUtils(this.getApplicationContext(), this, this);
        // Only starts an asynchronous connection; the permission check and location request follow
        // later in LocationUtils.onConnected.
        locationUtils.setUpGClient();

        // Copies the coordinates once, and only when LocationUtils already holds them; the null
        // checks keep the 0.0 defaults when there is no fix yet.
        if (locationUtils.latitude != null) {
            latitude = locationUtils.latitude;
        }
        if (locationUtils.longitude != null) {
            longitude = locationUtils.longitude;
        }
        // Page order matters: index 0 is the restaurant list, 1 the item selection and 2 the
        // confirmation, so transactTo(0) is given the list's index.
        pages = new Fragment[]{RestaurantListFragment.newInstance(),
                FoodOrderSelectFragment.newInstance(),
                FoodConfirmFragment.newInstance()};
        transactTo(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Holds whichever fragment is in R.id.fragment; the instanceof check decides whether it is
        // the selection page.
        Fragment foodOrderSelectFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        // On each finger-down, the selection page is offered the event to close its bottom sheet.
        // The event still goes on to super, so normal touch handling continues.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (foodOrderSelectFragment != null) {
                if (foodOrderSelectFragment instanceof FoodOrderSelectFragment) {
                    ((FoodOrderSelectFragment) foodOrderSelectFragment).dismissBottomSheet(event);
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Three cases. On the selection page, back leaves at once when the static hasEmptyFoodData
        // flag is set; otherwise it goes to the fragment's own backPressed. On the confirmation
        // page, a warning dialog must be confirmed first. On any other page, back proceeds
        // directly.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment != null && (fragment instanceof  FoodOrderSelectFragment)){
            if(FoodOrderSelectFragment.hasEmptyFoodData){
                onBackPressedAction();
            }else {
                ((FoodOrderSelectFragment)fragment).backPressed();
            }
        }else if (fragment != null && (fragment instanceof  FoodConfirmFragment)){
            showBackActionWarning();
        }
        else {
            onBackPressedAction();
        }
    }

    /**
     * Only the Exit button runs onBackPressedAction, and the Cancel handler does nothing further.
     * The negative button is highlighted, and setCancellable(false) is passed so that the choice
     * comes from a button.
     */
    private void showBackActionWarning() {
        // set dialog message
        new AlertDialog.Builder(FoodOrderActivity.this)
                .setTitle(getResources().getString(R.string.leave_confirmation))
                .setMessage(getResources().getString(R.string.your_order_information_will_not_be_saved))
                .setPositiveButton(getResources().getString(R.string.exit), (dialogInterface, i) -> {
                    onBackPressedAction();
                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, i) -> {
                })
                .setButtonHighlight(DialogInterface.BUTTON_NEGATIVE)
                .setCancellable(false)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rechecks the fine location permission directly instead of reading grantResults or the
        // request code. So any permission result that finds it granted restarts the location
        // request in LocationUtils.
        int permissionLocation = ContextCompat.checkSelfPermission(FoodOrderActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
            locationUtils.getMyLocation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings dialog started by LocationUtils is handled: RESULT_OK retries
        // getMyLocation, and any other result does nothing.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS_GPS:
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        locationUtils.getMyLocation();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the client's auto-management and disconnects it; this relies on locationUtils
        // having been set up in onCreate.
        locationUtils.pause(this);
    }
}
