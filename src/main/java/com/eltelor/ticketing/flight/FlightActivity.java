/*
 * Runs a four-step flight booking flow inside one activity, with one fragment per step: search,
 * results, passenger details and payment confirmation. ACTIVE_PAGE holds the current step, 1 to 4,
 * and indexes fragmentTags for the toolbar title. swapFragment moves forward by handing the step's
 * fragment to transitionFragment, and back navigation lowers the step and pops the fragment back
 * stack. A back stack listener re-binds the fragment fields to the instances the fragment manager
 * holds and marks the current step's root view as important for accessibility. setBusy shows a
 * progress overlay and blocks back navigation while it is set.
 */
package com.eltelor.ticketing.flight;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.eltelor.R;
import com.eltelor.ticketing.flight.models.IConfirmPayment;
import com.eltelor.ticketing.flight.models.IFlight;
import com.eltelor.ticketing.flight.models.IFlightSearch;
import com.eltelor.ticketing.flight.models.ISector;
import com.eltelor.utils.ui.UIFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * This class encapsulates all functions related to flight tickets processing.
 *
 */
public class FlightActivity extends UIFragmentActivity
{
    private static final String TAG = "FlightActivity";
    
    // Fragments Stuff
    private String[] fragmentTags;
    
    private View progressOverlay;
    private boolean busy;
    
    /**
     * Must stay in step with the back stack, since the code treats N entries as page N.
     */
    private int ACTIVE_PAGE = 1; //1 - Search Flight page, 2 - Search Result page, 3 - Add Passanger Info page, 4 - Confirm Payment page.

    public Toolbar toolbar;

    /**
     * Booking state held publicly on the activity: the sectors, the search request, the chosen
     * flight and date, and the payment confirmation model.
     */
    public List<ISector> sectorList = new ArrayList<>();
    public IFlightSearch searchFlightModel = new IFlightSearch();
    public IFlight selectedFlightModel = new IFlight();
    public String selectedDate;
    public IConfirmPayment confirmFlightModel = new IConfirmPayment();

    SearchFragment searchFragment;
    SearchResultFragment searchResultFragment;
    PassengerInfoFragment passengerInfoFragment;
    ConfirmFragment confirmFragment;




    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight);
        fragmentTags = new String[]{getResources().getString(R.string.flights), getResources().getString(R.string.book_flight), getResources().getString(R.string.add_passenger_Details), getResources().getString(R.string.confirm_payment)};

        progressOverlay = findViewById(R.id.progress_overlay);

        // New instances for a first start; after recreation, adoptAddedFragments swaps in the ones
        // the fragment manager restored.
        searchFragment = SearchFragment.newInstance();
        searchResultFragment = SearchResultFragment.newInstance();
        passengerInfoFragment = PassengerInfoFragment.newInstance();
        confirmFragment = ConfirmFragment.newInstance();
        
        setupToolbar();
        
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {
                // Re-binding first makes requireView below act on the attached fragment, not on an
                // unattached new instance; requireView throws if that fragment has no view.
                adoptAddedFragments();
                int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
                // An entry count of N is taken as page N, so these cases must follow the order in
                // which pages are pushed.
                switch (backStackEntryCount)
                {
                    case 1:
                        View searchFlightRootLayout = searchFragment.requireView().findViewById(R.id.search_flight_root_layout);
                        searchFlightRootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        break;
                    case 2:
                        View slidingPane = searchResultFragment.requireView().findViewById(R.id.sliding_pane);
                        slidingPane.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        break;
                    case 3:
                        View scrollView = passengerInfoFragment.requireView().findViewById(R.id.scrollview);
                        scrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        break;
                    case 4:
                        View rootLayout = confirmFragment.requireView().findViewById(R.id.flight_confirm_root_layout);
                        rootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        break;
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has created the fragments and the toolbar. On a fresh start page 1
        // is shown with its title; after recreation the restored back stack gives the page.
        int restoredPages = getSupportFragmentManager().getBackStackEntryCount();
        if (restoredPages == 0)
            swapFragment(1);
        else
        {
            ACTIVE_PAGE = restoredPages;
            updateToolbarTitle(fragmentTags[ACTIVE_PAGE - 1]);
        }
    }

    private void adoptAddedFragments()
    {
        for (Fragment fragment : getSupportFragmentManager().getFragments())
        {
            if (fragment instanceof SearchFragment)
                searchFragment = (SearchFragment) fragment;
            else if (fragment instanceof SearchResultFragment)
                searchResultFragment = (SearchResultFragment) fragment;
            else if (fragment instanceof PassengerInfoFragment)
                passengerInfoFragment = (PassengerInfoFragment) fragment;
            else if (fragment instanceof ConfirmFragment)
                confirmFragment = (ConfirmFragment) fragment;
        }
    }

    @Override
    public void setupToolbar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar
                .setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar
                .setNavigationOnClickListener(view -> onBackFragmentAction());
    }

    @Override
    public void onBackPressed()
    {
        onBackFragmentAction();
    }

    @Override
    public void updateToolbarTitle(String title)
    {
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(title);
        }
    }

    private void onBackFragmentAction()
    {
        // While busy, both the toolbar arrow and the system back key are ignored.
        if (busy)
            return;
        
        switch (ACTIVE_PAGE)
        {
            case 1:
                // On page 1 the activity closes, and the title update below still runs with the
                // first title.
                finish();
                break;
            default:
                ACTIVE_PAGE -= 1;
                getSupportFragmentManager()
                        .popBackStack();
        }
        
        // Leaving page 3 sets ACTIVE_PAGE to 2 and shows fragmentTags[1].
        updateToolbarTitle(fragmentTags[ACTIVE_PAGE - 1]);
    }

    /**
     * Expects a page from 1 to 4; any other value throws on the fragmentTags lookup before a
     * fragment is chosen.
     */
    public void swapFragment(int page)
    {
        ACTIVE_PAGE = page;
        String title = fragmentTags[ACTIVE_PAGE - 1];
        updateToolbarTitle(title);
        if(page == 1)
            transitionFragment(searchFragment, true, title);
        else if(page == 2)
            transitionFragment(searchResultFragment, true, title);
        else if(page == 3)
            transitionFragment(passengerInfoFragment, true, title);
        else if(page == 4)
            transitionFragment(confirmFragment, true, title);
    }
    
    public void setBusy(boolean busy)
    {
        this.busy = busy;
        
        if (busy)
        {
            // Fades in only when the overlay is hidden, so repeated busy calls do not restart the
            // animation.
            if (progressOverlay.getVisibility() == View.GONE)
            {
                progressOverlay.setVisibility(View.VISIBLE);
                Animation fadeInAnim = AnimationUtils.loadAnimation(FlightActivity.this, android.R.anim.fade_in);
                progressOverlay.setAnimation(fadeInAnim);
            }
        }
        else
        {
            // The fade-out runs on every clear, even when the overlay is already gone.
            Animation fadeOutAnim = AnimationUtils.loadAnimation(FlightActivity.this, android.R.anim.fade_out);
            progressOverlay.setAnimation(fadeOutAnim);
            progressOverlay.setVisibility(View.GONE);
        }
    }
}
