/*
 * Hosts the application-detail flow for one event. On creation it reads the event id from the
 * launching intent, requests the application-form list with a GET, and parses each entry into a
 * DigitalApplication. When an entry's eventId equals that id, its event id, name and company label
 * go into selectedApplication, and the four-page fragment set is built and shown from page 0. The
 * fragments then read selectedApplication, digitalApplicationsListModel and finalRequestSaver
 * directly from this activity, so these public fields are the shared state of the flow.
 */
package com.eltelor.prabhupay.dact.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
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
import com.eltelor.prabhupay.dact.views.FragmentDetails;
import com.eltelor.prabhupay.digital.frags.DynamicFormFragmentDA;
import com.eltelor.prabhupay.digital.frags.FragmentDigitalApplicationForm1;
import com.eltelor.prabhupay.digital.frags.FragmentDigitalApplicationForm2;
import com.eltelor.prabhupay.digital.model.ConfirmApplication;
import com.eltelor.prabhupay.digital.model.DigitalApplication;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.ui.devents.DEventViewModel;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.ui.UIFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class NavigationActivities extends UIFragmentActivity {

    public String TAG = "NavigationActivities";
    private Toolbar toolbar;
    /**
     * Static, so the last value read from an intent is shared by every instance. 0 stands for no
     * id, which matches getIntExtra's default when the extra is absent.
     */
    public static int staticEventId = 0;
    public static int notificationId = 0;
    public static String responseMessage = "";
    DetailPageViewModel viewModel;

    /**
     * Replaced with the parsed list once a SUCCESS response is handled. FragmentDetails looks up
     * the full record here by event id and name.
     */
    public List<DigitalApplication> digitalApplicationsListModel = new ArrayList<>();
    public List<DigitalApplication.InputField> digitalApplicatiosInputs = new ArrayList<>();
    /**
     * Identifies the chosen form. It is filled in onCreate and read by reference in
     * FragmentDetails.
     */
    public SelectedApplication selectedApplication = new NavigationActivities.SelectedApplication();
    /**
     * Replaced by FragmentDetails with the request data it builds before moving to a form page.
     */
    public ConfirmApplication finalRequestSaver = new ConfirmApplication();
    public DEventViewModel eventViewModel;
    private NotificationManagerCompat notificationManagerCompat;
    public DynamicFormFragmentDA fragmentDA = new DynamicFormFragmentDA();
    private List<DigitalApplication> digitals = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Scoped to this activity, but onCreate still issues a fresh request each time it runs.
        viewModel = ViewModelProviders.of(this).get(DetailPageViewModel.class);
        try {
            staticEventId = getIntent().getIntExtra("static_event_id", 0);
        } catch (Exception e) {
            staticEventId = 0;
        }
        RequestModel requestModel = new RequestModel();

        requestModel.url = "EventTicketing/GetApplicationForms";
        requestModel.req = new JsonObject();
        // The observer is bound to this activity's lifecycle, so states arrive only while the
        // activity is started, and the observer is dropped on destroy.
        viewModel.requestDataGET(this, requestModel)
                .observe(this, apiResponse -> {
                    switch (apiResponse.status) {
                        case SUCCESS:
                            DebugMode.log(TAG, "success view model-> " + apiResponse.data);
                            // The response body must hold a "data" array of form objects.
                            JsonArray data = apiResponse.data.get("data").getAsJsonArray();
                            // Clearing first stops a repeated SUCCESS delivery from appending
                            // duplicates.
                            digitals.clear();
                            for (JsonElement element : data) {
                                JsonObject object = element.getAsJsonObject();
                                try {
                                    DigitalApplication digitalApplication = JsonUtils.gson.fromJson(object, new TypeToken<DigitalApplication>() {
                                    }.getType());
                                    // Added before the event id check, so a record with a null
                                    // eventId is still kept even though the equals call then
                                    // throws and the catch prints it.
                                    digitals.add(digitalApplication);
                                    // staticEventId is an int and eventId is a string, so the id
                                    // is converted to text first. For example, 12 matches only the
                                    // exact text "12", not "012".
                                    if (digitalApplication.eventId.equals(String.valueOf(staticEventId))){
                                        String selectedApplicationEventId = digitalApplication.eventId;
                                        String selectedApplicationName = digitalApplication.name;
                                        this.selectedApplication.eventId = selectedApplicationEventId;
                                        String companyLabel = digitalApplication.companyLabel;
                                        this.selectedApplication.name = selectedApplicationName;
                                        this.selectedApplication.companyLabel = companyLabel;
                                        DebugMode.log(TAG, "selectApplicationAsSingular: " + selectedApplicationEventId);
                                        this.setUpDigitalApplicationFragments();
                                        // Stops at the first match, so digitals then holds only
                                        // the entries up to and including it, and later forms are
                                        // not parsed.
                                        break;
                                    }
                                } catch (Exception e) {
                                    System.out.println(e.getMessage());
                                }
                            }

                            // Assigns the same list object, not a copy.
                            this.digitalApplicationsListModel = digitals;
                            break;
                        case LOADING:
                            DebugMode.log(TAG, "loading state view model");
                            break;
                        case ERROR:
                            DebugMode.log(TAG, "Error view model -> " + apiResponse.message);
                            break;
                    }
                });

    }

    /**
     * The array order fixes the page indexes used with transactTo: 0 is details, 1 the first form,
     * 2 the second form and 3 the dynamic form. FragmentDetails picks 1, 2 or 3 from the form
     * type.
     */
    private void setUpDigitalApplicationFragments() {
        this.pages = new Fragment[]{
                FragmentDetails.newInstance(),
                FragmentDigitalApplicationForm1.newInstance(),
                FragmentDigitalApplicationForm2.newInstance(),
                new DynamicFormFragmentDA()
        };

        this.transactTo(0);
    }

    /**
     * eventId and name together identify the form that FragmentDetails displays.
     */
    public static class SelectedApplication {
        public String eventId;
        public String name;
        public String companyLabel;
    }
}
