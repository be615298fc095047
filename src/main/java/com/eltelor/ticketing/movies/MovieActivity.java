/*
 * Hosts the movie booking flow as fragments that replace each other in R.id.fragment, starting
 * from MovieSelectFragment; later screens, such as the seat screen opened by
 * MovieDateSelectFragment, come in through transitionFragment. The movie type and id from the
 * launching intent go into static fields that fragments can read. A back stack listener retitles
 * the action bar for whichever fragment is now showing. movieDetails is the booking state shared
 * with the fragments. Back presses are routed so that leaving the seat screen with seats chosen
 * needs confirmation. Three helpers open TransactionFinalActivity for failures.
 */
package com.eltelor.ticketing.movies;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.ticketing.movies.models.IIssueMovieTicket;
import com.eltelor.utils.ui.UIFragmentActivity;

import java.util.Objects;

public class MovieActivity extends UIFragmentActivity {

    public static final String FRAG_MOVIE_SELECT = "FRAG_MOVIE_SELECT";
    public static final String FRAG_MOVIE_DATE_SELECT = "FRAG_MOVIE_DATE_SELECT";
    public static final String FRAG_BOOK_SEAT = "FRAG_BOOK_SEAT";
    public static final String FRAG_MOVIE_CONFIRM = "FRAG_MOVIE_CONFIRM";
    private static final String TAG = "MovieActivity";
    public static final String MOVIE_INTENT = "MOVIETYPE";
    public static final String MOVIE_ID = "MOVIEID";
    /**
     * Static, so fragments can read these without a reference to the activity; each onCreate
     * overwrites the type and id.
     */
    public static String movieType = "";
    public static String movieName = "";
    public static String movieIDINTENT="";
    /**
     * Shared booking state: MovieConfirm shows it and sends it as the argument of the issue-ticket
     * call, and the seat screen title comes from its MovieName.
     */
    public IIssueMovieTicket movieDetails = new IIssueMovieTicket();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);
        superOnCreate(TAG);
        Intent intent = getIntent();
        // With no intent both values are reset to empty, so static values from an earlier launch
        // do not carry over.
        if (intent != null) {
            movieType = intent.getStringExtra(MOVIE_INTENT);
            movieIDINTENT=intent.getStringExtra(MOVIE_ID);
        } else {
            movieType = "";
            movieIDINTENT="";
        }
        Log.e(TAG, "onCreate: " + movieType);
        initViews();
        initFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initViews() {
        // Any type other than "single", ignoring case, gets the generic movies title.
        if (!movieType.toLowerCase().equals("single"))
            getSupportActionBar().setTitle(getResources().getString(R.string.movies));
        else getSupportActionBar().setTitle(getResources().getString(R.string.oho_movie));
    }

    private void initFragment() {
        transitionFragment(MovieSelectFragment.newInstance(), false, FRAG_MOVIE_SELECT);
        // Fires on every push and pop, so the title follows whichever fragment now sits in
        // R.id.fragment.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
                    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
                    if (currentFragment instanceof MovieSelectFragment) {
                        if (movieType.toLowerCase().equals("single"))
                            getSupportActionBar().setTitle(getResources().getString(R.string.oho_movie));
                        else
                            Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.movies));
                    } else if (currentFragment instanceof MovieEventSelectFragment) {
                        getSupportActionBar().setTitle(getResources().getString(R.string.movie_time));
                    } else if (currentFragment instanceof MovieDetailFragment) {
                        if (!movieName.equals("")) getSupportActionBar().setTitle(movieName);
                        else getSupportActionBar().setTitle(getResources().getString(R.string.oho_movie));
                    } else if (currentFragment instanceof BookSeatFragment) {
                        // When MovieName is null the title is left unchanged.
                        if (movieDetails.MovieName != null)
                            getSupportActionBar().setTitle(movieDetails.MovieName);
                    } else if (currentFragment instanceof MovieConfirm) {
                        getSupportActionBar().setTitle(getResources().getString(R.string.movie_confirmation));
                    }
                }
        );
    }

    @Override
    public void onBackPressed() {
        onBackFragmentAction();
    }

    /**
     * Zero entries means the root screen is showing, so the default back behaviour runs and closes
     * the activity.
     */
    private void onBackFragmentAction() {
        Log.i(TAG, "onBackFragmentAction: " + getSupportFragmentManager().getBackStackEntryCount());
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            super.onBackPressed();
        else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);

            // Only the seat screen gets special handling; any other fragment is simply popped.
            if (fragment instanceof BookSeatFragment) {
                BookSeatFragment bookSeatFragment = (BookSeatFragment) fragment;
                // NO SEATS IS SELECTED, BACK WITHOUT ANY ALERT
                if (bookSeatFragment.mSelectedSeats.size() == 0) {
                    // The seat timer is cancelled and nulled as the screen leaves, so it stops
                    // ticking.
                    getSupportFragmentManager().popBackStack();
                    if (bookSeatFragment.timer != null) {
                        bookSeatFragment.timer.cancel();
                        bookSeatFragment.timer = null;
                    }
                } else {
                    // With seats chosen the user must confirm. Yes deselects every seat, then
                    // cancels the timer, then pops the screen. No only closes the dialog and
                    // leaves the seats as they are.
                    new AlertDialog.Builder(this)
                            .setTitle("Cancel Movie Booking?")
                            .setMessage("Are you sure you want to dismiss your changes?")
                            .setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                                BookSeatFragment selectedSeatFragment = (BookSeatFragment) fragment;
                                selectedSeatFragment.deselectAllSeats();
                                if (selectedSeatFragment.timer != null) {
                                    selectedSeatFragment.timer.cancel();
                                    selectedSeatFragment.timer = null;
                                }
                                getSupportFragmentManager().popBackStack();

                            }).setNegativeButton(R.string.no, (dialogInterface, i) -> dialogInterface.dismiss())
                            .show();
                }

            } else {
                getSupportFragmentManager().popBackStack();
            }
        }

    }


    /**
     * Each helper opens TransactionFinalActivity with an "error_type" extra:
     * "insufficient_balance", "timeout", or "" with the message under INTENT_MESSAGE. This
     * activity stays open underneath.
     */
    public void showBalanceInsufficientPage() {
        Intent intent = new Intent(this, TransactionFinalActivity.class);
        intent.putExtra("error_type", "insufficient_balance");
        startActivity(intent);
    }

    public void showTimeOutPage() {
        Intent intent = new Intent(this, TransactionFinalActivity.class);
        intent.putExtra("error_type", "timeout");
        startActivity(intent);
    }

    public void showErrorPage(String message) {
        Intent intent = new Intent(this, TransactionFinalActivity.class);
        intent.putExtra("error_type", "");
        intent.putExtra("INTENT_MESSAGE", message);
        startActivity(intent);
    }

    @Override
    public void updateToolbarTitle(String title) {
        // The null check covers a window with no action bar.
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(title);
    }
}
