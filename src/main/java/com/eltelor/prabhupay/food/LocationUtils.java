/*
 * Gets the device position through the Google Play services location API for a host activity. The
 * caller constructs it and calls setUpGClient, which builds and connects the client. Once
 * connected, it checks fine location permission: if missing, it asks the activity; if granted, it
 * reads the last location, starts updates every 3 seconds at high accuracy and checks location
 * settings. Coordinates are published in the public latitude and longitude fields from
 * onLocationChanged. The host must call getMyLocation after permission or settings results, and
 * call pause when finished.
 */
package com.eltelor.prabhupay.food;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.List;

public class LocationUtils implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Request code for the settings resolution dialog; the host activity matches it in
     * onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS_GPS = 1;

    /**
     * Request code for the permission prompt, whose reply arrives in the host's
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;

    Context context;

    /**
     * activity shows the permission prompt and settings dialog, while fragmentActivity owns the
     * auto-managed client. FoodOrderActivity passes the same object for both.
     */
    Activity activity;
    FragmentActivity fragmentActivity;

    private GoogleApiClient googleApiClient;

    /**
     * Last location read from the client; only onLocationChanged copies a location into latitude
     * and longitude.
     */
    private Location mylocation;
    /**
     * Null until the first non-null onLocationChanged, so readers must check for null.
     */
    public Double latitude, longitude;

    /**
     * Must run once before getMyLocation or pause, since both use googleApiClient.
     * enableAutoManage with client id 0 ties the client to fragmentActivity's lifecycle. connect
     * returns before the connection exists, and the flow continues in onConnected.
     */
    public synchronized void setUpGClient() {
        googleApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage(fragmentActivity, 0, this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
    }

    /**
     * Only stores references; nothing connects until setUpGClient is called.
     */
    public LocationUtils(Context context, Activity activity, FragmentActivity fragmentActivity) {
        this.context = context;
        this.activity = activity;
        this.fragmentActivity = fragmentActivity;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Permission is checked only after connecting, because getMyLocation does nothing while the
     * client is disconnected.
     */
    @Override
    public void onConnected(Bundle bundle) {
        checkPermissions();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * When permission is missing, the request goes to activity and this method returns. The reply
     * goes to that activity, which must call getMyLocation itself.
     */
    private void checkPermissions() {
        int permissionLocation = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        } else {
            getMyLocation();
        }
    }

    /**
     * Returns silently if the client is null, not connected, or lacks permission. Otherwise it
     * registers this object for updates every 3000 ms (fastest also 3000 ms) at high accuracy. It
     * then asks the settings API whether the device settings satisfy that request.
     */
    public void getMyLocation() {

        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                int permissionLocation = ContextCompat.checkSelfPermission(context,
                        android.Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                    mylocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                    LocationRequest locationRequest = new LocationRequest();
                    locationRequest.setInterval(3000);
                    locationRequest.setFastestInterval(3000);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(locationRequest);
                    // Shows the settings dialog without a never option when a change is needed.
                    builder.setAlwaysShow(true);
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            // SUCCESS rereads the last location. RESOLUTION_REQUIRED shows the
                            // system dialog through activity with code 1, answered in the host's
                            // onActivityResult. SETTINGS_CHANGE_UNAVAILABLE and any other code do
                            // nothing.
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                    if (ContextCompat.checkSelfPermission(context,
                                            android.Manifest.permission.ACCESS_FINE_LOCATION)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        mylocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                                    }
                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS_GPS);
                                    } catch (IntentSender.SendIntentException e) {
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    break;
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mylocation = location;
        // A null location leaves the previous coordinates in place.
        if (mylocation != null) {
            latitude = mylocation.getLatitude();
            longitude = mylocation.getLongitude();
        }
    }

    /**
     * Needs setUpGClient to have run, since googleApiClient is used without a null check.
     * Auto-management for the given activity is stopped before disconnecting.
     */
    public void pause(FragmentActivity fragmentActivity) {
        googleApiClient.stopAutoManage(fragmentActivity);
        googleApiClient.disconnect();
    }
}
