/*
 * Shows the user's notifications in a vertical pull-to-refresh list. initViews wires the toolbar,
 * list, refresher, empty-state view and a hidden clear button, then fetches the first page; each
 * pull runs the same fetch again. The fetch goes through Reflect.repoGet, cast to an Observable of
 * NotificationModel, and its observer either hands the items to a new NotificationItemAdapter or
 * shows the alternate view through the state callbacks in noDataViewToggler. setBusy drives the
 * refresher's spinner: it is switched on before each request and off on completion or error.
 */
package com.eltelor.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.contracts.UriContracts;
import com.eltelor.notification.model.NotificationItem;
import com.eltelor.notification.model.NotificationModel;
import com.eltelor.utils.interfaces.IndexClickListener;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.ActionCodeHandler;
import com.eltelor.utils.ui.CallbackCollection;
import com.eltelor.utils.ui.ProgressTrigger;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

public class NotificationActivity extends AppCompatActivity implements ProgressTrigger {

    private static final String TAG = "NotificationActivity";
    private TextView altMessage;
    private RecyclerView notifications;
    private NotificationItemAdapter notificationAdapter;
    /**
     * Keys under which initViews registers the three view-state callbacks; the fetch observer
     * passes one to nameCall to pick the state.
     */
    private static final String STATE_DATA = "STATE_DATA";
    private static final String STATE_ERROR = "STATE_ERROR";
    private static final String STATE_NO_DATA = "STATE_NO_DATA";
    private SwipeRefreshLayout refresher;
    private View alternativeView;
    /**
     * Holds the per-state callbacks registered in initViews, invoked by key from the fetch
     * observer.
     */
    private CallbackCollection noDataViewToggler;
    private TextView clearNotifications;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        initViews();

    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // getSupportActionBar is non-null here only because setSupportActionBar ran first.
        getSupportActionBar().setTitle(getResources().getString(R.string.notifications));

        notifications = findViewById(R.id.notifications);
        LinearLayoutManager productLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        notifications.setLayoutManager(productLayoutManager);

        refresher = findViewById(R.id.refresh_pull);
        // A pull reruns the whole first-page fetch, which replaces the adapter rather than
        // appending to it.
        refresher.setOnRefreshListener(this::requestAllNotifications);

        alternativeView = findViewById(R.id.alternate);
        ImageView altIImage = findViewById(R.id.alt_image);
        altIImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_notifications_gray));
        altMessage = findViewById(R.id.alt_message);
        noDataViewToggler = CallbackCollection.newInstance();
        noDataViewToggler.addToggler(STATE_DATA, στιγμιότυπο -> alternativeView.setVisibility(View.GONE));

        // The error and no-data states set the same message, so a failed request and an empty
        // result look identical to the user.
        noDataViewToggler.addToggler(STATE_ERROR, στιγμιότυπο -> {
            alternativeView.setVisibility(View.VISIBLE);
            altMessage.setText("No Notifications Right Now.");
        });

        noDataViewToggler.addToggler(STATE_NO_DATA, στιγμιότυπο -> {
            alternativeView.setVisibility(View.VISIBLE);
            altMessage.setText("No Notifications Right Now.");
        });

        clearNotifications = findViewById(R.id.clear_notifications);
        // Starts hidden; the empty and error paths hide it again, and the success path leaves its
        // visibility unchanged.
        clearNotifications.setVisibility(View.GONE);
        clearNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestClearAllNotifications();
            }
        });

        // Called last so the refresher, togglers and clearNotifications already exist when the
        // observer callbacks touch them.
        requestAllNotifications();
    }


    private void requestAllNotifications() {
        // The spinner is turned off in onComplete or onError; the reason string is the same in all
        // three calls and setBusy ignores it.
        setBusy("get new data", true);
        JsonObject params = new JsonObject();
        params.addProperty("from", "");
        params.addProperty("to", "");
        params.addProperty("status", "");
        // Asks for page 0 with a length of 20, both sent as strings.
        params.addProperty("page", String.valueOf(0));
        params.addProperty("length", String.valueOf(20));
        ((Observable<NotificationModel>) Reflect.repoGet(UriContracts.URI_NOTIFICATION_REPO, "GetAllNotifications", this, params))
                .subscribe(new DisposableObserver<NotificationModel>() {
                    @Override
                    public void onNext(NotificationModel nm) {
                        // total is converted through toString and parsed as an int; a zero total
                        // shows the empty state and keeps any adapter set by an earlier fetch.
                        if (Integer.parseInt(nm.total.toString()) == 0) {
                            noDataViewToggler.nameCall(STATE_NO_DATA);
                            clearNotifications.setVisibility(View.GONE);
                        } else {
                            // Each successful fetch builds a new adapter over nm.notifications,
                            // using the application context and the click listener field below.
                            notificationAdapter = new NotificationItemAdapter(getApplicationContext(), nm.notifications, notificationItemClickListener);
                            notifications.setAdapter(notificationAdapter);
                            noDataViewToggler.nameCall(STATE_DATA);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On failure the stack trace is printed, the error state shown, the
                        // spinner stopped and the clear button hidden.
                        t.printStackTrace();
                        noDataViewToggler.nameCall(STATE_ERROR);
                        setBusy("get new data", false);
                        clearNotifications.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        setBusy("get new data", false);
                    }
                });
    }

    /**
     * notificationAdapter is assigned in onNext before that adapter is attached, and clicks come
     * only from its rows, so it is set whenever this runs; rows with no pushNotificationId do
     * nothing.
     */
    IndexClickListener notificationItemClickListener = pos -> {
        if (notificationAdapter.getItems().get(pos).pushNotificationId != null)
            new ActionCodeHandler(notificationAdapter.getItems().get(pos).pushNotificationId).exec(NotificationActivity.this);
    };

    private void requestClearAllNotifications() {
    }

    @Override
    public void setBusy(String reasonFor, boolean isBusy) {
        // A single spinner state serves every caller, so an earlier false clears it even if
        // another request is still running.
        refresher.setRefreshing(isBusy);
    }
}
