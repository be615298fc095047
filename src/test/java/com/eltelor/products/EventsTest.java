/*
 * Drives the dynamic events screens under Robolectric: the event list, the details screen with its
 * ticket and score sheets, the ticket forms, payment confirmation and the result screen, plus seat
 * picking on a stadium event. Each test logs in, builds an activity from an Intent carrying the
 * extras those screens read, then presses views by id. Wait.until polls for results that arrive
 * asynchronously. Outcomes are checked both on screen and in the server's State, such as customer
 * 1001's balance and its stored ticket and prediction lists. Some tests change shared model
 * fields, a static field or the default locale, and restore them in finally blocks.
 */
package com.eltelor.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.eltelor.R;
import com.eltelor.core.models.devents.DEvent;
import com.eltelor.prabhupay.core.repo.DEventsRepo;
import com.eltelor.prabhupay.core.repo.EventTicketRepo;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;
import com.eltelor.ui.devents.BottomSheetPrediction;
import com.eltelor.ui.devents.BottomSheetTicketing;
import com.eltelor.ui.devents.DEventViewModel;
import com.eltelor.ui.devents.EventDetailsActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Dynamic events, started as ExploreFragment.dynamicEvent() / the ticketing grid's Event tile start EventServiceActivity. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    static EventServiceActivity open(Context ctx, Intent events) {
        // Logs in before the activity exists, so its first requests already have a session.
        // setup() then takes the activity through creation to a resumed, visible state.
        Backend.login(ctx);
        return Robolectric.buildActivity(EventServiceActivity.class, events).setup().get();
    }

    /** Taps the row whose title view reads this text. */
    static void tapRow(Activity a, int list, int title, int row, String text) {
        // Rows load asynchronously, so the search runs inside Wait.until until a matching title
        // appears. Only children that are currently laid out are searched. The click goes to the
        // row view given by id, not to the title text.
        RecyclerView rows = Screen.view(a, list);
        Wait.until(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView t = rows.getChildAt(i).findViewById(title);
                if (t != null && text.contentEquals(t.getText())) {
                    rows.getChildAt(i).findViewById(row).performClick();
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void browseAnEventsMatchesFixturesTableAndTeams() {
        Intent events = new Intent(ctx, EventServiceActivity.class);
        events.addFlags(0x00400000);
        events.putExtra("sub", "0");
        events.putExtra("INTENT_CATEGORY", "DYNAMIC_EVENT");
        EventServiceActivity a = open(ctx, events);

        tapRow(a, R.id.recycler, R.id.event_list_name, R.id.event_constraint, "Nepal Super League 2026");
        RecyclerView matches = Screen.view(a, R.id.recycler);
        // Tapping the event fills the same recycler with that event's matches, and three are
        // expected.
        Wait.until(() -> matches.getAdapter() != null && matches.getAdapter().getItemCount() == 3);

        ViewPager tabs = Screen.view(a, R.id.viewPager);
        // There are four tabs. Index 1 holds the fixtures list and index 3 the teams list.
        assertEquals(4, tabs.getAdapter().getCount());
        tabs.setCurrentItem(1);
        RecyclerView fixtures = Screen.view(a, R.id.tiesheet_recycler);
        Wait.until(() -> fixtures.getAdapter() != null && fixtures.getAdapter().getItemCount() == 3);
        // The first fixture's time is shown in 12-hour form with AM/PM.
        assertEquals("03:00 PM", ((TextView) fixtures.getChildAt(0).findViewById(R.id.d_event_timeview)).getText().toString());
        tabs.setCurrentItem(3);
        RecyclerView teams = Screen.view(a, R.id.teams_recycler_view);
        Wait.until(() -> teams.getAdapter() != null && teams.getAdapter().getItemCount() == 4);

        tabs.setCurrentItem(0);
        // Back on the first tab, tapping the match starts the details screen. Its extras carry the
        // match's position 0 and the event's position 1.
        tapRow(a, R.id.recycler, R.id.event_title, R.id.event_constraint, "KTM vs PKR");
        Intent details = Screen.started(a, EventDetailsActivity.class);
        assertEquals(0, details.getIntExtra("INTENT_SUB_EVENT_INDEX", -1));
        assertEquals(1, details.getIntExtra("INTENT_EVENT_INDEX", -1));
    }

    /** The details screen of this event, logged in; of its match sub when sub is 0 or more. */
    private ActivityController<EventDetailsActivity> details(int event, String prefix, int sub) {
        // With sub below zero the intent is of type event and has no sub index. With sub 0 or more
        // it is of type subEvent with that index. A null prefix leaves PATH_PREFIX out entirely.
        // The controller is returned so callers can recreate the activity.
        Backend.login(ctx);
        Intent details = new Intent(ctx, EventDetailsActivity.class);
        details.putExtra("INTENT_EVENT_INDEX", event);
        if (prefix != null) details.putExtra("PATH_PREFIX", prefix);
        details.putExtra("type", sub < 0 ? "event" : "subEvent");
        if (sub >= 0) details.putExtra("INTENT_SUB_EVENT_INDEX", sub);
        return Robolectric.buildActivity(EventDetailsActivity.class, details).setup();
    }

    /** The match screen that the prediction list opens for this match. */
    private Intent predictionMatch(String title) {
        // Goes through the events screen with the predictAndWin prefix, opens the prediction
        // event, then opens the match with the given title. It returns the Intent that started the
        // details screen, so a test can build that screen again, even more than once.
        Intent predict = new Intent(ctx, EventServiceActivity.class);
        predict.putExtra(Intent.EXTRA_TITLE, "Events");
        predict.putExtra("PATH_PREFIX", "predictAndWin");
        predict.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        EventServiceActivity events = open(ctx, predict);
        tapRow(events, R.id.recycler, R.id.event_list_name, R.id.event_constraint, "Predict And Win - Super League");
        tapRow(events, R.id.recycler, R.id.event_title, R.id.event_constraint, title);
        return Screen.started(events, EventDetailsActivity.class);
    }

    /** Opens the stadium event's second seat block. */
    private static void openSecondBlock(Activity a) {
        // Block cards load only after the tickets button is pressed, so both cards are awaited
        // before the second card's header is clicked.
        Screen.click(a, R.id.show_tickets);
        RecyclerView blocks = Screen.view(a, R.id.recycler_blockName);
        Wait.until(() -> blocks.getChildCount() == 2);
        blocks.getChildAt(1).findViewById(R.id.blockCardHeader).performClick();
        blocks.getChildAt(1).findViewById(R.id.blockCardHeader).performClick();
    }

    /** Opens the ticket (or score) sheet, adds one to the row at each given position, and goes on. */
    private static void pick(Activity a, int... rows) {
        // Each value in rows is a child position, and repeating a position adds one more; for
        // example, pick(a, 0, 0, 1) means two of the first row and one of the second. With no
        // positions the sheet is confirmed unchanged. Only two rows are awaited, so positions must
        // be 0 or 1.
        Screen.click(a, R.id.show_tickets);
        RecyclerView sheet = Screen.dialogView(R.id.tickets);
        Wait.until(() -> sheet.getChildCount() == 2);
        for (int row : rows) sheet.getChildAt(row).findViewById(R.id.increase_count).performClick();
        Screen.click(Screen.dialogView(R.id.next));
    }

    /** The form row (non-recursive fields) input with this field position. */
    private static android.widget.EditText formField(Activity a, int position) {
        // The wait covers both the outer form and its inner field list being laid out up to the
        // given position. Without it, getChildAt would return null for rows not yet bound.
        RecyclerView forms = Screen.view(a, R.id.form_container_non_recursive);
        Wait.until(() -> forms.getChildCount() > 0 && ((RecyclerView) forms.getChildAt(0).findViewById(R.id.dynamic_form_list)).getChildCount() > position);
        return ((RecyclerView) forms.getChildAt(0).findViewById(R.id.dynamic_form_list)).getChildAt(position).findViewById(R.id.edit_text);
    }

    @Test
    public void buyTwoMatchTicketsWithTheFormAndPay() {
        // Event 1, sub 0, is the match named on the result screen below.
        ActivityController<EventDetailsActivity> c = details(1, "", 0);
        double before = State.customer("1001").balance;
        Screen.click(c.get(), R.id.show_tickets);
        Screen.dialogView(R.id.tickets);
        // A rotation closes the open ticket sheet; it is opened again from the match.
        c.recreate();
        // Runs the pending main-thread work so the recreated activity's fragments are settled
        // before they are inspected.
        ShadowLooper.idleMainLooper();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof BottomSheetTicketing));
        EventDetailsActivity a = c.get();

        // Adds two tickets of the second rate.
        pick(a, 1, 1);

        // Pressing next with every field empty must put Required on the name's TextInputLayout,
        // which is two parents above the EditText.
        Screen.click(a, R.id.next);
        assertEquals("Required", ((com.google.android.material.textfield.TextInputLayout) formField(a, 0).getParent().getParent()).getError());
        formField(a, 0).setText("Sita Sharma");
        formField(a, 1).setText("9841000001");
        Screen.click(a, R.id.next);
        Screen.confirmPayment();
        Intent done = Screen.started(a, com.eltelor.common.activities.TransactionFinalActivity.class);
        assertEquals("Nepal Super League 2026 - KTM vs PKR", done.getStringExtra("event_name"));
        // Two tickets of the second rate cost 600 in total, which is 300 each.
        assertEquals(before - 600, State.customer("1001").balance, 0.001);

        // "Download receipt" enqueues this purchase's receipt.
        Robolectric.buildActivity(com.eltelor.common.activities.TransactionFinalActivity.class, done).setup().get()
                .findViewById(R.id.download_pdf).performClick();
        // The receipt is matched to the last ticket the server stored for customer 1001. The first
        // DownloadManager request must point at that transaction's URL from HistoryArea.
        java.util.List<com.google.gson.JsonObject> bought = State.list("eventTickets", "1001");
        String txn = bought.get(bought.size() - 1).get("transactionId").getAsString();
        android.app.DownloadManager dm = (android.app.DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(com.eltelor.stubserver.areas.HistoryArea.ticketUrl(txn), shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    /** A name asked once per ticket, on five tickets: every ticket's form is checked and sent, also those below the screen. */
    @Test
    public void aNameOnEachOfFiveTickets() {
        // No seats are held from an earlier booking on the stadium's seat screen.
        com.eltelor.ui.seatmodel.SeatFragmentBlock.processID = "";
        EventDetailsActivity a = details(1, "", 0).get();
        DEventViewModel vm = ViewModelProviders.of(a).get(DEventViewModel.class);
        Wait.until(() -> vm.getSelectedSubEvent() != null);
        // Marks the first input field on the view model's selected match as asked once per ticket.
        // The finally block sets it back to "false", so the change does not carry past this test.
        DEvent.InputField name = vm.getSelectedSubEvent().inputFields[0];
        name.isRecursive = "true";
        try {
            // Selects five tickets: two of the first rate and three of the second.
            pick(a, 0, 0, 1, 1, 1);
            // With the name moved to the per-ticket forms, the first shared field is now the
            // mobile number.
            formField(a, 0).setText("9841000001");
            Screen.click(a, R.id.next);
            RecyclerView forms = Screen.view(a, R.id.form_container_recursive);
            java.util.List<String> names = new java.util.ArrayList<>();
            // Each of the five per-ticket forms is read by position and must already show Required
            // from the earlier next press before it is filled.
            for (int i = 0; i < 5; i++) {
                android.widget.EditText field = ((RecyclerView) forms.getChildAt(i).findViewById(R.id.dynamic_form_list)).getChildAt(0).findViewById(R.id.edit_text);
                assertEquals("Required", ((com.google.android.material.textfield.TextInputLayout) field.getParent().getParent()).getError());
                field.setText("Guest " + i);
                names.add("Guest " + i);
            }
            Screen.click(a, R.id.next);
            java.util.List<String> sent = new java.util.ArrayList<>();
            // The request kept on the view model groups the forms under each rate in
            // confirmDetails. Flattening them in order must give back the five names in the order
            // they were typed.
            for (com.google.gson.JsonElement rate : vm.finalEvents.getAsJsonArray("confirmDetails"))
                for (com.google.gson.JsonElement form : rate.getAsJsonObject().getAsJsonArray("recursiveFields"))
                    sent.add(form.getAsJsonObject().get("fullName").getAsString());
            assertEquals(names, sent);
        } finally {
            name.isRecursive = "false";
        }
    }

    @Test
    public void aSoldOutMatchCannotBeBooked() {
        // Sub index 2 is the sold-out match, so instead of opening a sheet the test checks its
        // label and the disabled tickets button.
        EventDetailsActivity a = details(1, "", 2).get();

        TextView next = Screen.view(a, R.id.textNext);
        Wait.until(() -> "Sold Out".contentEquals(next.getText()));
        assertFalse(Screen.view(a, R.id.show_tickets).isEnabled());
    }

    @Test
    public void payAgainAfterAFailedConfirmOfTwoRates() {
        EventDetailsActivity a = details(1, "", 0).get();
        double before = State.customer("1001").balance;

        // Selects two of the first rate and one of the second, which comes to 2300 in all, as the
        // final debit shows.
        pick(a, 0, 0, 1);
        formField(a, 0).setText("Sita Sharma");
        formField(a, 1).setText("9841000001");

        // The balance runs short between the app's check and the confirm, so the confirm fails.
        Screen.click(a, R.id.next);
        // Waits for the confirmation dialog, so the balance is emptied after the app's own check
        // has passed.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        State.customer("1001").balance = 0;
        Screen.confirmPayment();
        Wait.until(() -> "Insufficient Balance".equals(ShadowToast.getTextOfLatestToast()));
        // Puts the balance back by hand, so the retry starts from the same amount.
        State.customer("1001").balance = before;

        Screen.click(a, R.id.next);
        Screen.confirmPayment();
        Screen.started(a, com.eltelor.common.activities.TransactionFinalActivity.class);
        // Expects a single debit of 2300 for the retried purchase.
        assertEquals(before - 2300, State.customer("1001").balance, 0.001);
    }

    @Test
    public void predictAMatchScoreOnce() {
        Intent match = predictionMatch("LAL vs BUT");

        EventDetailsActivity a = Robolectric.buildActivity(EventDetailsActivity.class, match).setup().get();
        TextView next = Screen.view(a, R.id.textNext);
        Wait.until(() -> "Predict Now".contentEquals(next.getText()));
        // Two increases on row 0 set the home score, and the stored prediction below must read 2.
        pick(a, 0, 0);
        Screen.confirmPayment();
        // The prediction is saved before the app's delayed finish, so the server list is awaited
        // first.
        Wait.until(() -> State.list("predictions", "1001").size() == 1);
        resultDelayPasses(a);
        assertEquals("prediction", Screen.started(a, com.eltelor.common.activities.TransactionFinalActivity.class).getStringExtra("INTENT_TYPE"));
        assertEquals("2", State.list("predictions", "1001").get(0).get("homeTeamScore").getAsString());

        // Opening the same match again must show that it can no longer be predicted.
        EventDetailsActivity again = Robolectric.buildActivity(EventDetailsActivity.class, match).setup().get();
        TextView closed = Screen.view(again, R.id.textNext);
        Wait.until(() -> "Already Predicted".contentEquals(closed.getText()));
    }

    @Test
    public void predictADrawWithoutTouchingTheScoresOpensTheResultOnce() {
        ActivityController<EventDetailsActivity> c = Robolectric.buildActivity(EventDetailsActivity.class, predictionMatch("KTM vs PKR")).setup();
        TextView shown = Screen.view(c.get(), R.id.textNext);
        Wait.until(() -> "Predict Now".contentEquals(shown.getText()));
        Screen.click(c.get(), R.id.show_tickets);
        Screen.dialogView(R.id.tickets);
        // A rotation closes the open score sheet; it is opened again from the match.
        c.recreate();
        ShadowLooper.idleMainLooper();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof BottomSheetPrediction));
        EventDetailsActivity a = c.get();
        TextView next = Screen.view(a, R.id.textNext);
        Wait.until(() -> "Predict Now".contentEquals(next.getText()));
        // No rows are changed, so both scores stay at 0 and a 0 - 0 draw is sent.
        pick(a);
        Screen.confirmPayment();
        // The match with this title is stored under subEventId 301.
        Wait.until(() -> State.list("predictions", "1001").stream().anyMatch(p -> "301".equals(p.get("subEventId").getAsString())));
        resultDelayPasses(a);
        Screen.started(a, com.eltelor.common.activities.TransactionFinalActivity.class);
        // After the result screen, no further activity start may be pending.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        com.google.gson.JsonObject p = State.list("predictions", "1001").stream().filter(x -> "301".equals(x.get("subEventId").getAsString())).findFirst().get();
        assertEquals("Kathmandu Rayzrs 0 - 0 Pokhara Thunders", p.get("homeTeam").getAsString() + " " + p.get("homeTeamScore").getAsString() + " - " + p.get("awayTeamScore").getAsString() + " " + p.get("awayTeam").getAsString());
    }

    /** The app gets the server's answer after the server has saved it; its 2 s delay then ends with the activity finishing. */
    private static void resultDelayPasses(Activity a) {
        // Each poll moves the main looper clock on by one second, so the 2 s delay passes within a
        // few polls. The loop ends once the activity is finishing.
        Wait.until(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return a.isFinishing();
        });
    }

    @Test
    public void openAnEventStartedWithoutAPathPrefix() {
        // Opens event 2 as a whole event with no PATH_PREFIX extra. Its title must still reach the
        // action bar.
        EventDetailsActivity a = details(2, null, -1).get();
        Screen.view(a, R.id.show_tickets);
        assertEquals("Kathmandu Jazz Night", a.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aPredictionOpensOnADeviceInNepali() {
        java.util.Locale before = java.util.Locale.getDefault();
        // The default locale is JVM-wide, so the previous one is saved and put back in finally.
        java.util.Locale.setDefault(new java.util.Locale("ne", "NP"));
        try {
            Intent match = predictionMatch("KTM vs PKR");
            // A customer who has predicted no match yet, on the phone the server knows.
            com.eltelor.prabhupay.core.prefs.UserPref.setUniqueId(ctx, "device-of-hari");
            assertEquals(null, Backend.login(ctx, "9841000002", Backend.PASSWORD).error);
            EventDetailsActivity a = Robolectric.buildActivity(EventDetailsActivity.class, match).setup().get();
            TextView next = Screen.view(a, R.id.textNext);
            Wait.until(() -> "Predict Now".contentEquals(next.getText()));
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    /** A match whose prediction has closed shows in the prediction list when it closed, not a countdown. */
    @Test
    public void aClosedPredictionShowsItsEndTime() {
        Intent predict = new Intent(ctx, EventServiceActivity.class);
        predict.putExtra("PATH_PREFIX", "predictAndWin");
        EventServiceActivity events = open(ctx, predict);
        tapRow(events, R.id.recycler, R.id.event_list_name, R.id.event_constraint, "Predict And Win - Super League");
        RecyclerView matches = Screen.view(events, R.id.recycler);
        // Waits until the second match row shows a prediction time, so the sub-events exist before
        // one of them is edited.
        Wait.until(() -> matches.getChildCount() == 2 && ((TextView) matches.getChildAt(1).findViewById(R.id.predictionTime)).length() > 0);
        // The adapter shows this same DSubEvent object from the view model. Changing its endDate
        // and refreshing the adapter therefore changes the row. The original value is restored in
        // finally.
        DEvent.DSubEvent match = ViewModelProviders.of(events).get(DEventViewModel.class).getSelectedEvent().subEvents[1];
        String end = match.endDate;
        // The prediction on this match closed an hour after it opened.
        match.endDate = "2026-01-01 11:00 AM";
        try {
            matches.getAdapter().notifyDataSetChanged();
            // Advances the clock so that the rebinding and any timed text update have run before
            // the row is read.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals("Prediction ended at 2026-01-01 11:00 AM", ((TextView) matches.getChildAt(1).findViewById(R.id.predictionTime)).getText().toString());
        } finally {
            match.endDate = end;
        }
    }

    @Test
    public void pickStadiumSeatsInABlockAndPay() {
        // Event 3 is the stadium event, opened as a whole event.
        EventDetailsActivity a = details(3, "", -1).get();
        double before = State.customer("1001").balance;
        openSecondBlock(a);

        RecyclerView rows = Screen.view(a, R.id.seat_layout_recycler);
        // Waits for both seat rows, with more than one seat laid out in the first, before any
        // click.
        Wait.until(() -> rows.getChildCount() == 2 && ((RecyclerView) rows.getChildAt(0).findViewById(R.id.seatRecycler)).getChildCount() > 1);
        RecyclerView seats = rows.getChildAt(0).findViewById(R.id.seatRecycler);
        seats.getChildAt(0).performClick();
        Wait.until(() -> !android.text.TextUtils.isEmpty(((TextView) Screen.view(a, R.id.selected_seats)).getText()));
        ((RecyclerView) rows.getChildAt(0).findViewById(R.id.seatRecycler)).getChildAt(1).performClick();
        Wait.until(() -> ((TextView) Screen.view(a, R.id.selected_seats)).getText().toString().contains(","));
        Screen.click(a, R.id.submit);

        formField(a, 0).setText("Sita Sharma");
        formField(a, 1).setText("9841000001");
        Screen.click(a, R.id.next);
        Screen.confirmPayment();
        assertEquals("T20 Cricket Final", Screen.started(a, com.eltelor.common.activities.TransactionFinalActivity.class).getStringExtra("event_name"));
        // Two seats cost 1000 in total.
        assertEquals(before - 1000, State.customer("1001").balance, 0.001);
    }

    /** The seat cell at this row and position of the open stadium block. */
    private static View seat(Activity a, int row, int position) {
        // Looks the cell up again on every call rather than keeping a reference, so the lookup
        // follows the rows after the block is fetched again.
        RecyclerView rows = Screen.view(a, R.id.seat_layout_recycler);
        return ((RecyclerView) rows.getChildAt(row).findViewById(R.id.seatRecycler)).getChildAt(position);
    }

    /** Holds a seat of the stadium event in a new booking session: its processId, or the refusal. */
    private String hold(String seatId) {
        JsonObject req = new JsonObject();
        req.addProperty("eventId", "14");
        req.addProperty("subEventId", "");
        req.addProperty("processId", "");
        req.addProperty("seatId", seatId);
        // Passing an empty processId puts each call in a new session, separate from the one on the
        // screen.
        Wait.Result<JsonObject> r = Wait.on(EventTicketRepo.HoldSeat(ctx, req));
        return r.error == null ? r.value.getAsJsonObject("data").get("processId").getAsString() : r.error.getMessage();
    }

    /** Another booking buys this seat of the stadium event. */
    private void sell(String seatId) {
        // Holds the seat in a new session and reserves with that processId. The same request
        // object then gets the name and mobile fields and is confirmed, so the confirm carries
        // both the session and the form.
        JsonObject req = new JsonObject();
        req.addProperty("eventId", "14");
        req.addProperty("subEventId", "");
        req.addProperty("processId", hold(seatId));
        Wait.value(DEventsRepo.reserveTicket(ctx, req).toObservable());
        JsonObject fields = new JsonObject();
        fields.addProperty("fullName", "Sita Sharma");
        fields.addProperty("mobile", "9841000001");
        req.add("nonRecursiveFields", fields);
        Wait.value(DEventsRepo.confirmTickets(ctx, req));
    }

    @Test
    public void aSeatSoldMeanwhileLeavesTheNextPickReleasable() {
        EventDetailsActivity a = details(3, "", -1).get();
        openSecondBlock(a);
        RecyclerView rows = Screen.view(a, R.id.seat_layout_recycler);
        // Row 1 must show more than three seats, because positions 0 to 3 are clicked below.
        Wait.until(() -> rows.getChildCount() == 2 && ((RecyclerView) rows.getChildAt(1).findViewById(R.id.seatRecycler)).getChildCount() > 3);
        // B4 is sold by another session while the screen still shows it as free.
        sell("B2-B4");

        TextView picked = Screen.view(a, R.id.selected_seats);
        // Positions 0 to 3 of row 1 are seats B1 to B4, as the selected labels confirm.
        seat(a, 1, 0).performClick();
        Wait.until(() -> "B1".contentEquals(picked.getText()));
        // B4 is refused as sold: B1 is released and the block is fetched again 2 s later.
        seat(a, 1, 3).performClick();
        Wait.until(() -> picked.length() == 0);
        seat(a, 1, 1).performClick();
        Wait.until(() -> "B2".contentEquals(picked.getText()));
        // B2 is held at this point. The reload due 2 s after the B4 refusal then clears the
        // selection.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Wait.until(() -> picked.length() == 0);
        seat(a, 1, 2).performClick();
        Wait.until(() -> "B3".contentEquals(picked.getText()));
        // A4, sold meanwhile too, is refused: the held B3 is released.
        sell("B2-A4");
        seat(a, 0, 3).performClick();
        Wait.until(() -> picked.length() == 0);
        // B3 was released, so a new session can hold it, and this hold must succeed. The
        // held-by-another refusal message does not start with E.
        assertTrue(hold("B2-B3").startsWith("E"));
    }
}
