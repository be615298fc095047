/*
 * Hosts one calculator or offer screen chosen by the category extra that MoreActivity sets,
 * placing the matching fragment in a single frame and putting the title extra on the toolbar. For
 * the Sunfarmer category it also reads the operator code and cash-back extras and hands them to
 * the fragment's factory. Hosted fragments can call setBusy to show or hide a fading progress
 * overlay.
 */
package com.eltelor.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.eltelor.R;
import com.eltelor.products.fragments.Sunfarmer.FragmentSunFarmer;

public class MoreFormActivity extends AppCompatActivity {
    /**
     * Last value passed to setBusy.
     */
    boolean busy;
    private View progressOverlay;
    String cashBack;
    String op_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_form);

        Intent intent = getIntent();
        String moreCategory = intent.getStringExtra(MoreActivity.INTENT_CATEGORY);
        String title = intent.getStringExtra(MoreActivity.INTENT_TITLE);

        // The category extra must be present; a launch without it throws a NullPointerException
        // here. The literal equals MoreActivity.SUNFARMER.
        if (moreCategory.equals("Sunfarmer")) {
            op_code = intent.getStringExtra("op_code");
            cashBack = intent.getStringExtra("cash_back");
        } else {
            // Other categories get empty strings rather than null, so both fields always hold a
            // value after onCreate.
            cashBack = "";
            op_code = "";
        }

        Toolbar toolbar = findViewById(R.id.toolbar_more_form);
        progressOverlay = findViewById(R.id.progress_overlay);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        getSupportActionBar().setTitle(title);

        // A category that matches no case adds no fragment, leaving the frame empty.
        switch (moreCategory) {
            case MoreActivity.EMI:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.moreFragmentFrame, new FragmentEmiCalculator()).commit();
                break;
            case MoreActivity.SUNFARMER:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.moreFragmentFrame, FragmentSunFarmer.newInstance(cashBack, op_code)).commit();
                break;
            case MoreActivity.DISCOUNTCALC:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.moreFragmentFrame, new FragmentDiscountCalculator()).commit();
                break;
        }

    }

    /**
     * Showing fades in only when the overlay is currently GONE, so repeated calls with true do not
     * restart the animation; hiding always plays the fade-out and sets GONE.
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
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
