/*
 * Builds the sports event screen: a ViewPager of four tab fragments (today, matches, table, teams)
 * linked to a TabLayout, and a SportsEventViewModel obtained from this activity's
 * ViewModelProvider. The fragments are created once in onCreate and handed out by index, while the
 * titles come from a parallel array, so both arrays must keep the same length and order.
 */
package com.eltelor.prabhupay.sportsevent;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.sportsevent.fragments.FragmentSportsEventMatches;
import com.eltelor.prabhupay.sportsevent.fragments.FragmentSportsEventTable;
import com.eltelor.prabhupay.sportsevent.fragments.FragmentSportsEventTeams;
import com.eltelor.prabhupay.sportsevent.fragments.FragmentSportsEventToday;
import com.eltelor.utils.ui.CoordinatedFragment;
import com.eltelor.utils.ui.UIFragmentActivity;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;

/**
 * Sports event hub opened by ProductServicesActivity's "EVENTS" category: one tab per sportsevent
 * fragment (today, matches, table, teams), which show the mock data, over a SportsEventViewModel
 * scoped to this activity.
 */
public class SportsEventActivity extends UIFragmentActivity {

    public static final String TAG = "SportsEventActivity";
    SportsEventViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_event);
        superOnCreate(TAG);
        // Obtained with this activity as owner, so the same instance survives configuration
        // changes and is returned to anything asking the activity's provider.
        viewModel = new ViewModelProvider(this).get(SportsEventViewModel.class);
        updateToolbarTitle("Sports Events");

        // The index in this array is the tab position; Today gets an empty JSONObject as its
        // argument.
        CoordinatedFragment[] tabs = {FragmentSportsEventToday.newInstance(new JSONObject()),
                FragmentSportsEventMatches.newInstance(), FragmentSportsEventTable.newInstance(),
                FragmentSportsEventTeams.newInstance()};
        String[] titles = {"Today", "Matches", "Table", "Teams"};
        ViewPager viewPager = findViewById(R.id.view_pager);
        // With this behaviour only the tab on screen is moved to resumed; the others stop at
        // started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Returns the instance made above; the pager asks for it only when it holds no
                // fragment for that position yet.
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        // Back closes the hub at once instead of going through the superclass's back handling.
        finish();
    }
}
