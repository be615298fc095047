package com.eltelor.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;


import com.eltelor.R;
import com.eltelor.core.api.ApiCore;
import com.eltelor.prabhupay.history.ReceiptTest;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.ContactFetchWithIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Phone and landline top-up, from the home tiles phone_topup / landline. */
@RunWith(RobolectricTestRunner.class)
public class TopUpJobsTest {

    @Before
    public void start() {
        Backend.start();
    }

    /** From home: the phone_topup / landline tile opens FormActivity (category Phone / Landline); number, amount, pay. */
    private Intent pay(int tile, int button, String number, String amount) {
        FormActivity form = BillPay.tile(BillPay.home(), tile, FormActivity.class);
        ((ContactFetchWithIndicator) Screen.view(form, R.id.contactWithIndicator)).setText(number, "");
        ((EditText) Screen.view(form, R.id.amount)).setText(amount);
        Screen.click(form, button);
        BillPay.confirm();
        return BillPay.result(form);
    }

    /** The detail page of the customer's latest transaction, opened as its History row opens it: its label=value rows. */
    static String latestDetails() {
        return ReceiptTest.details(ReceiptTest.open(State.txns("1001").get(0)));
    }

    @Test
    public void topsUpAMobileNumber() {
        double before = State.customer("1001").balance;
        assertTrue(pay(R.string.phone_topup, R.id.topupPhone, "9841234567", "100").getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(before - 100, State.customer("1001").balance, 0.001);
        // Its History detail says which number was topped up.
        String shown = latestDetails();
        assertTrue(shown, shown.contains("Mobile Number=9841234567"));
    }

    @Test
    public void paysALandline() {
        double before = State.customer("1001").balance;
        assertTrue(pay(R.string.landline, R.id.topUpLandline, "014123456", "250").getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(before - 250, State.customer("1001").balance, 0.001);
    }

    /** The network is lost while a phone or landline top-up is sent: once the connection problem is cancelled, top-up can be tapped again. */
    @Test
    public void topUpCanBeTappedAgainAfterTheNetworkFailed() {
        assertFalse(busyAfterTheNetworkFailed(R.string.phone_topup, R.id.topupPhone, "9841234567", "100"));
        assertFalse(busyAfterTheNetworkFailed(R.string.landline, R.id.topUpLandline, "014123456", "250"));
    }

    private boolean busyAfterTheNetworkFailed(int tile, int button, String number, String amount) {
        FormActivity form = BillPay.tile(BillPay.home(), tile, FormActivity.class);
        ((ContactFetchWithIndicator) Screen.view(form, R.id.contactWithIndicator)).setText(number, "");
        ((EditText) Screen.view(form, R.id.amount)).setText(amount);
        AnimButton topUp = Screen.view(form, button);
        Screen.click(topUp);
        // a slow network: requests wait until the test lets them go
        TestScheduler network = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> network);
        String server = System.getProperty(ApiCore.SERVER_PROPERTY);
        try {
            BillPay.confirm();
            network.triggerActions();
            // the MPIN is accepted and the top-up request waits for some seconds
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            System.setProperty(ApiCore.SERVER_PROPERTY, "http://127.0.0.1:1");
            network.triggerActions();
        } finally {
            System.setProperty(ApiCore.SERVER_PROPERTY, server);
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return topUp.isBusy();
    }

    /** The user leaves the landline form while its top-up is being sent: the late answer is dropped, the app goes on. */
    @Test
    public void leavingTheLandlineFormWhileItsTopUpIsSent() {
        List<Throwable> crashes = crashesAfterLeavingWhileSent(R.string.landline, R.id.topUpLandline, "014123456", "250");
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    /** The phone form goes (the phone turned, or the system closed it) while its top-up is being sent: the late answer is dropped, the app goes on. */
    @Test
    public void thePhoneFormGoingWhileItsTopUpIsSent() {
        List<Throwable> crashes = crashesAfterLeavingWhileSent(R.string.phone_topup, R.id.topupPhone, "9841234567", "100");
        assertTrue(crashes.toString(), crashes.isEmpty());
        assertTrue(FormActivity.isBackPressed);
    }

    /** The user saves a phone top-up and leaves the form before the save is answered: it is saved, the app goes on. */
    @Test
    public void leavingThePhoneFormWhileATopUpIsSaved() {
        ActivityController<FormActivity> c = filledForm(R.string.phone_topup, "9841234567", "100");
        Screen.click(c.get(), R.id.save);
        ((EditText) Screen.dialogView(R.id.save_name)).setText("My phone");
        // a slow network: the save waits until the test lets it go
        TestScheduler network = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> network);
        try {
            Screen.click(Screen.dialogView(R.id.save));
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        List<Throwable> crashes = crashesWhenAnsweredAfterLeaving(c, network);
        assertTrue(crashes.toString(), crashes.isEmpty());
        assertTrue(State.list("favourites", "1001").stream().anyMatch(o -> o.get("label").getAsString().equals("My phone")));
    }

    private ActivityController<FormActivity> filledForm(int tile, String number, String amount) {
        Intent open = BillPay.tile(BillPay.home(), tile, FormActivity.class).getIntent();
        ActivityController<FormActivity> c = Robolectric.buildActivity(FormActivity.class, open).setup();
        ((ContactFetchWithIndicator) Screen.view(c.get(), R.id.contactWithIndicator)).setText(number, "");
        ((EditText) Screen.view(c.get(), R.id.amount)).setText(amount);
        return c;
    }

    private List<Throwable> crashesAfterLeavingWhileSent(int tile, int button, String number, String amount) {
        ActivityController<FormActivity> c = filledForm(tile, number, amount);
        Screen.click(c.get(), button);
        // a slow network: requests wait until the test lets them go
        TestScheduler network = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> network);
        try {
            BillPay.confirm();
            network.triggerActions();
            // the MPIN is accepted and the top-up request waits
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        return crashesWhenAnsweredAfterLeaving(c, network);
    }

    /** The user leaves the form, then the held requests are answered: what would have ended the app, if anything. */
    private static List<Throwable> crashesWhenAnsweredAfterLeaving(ActivityController<FormActivity> c, TestScheduler network) {
        c.pause().stop().destroy();
        return Wait.crashesWhenAnswered(network);
    }

    @Test
    public void refusesAnAmountTheOperatorDoesNotAllow() {
        double before = State.customer("1001").balance;
        // NT prepaid takes at most NPR 5000: the server answers code 011.
        Intent result = pay(R.string.phone_topup, R.id.topupPhone, "9841234567", "6000");
        assertFalse(result.getBooleanExtra("INTENT_IS_SUCCESS", true));
        assertEquals("Requested Amount Not Allowed", result.getStringExtra("INTENT_MESSAGE"));
        assertEquals(before, State.customer("1001").balance, 0.001);
    }
}
