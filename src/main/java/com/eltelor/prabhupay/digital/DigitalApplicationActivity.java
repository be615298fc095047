/*
 * Hosts the digital application form flow as a set of page fragments and posts notifications about
 * form submission. onCreate reads static_event_id and is_nepal_idol from the intent. With a
 * positive id and the flag off, it fetches the application forms, picks the one whose eventId
 * matches and builds the static page set; otherwise it builds the list-driven page set at once.
 * Either way transactTo(0) follows, and back navigation looks at the current fragment to decide
 * between finishing and stepping back. The public and static fields hold state other classes can
 * read and write, and the three sendOnChannel methods replace one notification under
 * notificationId.
 */
package com.eltelor.prabhupay.digital;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.RequestModel;
import com.eltelor.prabhupay.dact.viewmodels.DetailPageViewModel;
import com.eltelor.prabhupay.digital.frags.DigitalFixtureFragment;
import com.eltelor.prabhupay.digital.frags.DynamicFormFragmentDA;
import com.eltelor.prabhupay.digital.frags.FragmentDigitalApplicationDetails;
import com.eltelor.prabhupay.digital.frags.FragmentDigitalApplicationForm1;
import com.eltelor.prabhupay.digital.frags.FragmentDigitalApplicationForm2;
import com.eltelor.prabhupay.digital.frags.FragmentDigitalApplicationList;
import com.eltelor.prabhupay.digital.model.ConfirmApplication;
import com.eltelor.prabhupay.digital.model.DigitalApplication;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.ui.devents.DEventViewModel;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.ui.UIFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class DigitalApplicationActivity extends UIFragmentActivity {
    private static final String TAG = "DigitalApplicationAct";
    DetailPageViewModel viewModel;

    /**
     * Static, so the value is shared by every instance and outlives the activity; each onCreate
     * overwrites it from the intent.
     */
    public static int staticEventId;
    public static String selectedTitleName;
    public static final String CHANNEL_1_ID = "channel1";
    public static final String CHANNEL_2_ID = "channel2";
    public static final String CHANNEL_3_ID = "channel3";
    /**
     * This class never assigns it, so it stays 0 unless it is set from outside; all three channels
     * post under this one id, so each notification replaces the one before.
     */
    public static int notificationId;
    /**
     * Text shown by sendOnChannel2 and sendOnChannel3; it is read when those methods run, so it
     * must be set before they are called.
     */
    public static String responseMessage = "";
    private NotificationManagerCompat notificationManagerCompat;
    private PendingIntent pendingIntent;
    public DEventViewModel eventViewModel;
    AnimButton animButton;
    public List<DigitalApplication> digitalApplicationsListModel = new ArrayList<>();
    public List<DigitalApplication.InputField> digitalApplicationsInputs = new ArrayList<>();
    public SelectedApplication selectedApplication = new SelectedApplication();
    public ConfirmApplication finalRequestSaver = new ConfirmApplication();
    public DynamicFormFragmentDA fragmentDA = new DynamicFormFragmentDA();
    ProgressBar progressBar;
    ScrollView noDataLayout;

    private boolean isNepalIdol = false;
    /**
     * List filled from the forms reply; after the loop, digitalApplicationsListModel refers to
     * this same list object.
     */
    private List<DigitalApplication> digitals = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_application);
        eventViewModel = ViewModelProviders.of(this).get(DEventViewModel.class);
        viewModel = ViewModelProviders.of(this).get(DetailPageViewModel.class);
        notificationManagerCompat = NotificationManagerCompat.from(this);

        progressBar = findViewById(R.id.progress_bar);
        noDataLayout = findViewById(R.id.noService);

        animButton =  findViewById(R.id.btnback);
        // The back button runs the fragment-aware onBackPressed below, then finishes the activity
        // whatever that method did.
        animButton.setOnClickListener((v)->{
            onBackPressed();
            finish();
        });

        Intent notifyIntent = new Intent(this, DigitalApplicationActivity.class);
        // FLAG_IMMUTABLE exists from API 23, and newer Android requires a PendingIntent to state
        // its mutability, so older versions fall back to FLAG_UPDATE_CURRENT. Tapping a
        // notification reopens this activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    notifyIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        setupToolbar();

        setTitle("Digital Form");

        // From API 26, notifications are posted to these channels, so they must exist before any
        // sendOnChannel call.
        createNotificationChannels();

        try {
            Intent intent = getIntent();
            // getIntExtra returns 0 when the extra is missing, which selects the list-driven path
            // below; the catch gives the same result if reading the intent throws.
            staticEventId = intent.getIntExtra("static_event_id", 0);
            isNepalIdol = intent.getBooleanExtra("is_nepal_idol", false);
        } catch (Exception e) {
            staticEventId = 0;
        }

        // Only a positive id without the is_nepal_idol flag triggers the fetch; for example, id 12
        // with the flag off fetches the forms, while id 0 or the flag on goes straight to the list
        // page set.
        if (!isNepalIdol && staticEventId > 0) {
            progressBar.setVisibility(View.VISIBLE);


            RequestModel requestModel = new RequestModel();
            requestModel.url = "EventTicketing/GetApplicationForms";
            requestModel.req = new JsonObject();

            viewModel.requestDataGET(DigitalApplicationActivity.this, requestModel).observe(DigitalApplicationActivity.this, (r) -> {
                switch (r.status) {
                    case SUCCESS:
                        progressBar.setVisibility(View.GONE);
                        DebugMode.log(TAG, "success view model-> " + r.data);
                        JsonArray arr = r.data.get("data").getAsJsonArray();

                        // Cleared on each SUCCESS delivery, so a repeated delivery does not append
                        // the forms twice.
                        digitals.clear();
                        for (JsonElement element : arr) {
                            JsonObject obj = element.getAsJsonObject();
                            try {

                                // Each element is handled on its own; a failure inside the try, in
                                // parsing or in the eventId check, is printed and skipped so the
                                // remaining forms are still examined.
                                DigitalApplication digitalApplication = JsonUtils.gson.fromJson(obj, new TypeToken<DigitalApplication>() {
                                }.getType());


                                digitals.add(digitalApplication);

                                // The id is compared as text, so 12 matches "12" but not "012". On
                                // a match, the chosen application is recorded, the static pages
                                // are built and shown, and break ends the loop, so later forms
                                // never reach digitals.
                                if (digitalApplication.eventId.equals(String.valueOf(staticEventId))) {

                                    String eventId = digitalApplication.eventId;
                                    selectedTitleName = digitalApplication.name;

                                    selectedApplication.eventId = eventId;
                                    selectedApplication.name = digitalApplication.name;
                                    selectedApplication.companyLabel = digitalApplication.companyLabel;
                                    DebugMode.log(TAG, "selectApplicationAsSingular: " + eventId);
                                    setUpDigitalApplicationFragmentsStatic();
                                    noDataLayout.setVisibility(View.GONE);
                                    transactTo(0);

                                    break;

                                } else {
                                    // Set for each non-matching form before the match; a later
                                    // match hides it again, so it stays visible only when no form
                                    // matches.
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception ex) {
                                System.out.println(ex.getMessage());
                            }


                        }


                        // Assigns the same list object rather than a copy, so a later clear of
                        // digitals also empties digitalApplicationsListModel.
                        digitalApplicationsListModel = digitals;

                        break;

                    case LOADING:
                        DebugMode.log(TAG, "loading state view model");
                        break;

                    case ERROR:
                        DebugMode.log(TAG, "Error view model -> " + r.message);
                        // On error the spinner is removed and the no-service layout shown; no
                        // pages are built and transactTo is not called.
                        progressBar.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                }
            });

        } else {
            progressBar.setVisibility(View.GONE);
            setUpDigitalApplicationFragments();
            transactTo(0);
        }


        Log.e("DigitalApplication", "onCreate:" + staticEventId);

    }

    @Override
    public void onBackPressed() {
        // The decision depends on the fragment currently in the container; with no fragment there,
        // the default back handling runs.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment != null) {
            // In static mode, a details fragment is the first page, so backing out of it closes
            // the activity.
            if (staticEventId > 0 && fragment instanceof FragmentDigitalApplicationDetails) {
                finish();
            }
            if (fragment instanceof FragmentDigitalApplicationDetails) {
                // activePage is set to 1, the index of the details fragment in the list-mode page
                // set, before onBackPressedAction runs.
                activePage = 1;
            }

            // Back from the list page finishes the activity; from any other page, the details
            // fragment's static apply control is enabled again and onBackPressedAction steps back.
            // A failure to reach that control is only logged.
            if (fragment instanceof FragmentDigitalApplicationList) {
                finish();
            } else {
                try {
                    FragmentDigitalApplicationDetails.apply.setEnabled(true);
                } catch (Exception e) {
                    Log.e("DigitalApplication", "onBackPressed: " + e.getMessage());
                }

                onBackPressedAction();
            }
        } else
            super.onBackPressed();
    }

    private void setUpDigitalApplicationFragments() {

        // List mode opens on the application list at index 0, and DynamicFormFragmentDA sits at
        // index 4.
        pages = new Fragment[]{
                FragmentDigitalApplicationList.newInstance(staticEventId),//0
                FragmentDigitalApplicationDetails.newInstance(),//1
                FragmentDigitalApplicationForm1.newInstance(),//2
                FragmentDigitalApplicationForm2.newInstance(),//3
                new DynamicFormFragmentDA()
        };
    }

    private void setUpDigitalApplicationFragmentsStatic() {

        // Keeps the list-mode contents at indexes 1 to 4; index 0 holds a details fragment instead
        // of the list, and index 5 adds DigitalFixtureFragment.
        pages = new Fragment[]{
                FragmentDigitalApplicationDetails.newInstance(),
                FragmentDigitalApplicationDetails.newInstance(),//1
                FragmentDigitalApplicationForm1.newInstance(),//2
                FragmentDigitalApplicationForm2.newInstance(),//3
                new DynamicFormFragmentDA(),
                DigitalFixtureFragment.newInstance(),
        };


    }

    /**
     * Holds the name, eventId and companyLabel of the form picked in onCreate; its name appears in
     * the channel 1 notification title.
     */
    public static class SelectedApplication {
        public String name;
        public String eventId;
        public String companyLabel;

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to a newly created DynamicFormFragmentDA, not to the fragmentDA field or
        // to an entry of pages.
        DynamicFormFragmentDA fragmentDA = new DynamicFormFragmentDA();
        fragmentDA.checkFunction(requestCode, resultCode, data);

    }

    public void sendOnChannel1() {
        // Indeterminate progress notification (setProgress(0, 0, true)); auto-cancel is off, so
        // tapping it does not remove it.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_1_ID)
                .setSmallIcon(R.drawable.ic_prabhu_notification_logo)
                .setContentTitle("Submitting Form " + selectedApplication.name + ".")
                .setProgress(0, 0, true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .build();


        notificationManagerCompat.notify(notificationId, notification);
    }

    public void sendOnChannel2() {
        // Posted under the same notificationId as channel 1, so it replaces the progress
        // notification; it is dismissed when tapped.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_2_ID)
                .setSmallIcon(R.drawable.ic_prabhu_notification_logo)
                .setContentTitle("Form Submitted")
                .setContentText(responseMessage)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();


        notificationManagerCompat.notify(notificationId, notification);


    }

    public void sendOnChannel3() {
        // Failure notice that appends " Please Try Again." to responseMessage and replaces the
        // earlier notification under the same id.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_3_ID)
                .setSmallIcon(R.drawable.ic_prabhu_notification_logo)
                .setContentTitle("Form Submission Failed")
                .setContentText(responseMessage + " Please Try Again.")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();


        notificationManagerCompat.notify(notificationId, notification);
    }


    private void createNotificationChannels() {
        // Notification channels exist only from API 26; all three use high importance, and
        // creating an existing channel id again on a later onCreate keeps the importance the user
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel1 = new NotificationChannel(
                    CHANNEL_1_ID,
                    "Channel 1",
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel1.setDescription("Video Uploading");

            NotificationChannel channel2 = new NotificationChannel(
                    CHANNEL_2_ID,
                    "Channel 2",
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel2.setDescription("Video Uploaded");

            NotificationChannel channel3 = new NotificationChannel(
                    CHANNEL_3_ID,
                    "Channel 3",
                    NotificationManager.IMPORTANCE_HIGH
            );

            channel3.setDescription("Video Upload Failed");

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel1);
            notificationManager.createNotificationChannel(channel2);
            notificationManager.createNotificationChannel(channel3);
        }
    }
}
