/*
 * Follows reward points through redemption for customer 9841000003, whose profile starts at 120.0
 * points. Redeeming the data pack records a Redeem result and leaves 70 points. A second screen,
 * opened with the refreshed profile value, is used for the next checks. There, the Rs. 100 option
 * opens no sheet, and the now out-of-stock pack yields a failure result without touching the
 * points. Finally the history tab holds the single redemption, and its details screen shows the
 * title and the points spent.
 */
package com.eltelor.common.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reward points as the drawer's points item opens RedeemPointActivity (extra "point": UserCore.topupPoints from the profile). */
@RunWith(RobolectricTestRunner.class)
public class RedeemTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    private RedeemPointActivity open(String points) {
        // Targets the activity by its class name and passes the points string the drawer would
        // pass.
        Intent intent = new Intent().setClassName(ctx, "com.eltelor.common.redeem.RedeemPointActivity").putExtra("point", points);
        return Robolectric.buildActivity(RedeemPointActivity.class, intent).setup().get();
    }

    /**
     * Waits for the options to load, then gives the list a fixed 1000 by 2000 layout so its rows
     * exist as child views. Throws AssertionError if no laid-out row has the given title.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, String title) {
        Wait.until(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            if (((TextView) h.itemView.findViewById(R.id.title_redeem)).getText().toString().equals(title)) return h;
        }
        throw new AssertionError("no option " + title);
    }

    @Test
    public void redeemPointsThenSeeTheRedemptionInHistory() {
        Backend.login(ctx, "9841000003", Backend.PASSWORD);
        Wait.on(UserRepo.getProfile(ctx));
        // The profile is reloaded before each open, so the extra always matches the backend's
        // current points.
        assertEquals("120.0", UserCore.topupPoints);
        RedeemPointActivity a = open(UserCore.topupPoints);
        RecyclerView options = a.findViewById(R.id.redeem_point_recycler);
        row(options, "1 GB data pack").itemView.findViewById(R.id.redeem_layout).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.redeem_bs_button).performClick();
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(TransactionFinalActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("Redeem", result.getStringExtra("INTENT_TYPE"));
        // 120 points less the pack's 50 leaves 70, which is also the 50pts the details screen
        // shows at the end.
        assertEquals(70.0, State.customer("1003").topUpPoints, 0.001);

        // 70 points left: the Rs. 100 option needs 100; the data pack has run out of stock.
        Wait.on(UserRepo.getProfile(ctx));
        RedeemPointActivity again = open(UserCore.topupPoints);
        RecyclerView more = again.findViewById(R.id.redeem_point_recycler);
        row(more, "Wallet balance Rs. 100").itemView.findViewById(R.id.redeem_layout).performClick();
        // Passes when the latest dialog is still the first sheet, or when a newer dialog is not
        // showing, so the Rs. 100 tap must open no visible sheet.
        assertFalse(ShadowDialog.getLatestDialog() != sheet && ShadowDialog.getLatestDialog().isShowing());
        row(more, "1 GB data pack").itemView.findViewById(R.id.redeem_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.redeem_bs_button).performClick();
        Wait.until(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent failed = shadowOf(again).getNextStartedActivity();
        assertFalse(failed.getBooleanExtra("INTENT_IS_SUCCESS", true));
        assertEquals("1 GB data pack is out of stock", failed.getStringExtra("INTENT_MESSAGE"));
        // The failed redemption must leave the points at 70.
        assertEquals(70.0, State.customer("1003").topUpPoints, 0.001);

        // History tab, then the details of the redemption.
        ((ViewPager) again.findViewById(R.id.redeem_view_pager)).setCurrentItem(1);
        RecyclerView history = again.findViewById(R.id.redeem_history_recycler);
        Wait.until(() -> history.getAdapter().getItemCount() == 1);
        // Lays out the history list as row() does so its first entry exists as a child view.
        history.measure(0, 0);
        history.layout(0, 0, 1000, 2000);
        history.getChildAt(0).findViewById(R.id.redeem_history_container).performClick();
        // Tapping the entry starts the details screen, which is then built from that same intent.
        Intent details = shadowOf(again).getNextStartedActivity();
        RedeemHistoryDetailsActivity d = Robolectric.buildActivity(RedeemHistoryDetailsActivity.class, details).setup().get();
        Wait.until(() -> ((TextView) d.findViewById(R.id.titleDetail)).getText().toString().equals("1 GB data pack"));
        assertEquals("50pts", ((TextView) d.findViewById(R.id.amountDetail)).getText().toString());
    }
}
