/*
 * Shows a toolbar titled "Lab Test" with a back arrow above a two-page ViewPager linked to a
 * TabLayout. The inner adapter builds a TestFragment for page 0 and a LabsFragment for any other
 * position, and supplies the tab titles "Tests" and "Labs".
 */
package com.eltelor.prabhupay.labtest;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.eltelor.prabhupay.R;

public class LabTestActivity extends AppCompatActivity {

    Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TestLabViewPageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lab_test);

        toolbar = findViewById(R.id.toobar_testlab);
        tabLayout = findViewById(R.id.tab);


        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Lab Test");

        viewPager = findViewById(R.id.testlab_view_pager);
        // The tabs are built from this adapter's getCount and getPageTitle, so the two tab labels
        // come from the adapter below.
        adapter = new TestLabViewPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The back arrow calls onBackPressed, so it behaves like the system back key.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    /**
     * Inner, non-static adapter. FragmentPagerAdapter calls getItem only when a page has no
     * fragment yet.
     */
    public class TestLabViewPageAdapter extends FragmentPagerAdapter {
        public TestLabViewPageAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                TestFragment fragment = new TestFragment();
                Bundle bundle = new Bundle();
                // For page 0 the message argument reads "Fragment: 1".
                bundle.putString("message", "Fragment: " + (position + 1));
                fragment.setArguments(bundle);
                return fragment;
            } else {
                LabsFragment labsFragment = new LabsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("message", "Fragment");
                labsFragment.setArguments(bundle);
                return labsFragment;
            }
        }

        @Override
        public int getCount() {
            // Must stay in step with getItem and getPageTitle, which treat every position other
            // than 0 as the Labs page.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return position == 0 ? "Tests" : "Labs";
        }
    }

}
