/*
 * Covers the QR scanner opened from home and the notification screens. The scan test feeds decoded
 * results straight into the scanner fragment, one for each of a payment code, a bank code and a
 * customer's own code, and checks the extras of each screen started. It then pays the customer's
 * code through SendMoneyTest.pay and compares balances on the stub server. The notification test
 * opens the list, posts a push, relaunches the app through the notification's pending intent and
 * checks the pop-up, also after recreation, then empties the server's list to see the empty state.
 */
package com.eltelor.prabhupay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.eltelor.common.qr.QRScanActivity;
import com.eltelor.common.qr.QRScanFragment;
import com.eltelor.common.views.NotificationDialog;
import com.eltelor.notification.NotificationActivity;
import com.eltelor.notification.PushMessageService;
import com.eltelor.prabhupay.bankdeposit.BankDepositActivity;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.sendmoney.SendMoneyDetail;
import com.eltelor.prabhupay.sendmoney.SendMoneyTest;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.List;
import java.util.stream.Collectors;

/** QR scan from home (dash mode) and my own QR; the notification list and the push pop-up. */
@RunWith(RobolectricTestRunner.class)
public class QrNotificationTest {

    @Before
    public void setUp() {
        AppFlow.reset();
    }

    @Test
    public void scanRoutesPaymentAndMyQrShowsMe() {
        LandingActivity home = AppFlow.home();
        AppFlow.click(home.findViewById(android.R.id.content), R.id.scan_qr_button);
        QRScanActivity qr = AppFlow.follow(home, QRScanActivity.class);
        // Opening the scanner from home leaves its static tunnel flag in dash mode.
        assertEquals("QR_TUNNEL_DASH", QRScanActivity.qrTunnel);
        QRScanFragment scanner = null;
        for (Fragment f : qr.getSupportFragmentManager().getFragments()) if (f instanceof QRScanFragment) scanner = (QRScanFragment) f;
        // The camera is skipped: handleResult takes a zxing Result directly, with null raw bytes
        // and result points.
        scanner.handleResult(new Result("PPQR-1002-500", null, null, BarcodeFormat.QR_CODE));
        Intent send = AppFlow.opens(qr, SendMoneyDetail.class);
        assertEquals("1002", send.getStringExtra("customerId"));
        assertEquals("500", send.getStringExtra("amount"));
        // A bank QR opens the bank transfer with the account it carries.
        scanner.handleResult(new Result("PPQR-BWT-HIMAL", null, null, BarcodeFormat.QR_CODE));
        // The bank code results in the bank transfer screen, with the account number inside its
        // QR_ADDITIONAL extra.
        assertTrue(AppFlow.opens(qr, BankDepositActivity.class).getStringExtra(QRScanFragment.QR_ADDITIONAL).contains("01001000002"));
        // A customer's own QR (QRViewFragment) holds the customer id; paying it credits that customer.
        scanner.handleResult(new Result("1004", null, null, BarcodeFormat.QR_CODE));
        Intent own = AppFlow.opens(qr, SendMoneyDetail.class);
        assertEquals("1004", own.getStringExtra("customerId"));
        assertEquals("Ram KC", own.getStringExtra("fullName"));
        assertEquals("9841000004", own.getStringExtra("mobileNumber"));
        // The balance is read before paying, so the check is relative: paying 200 must raise it by
        // exactly 200, within 0.001 for floating point.
        double ram = State.customer("1004").balance;
        assertTrue(SendMoneyTest.pay(own, "200").getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(ram + 200, State.customer("1004").balance, 0.001);

        qr.findViewById(R.id.my_qr).performClick();
        // The own-QR view is attached only after the click, so the wait first checks that the
        // field exists and then that it is shown.
        Wait.until(() -> qr.findViewById(R.id.full_name) != null && qr.findViewById(R.id.full_name).isShown());
        assertEquals("Sita Sharma", ((TextView) qr.findViewById(R.id.full_name)).getText().toString());
        assertEquals(Backend.USER, ((TextView) qr.findViewById(R.id.mobile_number)).getText().toString());
    }

    @Test
    public void notificationListAndPushPopUp() {
        LandingActivity home = AppFlow.home();
        AppFlow.click(home.findViewById(android.R.id.content), R.id.notification_button);
        NotificationActivity list = AppFlow.follow(home, NotificationActivity.class);
        RecyclerView items = list.findViewById(R.id.notifications);
        Wait.until(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 0);

        // A push message becomes a notification that opens the app with its text.
        PushMessageService.showNotification(AppFlow.context(), null, "Offer", "Cashback this week", null);
        NotificationManager nm = (NotificationManager) AppFlow.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted, so reading index 0 below is unambiguous.
        assertEquals(1, shadowOf(nm).size());
        ShadowPendingIntent pending = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent);
        // The pending intent's saved intent is what tapping the notification would send.
        Intent opened = pending.getSavedIntent();
        // The saved intent goes to the start activity, and the LandingActivity intent it starts is
        // used to build a controlled home, so the test can recreate it later.
        ActivityController<LandingActivity> c = Robolectric.buildActivity(LandingActivity.class, AppFlow.opens(AppFlow.start(opened), LandingActivity.class)).setup();
        LandingActivity landing = c.get();
        // The dialog is added by tag after home starts, and its view exists only after that, so
        // each is waited for in turn.
        Wait.until(() -> landing.getSupportFragmentManager().findFragmentByTag("NotificationDialog") != null);
        NotificationDialog dialog = (NotificationDialog) landing.getSupportFragmentManager().findFragmentByTag("NotificationDialog");
        Wait.until(() -> dialog.getView() != null);
        assertEquals("Offer", ((TextView) dialog.getView().findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) dialog.getView().findViewById(R.id.description)).getText().toString().contains("Cashback"));

        // After a rotation the message is shown again, in one dialog.
        c.recreate();
        // Idling the main looper lets pending fragment transactions run after recreation before
        // the dialogs are counted, and exactly one must remain.
        ShadowLooper.idleMainLooper();
        List<Fragment> shown = c.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NotificationDialog).collect(Collectors.toList());
        assertEquals(1, shown.size());
        assertEquals("Offer", ((TextView) shown.get(0).requireView().findViewById(R.id.title)).getText().toString());

        // With no notifications the list shows its empty-state message.
        synchronized (State.class) { State.list("notifications").clear(); }
        NotificationActivity empty = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        SwipeRefreshLayout refresher = empty.findViewById(R.id.refresh_pull);
        // Loading ends when the refresh indicator stops, and only then is the empty-state view
        // checked.
        Wait.until(() -> !refresher.isRefreshing());
        assertTrue(empty.findViewById(R.id.alternate).isShown());
    }
}
