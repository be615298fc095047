/*
 * Hosts the offer flow as two pages, claim then go-to-app, starting on the claim page.
 */
package com.eltelor.prabhupay.offer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eltelor.prabhupay.R;
import com.eltelor.utils.ui.UIFragmentActivity;

public class OfferActivity extends UIFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);
        setupToolbar();
        // Index 0 is the claim page and index 1 the go-to-app page; ClaimOfferFragment relies on
        // index 1 after activation.
        pages = new Fragment[]{ClaimOfferFragment.newInstance(), GotoAppOfferFragment.newInstance()};
        transactTo(0);
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment);
        // On the final page, back finishes the activity instead of returning to the claim page.
        if (f != null && f instanceof GotoAppOfferFragment) {
            finish();
        } else {
            onBackPressedAction();
        }
    }
}
