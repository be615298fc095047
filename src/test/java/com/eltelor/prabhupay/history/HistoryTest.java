/*
 * Checks the history tab of LandingActivity opened with navigateTo=History and a pageNo extra that
 * picks the pager page. Each test first creates transactions directly, through MiscRepo.SendMoney
 * or the stub's Payments, and then opens history. openHistory finds FragmentHistory, list returns
 * the RecyclerView of the current pager page, and rowAt forces a layout so rows exist as child
 * views. login runs before each test and waits for the profile.
 */
package com.eltelor.prabhupay.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.landing.fragments.FragmentHistory;
import com.eltelor.stubserver.Payments;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** History, opened as the result screen opens it (LandingActivity, navigateTo=History, pageNo). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Before
    public void login() {
        Backend.login(ctx);
        // Waiting on the profile means repo calls and screens that read it start with it already
        // loaded.
        Wait.on(UserRepo.getProfile(ctx));
    }

    private String sendMoney(String amount) {
        JsonObject req = new JsonObject();
        req.addProperty("receiverCustomerId", "1002");
        req.addProperty("amount", amount);
        req.addProperty("remark", "lunch");
        // The id the server returns is handed back so a test can match it against the row's
        // transaction id text.
        return Wait.value(MiscRepo.SendMoney(ctx, req)).get("tranasctionId").getAsString();
    }

    private FragmentHistory openHistory(String page) {
        Intent i = new Intent(ctx, LandingActivity.class).putExtra("navigateTo", "History").putExtra("pageNo", page);
        LandingActivity a = Robolectric.buildActivity(LandingActivity.class, i).setup().get();
        assertEquals(LandingActivity.PAGE_HISTORY, a.getCurrentPage());
        // FragmentHistory is searched for among the activity's fragments, and an AssertionError
        // ends the test if the landing page did not add one.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof FragmentHistory) return (FragmentHistory) f;
        throw new AssertionError("no history page");
    }

    private static RecyclerView list(FragmentHistory h, int recyclerId) {
        ViewPager pager = h.requireView().findViewById(R.id.history_pager);
        // The pager adds page fragments after setup; waiting until the child manager holds more
        // fragments than the current index ensures the selected page exists, e.g. index 1 needs at
        // least two.
        Wait.until(() -> pager.getAdapter() != null && h.getChildFragmentManager().getFragments().size() > pager.getCurrentItem());
        // The adapter is asked for the fragment at the current position, and its view is then
        // waited for before the list is read.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        Wait.until(() -> page.getView() != null);
        return page.requireView().findViewById(recyclerId);
    }

    private static View rowAt(RecyclerView rv, int i) {
        // A RecyclerView in a test has no child views until measured and laid out; the 6000-pixel
        // height lets many rows be laid out so getChildAt can reach them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv.getChildAt(i);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.transaction_title)).getText().toString();
    }

    @Test
    public void browseTransactionsAndFilterThem() {
        String sent = sendMoney("70");
        // A 70 debit and a later 400 credit give two rows; the credit, made last, is expected
        // first.
        Payments.credit(State.customer("1001"), 400, "FL", "Load Fund: Himal Bank", new JsonObject());

        FragmentHistory h = openHistory("0");
        RecyclerView rv = list(h, R.id.history_transaction_recycler_view);
        Wait.until(() -> rv.getAdapter().getItemCount() >= 2);
        assertEquals("Load Fund: Himal Bank", title(rowAt(rv, 0)));
        assertEquals("Sent to Hari Thapa", title(rowAt(rv, 1)));
        assertEquals(sent, ((TextView) rowAt(rv, 1).findViewById(R.id.transaction_txnID)).getText().toString());

        // Money out only ("OUT"), successful only.
        View v = h.requireView();
        ((DropdownSelectView) v.findViewById(R.id.debit_spinner)).setSelection("OUT");
        ((DropdownSelectView) v.findViewById(R.id.status_spinner)).setSelection("000");
        v.findViewById(R.id.filer_button).performClick();
        // Filtered results arrive asynchronously; the wait also requires the money send to be the
        // top row.
        Wait.until(() -> rv.getAdapter().getItemCount() > 0 && title(rowAt(rv, 0)).equals("Sent to Hari Thapa"));
        int out = rv.getAdapter().getItemCount();
        // Each remaining row is checked not to be a load-fund credit, with its title as the
        // failure message.
        for (int i = 0; i < out; i++) assertTrue(title(rowAt(rv, i)), !title(rowAt(rv, i)).startsWith("Load Fund"));

        // A date range with nothing in it shows the empty view.
        ((EditText) v.findViewById(R.id.from)).setText("2001-1-1");
        ((EditText) v.findViewById(R.id.to)).setText("2001-12-31");
        v.findViewById(R.id.filer_button).performClick();
        Wait.until(() -> rv.getAdapter().getItemCount() == 0);
        // The empty view is a sibling of the list in its page, so it is looked up from the list's
        // parent.
        View page = (View) rv.getParent();
        Wait.until(() -> page.findViewById(R.id.linearTest).getVisibility() == View.VISIBLE);

        v.findViewById(R.id.filter_reset_button).performClick();
        // Reset drops the filters and the date range, so at least the two rows return.
        Wait.until(() -> rv.getAdapter().getItemCount() >= 2);
    }

    @Test
    public void browseTicketHistory() {
        // A bus payment and a money send are both made, so the ticket page is shown to pick out
        // the ticket and leave the transfer out.
        Payments.pay(State.customer("1001"), "", 850, 0, "BuS", "Bus ticket Kathmandu - Pokhara", "BUS", "A1", new JsonObject());
        sendMoney("20");
        FragmentHistory h = openHistory("1");
        ViewPager pager = h.requireView().findViewById(R.id.history_pager);
        // pageNo "1" must select pager index 1, the ticket page, before its list is read.
        assertEquals(1, pager.getCurrentItem());
        RecyclerView rv = list(h, R.id.history_ticket_recycler_view);
        Wait.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Each row on the ticket page must have "ticket" in its title.
            assertTrue(((TextView) rowAt(rv, i).findViewById(R.id.transaction_title)).getText().toString().contains("ticket"));
        }
    }
}
