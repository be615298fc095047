/*
 * Drives TransactionFinalActivity purely through the intent extras the pay screens send. Each test
 * logs in first, and aPayment makes a real transfer through MiscRepo so the backend holds a
 * transaction with a receipt. The tests cover several paths: the success screen's detail rows,
 * receipt download and history button; registering and releasing the download-complete receiver;
 * the insufficient-balance route to LoadFund; a failure message; and copying or sharing a recharge
 * PIN.
 */
package com.eltelor.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.loadfund.LoadFundActivity;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/** The result screen every payment ends in (started as the pay screens start it). */
@RunWith(RobolectricTestRunner.class)
public class TransactionFinalTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Before
    public void login() {
        Backend.login(ctx);
    }

    private TransactionFinalActivity open(Intent extras) {
        // Sets the target class on the given intent and runs create, start and resume through
        // setup().
        return Robolectric.buildActivity(TransactionFinalActivity.class, extras.setClass(ctx, TransactionFinalActivity.class)).setup().get();
    }

    /** A payment made through the app's own call; returns its transaction id. */
    private String aPayment() {
        JsonObject req = new JsonObject();
        req.addProperty("receiverCustomerId", "1002");
        req.addProperty("amount", "50");
        req.addProperty("remark", "tea");
        // Sends Rs. 50 to customer 1002 and blocks until the response arrives, then reads the
        // transaction id field from it.
        return Wait.value(MiscRepo.SendMoney(ctx, req)).get("tranasctionId").getAsString();
    }

    @Test
    public void successShowsDetailsDownloadsTheReceiptAndGoesToHistory() throws Exception {
        String txn = aPayment();
        Intent i = new Intent().putExtra("INTENT_IS_SUCCESS", true).putExtra("INTENT_MESSAGE", "Rs. 50.00 sent")
                .putExtra("INTENT_TRANSACTION_ID", txn).putExtra("show_pdf", true)
                .putStringArrayListExtra("detail_labels", new ArrayList<>(Arrays.asList("Receiver", "Amount")))
                .putStringArrayListExtra("detail_values", new ArrayList<>(Arrays.asList("Hari Thapa", "50")));
        TransactionFinalActivity a = open(i);
        assertEquals("Success", ((TextView) a.findViewById(R.id.responseTitle)).getText().toString());
        // One row for each label and value pair, here two.
        assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) a.findViewById(R.id.successRecyclerView)).getAdapter().getItemCount());

        a.findViewById(R.id.download_pdf).performClick();
        DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request queued = null;
        // The id the activity's download gets is not known here, so ids 0 through 9 are tried
        // until a queued request turns up.
        for (long id = 0; queued == null && id < 10; id++) queued = shadowOf(dm).getRequest(id);
        ShadowDownloadManager.ShadowRequest req = shadowOf(queued);
        String url = req.getUri().toString();
        assertTrue(url, url.endsWith("Recipt/GetReceipt?transactionId=" + txn));
        assertTrue(req.getRequestHeaders().toString().contains("Bearer"));
        // What the download manager fetches: a PDF of this transaction.
        String local = Backend.start() + "/" + url.substring("https://".length());
        byte[] pdf;
        try (InputStream in = new URL(local).openStream()) {
            pdf = in.readAllBytes();
        }
        // Decoding as US-ASCII turns the PDF's plain-text parts into a string the assertions can
        // search.
        String text = new String(pdf, "US-ASCII");
        assertTrue(text.startsWith("%PDF-1.4"));
        assertTrue(text.contains("Transaction ID: " + txn));
        assertTrue(text.contains("Amount: Rs. 50.00"));

        // A plain payment carries no INTENT_TYPE, and the history button stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.go_to_history).getVisibility());
        a.findViewById(R.id.goHome).performClick();
        assertEquals(LandingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A ticket purchase offers its history page (tickets, page 1).
        TransactionFinalActivity ticket = open(new Intent().putExtra("INTENT_IS_SUCCESS", true).putExtra("INTENT_TYPE", "cablecar"));
        ticket.findViewById(R.id.go_to_history).performClick();
        Intent history = shadowOf(ticket).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("History", history.getStringExtra("navigateTo"));
        assertEquals("1", history.getStringExtra("pageNo"));
    }

    /** The download listener goes when the receipt has downloaded, and when the screen is left during a download. */
    @Test
    public void theDownloadListenerIsReleased() {
        Intent i = new Intent(ctx, TransactionFinalActivity.class).putExtra("INTENT_IS_SUCCESS", true)
                .putExtra("INTENT_TRANSACTION_ID", aPayment()).putExtra("show_pdf", true);
        ActivityController<TransactionFinalActivity> c = Robolectric.buildActivity(TransactionFinalActivity.class, i).setup();
        View download = c.get().findViewById(R.id.download_pdf);
        download.performClick();
        DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = 0;
        while (id < 10 && shadowOf(dm).getRequest(id) == null) id++;
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        // Delivers the completion broadcast by hand to each receiver the application has
        // registered for it, using the activity as the context.
        for (BroadcastReceiver r : shadowOf((Application) ctx).getReceiversForIntent(done)) r.onReceive(c.get(), done);
        assertTrue(download.isEnabled());
        // After completion, the button is enabled again and the receiver is unregistered.
        assertFalse(listening());

        download.performClick();
        assertTrue(listening());
        // A second download is left running while the activity is paused, stopped and destroyed,
        // and destroying it must drop the receiver.
        c.pause().stop().destroy();
        assertFalse(listening());
    }

    /**
     * True when any receiver is still registered on the application for download-complete
     * broadcasts.
     */
    private boolean listening() {
        return shadowOf((Application) ctx).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Test
    public void insufficientBalanceLeadsToLoadFund() {
        TransactionFinalActivity a = open(new Intent().putExtra("INTENT_IS_SUCCESS", false).putExtra("error_type", "insufficient_balance"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.error_layout).getVisibility());
        a.findViewById(R.id.primary_action).performClick();
        assertEquals(LoadFundActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The activity finishes as it hands over to LoadFundActivity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void failureShowsTheMessageAndAPinCanBeCopied() {
        // An empty error_type takes the generic failure layout, which shows INTENT_MESSAGE as it
        // is.
        TransactionFinalActivity failed = open(new Intent().putExtra("INTENT_IS_SUCCESS", false).putExtra("error_type", "")
                .putExtra("INTENT_MESSAGE", "Invalid MPIN"));
        assertEquals("Invalid MPIN", ((TextView) failed.findViewById(R.id.failed_message)).getText().toString());

        TransactionFinalActivity pin = open(new Intent().putExtra("INTENT_IS_SUCCESS", true).putExtra("INTENT_TYPE", "Rc Pin")
                .putExtra("rc_pin", "1234-5678-9012"));
        pin.findViewById(R.id.copy_recharge_pin).performClick();
        ClipboardManager cb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1234-5678-9012", cb.getPrimaryClip().getItemAt(0).getText().toString());
        // Sharing the code goes through a chooser rather than a single app.
        pin.findViewById(R.id.sendCodeVia).performClick();
        Intent share = shadowOf(pin).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    }
}
