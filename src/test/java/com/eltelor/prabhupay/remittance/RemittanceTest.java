/*
 * Receives remittances through RemittanceActivity. Tapping a partner in remitListRV opens a
 * BottomSheetRemittance, where a reference number is entered. Proceeding either shows an error
 * dialog or switches the fragment container to RemittanceDetailFragment, whose button credits the
 * wallet. check() performs the pick-and-proceed steps, and sheet() finds the bottom sheet among
 * the activity's fragments. The second test counts on a reference, once paid, staying paid for a
 * new activity instance.
 */
package com.eltelor.prabhupay.remittance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.loadfund.LoadFundTest;
import com.eltelor.prabhupay.sendmoney.SendMoneyTest;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.AnimButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Receiving a remittance, opened as ExploreFragment.remittance() opens it. */
@RunWith(RobolectricTestRunner.class)
public class RemittanceTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Before
    public void login() {
        Backend.login(ctx);
    }

    private RemittanceActivity open() {
        Intent i = new Intent(ctx, RemittanceActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return Robolectric.buildActivity(RemittanceActivity.class, i).setup().get();
    }

    /** Picks the partner and checks the reference in its sheet. */
    private static void check(RemittanceActivity a, String partner, String reference) {
        // The list is awaited before LoadFundTest.tapRow taps the partner's row in it.
        Wait.until(() -> a.findViewById(R.id.remitListRV) != null);
        LoadFundTest.tapRow(a.findViewById(R.id.remitListRV), partner);
        // The sheet and its view appear after the tap, so both are awaited before requireView,
        // which throws when the view is absent.
        Wait.until(() -> sheet(a) != null && sheet(a).getView() != null);
        View v = sheet(a).requireView();
        ((TextView) v.findViewById(R.id.referenceNo)).setText(reference);
        v.findViewById(R.id.proceed).performClick();
    }

    /**
     * Returns the first BottomSheetRemittance among the activity's fragments, or null when none is
     * attached.
     */
    private static Fragment sheet(RemittanceActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof BottomSheetRemittance) return f;
        return null;
    }

    /** The screen is rotated while a partner's sheet is open: the sheet closes and can be opened again. */
    @Test
    public void partnerSheetAfterARotation() {
        Intent i = new Intent(ctx, RemittanceActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ActivityController<RemittanceActivity> c = Robolectric.buildActivity(RemittanceActivity.class, i).setup();
        Wait.until(() -> c.get().findViewById(R.id.remitListRV) != null);
        LoadFundTest.tapRow(c.get().findViewById(R.id.remitListRV), "Asia Remit");
        Wait.until(() -> sheet(c.get()) != null && sheet(c.get()).getView() != null);
        // recreate() destroys and rebuilds the activity as a rotation does; c.get() then returns
        // the new instance, which is why every later step calls c.get() again.
        c.recreate();
        // Runs the pending main-thread work so the fragment state after recreation has settled
        // before the assertion.
        ShadowLooper.idleMainLooper();
        assertNull(sheet(c.get()));
        check(c.get(), "Asia Remit", "AR000000");
        // An unknown reference such as "AR000000" gives a "No remittance found" dialog, which also
        // shows that the reopened sheet still works.
        Wait.until(() -> SendMoneyTest.message().contains("No remittance found"));
    }

    @Test
    public void receiveARemittanceOnceAndAnUnknownReference() {
        RemittanceActivity a = open();
        check(a, "Asia Remit", "AR000000");
        Wait.until(() -> SendMoneyTest.message().contains("No remittance found"));

        check(a, "Asia Remit", "AR998877");
        Wait.until(() -> a.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof RemittanceDetailFragment);
        View detail = a.getSupportFragmentManager().findFragmentById(R.id.fragment).requireView();
        assertEquals("Maya Gurung", ((TextView) detail.findViewById(R.id.sendersName)).getText().toString());
        // The amount shown as "12000.00" is the sum credited: the balance rises by 12000.
        assertEquals("12000.00", ((TextView) detail.findViewById(R.id.senderReceiveAmount)).getText().toString());
        double before = State.customer("1001").balance;
        ((AnimButton) detail.findViewById(R.id.sendRemittance)).doClick();
        Intent result = SendMoneyTest.next(a);
        assertEquals(TransactionFinalActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(before + 12000, State.customer("1001").balance, 0.001);

        RemittanceActivity again = open();
        check(again, "Asia Remit", "AR998877");
        // The same reference checked again is answered with a message that it has already been
        // paid.
        Wait.until(() -> SendMoneyTest.message().contains("already been paid"));
    }
}
