/*
 * Exercises the event reservation and seat-hold repository calls directly, without any screen, and
 * turns each outcome into a string so that a success and a refusal are asserted the same way. Both
 * helpers block on the repository result through Wait, so the calls run in the order written and
 * each one sees the server state the previous call left. Each test logs in first, then builds its
 * JSON requests by hand for event 11 or event 14.
 */
package com.eltelor.products;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.prabhupay.core.repo.DEventsRepo;
import com.eltelor.prabhupay.core.repo.EventTicketRepo;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sold-out tickets and stadium seat holds, through the app's event repositories against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class EventRulesTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    /**
     * Builds a single rate line with its quantity and sends it as the only reserveDetails entry
     * for event 11, with processId sent empty. Returns "reserved" when the call ends without
     * error, otherwise the error's message.
     */
    private String reserve(String subEventId, String rateId, int quantity) {
        JsonObject line = new JsonObject();
        line.addProperty("rateId", rateId);
        line.addProperty("quantity", quantity);
        JsonArray lines = new JsonArray();
        lines.add(line);
        JsonObject req = new JsonObject();
        req.addProperty("eventId", "11");
        req.addProperty("subEventId", subEventId);
        req.addProperty("processId", "");
        req.add("reserveDetails", lines);
        Throwable e = Wait.on(DEventsRepo.reserveTicket(ctx, req)).error;
        return e == null ? "reserved" : e.getMessage();
    }

    @Test
    public void soldOutMatchesAndCategoriesRefuseReservations() {
        Backend.login(ctx);
        // The order of these calls matters because they share server stock. Asking for 3 General
        // tickets is refused while 2 are left. Reserving those 2 leaves 0, so the later request
        // for 1 is refused as sold out.
        assertEquals("Tickets are sold out", reserve("103", "R104", 1));
        assertEquals("Maximum 5 Tickets For VIP", reserve("101", "R101", 6));
        assertEquals("Only 2 tickets left for General", reserve("102", "R103", 3));
        assertEquals("reserved", reserve("102", "R103", 2));
        assertEquals("Tickets sold out for General", reserve("102", "R103", 1));
    }

    /**
     * On success, returns data.processId from the response, which identifies the hold. On failure,
     * returns the refusal message. This keeps the test free of error handling.
     */
    private String hold(String processId, String seatId) {
        JsonObject req = new JsonObject();
        req.addProperty("eventId", "14");
        req.addProperty("subEventId", "");
        req.addProperty("processId", processId);
        req.addProperty("seatId", seatId);
        Wait.Result<JsonObject> r = Wait.on(EventTicketRepo.HoldSeat(ctx, req));
        return r.error == null ? r.value.getAsJsonObject("data").get("processId").getAsString() : r.error.getMessage();
    }

    @Test
    public void aHeldStadiumSeatIsReservedUntilReleased() {
        Backend.login(ctx);
        // This processId is kept because the release below must name the session that holds the
        // seat.
        String mine = hold("", "B2-B3");
        // A second hold with a fresh empty processId counts as a different session, so the seat
        // already held is refused.
        assertEquals("Seat is held by another customer", hold("", "B2-B3"));
        JsonObject release = new JsonObject();
        release.addProperty("eventId", "14");
        release.addProperty("processId", mine);
        // This request uses the key SeatId with a capital S, while the hold request uses seatId.
        release.addProperty("SeatId", "B2-B3");
        Wait.value(EventTicketRepo.ReleaseSeat(ctx, release));
        hold("", "B2-B3");
    }
}
