/*
 * Hosts the COOP deposit or withdrawal flow picked by the "FLAG" intent extra, either "COOP" or
 * "WT". onCreate titles the toolbar from that flag and puts a CoopFormFragment into R.id.fragment.
 * A back stack listener then retitles the toolbar by whether the form or the CoopDetailFragment is
 * showing. onStart checks the KYC fields in UserCore each time the screen starts, and child
 * fragments share one progress overlay through setBusy.
 */
package com.eltelor.prabhupay.coop_withdraw;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.utils.ui.QuickUI;
import com.eltelor.utils.ui.UIFragmentActivity;

public class CoopActivity extends UIFragmentActivity {
    /**
     * Filled from string resources in onCreate and returned by checkToolbarTitle.
     */
    public String COOP_DEPO;
    public String WITHDRAW;
    private View progressOverlay;
    boolean busy;

    public final String COOP_DEPO_DETAIL = "COOP Deposit Details";
    public final String WITHDRAW_DETAIL = "Withdraw Details";
    String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coop);
        COOP_DEPO = getResources().getString(R.string.coop_deposit_option);
        WITHDRAW = getResources().getString(R.string.withdraw);
        // A launch without FLAG fails here, because checkToolbarTitle switches on it and the
        // listener calls equals on it, and both throw on null.
        flag = getIntent().getStringExtra("FLAG");
        progressOverlay = findViewById(R.id.progress_overlay);

        String title = checkToolbarTitle(flag);

        setupToolbar();
        getSupportActionBar().setTitle(title);

        // The form is added without a back stack entry, so the listener below fires only for later
        // transactions that push or pop fragments.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, CoopFormFragment.newInstance(flag)).commit();
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.fragment);
            if (currentFrag instanceof CoopFormFragment && flag.equals("COOP")) {
                getSupportActionBar().setTitle(getResources().getString(R.string.coop_deposit));
            } else if (currentFrag instanceof CoopDetailFragment && flag.equals("COOP")) {
                getSupportActionBar().setTitle(getResources().getString(R.string.coop_deposit_details));
            } else if (currentFrag instanceof CoopFormFragment && flag.equals("WT")){
                getSupportActionBar().setTitle(getResources().getString(R.string.withdraw));
            } else if (currentFrag instanceof CoopDetailFragment && flag.equals("WT")) {
                getSupportActionBar().setTitle(getResources().getString(R.string.withdraw_details));
            }
        });
    }
   @Override
   protected void onStart() {
       super.onStart();
       // The text "null" in kycStatus marks a status that was not loaded. An unverified user with
       // any other status but "approved" gets the KYC alert, an unverified user with "null" gets a
       // connection dialog, and a verified user gets neither.
       if (!UserCore.kycStatus.equals("null") && !UserCore.isKycVerified && !UserCore.kycStatus.equals("approved")) {
           QuickUI.showKycNotFilledAlert(CoopActivity.this);
       } else if (UserCore.kycStatus.equals("null") && !UserCore.isKycVerified) {
           QuickUI.failedDialog(CoopActivity.this, "Poor Internet Connection");
       }
   }
    /**
     * Maps "COOP" to COOP_DEPO and "WT" to WITHDRAW; any other flag gives an empty title.
     */
    public String checkToolbarTitle(String FLAG) {

        switch (FLAG) {
            case "COOP":
                return COOP_DEPO;
            case "WT":
                return WITHDRAW;
        }
        return "";
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
        // Fades in only when the overlay is GONE, so repeated busy calls don't restart the
        // animation; clearing always fades out and hides it.
        if (busy) {
            if (progressOverlay.getVisibility() == View.GONE) {
                progressOverlay.setVisibility(View.VISIBLE);
                progressOverlay.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            }
        } else {
            progressOverlay.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            progressOverlay.setVisibility(View.GONE);
        }
    }
}
