/*
 * Shows a two-tab screen: a toolbar with a back arrow above a ViewPager whose first page redeems
 * points and whose second lists past redemptions, with a TabLayout bound to the pager. onCreate
 * reads the "point" string from the launching Intent before it builds the adapter. The adapter is
 * an inner, non-static class, so it reads that field when it creates the first page.
 */
package com.eltelor.common.redeem;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.eltelor.R;

public class RedeemPointActivity extends AppCompatActivity {

    Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RedeemViewPageAdapter adapter;
    String point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_point);

        // Null when the extra was not supplied; the value is passed unchanged to FragmentRedeem.
        point = getIntent().getStringExtra("point");
        toolbar = findViewById(R.id.toobar_redeem);
        tabLayout = findViewById(R.id.tab);

        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar on the line above
        // has installed it.
        getSupportActionBar().setTitle("Redeem Point");
        // Get the ViewPager and set it's PagerAdapter so that it can display items
        viewPager = findViewById(R.id.redeem_view_pager);
        // getSupportFragmentManager ties the page fragments to this activity's lifecycle.
        adapter = new RedeemViewPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Give the TabLayout the ViewPager
        tabLayout.setupWithViewPager(viewPager);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
    }

    /**
     * Supplies a fixed two-page layout: page 0 holds the redeem form, built with the activity's
     * point value, and page 1 holds the history list.
     */
    public class RedeemViewPageAdapter extends FragmentPagerAdapter {

        public RedeemViewPageAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gets the history page; with getCount fixed at 2 that is
            // only position 1.
            if (position == 0) {
                FragmentRedeem fragmentRedeem = new FragmentRedeem(point);
                Bundle bundle = new Bundle();
                bundle.putString("message", "Fragment: " + (position + 1));
                fragmentRedeem.setArguments(bundle);
                return fragmentRedeem;
            } else {
                FragmentRedeemHistory redeemHistory = new FragmentRedeemHistory();
                Bundle bundle = new Bundle();
                bundle.putString("message", "Fragment");
                redeemHistory.setArguments(bundle);
                return redeemHistory;
            }
        }

        @Override
        public int getCount() {
            // Changing this count needs matching branches in getItem and getPageTitle, because
            // setupWithViewPager builds one tab per page from these methods.
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Redeem points" : "History";
        }
    }

}
