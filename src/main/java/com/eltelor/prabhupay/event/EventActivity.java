/*
 * Hosts a three-page event flow in one frame: the event list, the details of the chosen event and
 * the ticket form. swapFragment moves forward and sets the toolbar title, while back presses step
 * ACTIVE_PAGE down in step with the fragment back stack. eventModel is the state the pages share;
 * the details and form fragments read it from this activity when their views are created.
 */
package com.eltelor.prabhupay.event;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.event.models.IEvent;
import com.eltelor.utils.ui.UIFragmentActivity;

public class EventActivity extends UIFragmentActivity {

    private static final String TAG = "EventActivity";
    FrameLayout frameLayout;

    EventListFragment eventListFragment;
    EventDetailsFragment eventDetailsFragment;
    EventFormFragment eventFormFragment;
    /**
     * Index is page minus one; entry 1 is replaced by the chosen event's title so that going back
     * to page 2 shows that title again.
     */
    String[] fragmentTags={"Events","Event Title","Buy Ticket"};

    /**
     * While true, back presses on pages 2 and 3 are ignored.
     */
    public boolean busy;
    /**
     * 1-based page number matching fragmentTags; the flow starts on the list.
     */
    int ACTIVE_PAGE = 1;


    public IEvent eventModel = new IEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        frameLayout = findViewById(R.id.fragment);
        setupToolbar();

        frameLayout.setVisibility(View.VISIBLE);
        initFragments();
    }

    private void initFragments(){

        eventListFragment = EventListFragment.newInstance();
        eventDetailsFragment = EventDetailsFragment.newInstance();
        eventFormFragment = EventFormFragment.newInstance();

        swapFragment(1);
    }


    /**
     * Swap to Each Frament.
     */
    public void swapFragment(int page){

        ACTIVE_PAGE = page;
        // Pages outside 1 to 3 throw here, since the tag array has only three entries.
        String tag = fragmentTags[page-1];
        if(page == 1){
            transitionFragment(eventListFragment, true,tag);
            updateToolbarTitle(tag);
        }else if(page == 2){
            transitionFragment(eventDetailsFragment, true,tag);
            updateToolbarTitle(eventModel.title);
            fragmentTags[1]=eventModel.title;
        }else if(page == 3){
            transitionFragment(eventFormFragment, true,tag);
            updateToolbarTitle(tag);
        }
    }

    @Override
    public void updateToolbarTitle(String text){
        if(getSupportActionBar()!=null)
            getSupportActionBar().setTitle(text);
    }

    @Override
    public void onBackPressed() {

        // Does not call super: page 1 closes the activity, and any other page is handled by
        // stepping back one page.
        if(ACTIVE_PAGE <=1){
            finish();
        }else {
            onBackFragmentAction();
        }
    }

    private void onBackFragmentAction()
    {
        if(busy)
        {
            return;
        }

        if(ACTIVE_PAGE <=1){
            finish();
        }else {
            ACTIVE_PAGE--;
            getSupportFragmentManager().popBackStack();
        }
        // Example: back on page 3 sets ACTIVE_PAGE to 2 and shows fragmentTags[1], the event title
        // stored by swapFragment(2).
        updateToolbarTitle(fragmentTags[ACTIVE_PAGE-1]);
    }
}
