/*
 * Builds the financial literacy screen: it inflates the layout, sets up the base activity and
 * toolbar title, then links the tab strip to a pager fed by ViewPageAdapter.
 */
package com.eltelor.more;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.eltelor.R;
import com.eltelor.utils.ui.UIFragmentActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * Financial literacy, opened from MoreActivity: the PDFs and Songs tabs of ViewPageAdapter.
 */
public class FinancialLiteracyActivity extends UIFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial_literacy);
        superOnCreate("FinancialLiteracyActivity");
        updateToolbarTitle("Financial Literacy");
        ViewPager viewPager = findViewById(R.id.financial_view_pager);
        // The adapter is set before the tabs are linked on the next line, so TabLayout builds its
        // tabs from the adapter's pages.
        viewPager.setAdapter(new ViewPageAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.financial_tabs)).setupWithViewPager(viewPager);
    }
}
