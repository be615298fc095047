package com.eltelor.more;

import android.os.Bundle;

import com.eltelor.R;
import com.eltelor.utils.ui.UIFragmentActivity;

/**
 * Financial literacy reading material, opened from MoreActivity: hosts FragmentPDFs.
 */
public class FinancialLiteracyActivity extends UIFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial_literacy);
        superOnCreate("FinancialLiteracyActivity");
        updateToolbarTitle("Financial Literacy");
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, new FragmentPDFs()).commit();
    }
}
