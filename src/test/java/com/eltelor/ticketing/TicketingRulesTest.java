/*
 * Checks two server rules directly through the repositories, with no screens involved. A movie
 * seat held under one process id shows as reserved to a second process id and cannot be held by it
 * until the first releases it. A flight payment is refused for lack of balance. Each test logs in,
 * then chains repository calls that Wait unwraps, feeding ids from one response into the next
 * request.
 */
package com.eltelor.ticketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.prabhupay.core.repo.FlightRepo;
import com.eltelor.prabhupay.core.repo.MoviesRepo;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.ticketing.flight.models.IConfirmPayment;
import com.eltelor.ticketing.flight.models.IFlightSearchResponse;
import com.eltelor.ticketing.movies.models.IMovieSeatLayout;
import com.eltelor.ticketing.movies.models.IMovieShowTime;
import com.eltelor.utils.Transaction;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;

/** The rules movie and flight bookings rest on, through the app's repositories against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class TicketingRulesTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    /**
     * Builds a flat JSON object from alternating key and value arguments, storing every value as a
     * string through String.valueOf, so req("Adult", 1) gives "Adult":"1". Keys must be Strings or
     * the cast fails, and an odd number of arguments indexes past the end.
     */
    private static JsonObject req(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        return o;
    }

    @Test
    public void aMovieSeatHeldInOneSessionIsReservedForAnother() {
        Backend.login(ctx);
        // Two separate getMoviesShows calls give two process ids, so the test acts as two
        // independent sessions on the same show.
        String mine = Wait.value(MoviesRepo.getMoviesShows(ctx)).processId;
        String other = Wait.value(MoviesRepo.getMoviesShows(ctx)).processId;
        IMovieShowTime shows = Wait.value(MoviesRepo.getMovieShowTime(ctx, req("movieId", "M102", "processId", mine)));
        // Takes the second date, its second theater and that theater's first show, so the server's
        // fixed listing must have at least these entries.
        String showId = shows.dates.get(1).theaters.get(1).shows.get(0).showId;
        JsonObject seat = req("movieId", "M102", "processId", mine, "showId", showId, "SeatId", "D1", "SeatCategory", "Normal");

        Wait.value(MoviesRepo.holdMovieSeat(ctx, seat));
        IMovieSeatLayout seen = Wait.value(MoviesRepo.getMovieSeatLayout(ctx, req("movieId", "M102", "processId", other, "showId", showId)));
        // Seat D1 is expected at row index 3, first position of the layout the other session
        // fetched.
        assertEquals("reserved", seen.seatRows.get(3).Seats.get(0).Status);
        // The same request is reused with only processId switched, so movie, show and seat stay
        // identical for the second hold attempt.
        seat.addProperty("processId", other);
        assertTrue(Wait.on(MoviesRepo.holdMovieSeat(ctx, seat)).error.getMessage().contains("not available"));

        // The release is sent under the session that holds the seat; afterwards the other session
        // sees it available again.
        seat.addProperty("processId", mine);
        Wait.value(MoviesRepo.releaseMovieSeat(ctx, seat));
        seen = Wait.value(MoviesRepo.getMovieSeatLayout(ctx, req("movieId", "M102", "processId", other, "showId", showId)));
        assertEquals("available", seen.seatRows.get(3).Seats.get(0).Status);
    }

    @Test
    public void aFlightPaidWithTooLittleBalanceIsRefused() {
        // Logs in with an account this test expects to have too little balance for the fare.
        Backend.login(ctx, "9841000003", "Test@1234");
        JsonObject search = req("SectorFrom", "KTM", "SectorTo", "KEP", "DepartureDate", LocalDate.now().toString(),
                "Adult", 1, "Child", 0, "Nationality", "NP", "FlightMode", 0);
        IFlightSearchResponse found = Wait.value(FlightRepo.getFlightDetails(ctx, search));
        // The same search with only the destination changed to JUM must come back with an empty
        // outbound list rather than an error.
        search.addProperty("SectorTo", "JUM");
        assertTrue(Wait.value(FlightRepo.getFlightDetails(ctx, search)).OutboundFlights.isEmpty());

        JsonObject user = req("adult", 1, "child", 0, "nationality", "NP");
        // An empty inbound id books the trip one way.
        JsonObject book = req("outBondFlightId", found.OutboundFlights.get(0).FlightId, "inBondFlightId", "");
        book.add("userDetails", user);
        IConfirmPayment pay = new IConfirmPayment();
        // bookFlight yields the transaction id that payFlight needs, so booking has to come before
        // paying.
        pay.TransactionId = Wait.value(FlightRepo.bookFlight(ctx, book));
        pay.OutboundFlightId = found.OutboundFlights.get(0).FlightId;
        pay.ContactPerson = "Hari Prasad";
        pay.ContactNo = "9841000003";
        // Passenger lists stay empty; the only refusal checked is the balance one, reported as
        // BalanceInsufficientException.
        pay.AdultPassengers = Arrays.asList();
        pay.ChildPassengers = Arrays.asList();
        assertTrue(Wait.on(FlightRepo.payFlight(ctx, pay)).error instanceof Transaction.BalanceInsufficientException);
    }
}
