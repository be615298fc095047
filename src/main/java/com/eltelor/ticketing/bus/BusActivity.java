/*
 * Hosts a five-page bus booking flow: search, results, seat selection, passenger information and
 * confirmation. Each page is a fragment created once in onCreate and shown through swapFragment.
 * ACTIVE_PAGE holds the current page (1 to 5) and indexes fragmentTags for the toolbar title, so
 * it must move in step with every back-stack push and pop. The fragments share booking state
 * through the public model fields. One CountDownTimer, keyed by activeTransactionId, counts down
 * the booking hold and shows the time left on the passenger page; when it expires, or the user
 * backs out of that page, cancelQueue may restart the activity from scratch.
 */
package com.eltelor.ticketing.bus;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.eltelor.R;
import com.eltelor.ticketing.bus.models.IBus;
import com.eltelor.ticketing.bus.models.IBusSearch;
import com.eltelor.ticketing.bus.models.IPassenger;
import com.eltelor.ticketing.bus.models.ISeat;
import com.eltelor.ticketing.bus.models.ITicketBookResponse;
import com.eltelor.utils.Converter;
import com.eltelor.utils.ui.AlertDialog;
import com.eltelor.utils.ui.UIFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class BusActivity extends UIFragmentActivity {
    public final static int INTENTIONAL_DELAY = 600;
    private static final String TAG = "BusActivity";
    /**
     * Countdown for the current booking hold; startTimer replaces it, and stopTimer, cancelQueue
     * and onDestroy cancel it.
     */
    public CountDownTimer timer;
    String activeTransactionId; // Unique transaction id to keep track of only one transaction running
    View progressOverlay;
    public List<String> routes = new ArrayList<>();
    public IBusSearch searchModel = new IBusSearch();
    public IBus selectedBusModel = new IBus();
    public IPassenger passengerModel = new IPassenger();
    public ITicketBookResponse ticketBookResponseModel = new ITicketBookResponse();

    public List<ISeat> selectedSeat = new ArrayList<>();
    public String selectedDate;
    /**
     * One-based number of the visible page; at 1 (the search page) back finishes the activity.
     */
    private int ACTIVE_PAGE = 1;
    /**
     * Toolbar titles in page order, indexed by ACTIVE_PAGE - 1, so page 3 shows the select_seats
     * string.
     */
    private String[] fragmentTags;

    SearchFragment searchFragment;
    SearchResultFragment searchResultFragment;
    SelectSeatFragment selectSeatFragment;
    PassengerInfoFragment passengerInfoFragment;
    ConfirmFragment confirmFragment;

    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus);
        // The order must match the page numbers used in swapFragment, since both the title and the
        // fragment are picked by the same number.
        fragmentTags = new String[]{
                getResources().getString(R.string.bus_tickets),
                getResources().getString(R.string.bus_details),
                getResources().getString(R.string.select_seats),
                getResources().getString(R.string.passenger_information),
                getResources().getString(R.string.confirm_booking)
        };
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        progressOverlay = findViewById(R.id.progress_overlay);

        // Each page fragment is created once and reused by swapFragment, so moving forward again
        // shows the same instance with its state.
        searchFragment = SearchFragment.newInstance();
        searchResultFragment = SearchResultFragment.newInstance();
        selectSeatFragment = SelectSeatFragment.newInstance();
        passengerInfoFragment = PassengerInfoFragment.newInstance();
        confirmFragment = ConfirmFragment.newInstance();

        setupToolbar();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Shows the search page once onCreate has finished, so each new activity opens on page 1.
        swapFragment(1);
    }

    @Override
    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        // The toolbar arrow and the hardware back key both go through onBackFragmentAction, so
        // every backward step keeps ACTIVE_PAGE in step.
        toolbar.setNavigationOnClickListener(view -> onBackFragmentAction());
    }

    @Override
    public void onBackPressed() {
        onBackFragmentAction();
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    @Override
    public void updateToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void updateToolbarTitle() {
        updateToolbarTitle(fragmentTags[ACTIVE_PAGE - 1]);
    }

    /**
     * Steps back one page and finishes the activity from page 1. Leaving the seat page with seats
     * picked asks first; the dialog's Ok clears the seats, pops, decrements and retitles by
     * itself, while the trailing updateToolbarTitle runs at once with the unchanged page. Leaving
     * the passenger page calls cancelQueue first, which restarts the activity when both a bus id
     * and a ticket serial number are set.
     */
    private void onBackFragmentAction() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (ACTIVE_PAGE <= 1) {
            finish();
        } else if (fragment instanceof SelectSeatFragment) {
            // selectedSeatList is static on SelectSeatFragment, so the count is read from the
            // class and not from the selectSeatFragment instance.
            if (SelectSeatFragment.selectedSeatList.size() > 0) {
                new AlertDialog.Builder(this)
                        .setTitle("Cancel Seat Selection")
                        .setMessage("Are you sure you want to dismiss your selection?")
                        .setPositiveButton("Ok", (di, i) -> {
                            selectSeatFragment.deselectAllSeats();
                            getSupportFragmentManager().popBackStack();
                            ACTIVE_PAGE--;
                            updateToolbarTitle();
                        }).setNegativeButton("Cancel", (di, i) -> {
                    di.dismiss();
                }).setButtonHighlight(DialogInterface.BUTTON_NEGATIVE)
                        .show();
            } else {
                getSupportFragmentManager().popBackStack();
                ACTIVE_PAGE--;
            }
        } else if (fragment instanceof PassengerInfoFragment) {
            cancelQueue();
            getSupportFragmentManager().popBackStack();
            ACTIVE_PAGE--;
        } else {
            getSupportFragmentManager().popBackStack();
            ACTIVE_PAGE--;
        }

        updateToolbarTitle();
    }

    /**
     * Sets ACTIVE_PAGE and the title before the transition. page must be 1 to 5, because
     * fragmentTags[page - 1] throws for any other value before the if chain is reached.
     */
    public void swapFragment(int page) {
        ACTIVE_PAGE = page;
        String pageTitle = fragmentTags[page - 1];
        updateToolbarTitle(pageTitle);

        if (page == 1) {
            transitionFragment(searchFragment, true, pageTitle);
        } else if (page == 2) {
            transitionFragment(searchResultFragment, true, pageTitle);
        } else if (page == 3) {
            transitionFragment(selectSeatFragment, true, pageTitle);
        } else if (page == 4) {
            transitionFragment(passengerInfoFragment, true, pageTitle);
        } else if (page == 5) {
            transitionFragment(confirmFragment, true, pageTitle);
        }
    }

    /**
     * Pops back to an earlier page and ignores a pageNo at or after the current one. With
     * ACTIVE_PAGE 5 and pageNo 2, the post-decrement loop compares 5, 4 and 3, popping three
     * times, then stops at 2 with ACTIVE_PAGE left at 1, so it is set back to pageNo afterwards.
     */
    public void switchToPage(int pageNo) {
        if (ACTIVE_PAGE <= pageNo) return;
        while (ACTIVE_PAGE-- != pageNo)
            getSupportFragmentManager().popBackStack();
        ACTIVE_PAGE = pageNo;
        // Going back discards the seat choice and forgets the transaction id, so the next
        // startTimer call starts a fresh countdown even for the same transaction number.
        selectSeatFragment.deselectAllSeats();
        activeTransactionId = null;
        updateToolbarTitle();
    }

    public void stopTimer() {
        if (timer != null)
            timer.cancel();
        Log.e(TAG, "stopTimer: " + timer);
    }

    /**
     * Cancels the countdown. Only when the selected bus Id and the booking's TicketSrlNo are both
     * set does it start a new BusActivity and finish this one, which drops all booking state;
     * otherwise the activity stays as it is.
     */
    public void cancelQueue() {
        if (timer != null) {
            timer.cancel();
        }
        String selectedBusModelId = selectedBusModel.Id;
        String transactionNo = ticketBookResponseModel.TicketSrlNo;
        if (selectedBusModelId != null && transactionNo != null) {
            startActivity(new Intent(this, BusActivity.class));
            finish();
        }
    }

    public void startTimer(String transactionNo, long time) {
        // A repeat call for the transaction already being timed keeps the running countdown, so
        // returning to the passenger page does not reset the time left.
        if (activeTransactionId != null && activeTransactionId.equals(transactionNo)) {
            Log.d(TAG, "startTimer: Continue existing timer");
            return;
        }
        activeTransactionId = transactionNo;
        if (timer != null)
            timer.cancel();
        // Ticks every 1000 ms for time milliseconds; time 600000 gives about 600 ticks, each
        // sending the formatted time left plus " min" to the passenger page.
        timer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                passengerInfoFragment.setTimeoutLeft(Converter.beautifyTime(millisUntilFinished) + " min");
                Log.d(TAG, "onTick: " + Converter.beautifyTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // The dialog can't be cancelled, so Ok is the only way out. It nulls timer first,
                // so cancelQueue skips cancelling the finished timer before it may restart the
                // flow.
                new AlertDialog.Builder(BusActivity.this)
                        .setTitle("TIMEOUT")
                        .setCancellable(false)
                        .setMessage("You have exceeded your maximum time limit.")
                        .setPositiveButton("Ok", (di, i) -> {
                            timer = null;
                            cancelQueue();
                        })
                        .show();
            }
        }.start();
    }

    /**
     * Fades the overlay in only when it is hidden, so repeated busy calls do not restart the
     * animation; hiding always applies the fade-out.
     */
    public void setBusy(boolean busy) {
        if (busy) {
            if (progressOverlay.getVisibility() == View.GONE) {
                progressOverlay.setVisibility(View.VISIBLE);
                progressOverlay.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            }
        } else {
            progressOverlay.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            progressOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
