/*
 * Shows an event's detail pages as tabs in a pager inside the event details screen. newInstance
 * stores whether the event has a sub-event in the arguments, and onViewCreated reads that flag
 * back and builds the pager. The event and sub-event are taken from the hosting
 * EventDetailsActivity. The list of tab titles sets the page count, so a page exists only for a
 * title that was added: Details always, and Teams only for a sub-event with at least one team.
 */
package com.eltelor.ui.devents;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.eltelor.R;
import com.eltelor.core.models.devents.DEvent;
import com.eltelor.utils.ui.CoordinatedFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class FragmentEventViewPager extends CoordinatedFragment {

    private static final String ARG_HAS_SUB_EVENTS = "ARG_HAS_SUB_EVENTS";

    DEvent dEvent;
    DEvent.DSubEvent dSubEvent;
    ArrayList<String> tabDetails = new ArrayList<>();
    JSONObject eventJson;
    private Context context;
    boolean hasSubEvent;

    /**
     * The flag travels in the arguments because onViewCreated reads it back from them. Instances
     * therefore have to come from here: with the bare constructor getArguments returns null.
     */
    public static FragmentEventViewPager newInstance(boolean hasSubEvent) {
        Bundle args = new Bundle(1);
        args.putBoolean(ARG_HAS_SUB_EVENTS, hasSubEvent);
        FragmentEventViewPager fragment = new FragmentEventViewPager();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_d_event_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hasSubEvent = getArguments().getBoolean(ARG_HAS_SUB_EVENTS);

        setupViewPagers(view);

    }

    SportsViewPagerAdapter viewPagerAdapter;

    /**
     * The adapter is attached before the titles are filled in. The later notifyDataSetChanged
     * makes the pager and tabs pick up the final count and titles. Clearing first stops titles
     * from piling up when the view is created again.
     */
    private void setupViewPagers(View view) {
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        // The pages are held by this fragment's child fragment manager.
        viewPagerAdapter = new SportsViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabDetails.clear();
        tabDetails.add("Details");
        if (hasSubEvent) {
            // The host activity has to be EventDetailsActivity, or this cast throws.
            dSubEvent = ((EventDetailsActivity) getActivity()).dSubEventSaver;
            dEvent = ((EventDetailsActivity) getActivity()).dEventSaver;

            // Example: a sub-event with two teams gives the titles Details and Teams and a count
            // of 2. With zero teams only Details is shown.
            if (dSubEvent.teams.length > 0) {
                tabDetails.add("Teams");
            }
            viewPagerAdapter.notifyDataSetChanged();
        } else {
            dEvent = ((EventDetailsActivity) getActivity()).dEventSaver;
            viewPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getTitle() {
        return "Event Details";
    }

    int tabNumber;

    /**
     * The pages are built once per adapter, in tab order: index 0 is the details page and index 1
     * the teams page. getCount comes from tabDetails, so the teams page can be reached only when
     * its title was added.
     */
    public class SportsViewPagerAdapter extends FragmentPagerAdapter {
        private CoordinatedFragment[] fragments = new CoordinatedFragment[]{
                FragmentDEventsDetails.newInstanceFromJson(eventJson),
                new FragmentDEventTeam(),
        };

        SportsViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return tabDetails.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return tabDetails.get(position);
        }
    }


}
