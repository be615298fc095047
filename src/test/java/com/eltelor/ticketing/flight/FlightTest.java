/*
 * Runs FlightActivity under Robolectric against the stub server. One test searches, fills contact
 * and adult passenger details, pays for a one-way flight, and checks the result screen's extras
 * and the balance drop. The other recreates the activity on the results page and checks that the
 * fragment back stack survives and that back returns to the search form. Both log in first and
 * wait for the nationality dropdown to fill before searching.
 */
package com.eltelor.ticketing.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.customviews.NameInputView;
import com.eltelor.utils.customviews.PhoneInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Domestic flights, started as ExploreFragment.flight() / the "flight" banner and one-link start FlightActivity. */
@RunWith(RobolectricTestRunner.class)
public class FlightTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Test
    public void bookAOneWayFlightAndPay() {
        Backend.login(ctx);
        Intent flight = new Intent(ctx, FlightActivity.class);
        flight.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // setup() runs the activity through create, start and resume, so its first server calls
        // begin here.
        FlightActivity a = Robolectric.buildActivity(FlightActivity.class, flight).setup().get();
        double before = State.customer("1001").balance;

        DropdownViews nationality = Screen.view(a, R.id.nationality_drop_down);
        // Search is tapped only after nationality defaults to NP, the value the fare here depends
        // on.
        Wait.until(() -> nationality.getSelectedItem() != null && "NP".equals(nationality.getSelectedItem().Value));
        Screen.click(a, R.id.search);

        RecyclerView flights = Screen.view(a, R.id.flight_list);
        // Waits for the first result row to be bound with its proceed button before clicking it.
        Wait.until(() -> flights.getChildCount() > 0 && flights.getChildAt(0).findViewById(R.id.proceed_booking) != null);
        Screen.click(flights.getChildAt(0).findViewById(R.id.proceed_booking));

        ((NameInputView) Screen.view(a, R.id.contact_name)).setText("Sita Sharma");
        ((PhoneInputView) Screen.view(a, R.id.contact_phone)).setText("9841000001");
        // The contact e-mail is optional: left empty, the form still goes on.
        LinearLayout adult = Screen.view(a, R.id.adult_form);
        ((DropdownSelectView) adult.findViewById(R.id.title_select)).setSelection("MS");
        ((NameInputView) adult.findViewById(R.id.first_name)).setText("Sita");
        ((NameInputView) adult.findViewById(R.id.last_name)).setText("Sharma");
        // Submits with the contact name and phone and one adult's title, first name and last name,
        // all through the custom input views.
        Screen.click(a, R.id.submit_passenger_info);

        Screen.click(a, R.id.submit_pay);
        Screen.confirmPayment();
        // The intent started for TransactionFinalActivity carries the result shown to the user.
        Intent done = Screen.started(a, TransactionFinalActivity.class);
        assertTrue(done.getBooleanExtra("INTENT_IS_SUCCESS", false));
        // The paid flight ends showing its ticket, not "Could not get transaction details".
        assertTrue(done.getBooleanExtra("show_pdf", false));
        // Position 0 of detail_values holds the first name entered for the adult; position 9 holds
        // a value starting with "YT-".
        assertEquals("Sita", done.getStringArrayListExtra("detail_values").get(0));
        assertTrue(done.getStringArrayListExtra("detail_values").get(9).startsWith("YT-"));
        // The one-way fare takes 4700 off the balance.
        assertEquals(before - 4700, State.customer("1001").balance, 0.001);
    }

    @Test
    public void turnTheScreenOnTheResultsPageThenGoBack() {
        Backend.login(ctx);
        Intent flight = new Intent(ctx, FlightActivity.class);
        flight.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The controller is kept so the same activity can be recreated later, as on a screen
        // rotation.
        ActivityController<FlightActivity> c = Robolectric.buildActivity(FlightActivity.class, flight).setup();
        FlightActivity a = c.get();
        DropdownViews nationality = Screen.view(a, R.id.nationality_drop_down);
        Wait.until(() -> nationality.getSelectedItem() != null);
        Screen.click(a, R.id.search);
        // Screen.view is used to reach the results list before the activity is recreated.
        Screen.view(a, R.id.flight_list);

        // Recreated on the results page: it stays there, and back leads to the search form.
        FlightActivity turned = c.recreate().get();
        // Two back stack entries after recreation: the search form and the results on top of it.
        assertEquals(2, turned.getSupportFragmentManager().getBackStackEntryCount());
        // Back is pressed only once the progress overlay is hidden.
        Wait.until(() -> turned.findViewById(R.id.progress_overlay).getVisibility() == View.GONE);
        turned.onBackPressed();
        // A single remaining entry means back left the results and returned to the search form.
        Wait.until(() -> turned.getSupportFragmentManager().getBackStackEntryCount() == 1);
    }
}
