/*
 * Hosts the remittance flow: RemittanceListFragment fills R.id.fragment, and the bottom sheet
 * later replaces it with RemittanceDetailFragment. A shared progress overlay is shown or hidden
 * through setBusy, and the toolbar title follows the back stack. The KYC state in UserCore is
 * checked every time the activity starts.
 */
package com.eltelor.prabhupay.remittance;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.utils.ui.QuickUI;
import com.eltelor.utils.ui.UIFragmentActivity;

public class RemittanceActivity extends UIFragmentActivity {

    private View progressOverlay;

    @Override
    public void onBackPressed() {
        // With no back stack entries the default handling runs; otherwise only the top entry, such
        // as the detail screen, is popped.
        if(getSupportFragmentManager().getBackStackEntryCount() == 0){
            super.onBackPressed();
        }else{
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remittance);

        progressOverlay = findViewById(R.id.progress_overlay);
        setupToolbar();
        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.remittance));

        Fragment remittanceList = new RemittanceListFragment();
        // The list is placed on every onCreate, including when the activity is re-created.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, remittanceList).commit();

        // The title is chosen by the fragment now in R.id.fragment, so popping from the detail
        // screen restores "Remittance".
        getSupportFragmentManager().addOnBackStackChangedListener(()->{
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment);
            String title = "Remittance";
            if(current instanceof RemittanceDetailFragment) title = "Remittance Transaction";
            getSupportActionBar().setTitle(title);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();


        // kycStatus is compared against the literal string "null". A status other than "null" that
        // is neither verified nor "approved" shows the KYC alert. A "null" status that is not
        // verified shows the connection failure dialog, and a verified user sees neither.
        if(!UserCore.kycStatus.equals("null") && !UserCore.isKycVerified && !UserCore.kycStatus.equals("approved")){
            QuickUI.showKycNotFilledAlert(RemittanceActivity.this);
        }else if(UserCore.kycStatus.equals("null") && !UserCore.isKycVerified){
            QuickUI.failedDialog(RemittanceActivity.this, "Poor Internet Connection");
        }
    }

    /**
     * The overlay is shown only when it is GONE, so repeated busy calls do not restart the
     * fade-in. Hiding always applies the fade-out and sets GONE.
     */
    public void setBusy(boolean busy){
        if(busy) {
            if(progressOverlay.getVisibility() == View.GONE) {
                progressOverlay.setVisibility(View.VISIBLE);
                progressOverlay.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            }
        }else{
            progressOverlay.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            progressOverlay.setVisibility(View.GONE);
        }
    }
}
