/*
 * Opens OfferActivity against the test backend and checks which panel it shows: eligible, already
 * active or not eligible. open() builds and sets up a fresh activity on each call, and shown()
 * polls until a panel is visible. press() and message() act on ShadowDialog's latest dialog, so
 * they only see the most recent one. The second half of the first test depends on the claim made
 * in its first half, which is what puts the new activity into the already-active panel.
 */
package com.eltelor.prabhupay.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.AnimButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The free OTT-TV offer, opened as ExploreFragment.offers() and the dashboard tile open it. */
@RunWith(RobolectricTestRunner.class)
public class OfferTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    private OfferActivity open() {
        Intent offer = new Intent(ctx, OfferActivity.class);
        offer.addFlags(0x00400000);
        ActivityController<OfferActivity> c = Robolectric.buildActivity(OfferActivity.class, offer).setup();
        return c.get();
    }

    /**
     * Clicks a DialogInterface.BUTTON_* of the latest dialog; the cast assumes that dialog is an
     * AppCompat AlertDialog.
     */
    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    private static String message() {
        // Yields "" when there is no dialog or no message view, so callers can use contains()
        // inside Wait.until without ever meeting null.
        TextView m = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    private static View shown(Activity a, int id) {
        // Null is checked first because findViewById returns null until a layout holding that id
        // has been inflated.
        Wait.until(() -> a.findViewById(id) != null && a.findViewById(id).getVisibility() == View.VISIBLE);
        return a.findViewById(id);
    }

    @Test
    public void claimTheOfferThenOpenThePartnerApp() {
        Backend.login(ctx);
        OfferActivity a = open();
        shown(a, R.id.containerEligible);
        ((AnimButton) a.findViewById(R.id.btn_claim)).doClick();
        // Accepts the confirmation dialog that the claim button raises.
        press(DialogInterface.BUTTON_POSITIVE);
        // After a successful claim, the fragment container switches to GotoAppOfferFragment, whose
        // own btn_claim opens the partner app's store page.
        Wait.until(() -> a.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof GotoAppOfferFragment);

        ((AnimButton) a.getSupportFragmentManager().findFragmentById(R.id.fragment).requireView().findViewById(R.id.btn_claim)).doClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("nettvapp"));

        // Opened again: the offer is active until its expiry date, and claiming twice is refused.
        OfferActivity again = open();
        shown(again, R.id.containerAlreadyActive);
        TextView expiry = again.findViewById(R.id.body_already_active);
        // The regex requires the text to end in a date written as four, two and two digits joined
        // by hyphens.
        assertTrue(expiry.getText().toString(), expiry.getText().toString().matches(".*\\d{4}-\\d{2}-\\d{2}"));
        again.findViewById(R.id.btn_reclaim_offer).performClick();
        // A second claim on the active offer is answered by a dialog whose message contains
        // "active again".
        Wait.until(() -> message().contains("active again"));
    }

    @Test
    public void customerWithPendingKycIsNotEligible() {
        // The device id is set before logging in as the second seed customer, whose KYC is
        // pending. A null error means the login succeeded.
        UserPref.setUniqueId(ctx, "device-of-hari");
        assertEquals(null, Backend.login(ctx, "9841000002", Backend.PASSWORD).error);
        OfferActivity a = open();
        shown(a, R.id.containerNotEligible);
        TextView why = a.findViewById(R.id.body_noteligible);
        assertTrue(why.getText().toString().contains("verified KYC"));
        // The eligible panel must be GONE, not merely covered by the not-eligible one.
        assertEquals(View.GONE, a.findViewById(R.id.containerEligible).getVisibility());
    }
}
