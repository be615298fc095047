/*
 * Lists the devices the server reports for the signed-in user and lets the user remove any of
 * them. onCreate wires pull-to-refresh and the first load to getAllDevices, which fetches the list
 * through UserAPI, parses its "data" array with Gson into DeviceDataModel entries and puts them
 * into mDeviceList. The adapter reads that same list directly. Choosing remove in a row's popup
 * menu goes through DeviceRemovalInterface to removeSelectedDevice. If the row's uniqueId matches
 * the id stored in UserPref for this install, the user must confirm first, and a successful
 * removal then clears the local session and returns to StarterActivity.
 */
package com.eltelor.prabhupay.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.prabhupay.core.api.UserAPI;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.prabhupay.kyc.KycPref;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.ui.AlertDialog;
import com.eltelor.utils.ui.CustomAlertDialog;
import com.eltelor.utils.ui.Toast;
import com.eltelor.utils.ui.UIFragmentActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.observers.DisposableObserver;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyDeviceActivity extends UIFragmentActivity {

    private final String TAG = MyDeviceActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * The adapter is given this same list object, not a copy, so anything added or cleared here
     * shows on screen once notifyDataSetChanged runs.
     */
    private ArrayList<DeviceDataModel> mDeviceList = new ArrayList<>();
    private MyDevicesRecycler adapter;
    private SwipeRefreshLayout refresh;
    String localDeviceName = "";
    /**
     * Stays empty when UserPref holds no id. It is compared with each row's uniqueId to tell which
     * row is the device the app is running on.
     */
    String localUniqueId = ""; // unique id of this device

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_device);
        recyclerView = findViewById(R.id.recycler);
        refresh = findViewById(R.id.refresh_pull);
        // A pull-to-refresh reloads with clear=true, so the rows are replaced rather than appended
        // to.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAllDevices(true);
            }
        });
        localDeviceName = Build.DEVICE;
        // The stored id is copied only when it is non-empty; otherwise the empty default is kept,
        // and then it only matches a row whose uniqueId is also empty.
        if(!UserPref.getUniqueId(getApplicationContext()).isEmpty()) {
            localUniqueId = UserPref.getUniqueId(getApplicationContext())+"";
        } else localUniqueId = "";

        setupToolbar();
        updateToolbarTitle("Devices");
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Removal is decided here rather than in the adapter, because only the activity knows
        // localUniqueId.
        adapter = new MyDevicesRecycler(this, mDeviceList, new DeviceRemovalInterface() {
            @Override
            public void onRemoveClick(DeviceDataModel dataModel) {
                // Removing the device the app runs on ends the session (see onNext in
                // removeSelectedDevice), so that case asks first. Any other device is removed at
                // once with no dialog.
                if(dataModel.uniqueId.equals(localUniqueId)) {
                    new CustomAlertDialog.Builder(MyDeviceActivity.this)
                            .setMessage("Do you want to remove your Active Device?")
                            .setTitle("Notice")
                            .setCancelable(false)
                            .setPositiveButton("YES",(dialog, which) -> {
                                removeSelectedDevice(dataModel);
                            })
                            .setNegativeButton("NO",(dialog, which) -> {
                                dialog.dismiss();
                            })
                            .setButtonHighlight(DialogInterface.BUTTON_NEGATIVE)
                            .show();
                } else {
                    removeSelectedDevice(dataModel);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The first load uses clear=false; the list is still empty at this point, so there is
        // nothing to clear.
        getAllDevices(false);
    }

    /**
     * Sends a JSON body of the form {"uniqueId": <row id>} and reacts to the server's reply.
     */
    private void removeSelectedDevice(DeviceDataModel dataModel) {
        JsonObject details = new JsonObject();
        details.addProperty("uniqueId", dataModel.uniqueId);
        UserAPI.removeSelectedDevice(this, details).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject entries) {
                Toast.show(MyDeviceActivity.this, entries.get("message").getAsString());
                // When the removed device is this one, logoutUser clears local data and launches
                // StarterActivity before the list reload below is requested.
                if(dataModel.uniqueId.equals(localUniqueId)) {
                    logoutUser();
                }
                getAllDevices(true);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the list is left as it was and only the error text is shown.
                Toast.show(MyDeviceActivity.this, e.getMessage());
            }

            @Override
            public void onComplete() {
                getAllDevices(true);
            }
        });
    }

    /**
     * Local state is cleared and the screen stack closed before the server logout is requested.
     * The reply to that request is ignored in all three callbacks.
     */
    private void logoutUser() {

        UserPref.clearUserSessionData(getApplicationContext());
        KycPref.clearDatas(getApplicationContext());
        // The customer-id reset is wrapped so that a failure there is only logged and does not
        // stop the rest of the logout.
        try {
            UserPref pref = new UserPref();
            pref.setCustomerId(getApplicationContext(), "");
        } catch (Exception e) {
            Log.e("Error Logging", e.toString());
        }
        android.widget.Toast.makeText(getApplicationContext(), "Logging out! Sorry you chose to remove your active device.", android.widget.Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getApplicationContext(), StarterActivity.class);
        startActivity(intent);
        // finishAffinity closes this activity and those below it in the same task, so back
        // navigation from StarterActivity cannot return here.
        finishAffinity();
        JsonObject params = new JsonObject();
        // The id for the logout request is read from UserPref again at this point, after
        // clearUserSessionData has already run.
        params.addProperty("uniqueId", UserPref.getUniqueId(getApplicationContext()));

        UserAPI.logoutUser(getApplicationContext(), params).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {

            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * With clear=true the fetched devices replace the current rows; with false they are appended.
     * Example: 3 rows are shown and the server returns 2, so clear=true gives 2 rows and false
     * would give 5. The spinner is switched on first and switched off in onError or onComplete.
     */
    private void getAllDevices(Boolean clear) {
        refresh.setRefreshing(true);
        UserAPI.getAllDevices(this).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                // Expects a reply shaped like {"data":[{...},{...}]}; each element is mapped by
                // field name onto DeviceDataModel.
                JsonArray array = jsonObject.getAsJsonArray("data");
                DebugMode mode = new DebugMode();
                mode.showLog(TAG, "onNext: device "+array, "e");
                mode.showLog(TAG, "onNext: device "+array.size(), "e");
                ArrayList<DeviceDataModel> deviceList = new ArrayList<>();// This list is just for getting the immediate response as list.
                Type type = new TypeToken<ArrayList<DeviceDataModel>>(){}.getType();
                // The TypeToken keeps the generic element type, so Gson builds DeviceDataModel
                // objects instead of generic maps.
                deviceList = JsonUtils.gson.fromJson(array, type);
                // Clearing happens only after the reply has been parsed, so the old rows stay
                // until a new list is ready.
                if(clear) mDeviceList.clear();
                // An empty array means no devices remain. The dialog cannot be cancelled, and its
                // Ok button closes the screen.
                if(deviceList.size() == 0) {
                    new com.eltelor.utils.ui.AlertDialog.Builder(MyDeviceActivity.this)
                            .setTitle("Devices Removed")
                            .setMessage("No active devices found")
                            .setCancellable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                }
                mDeviceList.addAll(deviceList);
                StringBuilder deviceinfo = new StringBuilder();
                for (DeviceDataModel data:mDeviceList) {
                    deviceinfo.append(JsonUtils.gson.toJson(data)).append("\n\n");
                }

                new com.eltelor.utils.ui.AlertDialog.Builder(MyDeviceActivity.this)
                        .setTitle("Device List")
                        .setMessage(deviceinfo.toString())
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                // Needed because the adapter reads mDeviceList directly; without it the new rows
                // would not be drawn.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Any failed request gets the same non-cancellable dialog as an empty list, and Ok
                // closes the screen.
                refresh.setRefreshing(false);
                new com.eltelor.utils.ui.AlertDialog.Builder(MyDeviceActivity.this)
                        .setTitle("Devices Removed")
                        .setMessage("No active devices found")
                        .setCancellable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }

            @Override
            public void onComplete() {
                // Normal end of the request; together with onError, these are the only places the
                // spinner is stopped.
                refresh.setRefreshing(false);
            }
        });
    }

    private static class DeviceDetailsAdapter extends RecyclerView.Adapter<DeviceDetailsAdapter.DetailsViewHolder> {
        private ArrayList<Pair<String, String>> data = new ArrayList<>();

        public DeviceDetailsAdapter(ArrayList<Pair<String, String>> data) {
            this.data = data;
        }

        @NonNull
        @Override
        public DetailsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull DetailsViewHolder viewHolder, int i) {

        }

        @Override
        public int getItemCount() {
            return 0;
        }

        public class DetailsViewHolder extends RecyclerView.ViewHolder {
            public DetailsViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

    }

    /**
     * Renders one row per DeviceDataModel from the activity's shared list and reports remove taps
     * back through removalListener.
     */
    private class  MyDevicesRecycler extends RecyclerView.Adapter<MyDevicesRecycler.DeviceViewHolder> {

        private ArrayList<DeviceDataModel> mDataList;
        private Context context;
        private DeviceRemovalInterface removalListener;

        public MyDevicesRecycler(Context context, ArrayList<DeviceDataModel> rDataList, DeviceRemovalInterface removalListener) {
            this.context = context;
            mDataList = rDataList;
            this.removalListener = removalListener;
        }

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_devices_recycler_item, viewGroup, false);
            return new DeviceViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder viewHolder, int i) {
            // Every field goes through checkNullString, so a null or empty value shows as "---"
            // instead of a blank.
            viewHolder.deviceName.setText(checkNullString(mDataList.get(viewHolder.getAdapterPosition()).deviceName));
            viewHolder.appVersion.setText(checkNullString(mDataList.get(viewHolder.getAdapterPosition()).appVersion));
            viewHolder.apiLevel.setText(checkNullString(mDataList.get(viewHolder.getAdapterPosition()).apiLevel));
            viewHolder.lastOnline.setText(checkNullString(mDataList.get(viewHolder.getAdapterPosition()).lastActive));
            // The listener is set again on each bind because holders are recycled. The item is
            // read with getAdapterPosition when the user clicks, so it targets the row shown at
            // that moment.
            viewHolder.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View v) {
                    PopupMenu popupMenu = new PopupMenu(context, viewHolder.menu);
                    popupMenu.inflate(R.menu.device_remove_menu);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if(item.getItemId() == R.id.remove) {
                                removalListener.onRemoveClick(mDataList.get(viewHolder.getAdapterPosition()));
                            }
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });
            // The device type is matched case-insensitively, so "iOS", "WEB" and "Android" each
            // get their own icon. A null or empty type becomes "---" and, like any other value,
            // falls to the generic devices icon.
            switch (checkNullString(mDataList.get(viewHolder.getAdapterPosition()).deviceType).toLowerCase()) {
                case "ios": {
                    Drawable icon = context.getResources().getDrawable(R.drawable.ios_device);
                    Glide.with(context).load(icon).into(viewHolder.icons); break;
                }
                case "web": {
                    Drawable icon = context.getResources().getDrawable(R.drawable.web_device);
                    Glide.with(context).load(icon).into(viewHolder.icons); break;
                }
                case "android": {
                    Drawable icon = context.getResources().getDrawable(R.drawable.android_device);
                    Glide.with(context).load(icon).into(viewHolder.icons); break;
                }
                default: {
                    Drawable icon = context.getResources().getDrawable(R.drawable.devices);
                    Glide.with(context).load(icon).into(viewHolder.icons); break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        public class DeviceViewHolder extends RecyclerView.ViewHolder {

            TextView deviceName, appVersion, apiLevel, lastOnline;
            ImageButton menu;
            CircleImageView icons;
            public DeviceViewHolder(@NonNull View itemView) {
                super(itemView);
                deviceName = itemView.findViewById(R.id.deviceName);
                appVersion = itemView.findViewById(R.id.appVersion);
                apiLevel = itemView.findViewById(R.id.appBuild);
                menu = itemView.findViewById(R.id.menu);
                lastOnline = itemView.findViewById(R.id.lastonline);
                icons = itemView.findViewById(R.id.icon);
            }
        }
    }

    /**
     * Gson fills these fields by matching JSON keys to field names. Any key missing from the reply
     * stays null, which checkNullString covers for the fields shown on screen.
     */
    public class DeviceDataModel {
        public String deviceName;
        public String appVersion;
        public String deviceType;
        public String apiLevel;
        public String lastActive;
        public String uniqueId;
        public String buildNumber;
        public String deviceModelName, manufacturer, product;
    }

    /**
     * Returns "---" for null or empty input and returns every other string unchanged, including
     * one made only of spaces.
     */
    public String checkNullString(String s) {
        if(s == null || s.isEmpty()) return "---";
        else return s;
    }

    /**
     * Lets the adapter hand the tapped row back to the activity, which decides whether a
     * confirmation is needed.
     */
    private interface DeviceRemovalInterface {
        void onRemoveClick(DeviceDataModel dataModel);
    }
}
