/*
 * Hosts the digital-credit screens and switches among four fragments by page number: 1 is home, 2
 * history, 3 repay and 4 the first-apply fragment. After creation it checks the user's KYC state
 * from UserCore and either opens page 1 or shows a prompt to complete KYC. swapFragment sets
 * ACTIVE_PAGE, the title and the fragment. Back presses from the toolbar or the device pop a
 * fragment and lower ACTIVE_PAGE, and fragments call setBusy to show a shared progress overlay.
 */
package com.eltelor.prabhupay.apply_loan;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.kyc.KYCDetailsRegistrationActivity;
import com.eltelor.prabhupay.kyc.KYCViewDetailsActivity;
import com.eltelor.utils.ui.QuickUI;
import com.eltelor.utils.ui.UIFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class DigitalCreditActivity extends UIFragmentActivity{

    private static final String TAG = "DigitalCreditActivity";
    /**
     * One title per page, indexed by ACTIVE_PAGE - 1; all four hold the same text.
     */
    private String[] fragmentTags;

    ApplyLoanHomeFragment homeFragment;
    ApplyLoanRepayFragment applyLoanRepayFragment;
    ApplyLoanHistoryFragment applyLoanHistoryFragment;
    ApplyLoanFirstFragment applyLoanFirstFragment;
    LinearLayout layout;
    Button kycnotUpdate;
    View progressOverlay;

    List<Creditors> creditorsList=new ArrayList<>();
    Creditors selectedCreditor=new Creditors();

    List<MerchantDataHistory> merchantDataHistoryList=new ArrayList<>();
    public Toolbar toolbar;
    /**
     * Current page, 1 to 4, set by swapFragment and by the repay fragment's onResume; 1 means
     * home.
     */
    public int ACTIVE_PAGE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_credit);
        fragmentTags = new String[]{"Apply Loan","Apply Loan","Apply Loan","Apply Loan"};
        progressOverlay = findViewById(R.id.progress_overlay);
        kycnotUpdate=(Button)findViewById(R.id.updateKyc);
        layout=(LinearLayout)findViewById(R.id.emptylist);
        homeFragment=ApplyLoanHomeFragment.newInstance();
        applyLoanRepayFragment=ApplyLoanRepayFragment.newInstance();
        applyLoanHistoryFragment=ApplyLoanHistoryFragment.newInstance();
        applyLoanFirstFragment=ApplyLoanFirstFragment.newInstance();
        setupToolbar();   }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // A literal "null" status with no verification shows a connection failure and opens no
        // page. A verified user or an "approved" status in any letter case opens home.
        if (UserCore.kycStatus.equals("null") && !UserCore.isKycVerified) {
            QuickUI.failedDialog(this,"Poor Internet Connection");
        }
        else {
            if (UserCore.isKycVerified || UserCore.kycStatus.toLowerCase().equals("approved") || UserCore.kycStatus.equals("null")) {
                layout.setVisibility(View.GONE);
                swapFragment(1);
            } else {
                layout.setVisibility(View.VISIBLE);
                // A "pending" status opens the KYC view screen and any other status opens the
                // registration screen. The activity finishes in every case, and a null status only
                // finishes.
                kycnotUpdate.setOnClickListener(view -> {
                    if (UserCore.kycStatus == null) {
                        finish();
                    } else if (UserCore.kycStatus.equals("pending")) {
                        startActivity(new Intent(this, KYCViewDetailsActivity.class));
                    } else {
                        startActivity(new Intent(this, KYCDetailsRegistrationActivity.class));
                    }
                    finish();
                });
            }
        }
    }

    @Override
    public void setupToolbar(){
        setSupportActionBar(toolbar = (Toolbar)findViewById(R.id.toolbar));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(view -> {
            onBackFragmentAction();
        });
    }
    @Override
    public void onBackPressed() {
        onBackFragmentAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void updateToolbarTitle(String s){
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(s);
        }
    }

    public void updateToolbarTitle() {
        // Uses the current page's title, e.g. ACTIVE_PAGE 2 reads fragmentTags[1].
        updateToolbarTitle(fragmentTags[ACTIVE_PAGE - 1]);
    }

    /**
     * n must be 1 to 4 because fragmentTags[n - 1] throws otherwise. Each page maps to exactly one
     * fragment.
     */
    public void swapFragment(int n){
        ACTIVE_PAGE=n;
        String s=fragmentTags[n - 1];
        updateToolbarTitle(s);
        if(ACTIVE_PAGE==1){
            transitionFragment(homeFragment,true,s);
        }
        if(ACTIVE_PAGE==2){
            transitionFragment(applyLoanHistoryFragment,true,s);
        }
        if(ACTIVE_PAGE==3){
            transitionFragment(applyLoanRepayFragment,true,s);
        }
        if(ACTIVE_PAGE==4){
            transitionFragment(applyLoanFirstFragment,true,s);
        }
    }

    private void onBackFragmentAction(){
        getSupportFragmentManager().findFragmentById(R.id.fragment);
        Log.e(TAG, "onBackFragmentAction: BEFORE= " + ACTIVE_PAGE + " tag=" + fragmentTags.length);
        // Page 1 closes the activity. Pages 2 to 4 pop one back-stack entry and return to page 1,
        // since 3 - 2, 4 - 3 and 2 - 1 all give 1.
        if(ACTIVE_PAGE<=1){
            finish();
        }
        else {
            if(ACTIVE_PAGE==3) {
                getSupportFragmentManager().popBackStack();
                ACTIVE_PAGE-=2;

            }
            else if(ACTIVE_PAGE==4) {
                getSupportFragmentManager().popBackStack();
                ACTIVE_PAGE-=3;
            }
            else {
                getSupportFragmentManager().popBackStack();
                --ACTIVE_PAGE;
            }

        }
        Log.e(TAG, "onBackFragmentAction: AFTER- " + ACTIVE_PAGE);
        // The title is refreshed for whichever page is now current.
        updateToolbarTitle();
    }

    public void setBusy(boolean busy) {
        if(busy) {
            // The fade-in runs only when the overlay is hidden, so repeated busy calls don't
            // restart it; clearing always fades out and hides.
            if(progressOverlay.getVisibility() == View.GONE) {
                progressOverlay.setVisibility(View.VISIBLE);
                progressOverlay.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            }
        } else {
            progressOverlay.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            progressOverlay.setVisibility(View.GONE);
        }
    }
}
