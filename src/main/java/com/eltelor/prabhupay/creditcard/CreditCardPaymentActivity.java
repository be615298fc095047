/*
 * Hosts the credit card payment flow as a one-page UIFragmentActivity: it inflates its layout and
 * toolbar, then fills the inherited pages array with a single FragmentCreditCardSelector and shows
 * it.
 */
package com.eltelor.prabhupay.creditcard;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.creditcard.frags.FragmentCreditCardSelector;
import com.eltelor.utils.ui.UIFragmentActivity;

public class CreditCardPaymentActivity extends UIFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_payment);
        setupToolbar();
        pages = new Fragment[] {
                new FragmentCreditCardSelector()
        };
        // transactTo indexes into pages, so pages must be assigned before this call.
        transactTo(0);
    }

    @Override
    public void onBackPressed() {
        // Back handling is left entirely to the inherited action.
        onBackPressedAction();
    }
}
