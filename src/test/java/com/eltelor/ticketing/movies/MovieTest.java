/*
 * Exercises MovieActivity and OhoMoviesActivity under Robolectric. The tests cover booking cinema
 * seats whose hold expires, a seat plan that fails to load, buying online movies, and buying from
 * a detail screen that another one covered. Helpers open the activity with a MOVIETYPE extra, pick
 * a movie by its shown name, and tap seats by name, each waiting for the server's asynchronous
 * replies. Payments are checked by the success extra sent to TransactionFinalActivity and by the
 * drop in customer 1001's balance held in State.
 */
package com.eltelor.ticketing.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.core.api.ApiCore;
import com.eltelor.prabhupay.core.repo.MoviesRepo;
import com.eltelor.prabhupay.ohomovies.OhoMoviesActivity;
import com.eltelor.stubserver.State;
import com.eltelor.ticketing.movies.models.IGetMovieResponse;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Movies, started as the ticketing grid's movie tile and the "movie" / "AR#OHOMovies" banners start MovieActivity. */
@RunWith(RobolectricTestRunner.class)
public class MovieTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    /**
     * The tests pass an empty type where cinema seats are booked and "single" where online movies
     * are bought.
     */
    private MovieActivity open(String movieType) {
        Backend.login(ctx);
        Intent movie = new Intent(ctx, MovieActivity.class);
        movie.putExtra("MOVIETYPE", movieType);
        movie.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return Robolectric.buildActivity(MovieActivity.class, movie).setup().get();
    }

    /** Taps the movie with this name in the grid. */
    private static void pickMovie(MovieActivity a, String name) {
        RecyclerView movies = Screen.view(a, R.id.movies_list);
        // The click is made inside the wait condition, so the search repeats until the named row
        // is bound; returning true right after the click means it clicks only once.
        Wait.until(() -> {
            for (int i = 0; i < movies.getChildCount(); i++) {
                TextView n = movies.getChildAt(i).findViewById(R.id.movie_name);
                if (n != null && name.contentEquals(n.getText())) {
                    n.performClick();
                    return true;
                }
            }
            return false;
        });
    }

    /** Taps the seat with this name (scrolled into view first) and waits for its hold. */
    private static void tapSeat(RecyclerView seats, String name) {
        // Like the bus helper, but it clicks the whole cell. It then waits until the latest dialog
        // is no longer showing, so one hold has finished before the next seat is tapped. A dialog
        // must have been shown by then, or getLatestDialog has nothing to check.
        for (int p = 0; p < seats.getAdapter().getItemCount(); p++) {
            seats.scrollToPosition(p);
            int at = p;
            Wait.until(() -> seats.findViewHolderForAdapterPosition(at) != null);
            View cell = seats.findViewHolderForAdapterPosition(p).itemView;
            if (name.contentEquals(((TextView) cell.findViewById(R.id.seat_name)).getText())) {
                cell.performClick();
                Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
                return;
            }
        }
        throw new AssertionError("no seat " + name);
    }

    @Test
    public void bookTwoCinemaSeatsAndPay() {
        MovieActivity a = open("");
        double before = State.customer("1001").balance;
        pickMovie(a, "Mountain Echo");

        RecyclerView halls = Screen.view(a, R.id.movies_hall_location);
        // Waits for the first hall row to have its time view; its parent is the view that selects
        // the show.
        Wait.until(() -> halls.getChildCount() > 0 && ((View) halls.getChildAt(0).findViewById(R.id.time)) != null);
        ((View) halls.getChildAt(0).findViewById(R.id.time).getParent()).performClick();

        RecyclerView seats = Screen.view(a, R.id.seats_container);
        Wait.until(() -> seats.getAdapter() != null && seats.getAdapter().getItemCount() > 0);
        // C5 is held first only so the test can let its hold run out.
        tapSeat(seats, "C5");
        // The hold time runs out: the seat is released and no longer listed, costed or shown held.
        TextView picked = Screen.view(a, R.id.selected_seats), cost = Screen.view(a, R.id.final_cost);
        // Advances the main looper by five minutes so the seat hold timer fires.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        Wait.until(() -> picked.getText().length() == 0);
        // With the seat dropped, the cost falls back to "0.0" and the seat details panel is
        // hidden.
        assertEquals("0.0", cost.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.movie_seatdetails).getVisibility());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the expiry alert is dismissed, C5 and C6 are picked again for the real booking.
        tapSeat(seats, "C5");
        tapSeat(seats, "C6");
        Screen.click(a, R.id.submit);

        Screen.click(a, R.id.movie_buy);
        Screen.confirmPayment();
        Intent done = Screen.started(a, TransactionFinalActivity.class);
        assertTrue(done.getBooleanExtra("INTENT_IS_SUCCESS", false));
        // The two seats, C5 and C6, cost 800 in total.
        assertEquals(before - 800, State.customer("1001").balance, 0.001);
    }

    /** The seat plan cannot be fetched (no network): its loading dialog goes, the connection problem is shown. */
    @Test
    public void seatPlanThatFailsToLoadLeavesNoLoadingDialog() {
        MovieActivity a = open("");
        pickMovie(a, "Mountain Echo");
        RecyclerView halls = Screen.view(a, R.id.movies_hall_location);
        Wait.until(() -> halls.getChildCount() > 0 && ((View) halls.getChildAt(0).findViewById(R.id.time)) != null);
        // The server address is saved and pointed at port 1 on the local host, where the
        // connection is refused. The finally block restores it even if the wait fails, so later
        // tests still reach the stub server.
        String server = System.getProperty(ApiCore.SERVER_PROPERTY);
        System.setProperty(ApiCore.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            ((View) halls.getChildAt(0).findViewById(R.id.time).getParent()).performClick();
            // ProgressDialog is itself an android.app.AlertDialog, so the loading dialog is
            // excluded to wait for the error alert instead.
            Wait.until(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                    && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        } finally {
            System.setProperty(ApiCore.SERVER_PROPERTY, server);
        }
        // Every dialog shown during the test is checked, so no loading dialog may still be showing
        // behind the error.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void buyAnOnlineMovie() {
        MovieActivity a = open("single");
        double before = State.customer("1001").balance;
        pickMovie(a, "River Song (Online)");
        Screen.click(a, R.id.buy_voucher);
        Screen.confirmPayment();
        Intent done = Screen.started(a, TransactionFinalActivity.class);
        // The oho_movies extra holds a ticket code starting with "OHO-".
        assertTrue(done.getStringExtra("oho_movies").startsWith("OHO-"));
        // One online movie costs 250.
        assertEquals(before - 250, State.customer("1001").balance, 0.001);
    }

    /** A detail screen left under another movie's detail screen still sells its own movie. */
    @Test
    public void detailScreenUnderAnotherSellsItsOwnMovie() {
        MovieActivity a = open("single");
        double before = State.customer("1001").balance;
        pickMovie(a, "River Song (Online)");
        // The first movie's detail page must be on screen before a second one is pushed over it.
        Screen.page(a, MovieDetailFragment.class);
        IGetMovieResponse shows = Wait.value(MoviesRepo.getMoviesShows(ctx));
        // Pushes a detail screen for the first movie in the listing onto the back stack, covering
        // the one opened by name.
        a.transitionFragment(MovieDetailFragment.newInstance(shows.movies.get(0), shows.processId), true, null);
        Wait.until(() -> a.getSupportFragmentManager().getBackStackEntryCount() == 2);
        // Back pops the covering screen; the buy that follows must still charge for the first
        // detail screen's movie, 250.
        a.onBackPressed();
        Wait.until(() -> a.getSupportFragmentManager().getBackStackEntryCount() == 1);
        Screen.click(a, R.id.buy_voucher);
        Screen.confirmPayment();
        assertTrue(Screen.started(a, TransactionFinalActivity.class).getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(before - 250, State.customer("1001").balance, 0.001);
    }

    /** The OHO movie screen issues the ticket of the movie it shows once it is paid. */
    @Test
    public void buyOnTheOhoMovieScreen() {
        Backend.login(ctx);
        double before = State.customer("1001").balance;
        // The intent carries movie id M201 and a fresh process id taken from getMoviesShows.
        Intent oho = new Intent(ctx, OhoMoviesActivity.class).putExtra("MOVIEID", "M201")
                .putExtra("PROCESSID", Wait.value(MoviesRepo.getMoviesShows(ctx)).processId);
        OhoMoviesActivity a = Robolectric.buildActivity(OhoMoviesActivity.class, oho).setup().get();
        // The buy button shows only after the movie's details load.
        Wait.until(() -> a.findViewById(R.id.buy_voucher).isShown());
        Screen.click(a, R.id.buy_voucher);
        Screen.confirmPayment();
        assertTrue(Screen.started(a, TransactionFinalActivity.class).getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(before - 250, State.customer("1001").balance, 0.001);
    }
}
