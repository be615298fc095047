/*
 * Covers the saved payments tab of LandingActivity, logging in and waiting for the profile before
 * each test. landing opens home on the history page, and openTab switches to the payments tab and
 * returns its filled list. row lays the list out so its child views exist, then finds one by its
 * title. The tests pay again from one saved entry and delete another, search among entries added
 * through TransactionAPI, check the loading animation, and check that recreation leaves one
 * history page with the payments page hidden.
 */
package com.eltelor.prabhupay.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.api.TransactionAPI;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.prabhupay.landing.fragments.FragmentHistory;
import com.eltelor.prabhupay.landing.fragments.MyPaymentFragment;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/** Saved payments, the "My Payments" tab of LandingActivity. */
@RunWith(RobolectricTestRunner.class)
public class MyPaymentsTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Before
    public void login() {
        Backend.login(ctx);
        // Waits for the profile request to finish so no test begins with it still in flight.
        Wait.on(UserRepo.getProfile(ctx));
    }

    /** Home (from the history page, where the result screen leads), then the My Payments tab. */
    private LandingActivity landing() {
        // navigateTo and pageNo are passed as string extras; every test starts on the history page
        // and switches tabs from there.
        Intent i = new Intent(ctx, LandingActivity.class).putExtra("navigateTo", "History").putExtra("pageNo", "0");
        return Robolectric.buildActivity(LandingActivity.class, i).setup().get();
    }

    private RecyclerView openTab(LandingActivity a) {
        a.findViewById(R.id.tab_payments).performClick();
        // The page must be PAGE_PAYMENTS before the fragment is looked up; the loop keeps the last
        // MyPaymentFragment it finds, and if none is found f stays null and requireView throws.
        assertEquals(LandingActivity.PAGE_PAYMENTS, a.getCurrentPage());
        Fragment f = null;
        for (Fragment x : a.getSupportFragmentManager().getFragments()) if (x instanceof MyPaymentFragment) f = x;
        RecyclerView rv = f.requireView().findViewById(R.id.mypayment_recyclerview);
        // Waits for at least one saved payment so the row lookups have children to search.
        Wait.until(() -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    private static View row(RecyclerView rv, String label) {
        // RecyclerView creates child views only for rows inside its bounds, so an exact 1080 by
        // 20000 pixel measure and layout gives the rows these tests use room to be created;
        // without it getChildCount stays at zero.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (((TextView) rv.getChildAt(i).findViewById(R.id.title)).getText().toString().equals(label)) return rv.getChildAt(i);
        }
        // If no row has that title after layout, the test fails with the label in the message.
        throw new AssertionError("no saved payment " + label);
    }

    @Test
    public void payAgainFromASavedPaymentThenDeleteIt() {
        LandingActivity a = landing();
        RecyclerView rv = openTab(a);
        View home = row(rv, "Home phone");
        // The saved "Home phone" entry is a Phone TopUp; its saved fields are what the form
        // receives below.
        assertEquals("Phone TopUp", ((TextView) home.findViewById(R.id.type)).getText().toString());

        // Tapping the row starts FormActivity; the wait polls with peek so the Intent stays queued
        // for the get that follows.
        home.findViewById(R.id.payment_item).performClick();
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent form = shadowOf(a).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        // The form data extra is a JSON object keyed by field id, holding the saved contact number
        // and amount.
        JsonObject fields = JsonParser.parseString(form.getStringExtra("INTENT_FORM_FIELD_DATA")).getAsJsonObject();
        assertEquals("9841000001", fields.get("contact").getAsString());
        assertEquals("100", fields.get("amount").getAsString());

        // The count is taken before deleting so the wait can look for exactly one row fewer.
        int before = rv.getAdapter().getItemCount();
        row(rv, "Office internet").findViewById(R.id.more_icon).performClick();
        // The more icon shows a popup menu; its listener is called directly with the delete item,
        // as a tap on that item would call it.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
        Wait.until(() -> rv.getAdapter().getItemCount() == before - 1);
        // The server state is checked too: no favourite of customer 1001 may still carry the
        // deleted label.
        assertTrue(State.list("favourites", "1001").stream().noneMatch(o -> o.get("label").getAsString().equals("Office internet")));
    }

    @Test
    public void searchAmongManySavedPayments() {
        // Adds 16 favourites with label suffixes 0 to 15 and contact numbers built from 10 + i, so
        // i = 0 gives 9800000010 and i = 15 gives 9800000025; the test then waits for the search
        // bar to appear.
        for (int i = 0; i < 16; i++) {
            JsonObject req = new JsonObject();
            req.addProperty("label", "Ncell " + i);
            req.addProperty("operatorId", "2");
            JsonArray fields = new JsonArray();
            JsonObject f = new JsonObject();
            f.addProperty("fieldId", "contact");
            f.addProperty("fieldName", "Mobile Number");
            f.addProperty("fieldValue", "98000000" + (10 + i));
            fields.add(f);
            req.add("fields", fields);
            // Each add is awaited so all 16 exist before the tab loads its list.
            Wait.on(TransactionAPI.AddFavouritePayment(ctx, req));
        }
        LandingActivity a = landing();
        RecyclerView rv = openTab(a);
        // The search field sits outside the list, so the parent chain is climbed until an ancestor
        // contains searchText.
        View tab = (View) rv.getParent();
        while (tab.findViewById(R.id.searchText) == null) tab = (View) tab.getParent();
        View page = tab;
        // Once the bar is visible, the count is asserted straight after setText with no wait, and
        // the lowercase query must still match the capitalised labels.
        Wait.until(() -> page.findViewById(R.id.searchLayout).getVisibility() == View.VISIBLE);
        ((EditText) page.findViewById(R.id.searchText)).setText("ncell 1");
        // "Ncell 1" and "Ncell 10".."Ncell 15"
        assertEquals(7, rv.getAdapter().getItemCount());
        ((EditText) page.findViewById(R.id.searchText)).setText("no such name");
        // A query matching nothing shows the empty layout.
        assertEquals(View.VISIBLE, page.findViewById(R.id.list_empty_layout).getVisibility());
    }

    @Test
    public void theTabShowsItsProgressWhileTheListLoads() {
        LandingActivity a = landing();
        a.findViewById(R.id.tab_payments).performClick();
        // The fragment is found by its class-name tag, and its progress bar's animation is checked
        // straight after the click, without waiting for the list.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(MyPaymentFragment.class.getName());
        assertNotNull(f.requireView().findViewById(R.id.progress_bar).getAnimation());
    }

    @Test
    public void rotatingHomeKeepsOnePageShown() {
        Intent i = new Intent(ctx, LandingActivity.class).putExtra("navigateTo", "History").putExtra("pageNo", "0");
        // The controller is kept so the same activity can be recreated, as a rotation would
        // recreate it.
        ActivityController<LandingActivity> c = Robolectric.buildActivity(LandingActivity.class, i).setup();
        openTab(c.get());
        // After recreation exactly one FragmentHistory may exist, and any MyPaymentFragment
        // present must be hidden.
        c.recreate();
        int history = 0;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentHistory) history++;
            if (f instanceof MyPaymentFragment) assertTrue(f.isHidden());
        }
        assertEquals(1, history);
    }
}
