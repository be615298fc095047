package com.eltelor.prabhupay.eventticket;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.eventticket.models.EventTicketList;
import com.eltelor.prabhupay.eventticket.models.Events;
import com.eltelor.prabhupay.eventticket.models.Tickets;
import com.eltelor.utils.ui.UIFragmentActivity;

/**
 * Hosts the three event ticketing pages (event list, event detail, audience information) in one
 * container and holds the data passed between them: eventsModel set by the list, ticketsModel set
 * by the detail page. swapFragment records the page number, passes that page's fragment and tag to
 * transitionFragment and sets the toolbar title. Back navigation steps the page number down and
 * pops the fragment back stack, or finishes the activity from page 1.
 */
public class EventTicketingActivity extends UIFragmentActivity  {

    /**
     * Created once and reused whenever page 1 is shown; pages 2 and 3 get new instances each time.
     */
    EventListFragment eventListFragment;
    EventDescriptionFragment eventDescriptionFragment;
    FrameLayout frameLayout;
    /**
     * 1-based page index. fragmentTags[ACTIVE_PAGE - 1] gives the matching tag.
     */
    int ACTIVE_PAGE = 1;

    Events eventsModel = new Events();
    Tickets ticketsModel = new Tickets();
    EventTicketList eventTicketModel = new EventTicketList();

    /**
     * Index is page minus 1. Page 2 uses "Event Title" as its transaction tag but shows "Event
     * Ticket" in the toolbar.
     */
    String[] fragmentTags = new String[] {
            "Events",
            "Event Title",
            "Audience Information"
    };

    /**
     * When true, back presses are ignored entirely.
     */
    public boolean busy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_ticketing);

        frameLayout = findViewById(R.id.fragment);

        setupToolbar();

        initFragment();
    }

    private void initFragment() {
        eventListFragment = EventListFragment.newInstance();
        swapFragment(1);
    }

    public void swapFragment(int position) {
        ACTIVE_PAGE = position;

        // A position below 1 or above 3 throws ArrayIndexOutOfBoundsException here, before any
        // fragment changes.
        String tag = fragmentTags[position - 1];
        Fragment fragment = null;

        if (position == 1) {
            fragment = eventListFragment;
            transitionFragment(fragment, true, tag);
            updateToolbarTitle(tag);
        } else if (position == 2) {
            fragment = EventDescriptionFragment.newInstance();
            transitionFragment(fragment, true, tag);
            updateToolbarTitle("Event Ticket");
        }
        else if (position == 3) {
            fragment = EventAudienceInfo.newInstance();
            transitionFragment(fragment, true, tag);
            updateToolbarTitle(fragmentTags[2]);
        }
    }

    @Override
    public void onBackPressed() {
        onBackFragmentAction();
    }

    private void onBackFragmentAction() {
        // Back presses are dropped while busy, so the page number and back stack stay in step.
        if (busy) {
            return;
        }

        if (ACTIVE_PAGE <= 1) {
            finish();
        } else {
            --ACTIVE_PAGE;
            getSupportFragmentManager().popBackStack();
        }

        // E.g. from page 3, back sets page 2 and the title "Event Ticket", matching what
        // swapFragment(2) shows; from page 2 it gives page 1 and "Events".
        updateToolbarTitle(ACTIVE_PAGE == 2 ? "Event Ticket" : fragmentTags[ACTIVE_PAGE - 1]);
    }
}
