/*
 * Hosts a selected event's tabs in a pager: an "Event" tab always, plus "Fixtures", "Table" and
 * "Teams" when the event's genre is sports. The pager's page count follows tabHeaders, and the
 * fixed fragment array lists its pages in the same order as the headers. The tab strip is hidden
 * when only one tab exists, and getTitle picks the screen title from static activity fields,
 * falling back to the event name.
 */
package com.eltelor.ui.devents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.eltelor.R;
import com.eltelor.common.views.WebViewPager;
import com.eltelor.core.models.devents.DEvent;
import com.eltelor.core.models.devents.DEventGenre;
import com.eltelor.products.EventServiceActivity;
import com.eltelor.products.fragments.dynamicevent.FragmentDSubEventSelector;
import com.eltelor.utils.ui.CoordinatedFragment;
import com.eltelor.utils.ui.UIFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentDSubEvents extends CoordinatedFragment {
    private static final String TAG = "FragmentDSubEvents";
    private Context context;
    private EventServiceActivity parentActivity;
    private List<DEvent> events = new ArrayList<>();
    private DEventViewModel eventViewModel;
    private SubEventViewAdapter viewPagerAdapter;
    /**
     * Static so other classes can reach the pager; onDestroyView clears it only when it still
     * belongs to this fragment's view.
     */
    public static WebViewPager viewPager;
    private TabLayout tabLayout;
    private String selectedEventId;
    private List<DEvent> dEventList;
    private List<DEvent.DSubEvent> subEvents;
    private ArrayList<String> tabHeaders = new ArrayList<>();

    public static FragmentDSubEvents newInstance() {
        return new FragmentDSubEvents();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_d_event_details, null);
        eventViewModel = ViewModelProviders.of((UIFragmentActivity) context).get(DEventViewModel.class);
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager.setPagingEnabled(true);
        Log.e(TAG, "onCreateView: "+eventViewModel.getSelectedEvent().genre );
        // Cleared whenever the view is created, which getTitle reads when choosing the title.
        EventServiceActivity.pathPrefix = "";
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPagerAdapter = new SubEventViewAdapter(getChildFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Headers are rebuilt from scratch on every view creation, so a recreated view doesn't
        // keep tabs from earlier; getDetail then appends the sports tabs.
        tabHeaders = new ArrayList<>();
        tabHeaders.add("Event");
        viewPagerAdapter.notifyDataSetChanged();
        getDetail();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (i == 2) {
                    viewPager.setPagingEnabled(true);
                } else {
                    viewPager.setPagingEnabled(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * A sports event ends with four headers and a visible tab strip; any other genre keeps just
     * "Event" and the strip is hidden. With no selected event this throws an Error instead of
     * returning.
     */
    private void getDetail() {
        DEvent selectedEvent = eventViewModel.getSelectedEvent();
        if (selectedEvent != null) {
            if (selectedEvent.genre.equals(DEventGenre.SPORTS.type)) {
                tabHeaders.add("Fixtures");
                tabHeaders.add("Table");
                tabHeaders.add("Teams");
            }

            if (tabHeaders.size() == 1) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
            }

            viewPager.setCurrentItem(0);
            viewPagerAdapter.notifyDataSetChanged();
        } else
            throw new Error("getDetail: how is list of DEvents empty?");
    }

    @Override
    public void onDestroyView() {
        // Only the static is cleared, and only when it still holds this view's pager, so a pager
        // set by a newer instance is left alone.
        if (getView() != null && viewPager == getView().findViewById(R.id.viewPager)) {
            viewPager = null;
        }
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        // Title priority: a fixed title when pathPrefix is "predictAndWin", then a non-empty
        // eventSubTitles, then the selected event's name; any exception, such as a null field,
        // gives "Sub Events".
        try {
            Log.e(TAG, "onCreateView: Sad");
            if (EventServiceActivity.pathPrefix.equals("predictAndWin")){
                return "Predict And Win";
            } else if (!EventServiceActivity.eventSubTitles.equals("")){
                return EventServiceActivity.eventSubTitles;
            }else {
                return eventViewModel.getSelectedEvent().name;
            }
        }catch (Exception e){
            return "Sub Events";
        }
    }

    public class SubEventViewAdapter extends FragmentPagerAdapter {

        /**
         * Page order matches the header order. getCount limits how many can be shown, so for a
         * non-sports event only the first is ever requested.
         */
        private CoordinatedFragment[] fragments = new CoordinatedFragment[]{
                FragmentDSubEventSelector.newInstance(),
                FragmentDEventTieSheet.newInstance(),
                FragmentDEventsTable.newInstance(),
                FragmentDSubEventTeam.newInstance()
        };

        SubEventViewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {

            // The page count follows tabHeaders, so the adapter must be notified each time the
            // headers change, as onViewCreated and getDetail do.
            return tabHeaders.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return tabHeaders.get(position);
        }
    }
}
