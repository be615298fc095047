/*
 * Exercises HistoryDetailsActivity, the receipt page, for transactions created directly in the
 * stub. The cases are a money send with its PDF view and download; bus, movie and vote receipts; a
 * bill saved as a favourite with a reminder; the save sheet after recreation; and history_detail
 * deep links with a known and an unknown id. open builds the launch intent from a stub Txn in the
 * shape a history row sends. details lays the page out and joins its label=value rows into one
 * string that tests search with contains. login runs before each test and waits for the profile.
 */
package com.eltelor.prabhupay.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.views.PaymentsSaveBottomSheet;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.BusRepo;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.core.repo.MoviesRepo;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.prabhupay.core.repo.VotingRepo;
import com.eltelor.stubserver.Payments;
import com.eltelor.stubserver.State;
import com.eltelor.stubserver.Txn;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.ticketing.bus.SelectSeatFragment;
import com.eltelor.ticketing.bus.models.IBus;
import com.eltelor.ticketing.bus.models.IBusSearch;
import com.eltelor.ticketing.bus.models.IPassenger;
import com.eltelor.ticketing.bus.models.ITicketBookResponse;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** A transaction's receipt, opened as a history row opens it (HistoryTransactionFragment). */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Before
    public void login() {
        Backend.login(ctx);
        Wait.on(UserRepo.getProfile(ctx));
    }

    /** The extras a history row puts, from the history list of the server. */
    public static HistoryDetailsActivity open(Txn t) {
        // inout is IN only when drCr is CR and OUT otherwise, status is fixed at 000, and the date
        // is rearranged by substrings from year-first order into month/day/year.
        Intent i = new Intent(ApplicationProvider.getApplicationContext(), HistoryDetailsActivity.class).putExtra("TXN_ID", t.id).putExtra("title", t.title)
                .putExtra("amount", Payments.money(t.amount)).putExtra("inout", "CR".equals(t.drCr) ? "IN" : "OUT")
                .putExtra("status", "000").putExtra("time", t.time).putExtra("date", t.date.substring(5, 7) + "/" + t.date.substring(8) + "/" + t.date.substring(0, 4)).putExtra("img", "")
                .putExtra("cashback", "0");
        return Robolectric.buildActivity(HistoryDetailsActivity.class, i).setup().get();
    }

    /** The page's label=value rows. */
    public static String details(HistoryDetailsActivity a) {
        RecyclerView top = a.findViewById(R.id.history_details_recycler_view);
        // The detail rows come from a server call, so the adapter is waited on before any layout.
        Wait.until(() -> top.getAdapter() != null && top.getAdapter().getItemCount() > 0);
        // The page as a phone lays it out: a filled row is on screen, and "Cancel order" only on an order.
        View page = a.getWindow().getDecorView();
        // A phone-sized 1080x1920 pass checks that the first row is shown with real height, and
        // that cancel_order stays hidden because none of these receipts is an order.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        View row = top.getChildAt(0);
        assertTrue("a filled row is on screen", row != null && row.isShown() && row.getHeight() > 0);
        assertFalse(a.findViewById(R.id.cancel_order).isShown());
        // The list alone is then laid out 6000 pixels tall so every row becomes a child view
        // before labels and values are read.
        top.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, 1080, 6000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < top.getChildCount(); i++) {
            // Each row adds one label=value line; callers search with contains, so row order does
            // not matter.
            sb.append(((TextView) top.getChildAt(i).findViewById(R.id.details_label)).getText()).append('=')
                    .append(((TextView) top.getChildAt(i).findViewById(R.id.details_value)).getText()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void receiptOfASendMoneyWithItsPdf() throws Exception {
        JsonObject req = new JsonObject();
        req.addProperty("receiverCustomerId", "1002");
        req.addProperty("amount", "125");
        req.addProperty("remark", "books");
        String id = Wait.value(MiscRepo.SendMoney(ctx, req)).get("tranasctionId").getAsString();
        // State.txn fetches the stub's record of this send, and open turns it into the row extras.
        HistoryDetailsActivity a = open(State.txn("1001", id));
        String shown = details(a);
        assertTrue(shown, shown.contains("Receiver Name=Hari Thapa (9841000002)"));
        assertTrue(shown, shown.contains("Remarks=books"));

        a.findViewById(R.id.viewPDF).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        String url = view.getDataString();
        // Tapping viewPDF must start a viewer typed application/pdf whose data is the receipt URL
        // ending with this transaction id.
        assertTrue(url, url.endsWith("Recipt/GetReceipt?transactionId=" + id));
        byte[] pdf;
        try (InputStream in = new URL(Backend.start() + "/" + url.substring("https://".length())).openStream()) {
            pdf = in.readAllBytes();
        }
        String text = new String(pdf, "US-ASCII");
        assertTrue(text.startsWith("%PDF"));
        // The file must start with %PDF and contain the sent amount written with two decimals, 125
        // becoming Rs. 125.00.
        assertTrue(text.contains("Amount: Rs. 125.00"));

        // Storage permission is granted first so the download tap queues a request.
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.download_pdf).performClick();
        DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request queued = null;
        // The test does not know the request id, so ids 0 to 9 are tried until one returns a
        // queued request.
        for (long n = 0; queued == null && n < 10; n++) queued = shadowOf(dm).getRequest(n);
        // The download must fetch the same receipt URL the viewer was given.
        assertEquals(url, shadowOf(queued).getUri().toString());

        // A bus ticket, a movie and a vote, bought as the app buys them, show their own rows.
        IBusSearch search = new IBusSearch();
        search.From = "Kathmandu";
        search.To = "Pokhara";
        // The trip date is two days ahead of today, in LocalDate's ISO text.
        search.Date = LocalDate.now().plusDays(2).toString();
        IBus bus = Wait.value(BusRepo.getBusTrips(ctx, search)).get(0);
        // The first entry that is a seat and has status available is stored in the static
        // SelectSeatFragment.selectedSeatList, which is also passed to the booking; get() fails
        // the test if none is free.
        SelectSeatFragment.selectedSeatList = List.of(bus.SeatLayout.SeatLayout.stream().filter(s -> s.isSeat && "available".equals(s.BookingStatus)).findFirst().get());
        ITicketBookResponse held = Wait.value(BusRepo.bookBusTicket(ctx, null, bus, SelectSeatFragment.selectedSeatList));
        IPassenger passenger = new IPassenger();
        passenger.FullName = "Sita Sharma";
        passenger.MobileNo = "9841000001";
        // The seat hold comes first, and the transaction id only comes back after passenger
        // details are submitted against that hold.
        String busTicket = Wait.value(BusRepo.submitBusPassengerInfo(ctx, bus, held, passenger)).get("transactionId").getAsString();
        shown = details(open(State.txn("1001", busTicket)));
        // A bus receipt must carry its own Operator Name row.
        assertTrue(shown, shown.contains("Operator Name=Greenline Travels"));

        JsonObject movie = new JsonObject();
        // issueOHOMovieTickets needs the processId from getMoviesShows, so the shows call must run
        // first.
        movie.addProperty("processId", Wait.value(MoviesRepo.getMoviesShows(ctx)).processId);
        movie.addProperty("movieId", "M201");
        String movieTicket = Wait.value(MoviesRepo.issueOHOMovieTickets(ctx, movie)).getAsJsonObject("data").get("transactionId").getAsString();
        shown = details(open(State.txn("1001", movieTicket)));
        assertTrue(shown, shown.contains("Movie Name=River Song (Online)"));

        JsonObject vote = new JsonObject();
        vote.addProperty("programId", "1");
        vote.addProperty("contestantId", "11");
        vote.addProperty("noOfVotes", 10);
        vote.addProperty("amount", 90);
        // voteByWallet returns the transaction id itself, which feeds straight into State.txn.
        shown = details(open(State.txn("1001", Wait.value(VotingRepo.voteByWallet(ctx, vote)))));
        assertTrue(shown, shown.contains("No. of votes=10"));
    }

    @Test
    public void saveABillAsFavouriteWithAReminder() {
        // A phone set to Nepali, whose dates are written in Devanagari digits.
        Locale.setDefault(new Locale("ne", "NP"));
        // A landline bill payment is recorded in the stub so the receipt offers to save it.
        Txn bill = Payments.pay(State.customer("1001"), "", 300, 0, "PHO", "NT Landline (PSTN)", "3", "014400100", new JsonObject());
        HistoryDetailsActivity a = open(bill);
        details(a);
        // The save button shows only after the details load, so the test waits before tapping it.
        Wait.until(() -> a.findViewById(R.id.save).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.save).performClick();
        // The bottom sheet is added asynchronously; its view must exist before its fields are
        // filled.
        Wait.until(() -> sheet(a) != null && sheet(a).getView() != null);
        View v = sheet(a).requireView();
        ((TextView) v.findViewById(R.id.save_name)).setText("Home landline");
        ((CheckBox) v.findViewById(R.id.setReminder)).setChecked(true);
        v.findViewById(R.id.save).performClick();
        // Saving is asynchronous, so the stub's favourites list is polled until the labeled entry
        // appears.
        Wait.until(() -> State.list("favourites", "1001").stream().anyMatch(o -> o.get("label").getAsString().equals("Home landline")));
        JsonObject saved = State.list("favourites", "1001").stream().filter(o -> o.get("label").getAsString().equals("Home landline")).findFirst().get();
        assertEquals("3", saved.get("operatorId").getAsString());
        // The favourite keeps the bill type as Landline and the account number as the first field
        // value.
        assertEquals("Landline", saved.get("billPaymentType").getAsString());
        assertEquals("014400100", saved.getAsJsonArray("fields").get(0).getAsJsonObject().get("fieldValue").getAsString());
        assertTrue(saved.getAsJsonObject("reminder").get("hasReminder").getAsBoolean());
        assertEquals("Weekly", saved.getAsJsonObject("reminder").get("reminderType").getAsString());
        // Even with a Nepali default locale, the starting date must be today written as MM/dd/yyyy
        // with US digits.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()), saved.getAsJsonObject("reminder").get("startingDate").getAsString());
    }

    /** The screen is rotated while the save sheet is open: the sheet closes and can be opened again. */
    @Test
    public void saveSheetAfterARotation() {
        Txn bill = Payments.pay(State.customer("1001"), "", 300, 0, "PHO", "NT Landline (PSTN)", "3", "014400101", new JsonObject());
        // A fresh activity is built from the intent that open produced and kept in a controller,
        // so recreate can stand in for a rotation.
        ActivityController<HistoryDetailsActivity> c = Robolectric.buildActivity(HistoryDetailsActivity.class, open(bill).getIntent()).setup();
        details(c.get());
        Wait.until(() -> c.get().findViewById(R.id.save).getVisibility() == View.VISIBLE);
        c.get().findViewById(R.id.save).performClick();
        Wait.until(() -> sheet(c.get()) != null && sheet(c.get()).getView() != null);
        // recreate destroys and rebuilds the activity, the way a configuration change does.
        c.recreate();
        ShadowLooper.idleMainLooper();
        // Once the main looper has run, no PaymentsSaveBottomSheet remains in the new activity's
        // fragment manager.
        assertNull(sheet(c.get()));
        details(c.get());
        Wait.until(() -> c.get().findViewById(R.id.save).getVisibility() == View.VISIBLE);
        // The save flow must work again on the rebuilt activity, opening a new sheet.
        c.get().findViewById(R.id.save).performClick();
        Wait.until(() -> sheet(c.get()) != null && sheet(c.get()).getView() != null);
    }

    private static Fragment sheet(HistoryDetailsActivity a) {
        // The first PaymentsSaveBottomSheet in the fragment manager is returned, or null when none
        // is attached.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof PaymentsSaveBottomSheet) return f;
        return null;
    }

    /** The one-link history_detail (ExploreFragment): only the transaction id is known. */
    @Test
    public void receiptFromAHistoryDetailLink() {
        JsonObject req = new JsonObject();
        req.addProperty("receiverCustomerId", "1002");
        req.addProperty("amount", "42");
        String id = Wait.value(MiscRepo.SendMoney(ctx, req)).get("tranasctionId").getAsString();
        // Every extra except TXN_ID is a placeholder; with deeplink set the page has to fetch the
        // real data by id, which the Transaction ID row and the title check.
        Intent link = new Intent(ctx, HistoryDetailsActivity.class).putExtra("deeplink", true).putExtra("TXN_ID", id)
                .putExtra("title", "N/A").putExtra("amount", "XXX.XX").putExtra("inout", "OUT").putExtra("status", "777")
                .putExtra("time", "--:--").putExtra("date", "-/--/----").putExtra("img", "N/A").putExtra("cashback", "0");
        HistoryDetailsActivity a = Robolectric.buildActivity(HistoryDetailsActivity.class, link).setup().get();
        String shown = details(a);
        assertTrue(shown, shown.contains("Transaction ID=" + id));
        // The placeholder title is replaced by the one built from the fetched transaction.
        assertEquals("Sent to Hari Thapa", ((TextView) a.findViewById(R.id.titleDetail)).getText().toString());
    }

    /** A history_detail link whose id the server does not know: the page says so and closes. */
    @Test
    public void aHistoryDetailLinkForAnUnknownIdClosesThePage() {
        // An id the stub never issued, with the same placeholder extras as a real link.
        Intent link = new Intent(ctx, HistoryDetailsActivity.class).putExtra("deeplink", true).putExtra("TXN_ID", "000000000")
                .putExtra("title", "N/A").putExtra("amount", "XXX.XX").putExtra("inout", "OUT").putExtra("status", "777")
                .putExtra("time", "--:--").putExtra("date", "-/--/----").putExtra("img", "N/A").putExtra("cashback", "0");
        HistoryDetailsActivity a = Robolectric.buildActivity(HistoryDetailsActivity.class, link).setup().get();
        // The page finishes on its own, and the latest toast says the transaction was not found.
        Wait.until(a::isFinishing);
        assertEquals("Sorry, transaction not found.", ShadowToast.getTextOfLatestToast());
    }
}
