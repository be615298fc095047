/*
 * Tests loading funds into the wallet by e-banking, ConnectIPS, debit card, a refused amount and a
 * KYC refusal, with balances read from the stub server state. Each test opens LoadFundActivity,
 * picks a method and fills the amount sheet or the card form. In the gateway flows the app opens
 * an ACTION_VIEW Intent to a pay page. The test takes the requestId from that page and reports it
 * to the stub's result URL as success or failure. Customer 1001's balance is compared before and
 * after.
 */
package com.eltelor.prabhupay.loadfund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.activities.search.BottomSheetLoadFund;
import com.eltelor.common.activities.search.GatewaySelectActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.eltelor.products.activities.FormActivity;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.PinInput;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/** Load fund, opened as ExploreFragment.loadFund() opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoadFundTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Before
    public void login() {
        Backend.login(ctx);
    }

    /**
     * Reads the stored balance for customer 1001 directly from the stub state, not through the
     * app.
     */
    public static double balance() {
        return State.customer("1001").balance;
    }

    private LoadFundActivity open() {
        Intent i = new Intent(ctx, LoadFundActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return Robolectric.buildActivity(LoadFundActivity.class, i).setup().get();
    }

    /** Taps the row of the recycler view whose text contains label. */
    public static void tapRow(RecyclerView rv, String label) {
        row(rv, label).findViewById(R.id.bankCard).performClick();
    }

    /** The (laid out) row of the recycler view whose bank name contains label. */
    public static View row(RecyclerView rv, String label) {
        // Waits for at least one item, then lays the list out at 1080 by 4000 pixels so its rows
        // exist as children; rows match on a bankName substring, and children without a bankName
        // view are skipped.
        Wait.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView name = row.findViewById(R.id.bankName);
            if (name != null && name.getText().toString().contains(label)) return row;
        }
        throw new AssertionError("no row " + label);
    }

    /** Fills and submits the amount sheet; returns the gateway page the app opened. */
    private static String submitSheet(FragmentActivity a, String amount) {
        // After proceed, the next activity started must be an ACTION_VIEW Intent, whose data
        // string is the gateway pay page URL.
        fillSheet(a, amount);
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser.getDataString();
    }

    /** Types the amount and a remark into the load fund sheet and taps proceed. */
    private static void fillSheet(FragmentActivity a, String amount) {
        // The sheet and its view appear only after the gateway tap, so they are polled for;
        // proceed is tapped whether or not the amount is valid.
        Wait.until(() -> sheet(a) != null && sheet(a).getView() != null);
        View v = sheet(a).getView();
        ((TextView) v.findViewById(R.id.amount)).setText(amount);
        ((TextView) v.findViewById(R.id.remarks)).setText("top up");
        v.findViewById(R.id.proceed).performClick();
    }

    private static Fragment sheet(FragmentActivity a) {
        // Returns the first BottomSheetLoadFund in the fragment manager, or null while none has
        // been added.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof BottomSheetLoadFund) return f;
        return null;
    }

    /** The gateway reports its result on its result page (what the replacement checks). */
    private static void gatewayReports(String payPage, String status) throws Exception {
        // The regex keeps only the digits after requestId=, so a page ending in requestId=42&x=1
        // yields 42; a URL without requestId comes back unchanged.
        String requestId = payPage.replaceAll(".*requestId=(\\d+).*", "$1");
        // The result URL is built on the base that Backend.start returns; the stream is read to
        // its end so the request has completed before this method returns.
        String result = Backend.start() + "/gateway.payapp.example/Gateway/Result?requestId=" + requestId + "&status=" + status;
        try (InputStream in = new URL(result).openStream()) {
            in.readAllBytes();
        }
    }

    @Test
    public void loadViaEBankingCreditsOnceTheGatewayReportsSuccess() throws Exception {
        LoadFundActivity home = open();
        // The test waits for the info text to contain "load limit" before tapping e-banking.
        Wait.until(() -> ((TextView) home.findViewById(R.id.text)).getText().toString().contains("load limit"));
        home.findViewById(R.id.ebanking).performClick();
        // e-banking starts GatewaySelectActivity, which is then built from the recorded Intent.
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(GatewaySelectActivity.class.getName(), picker.getComponent().getClassName());

        GatewaySelectActivity gateways = Robolectric.buildActivity(GatewaySelectActivity.class, picker).setup().get();
        RecyclerView rv = gateways.findViewById(R.id.recyclerSearch);
        tapRow(rv, "Sagar Bank eBanking");
        // The count is checked after tapRow, whose wait has already made sure the list is loaded.
        assertEquals("only e-banking gateways", 2, rv.getAdapter().getItemCount());
        String page = submitSheet(gateways, "1500");
        assertTrue(page, page.startsWith("https://gateway.payapp.example/Gateway/Pay?requestId="));

        // The balance is read after the sheet is submitted but before the gateway reports, so only
        // the report can change it.
        double before = balance();
        gatewayReports(page, "success");
        assertEquals(before + 1500, balance(), 0.001);
        // A second success report for the same requestId must leave the balance where it was, 1500
        // above the start and not 3000.
        gatewayReports(page, "success");
        assertEquals("credited once", before + 1500, balance(), 0.001);
    }

    @Test
    public void loadViaConnectIpsAndAFailedGatewayCreditsNothing() throws Exception {
        LoadFundActivity home = open();
        home.findViewById(R.id.connectips).performClick();
        // ConnectIPS opens the amount sheet on the load fund screen itself, with no gateway picker
        // in between.
        String page = submitSheet(home, "700");
        double before = balance();
        // A failed report must leave the balance equal to the value read just before it.
        gatewayReports(page, "failed");
        assertEquals(before, balance(), 0.001);
    }

    /** An amount typed with a thousands separator is refused with the minimum-amount message (no crash, no request). */
    @Test
    public void amountThatDoesNotParseIsRefused() {
        LoadFundActivity home = open();
        home.findViewById(R.id.connectips).performClick();
        // fillSheet does not wait after tapping proceed, so the toast and the absence of any
        // started activity are checked at once.
        fillSheet(home, "1,500");
        assertEquals(ctx.getString(R.string.amount_should_be_greater_than_or_equal_to_10), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
    }

    /** Card load through FormActivity(category SCT), the PIN sheet and SCTTxn; a wrong PIN loads nothing. */
    @Test
    public void loadFromDebitCard() {
        LoadFundActivity home = open();
        // Card load also starts GatewaySelectActivity; its SCT row then starts FormActivity with
        // the card form.
        home.findViewById(R.id.loadviacard).performClick();
        GatewaySelectActivity gateways = Robolectric.buildActivity(GatewaySelectActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        tapRow(gateways.findViewById(R.id.recyclerSearch), "SCT");
        Intent form = shadowOf(gateways).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        FormActivity a = Robolectric.buildActivity(FormActivity.class, form).setup().get();

        double before = balance();
        // The first try uses PIN 9999: the wait ends once the latest dialog has no PIN field, and
        // the balance must be unchanged.
        card(a, "4111 1111 1111 1111", "30/12", "9999");
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pin_sct) == null);
        assertEquals(before, balance(), 0.001);

        // The same card and expiry with PIN 4321 must start an activity carrying INTENT_IS_SUCCESS
        // true and raise the balance by the 2500 that card types in.
        card(a, "4111 1111 1111 1111", "30/12", "4321");
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(before + 2500, balance(), 0.001);
    }

    private static void card(FormActivity a, String number, String expiry, String pin) {
        // Waits for the card fields to exist in the built form, types amount 2500, the card number
        // and the expiry, and submits through AnimButton.doClick.
        Wait.until(() -> a.findViewById(R.id.card_number) != null);
        ((TextView) a.findViewById(R.id.amount)).setText("2500");
        ((TextView) a.findViewById(R.id.card_number)).setText(number);
        ((TextView) a.findViewById(R.id.expiry_date)).setText(expiry);
        ((AnimButton) a.findViewById(R.id.submit)).doClick();
        // Submitting opens a dialog with the PIN input; the PIN is typed there and that dialog's
        // own submit button is tapped.
        PinInput pinInput = ShadowDialog.getLatestDialog().findViewById(R.id.pin_sct);
        pinInput.getEditText().setText(pin);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
    }

    /** A customer whose KYC is not verified is refused (the server's "98"). */
    @Test
    public void loadRefusedUntilKycIsVerified() {
        // Logs in again as the second customer on its own device id, replacing the login from the
        // @Before method.
        com.eltelor.prabhupay.core.prefs.UserPref.setUniqueId(ctx, "device-of-hari");
        assertEquals(null, Backend.login(ctx, "9841000002", Backend.PASSWORD).error);
        LoadFundActivity home = open();
        home.findViewById(R.id.connectips).performClick();
        fillSheet(home, "500");
        String refused = ctx.getString(R.string.error_transaction_restricted_fill_kyc);
        // Polls for a dialog whose message view shows the KYC-restricted text; a dialog without a
        // message view keeps the wait going.
        Wait.until(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            TextView m = d == null ? null : d.findViewById(android.R.id.message);
            return m != null && m.getText().toString().equals(refused);
        });
        // No browser Intent may have been started: the refusal ends the flow before any gateway
        // page opens.
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
    }
}
