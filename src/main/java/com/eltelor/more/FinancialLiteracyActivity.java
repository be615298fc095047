package com.eltelor.more;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.eltelor.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Financial literacy from the More screen: reading material and songs in two tabs.
 */
public class FinancialLiteracyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial_literacy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        getSupportActionBar().setTitle(R.string.financial_literacy);

        ViewPager pager = findViewById(R.id.financial_pager);
        pager.setAdapter(new ViewPageAdapter(getSupportFragmentManager()));
        TabLayout tabs = findViewById(R.id.financial_tabs);
        tabs.setupWithViewPager(pager);
    }
}
