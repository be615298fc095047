/*
 * Hosts the hospital screens in one container, starting with PatientSelectFragment and stacking
 * later screens on top through transitionFragment. Back presses from the system or the toolbar
 * arrow pop the fragment back stack before the activity may close. A back stack listener then
 * retitles the toolbar from the fragment now on top. The activity also holds state that outlives
 * single screens: appointment JSON, a PatientDetailData holder, an optional previous response from
 * the launching intent, and a progress overlay toggled by setBusy.
 */
package com.eltelor.prabhupay.hospital;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.utils.JsonUtils;

public class HospitalHomeActivity extends AppCompatActivity {

    Toolbar toolbar;
    public JsonObject appointmentDetails = new JsonObject();
    public PatientDetailData patientDetailSaver = new PatientDetailData();
    /**
     * Stays null unless the launching intent carried an INTENT_FORM_PREV_RES extra.
     */
    public JsonObject prevRes;
    private View progressOverlay;


    @Override
    public void onBackPressed() {
        // With an empty back stack the default behaviour finishes the activity; otherwise only the
        // top added fragment is removed, so the previous screen shows again.
        if(getSupportFragmentManager().getBackStackEntryCount() == 0)
            super.onBackPressed();
        else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital);
        progressOverlay = findViewById(R.id.progress_overlay);

        setupToolbar();
        // After recreation the fragment manager restores its fragments itself, so the first screen
        // is placed only on a fresh start.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.frameHospital, new PatientSelectFragment()).commit();

        String prevRes = getIntent().getStringExtra("INTENT_FORM_PREV_RES");
        if(prevRes != null) {
            // Malformed JSON makes parse throw, and getAsJsonObject throws for anything but a JSON
            // object, so the extra must hold an object string.
            this.prevRes = JsonUtils.parser.parse(prevRes).getAsJsonObject();
        }
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.hospitalToolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The initial replace is never added to the back stack, so the listener below does not
        // fire for it and the first title is set here.
        getSupportActionBar().setTitle(getResources().getString(R.string.patient_type));
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // Because transitionFragment adds rather than replaces, this returns the most recently
            // added fragment, the one on top.
            Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.frameHospital);
            if(currentFrag instanceof PatientSelectFragment)
                getSupportActionBar().setTitle(getResources().getString(R.string.patient_type));
            else if(currentFrag instanceof AppointmentDetailsFragment)
                getSupportActionBar().setTitle(getResources().getString(R.string.appointment_details));
            else if(currentFrag instanceof  PatientDetailsFragment)
                getSupportActionBar().setTitle(getResources().getString(R.string.patient_details));
            else
                getSupportActionBar().setTitle("");
        });
    }

    public void transitionFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager manager = getSupportFragmentManager();

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out);
        // add keeps the earlier fragment beneath the new one, so popping reveals it unchanged;
        // without addToBackStack, back presses cannot remove the new fragment.
        transaction.add(R.id.frameHospital, fragment);

        if (addToBackStack) {

            transaction.addToBackStack(null);

        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();

    }

    public PatientDetailData getPatientDetailSaver() {
        return patientDetailSaver;
    }

    boolean busy;

    public void setBusy(boolean status){
        busy = status;
        if(busy == true){
            // The GONE check stops repeated setBusy(true) calls from restarting the fade-in;
            // hiding applies the fade-out every time.
            if(progressOverlay.getVisibility() == View.GONE) {
                progressOverlay.setVisibility(View.VISIBLE);
                progressOverlay.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            }
        }else{
            progressOverlay.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            progressOverlay.setVisibility(View.GONE);

        }
    }

    /**
     * Holds patient form values as strings, one instance per activity, reachable through
     * getPatientDetailSaver or the public field.
     */
    public static class PatientDetailData {
        public String FirstName;
        public String MobileNumber;
        public String LastName;
        public String DistrictId;
        public String MunicipalityId;
        public String WardNo;
        public String Gender;
        public String DateOfBirth;
        public String DateFormat;

        public String HospitalNo;
        public String District;
        public String Municipality;
    }

}
