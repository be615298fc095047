/*
 * Hosts the bank-deposit flow: it opens the deposit form fragment, keeps the
 * InitiateTransactionRequest that fragments save and read through BankDepositModelSaver, and shows
 * or hides a progress overlay for them. The form fragment receives the optional "additional" extra
 * from the launching intent. Pressing back with one back-stack entry left opens LandingActivity
 * and finishes this activity.
 */
package com.eltelor.prabhupay.bankdeposit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.models.BankDeposit;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.utils.ui.UIFragmentActivity;

public class BankDepositActivity extends UIFragmentActivity implements BankDepositModelSaver {
    public static final String FRAG_BANK_DEPOSIT_FORM = "FRAG_BANK_DEPOSIT_FORM";
    private Toolbar toolbar;
    private View progressOverlay;
    public BankDeposit.InitiateTransactionRequest depositModel=new BankDeposit.InitiateTransactionRequest();

    @Override
    public void onBackPressed(){
        if(getSupportFragmentManager().getBackStackEntryCount()==1){
            Intent i = new Intent(this, LandingActivity.class);
            startActivity(i);
            finish();
        }else{
            super.onBackPressed();
        }
    }

    String additional = "";
    boolean busy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_deposit);
        progressOverlay = findViewById(R.id.progress_overlay);

        setupToolbar();
        getSupportActionBar().setTitle(getResources().getString(R.string.bank_transfer));

        // When the intent has no extras, getExtras() returns null and getString throws; the catch
        // turns that into a null "additional" instead of a crash.
        try{
            additional = getIntent().getExtras().getString("additional", null);

        }catch (Exception e){
            additional = null;
        }
        transitionFragment(BankDepositFormFragment.newInstance(additional), true, FRAG_BANK_DEPOSIT_FORM);
    }
    @Override
    public void saveModalforInitateTransaction(BankDeposit.InitiateTransactionRequest depositDetails){
        // Replaces the shared reference; BankDepositDetailFragment reads this same object later
        // through getDepositModel.
        depositModel=depositDetails;
    }
    @Override
    public BankDeposit.InitiateTransactionRequest getDepositModel(){
        return this.depositModel;
    }

    public void setBusy(boolean busy){
        this.busy = busy;
        if(busy){
            // The fade-in only runs when the overlay is hidden, so repeated setBusy(true) calls
            // don't restart the animation.
            if(progressOverlay.getVisibility()==View.GONE){
                progressOverlay.setVisibility(View.VISIBLE);
                progressOverlay.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            }
        }else{
            // Hiding is unconditional and applies the fade-out even when the overlay is already
            // gone.
            progressOverlay.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            progressOverlay.setVisibility(View.GONE);
        }
    }
}
