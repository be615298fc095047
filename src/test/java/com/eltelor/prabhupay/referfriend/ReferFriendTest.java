/*
 * Refers phone numbers through ReferFriendActivity against the test backend, then reads them back
 * from its history list. refer() types a number into the contact field, taps refer and accepts the
 * confirmation dialog. The outcome is a share chooser on success, or TransactionFinalActivity with
 * a failure message when the number is refused. KYC must be approved first, so the home screen is
 * loaded before any referral. The history check counts on the single referral stored earlier in
 * the same test.
 */
package com.eltelor.prabhupay.referfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.kyc.KycFormTest;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.ContactFetchInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Refer a friend from the home banner "refer" (ExploreFragment) and its history. */
@RunWith(RobolectricTestRunner.class)
public class ReferFriendTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    private ReferFriendActivity open() {
        Intent intent = new Intent(ctx, ReferFriendActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Each call builds and sets up a new activity instance; the third one here reads the
        // history the server has stored.
        return Robolectric.buildActivity(ReferFriendActivity.class, intent).setup().get();
    }

    /**
     * The positive button belongs to the latest dialog, so the confirmation must be the dialog
     * shown most recently.
     */
    private static void refer(ReferFriendActivity a, String number) {
        ((ContactFetchInput) a.findViewById(R.id.contact_fetcher)).setText(number, "");
        ((AnimButton) a.findViewById(R.id.btn_refer)).doClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void referANumberThenSeeItInTheHistory() {
        Backend.login(ctx);
        KycFormTest.homeLoads(ctx);
        assertEquals("approved", UserCore.kycStatus);

        ReferFriendActivity a = open();
        refer(a, "9812345678");
        // peekNextStartedActivity leaves the queue as it is while polling; getNextStartedActivity
        // then removes the intent.
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        // The backend stores exactly one referral for customer "1001".
        assertEquals(1, State.list("referrals", "1001").size());

        // A number already on the wallet cannot be referred.
        refer(a, "9841000002");
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent refused = shadowOf(a).getNextStartedActivity();
        assertEquals(TransactionFinalActivity.class.getName(), refused.getComponent().getClassName());
        assertFalse(refused.getBooleanExtra("INTENT_IS_SUCCESS", true));
        assertEquals("9841000002 already uses the wallet", refused.getStringExtra("INTENT_MESSAGE"));

        ReferFriendActivity again = open();
        again.findViewById(R.id.view_refer_history).performClick();
        RecyclerView history = again.findViewById(R.id.refer_history_recycler_view);
        Wait.until(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == 1);
        // measure(0, 0) passes UNSPECIFIED specs, and the layout pass then creates the row views,
        // so getChildAt(0) exists.
        history.measure(0, 0);
        history.layout(0, 0, 1000, 2000);
        // Only the accepted number appears, since the refused one was never stored.
        assertEquals("9812345678", ((TextView) history.getChildAt(0).findViewById(R.id.refer_history_mobile_number)).getText().toString());
    }
}
