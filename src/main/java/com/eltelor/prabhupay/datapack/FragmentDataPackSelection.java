/*
 * Builds a tab pager of operator pack lists from two static flags on DatapackActivity.
 * onViewCreated binds the tab strip to the pager and does the first build, and the activity may
 * call showTabs again later once the flags are set. Each enabled flag adds its fragment and its
 * title at the same index, so getItem and getPageTitle always describe the same tab.
 */
package com.eltelor.prabhupay.datapack;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.datapack.tabs.FragmentTabsDatapack;
import com.eltelor.prabhupay.datapack.tabs.FragmentTabsVoicePack;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 0 of DatapackActivity: one tab per active operator (DatapackActivity.showNcellPackage /
 * showNtcPackage). The Ncell tab lists operator 77's packs, the NTC tab operator 124's; a tapped
 * pack moves the activity to the phone page.
 */
public class FragmentDataPackSelection extends Fragment {
    private TabLayout tabs;
    private ViewPager pager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_datapack_selection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabs = view.findViewById(R.id.tabs);
        pager = view.findViewById(R.id.viewpager);
        tabs.setupWithViewPager(pager);
        showTabs();
    }

    /** Builds the tabs from the operator flags; DatapackActivity calls it when its product list arrives. */
    public void showTabs() {
        // Returns early before onViewCreated has run or once the fragment is detached, because
        // getChildFragmentManager needs an attached fragment; onViewCreated's own call covers the
        // first build.
        if (pager == null || !isAdded()) return;
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        if (DatapackActivity.showNcellPackage) {
            fragments.add(new FragmentTabsDatapack());
            titles.add("NCELL");
        }
        if (DatapackActivity.showNtcPackage) {
            fragments.add(new FragmentTabsVoicePack());
            titles.add("NTC");
        }
        // Only the tab count is compared: with both flags on twice in a row, 2 == 2 and the
        // existing adapter and its fragments are kept.
        if (pager.getAdapter() != null && pager.getAdapter().getCount() == fragments.size()) return;
        // The child fragment manager ties the pages to this fragment's lifecycle, and with this
        // behavior only the visible tab's fragment reaches RESUMED while the others stay STARTED.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
    }
}
