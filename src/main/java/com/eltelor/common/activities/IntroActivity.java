/*
 * Runs a three-page introduction inside one activity by switching which of three containers is
 * visible, then moves on to LandingActivity. COUNTER records the current page: 0 for money
 * transfer, 1 for booking and 2 for bill payment. The shared click listener advances it, and
 * onBackPressed walks it back. Pressing back on the first page asks for confirmation before
 * leaving.
 */
package com.eltelor.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.eltelor.R;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.utils.ui.UIFragmentActivity;

public class IntroActivity extends UIFragmentActivity {

    private Button moneyTransferNext, bookingNext, billPayGetStarted;
    private ConstraintLayout containerMoneyTransfer, containerBooking, containerBillPayment;
    /**
     * Page index from 0 to 2. Only the click listener raises it and only onBackPressed lowers it.
     */
    private int COUNTER = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        initViewComponents();

        // All three buttons share one listener that dispatches on the clicked view's id.
        moneyTransferNext.setOnClickListener(handleOnClickListener);
        bookingNext.setOnClickListener(handleOnClickListener);
        billPayGetStarted.setOnClickListener(handleOnClickListener);



    }

    private void initViewComponents() {
        containerMoneyTransfer = findViewById(R.id.containerMoneyTransfer);
        containerBooking = findViewById(R.id.containerBooking);
        containerBillPayment = findViewById(R.id.containerBillPayment);
        moneyTransferNext = findViewById(R.id.moneytransferNext);
        bookingNext = findViewById(R.id.bookingNext);
        billPayGetStarted = findViewById(R.id.billpayGetStarted);
    }

    private final View.OnClickListener handleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id){
                case R.id.moneytransferNext:
                    COUNTER = 1;
                    containerMoneyTransfer.setVisibility(View.GONE);
                    containerBooking.setVisibility(View.VISIBLE);
                    break;

                case R.id.bookingNext:
                    COUNTER = 2;
                    containerBooking.setVisibility(View.GONE);
                    containerBillPayment.setVisibility(View.VISIBLE);
                    break;

                // Calling finish after starting LandingActivity removes the intro from the back
                // stack, so pressing back on the landing screen does not return here.
                case R.id.billpayGetStarted:
                    Intent intent = new Intent(IntroActivity.this, LandingActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // On pages 1 and 2, back steps one page and sets all three containers explicitly; on page
        // 0 it shows the exit dialog. For example, from page 2, back sets COUNTER to 1 and shows
        // only the booking container.
        if(checkCounter()){
            if(COUNTER == 2){
                COUNTER--;
                containerMoneyTransfer.setVisibility(View.GONE);
                containerBooking.setVisibility(View.VISIBLE);
                containerBillPayment.setVisibility(View.GONE);
            }else if (COUNTER == 1){
                COUNTER--;
                containerMoneyTransfer.setVisibility(View.VISIBLE);
                containerBooking.setVisibility(View.GONE);
                containerBillPayment.setVisibility(View.GONE);
            }
        }else{
            // Only the OK button runs the default back handling, which closes the activity; Cancel
            // just dismisses the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("Exit App")
                    .setMessage("Are you sure you want to exit?")
                    .setPositiveButton(android.R.string.ok, (di, i) -> super.onBackPressed())
                    .setNegativeButton(android.R.string.cancel, (di, i) -> di.dismiss())
                    .show();
        }
    }

    private boolean checkCounter(){
        return COUNTER == 1 || COUNTER == 2;

    }
}
