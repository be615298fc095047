/*
 * Drives bus ticketing through BusActivity under Robolectric, from route search through seat plan,
 * passenger form, confirmation and payment. It also checks seat holds and empty searches directly
 * through BusRepo. open logs in and builds the activity, and seatPlan and tapSeat walk its
 * RecyclerViews. Each step waits with Wait.until for the asynchronous load before touching views.
 * Balance changes are read from the stub server's State for customer 1001 before and after paying.
 */
package com.eltelor.ticketing.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.customviews.EmailInputView;
import com.eltelor.utils.customviews.NameInputView;
import com.eltelor.utils.customviews.PhoneInputView;
import com.google.android.material.textfield.TextInputLayout;

import com.eltelor.prabhupay.core.repo.BusRepo;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.ticketing.bus.models.IBus;
import com.eltelor.ticketing.bus.models.IBusSearch;
import com.eltelor.ticketing.bus.models.ISeat;
import com.eltelor.ticketing.bus.models.ITicketBookResponse;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Bus tickets, started as ExploreFragment.bus() / the "bus" banner and one-link start BusActivity. */
@RunWith(RobolectricTestRunner.class)
public class BusTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    /**
     * Logs in before building the activity, because its setup starts server calls that need the
     * session.
     */
    private BusActivity open() {
        Backend.login(ctx);
        Intent bus = new Intent(ctx, BusActivity.class);
        bus.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return Robolectric.buildActivity(BusActivity.class, bus).setup().get();
    }

    /** Searches Kathmandu - Pokhara for today and opens the first trip's seat plan. */
    private RecyclerView seatPlan(BusActivity a) {
        // Routes load asynchronously; submit is tapped only once they are in, so the default
        // search has a route to run.
        Wait.until(() -> !a.routes.isEmpty());
        Screen.click(a, R.id.submit);
        RecyclerView trips = Screen.view(a, R.id.bus_search_results);
        // Waits until the first row is bound with its book card, not merely until a child exists,
        // before clicking it.
        Wait.until(() -> trips.getChildCount() > 0 && trips.getChildAt(0).findViewById(R.id.bus_book_card) != null);
        trips.getChildAt(0).findViewById(R.id.bus_book_card).performClick();
        RecyclerView seats = Screen.view(a, R.id.seat_layout);
        Wait.until(() -> seats.getAdapter() != null && seats.getAdapter().getItemCount() > 0);
        return seats;
    }

    /** Taps the seat with this label (scrolled into view first). */
    static void tapSeat(RecyclerView seats, String label) {
        // Walks adapter positions in order and scrolls each into view, since only bound rows have
        // a view holder. It clicks the seat view of the first cell whose label matches, not the
        // cell itself, and throws AssertionError when no label matches.
        for (int p = 0; p < seats.getAdapter().getItemCount(); p++) {
            seats.scrollToPosition(p);
            // The lambda needs an effectively final copy of p.
            int at = p;
            Wait.until(() -> seats.findViewHolderForAdapterPosition(at) != null);
            View cell = seats.findViewHolderForAdapterPosition(p).itemView;
            android.widget.TextView name = cell.findViewById(R.id.seat_label);
            if (label.contentEquals(name.getText())) {
                cell.findViewById(R.id.seat).performClick();
                return;
            }
        }
        throw new AssertionError("no seat " + label);
    }

    @Test
    public void bookTwoSeatsAndPay() {
        BusActivity a = open();
        // Balance is captured before booking so the later check measures only this payment.
        double before = State.customer("1001").balance;
        RecyclerView seats = seatPlan(a);
        tapSeat(seats, "B9");
        tapSeat(seats, "B10");
        // With B9 and B10 picked, submit moves on to the passenger form.
        Screen.click(a, R.id.submit);

        NameInputView name = Screen.view(a, R.id.full_name_input);
        ((PhoneInputView) Screen.view(a, R.id.phone_input)).setText("9841000001");
        ((EmailInputView) Screen.view(a, R.id.email_input)).setText("sita.sharma@example.com");
        ((DropdownViews) Screen.view(a, R.id.boarding_point_select)).setSelection("KTM-KAL");
        ((DropdownViews) Screen.view(a, R.id.dropping_point_select)).setSelection("PKR-LAK");
        // The name field is left empty on purpose, to check the refusal.
        Screen.click(a, R.id.submit_info);
        // No passenger name: refused with the field's own message, and the form stays.
        assertEquals("Full name is required", String.valueOf(((TextInputLayout) name.getChildAt(0)).getError()));
        // An unchanged action bar title shows the activity did not move past the passenger form.
        assertEquals(a.getString(R.string.passenger_information), String.valueOf(a.getSupportActionBar().getTitle()));
        name.setText("Sita Sharma");
        Screen.click(a, R.id.submit_info);

        Screen.click(a, R.id.submit_confirm);
        Screen.confirmPayment();
        Intent done = Screen.started(a, TransactionFinalActivity.class);
        assertTrue(done.getBooleanExtra("INTENT_IS_SUCCESS", false));
        // Two seats, B9 and B10, take 3000 off the balance in total.
        assertEquals(before - 3000, State.customer("1001").balance, 0.001);
        // Receipt and history detail are asked with the booking's id the app holds.
        JsonObject ask = new JsonObject();
        // The transaction id comes from the extras the activity passed to
        // TransactionFinalActivity.
        ask.addProperty("transactionId", done.getStringExtra("INTENT_TRANSACTION_ID"));
        // The type is compared exactly, mixed case included, as the history detail returns it.
        assertEquals("BuS", Wait.value(UserRepo.getHistoryDetail(ctx, ask)).get("transactionType").getAsString());
    }

    @Test
    public void aTripTappedInTheFilteredListIsTheOneBooked() {
        BusActivity a = open();
        Wait.until(() -> !a.routes.isEmpty());
        Screen.click(a, R.id.submit);
        RecyclerView trips = Screen.view(a, R.id.bus_search_results);
        // The unfiltered search for the default route is expected to list exactly two trips.
        Wait.until(() -> trips.getAdapter().getItemCount() == 2);
        // FilterActivity hands back the options with only the night sofa type ticked.
        shadowOf(a).clickMenuItem(R.id.filter);
        Intent asked = Screen.started(a, FilterActivity.class);
        // Takes the filter options the activity sent out, edits them and returns them as
        // FilterActivity's result.
        FilterActivity.Filter filter = (FilterActivity.Filter) asked.getSerializableExtra(FilterActivity.FILTER_OPTIONS);
        filter.filterBusTypes.add("Night Sofa");
        shadowOf(a).receiveResult(asked, FilterActivity.ACTION_APPLY_FILTER, new Intent().putExtra(FilterActivity.FILTER_OPTIONS, filter));
        // After the result is applied, only the night sofa trip remains in the list.
        Wait.until(() -> trips.getAdapter().getItemCount() == 1);
        Screen.row(trips, 0).findViewById(R.id.bus_book_card).performClick();
        RecyclerView seats = Screen.view(a, R.id.seat_layout);
        Wait.until(() -> seats.getAdapter() != null && seats.getAdapter().getItemCount() > 0);
        // Picking one seat on the filtered trip makes the total show that trip's fare, 1200.
        tapSeat(seats, "B9");
        // The night sofa fare, not the first unfiltered trip's.
        assertEquals("Rs. 1200.0", ((TextView) Screen.view(a, R.id.bus_seat_total)).getText().toString());
    }

    /**
     * Searches trips for tomorrow's date straight through BusRepo, bypassing the screens.
     */
    private List<IBus> trips(String from, String to) {
        IBusSearch search = new IBusSearch();
        search.From = from;
        search.To = to;
        search.Date = LocalDate.now().plusDays(1).toString();
        return Wait.value(BusRepo.getBusTrips(ctx, search));
    }

    /**
     * Returns the booking status of the seat with this code, or throws AssertionError naming the
     * code if the layout lacks it.
     */
    private static String status(IBus bus, String code) {
        for (ISeat s : bus.SeatLayout.SeatLayout) if (code.equals(s.SeatCode)) return s.BookingStatus;
        throw new AssertionError(code);
    }

    @Test
    public void seatsHeldUntilReleasedAndSearchesWithoutTrips() {
        Backend.login(ctx);
        // A route with no trips yields an empty list, not an error.
        assertTrue(trips("Kathmandu", "Janakpur").isEmpty());

        IBus bus = trips("Pokhara", "Kathmandu").get(0);
        List<ISeat> seats = new ArrayList<>();
        // Collects the first seven entries flagged isSeat, one more than the six-seat limit.
        for (ISeat s : bus.SeatLayout.SeatLayout) if (s.isSeat && seats.size() < 7) seats.add(s);
        // Seven seats are refused with this exact message.
        assertEquals("You can book at most 6 seats", Wait.on(BusRepo.bookBusTicket(ctx, null, bus, seats)).error.getMessage());

        // Holding one seat returns a ticket serial number, which the cancel call later needs.
        ITicketBookResponse held = Wait.value(BusRepo.bookBusTicket(ctx, null, bus, seats.subList(0, 1)));
        // A fresh search shows the held seat with status "Yes".
        assertEquals("Yes", status(trips("Pokhara", "Kathmandu").get(0), seats.get(0).SeatCode));
        // Holding the same seat a second time is refused.
        assertTrue(Wait.on(BusRepo.bookBusTicket(ctx, null, bus, seats.subList(0, 1))).error.getMessage().contains("no longer available"));

        // Cancelling the queue with the bus id and serial frees the seat, so a fresh search shows
        // it "available" again.
        Wait.value(BusRepo.cancelBusTicketQueue(ctx, bus.Id, held.TicketSrlNo));
        assertEquals("available", status(trips("Pokhara", "Kathmandu").get(0), seats.get(0).SeatCode));
    }
}
