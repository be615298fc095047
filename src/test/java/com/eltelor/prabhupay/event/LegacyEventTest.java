/*
 * Walks EventActivity from the event list through the details page to the ticket form and purchase
 * against the stub backend, checking the shown total and the success screen. The list must hold
 * exactly one event before its row is tapped.
 */
package com.eltelor.prabhupay.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The oldest event-ticket flow (EventActivity: events of type "Event", details, ticket form with its ticket rows and total); nothing in the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class LegacyEventTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Test
    public void pickAnEventAndBuyTickets() {
        Backend.login(ctx);
        EventActivity a = Robolectric.buildActivity(EventActivity.class, new Intent(ctx, EventActivity.class)).setup().get();
        RecyclerView events = Screen.view(a, R.id.eventlist_recycler);
        // Waiting for exactly one child both lets the list load and assumes the stub offers a
        // single event.
        Wait.until(() -> events.getChildCount() == 1);
        events.getChildAt(0).findViewById(R.id.event_constraint).performClick();
        Screen.click(a, R.id.btn_purchase);
        View entry = Screen.row(Screen.view(a, R.id.eventform_recycler), "Entry");
        // Two taps on the Entry row's add button set a quantity of two.
        entry.findViewById(R.id.btn_add).performClick();
        entry.findViewById(R.id.btn_add).performClick();
        // A total of Rs. 400.0 for two Entry tickets means 200 each in the stub.
        assertEquals("Rs. 400.0", ((TextView) Screen.view(a, R.id.total_price)).getText().toString());
        Screen.click(a, R.id.btn_buy_tickets);
        assertTrue(Screen.started(a, TransactionFinalActivity.class).getBooleanExtra("INTENT_IS_SUCCESS", false));
    }
}
