/*
 * Covers EventTicketingActivity: pick the first event, choose category and quantity, confirm a
 * first payment, fill one audience block per ticket, confirm again, then check for success and a
 * 1000 debit. The number of audience blocks follows the chosen quantity, so the loop below must
 * use the same count.
 */
package com.eltelor.prabhupay.eventticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.customviews.NameInputView;
import com.eltelor.utils.customviews.PhoneInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older event-ticket flow (EventTicketingActivity: list, description, audience); nothing in the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class LegacyEventTicketTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Test
    public void reserveAndIssueTwoTickets() {
        Backend.login(ctx);
        EventTicketingActivity a = Robolectric.buildActivity(EventTicketingActivity.class, new Intent(ctx, EventTicketingActivity.class)).setup().get();
        // The balance is read before any confirmation, so the final check covers both payment
        // steps together.
        double before = State.customer("1001").balance;

        RecyclerView events = Screen.view(a, R.id.eventlist_recycler);
        // The event list loads asynchronously; the first child is tapped once any row exists.
        Wait.until(() -> events.getChildCount() > 0);
        events.getChildAt(0).findViewById(R.id.event_constraint).performClick();

        DropdownSelectView category = Screen.view(a, R.id.ticketCategory);
        Screen.pick(category, "General");
        DropdownSelectView quantity = Screen.view(a, R.id.ticketQuantity);
        // The quantity list is tapped open before picking, and the label "2  " with two trailing
        // spaces must match the shown text exactly.
        Screen.tap(quantity);
        Screen.pick(quantity, "2  ");
        Screen.click(a, R.id.btn_purchase);
        // The first confirmation follows purchase; a second one follows the audience form, so two
        // confirmPayment calls are needed.
        Screen.confirmPayment();

        LinearLayout audience = Screen.view(a, R.id.adult_form);
        // Quantity 2 must produce exactly two audience blocks before they are filled.
        Wait.until(() -> audience.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            ((NameInputView) audience.getChildAt(i).findViewById(R.id.first_name)).setText("Guest Number " + (i == 0 ? "One" : "Two"));
            ((PhoneInputView) audience.getChildAt(i).findViewById(R.id.phones)).setText("984100000" + i);
        }
        Screen.click(a, R.id.submit_passenger_info);
        Screen.confirmPayment();
        assertTrue(Screen.started(a, TransactionFinalActivity.class).getBooleanExtra("INTENT_IS_SUCCESS", false));
        // Across both confirmations the balance falls by 1000 for two General tickets.
        assertEquals(before - 1000, State.customer("1001").balance, 0.001);
    }
}
