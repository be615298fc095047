/*
 * Drives offline (SMS) mode end to end. offlineFromStart enters it the way a user does, through
 * the start screen's no-internet dialog, while offline() builds OfflineActivity directly. tile()
 * taps a tile and builds the OfflineFormActivity it started, and Screen.page picks the fragment
 * page inside it. Each form is filled with type and confirmed; where a payment asks for the MPIN,
 * confirmMpin answers the dialog. sms() then reads the SMS intent the form started, checks its
 * action and recipient, and returns the body. Tests compare that body with the plain command or
 * its AES.encryptSms form, and a null result shows that nothing was sent.
 */
package com.eltelor.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.R;
import com.eltelor.common.fragments.NotReadyFragment;
import com.eltelor.offline.offline_fragments.ChangeMPINFragment;
import com.eltelor.offline.offline_fragments.OfflineMPIN;
import com.eltelor.offline.offline_fragments.OfflinePhone;
import com.eltelor.offline.offline_fragments.OfflineSendMoney;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.PinInput;
import com.eltelor.utils.encryption.AES;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Offline (SMS) mode: the no-internet dialog of the start screen opens OfflineActivity, whose tiles
 * open the forms that compose the SMS to the service number; "Go online" returns to the start.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    private void noNetwork() {
        // A null active network is how the connectivity manager reports that there is no internet.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The app started with no internet: "Yes" on the dialog opens offline mode. */
    private OfflineActivity offlineFromStart() {
        // The test backend must be running before the start screen is built.
        Backend.start();
        noNetwork();
        StarterActivity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();
        // The no-internet dialog appears asynchronously, so the test waits for it before pressing
        // Yes.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes only starts an intent; OfflineActivity is built from that intent.
        return Robolectric.buildActivity(OfflineActivity.class, Screen.started(starter, OfflineActivity.class)).setup().get();
    }

    private OfflineActivity offline() {
        // Skips the start screen for tests that need no dialog.
        return Robolectric.buildActivity(OfflineActivity.class).setup().get();
    }

    /** Taps the tile and opens the form screen it starts. */
    private OfflineFormActivity tile(OfflineActivity offline, int id) {
        Screen.click(offline, id);
        return Robolectric.buildActivity(OfflineFormActivity.class, Screen.started(offline, OfflineFormActivity.class)).setup().get();
    }

    private static void type(View root, int id, String text) {
        View v = root.findViewById(id);
        // Some ids name a wrapper, such as a PIN field, around the EditText, so the wrapper is
        // searched for the editor inside it.
        EditText e = v instanceof EditText ? (EditText) v : findEdit(v);
        e.setText(text);
    }

    /**
     * A depth-first search that returns the first EditText in the subtree, or null when there is
     * none.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** Types the MPIN into the confirmation dialog that payments by SMS ask and confirms. */
    private static void confirmMpin(String mpin) {
        // The MPIN field is looked up in the view of the latest dialog.
        PinInput pin = Screen.dialogView(R.id.biometric_pin);
        pin.getEditText().setText(mpin);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The SMS composed to the service number, or null when none was. */
    private static String sms(Activity a) {
        // getNextStartedActivity removes the intent it returns. Each started screen is therefore
        // read once, and a second call sees the next intent or null.
        Intent i = shadowOf(a).getNextStartedActivity();
        if (i == null) return null;
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals("smsto:31041", i.getDataString());
        return i.getStringExtra("sms_body");
    }

    @Test
    public void sendMoneyBySms() throws Exception {
        OfflineFormActivity form = tile(offlineFromStart(), R.id.wallet_transfer);
        assertEquals("Wallet Transfer", form.getSupportActionBar().getTitle());
        View page = Screen.page(form, OfflineSendMoney.class);
        type(page, R.id.enterMobile, "9841000002");
        type(page, R.id.enterAmount, "500");
        Screen.click(page.findViewById(R.id.btnSendMoney));
        confirmMpin(Backend.MPIN);
        // The transfer SMS carries the recipient, amount and MPIN in that order and is compared in
        // its encrypted form.
        assertEquals(AES.encryptSms("WT 9841000002 500 1234"), sms(form));
    }

    @Test
    public void sendMoneyRefusesEmptyOrSmallAmountAndBadNumber() {
        OfflineFormActivity form = tile(offline(), R.id.wallet_transfer);
        View page = Screen.page(form, OfflineSendMoney.class);
        // The first attempt has no amount, the second an amount of 5 and the third a five-digit
        // number; each must stop before the MPIN dialog.
        type(page, R.id.enterMobile, "9841000002");
        Screen.click(page.findViewById(R.id.btnSendMoney));
        type(page, R.id.enterAmount, "5");
        Screen.click(page.findViewById(R.id.btnSendMoney));
        type(page, R.id.enterMobile, "12345");
        type(page, R.id.enterAmount, "500");
        Screen.click(page.findViewById(R.id.btnSendMoney));
        // The absence of any dialog shows that none of the three attempts reached MPIN
        // confirmation.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(sms(form));
    }

    @Test
    public void balanceAndStatementBySms() {
        OfflineActivity offline = offline();
        OfflineFormActivity balance = tile(offline, R.id.check_balance);
        assertEquals("Check Balance", balance.getSupportActionBar().getTitle());
        View page = Screen.page(balance, OfflineMPIN.class);
        type(page, R.id.etOldPin, "1234");
        Screen.click(page.findViewById(R.id.btnConfirm));
        // Balance and statement requests are sent as plain text, not encrypted.
        assertEquals("BL 1234", sms(balance));

        OfflineFormActivity statement = tile(offline, R.id.statement);
        page = Screen.page(statement, OfflineMPIN.class);
        assertTrue(((TextView) page.findViewById(R.id.offline_note)).getText().toString().contains("statement"));
        // A three-digit MPIN is refused and composes nothing.
        type(page, R.id.etOldPin, "123");
        Screen.click(page.findViewById(R.id.btnConfirm));
        assertNull(sms(statement));
        type(page, R.id.etOldPin, "1234");
        Screen.click(page.findViewById(R.id.btnConfirm));
        assertEquals("ST 1234", sms(statement));
    }

    @Test
    public void changeOrRegisterMpinBySms() throws Exception {
        OfflineActivity offline = offline();
        OfflineFormActivity form = tile(offline, R.id.change_mpin);
        View page = Screen.page(form, ChangeMPINFragment.class);
        type(page, R.id.etOldPin, "1234");
        type(page, R.id.etNewPin, "4321");
        type(page, R.id.etNewPinConfirm, "4322");
        Screen.click(page.findViewById(R.id.btnConfirm));
        // A mismatched confirmation is reported by a toast and sends nothing.
        assertEquals("mPINs do not match", ShadowToast.getTextOfLatestToast());
        assertNull(sms(form));
        type(page, R.id.etNewPinConfirm, "4321");
        Screen.click(page.findViewById(R.id.btnConfirm));
        // Once the confirmation is corrected, the old and new MPIN go out encrypted.
        assertEquals(AES.encryptSms("PN 1234 4321"), sms(form));

        form = tile(offline, R.id.change_mpin);
        page = Screen.page(form, ChangeMPINFragment.class);
        // Register turns the same page into a set-new-MPIN form with its own title and fields.
        page.findViewById(R.id.btnRegister).performClick();
        assertEquals("Set new mPIN", form.getSupportActionBar().getTitle());
        assertTrue(page.findViewById(R.id.setPin).isShown());
        type(page, R.id.setPin, "5678");
        type(page, R.id.setPinConfirm, "5678");
        Screen.click(page.findViewById(R.id.btnConfirm));
        // Registration sends only the new MPIN, in plain text.
        assertEquals("RG 5678", sms(form));
    }

    @Test
    public void topUpPhoneBySms() throws Exception {
        OfflineFormActivity form = tile(offline(), R.id.offline_phone);
        View page = Screen.page(form, OfflinePhone.class);
        type(page, R.id.enterMobileNo, "9801234567");
        type(page, R.id.enterAmount, "100");
        Screen.click(page.findViewById(R.id.btnSendMoney));
        confirmMpin(Backend.MPIN);
        // The top-up SMS puts the number, amount and MPIN after its prefix and is encrypted like a
        // transfer.
        assertEquals(AES.encryptSms("TP 2 9801234567 100 1234"), sms(form));
    }

    /** The RC Pin grid names its tiles, and a tile opens its form under that name. */
    @Test
    public void rcPinGridNamesItsTiles() {
        // The grid's category name travels as a string in the EXTRA_INTENT extra.
        Intent grid = new Intent(ctx, OfflineProductActivity.class).putExtra(Intent.EXTRA_INTENT, "RC Pin");
        OfflineProductActivity a = Robolectric.buildActivity(OfflineProductActivity.class, grid).setup().get();
        RecyclerView tiles = a.findViewById(R.id.offlinerecycler);
        // Rows are bound asynchronously, so the test waits for them to appear.
        Wait.until(() -> tiles.getChildCount() > 0);
        assertEquals("NT Recharge Pin", ((TextView) tiles.getChildAt(0).findViewById(R.id.product_name)).getText().toString());
        Screen.click(tiles.getChildAt(0).findViewById(R.id.layout));
        // The tapped product's name is passed to the request form as its service extra.
        assertEquals("NT Recharge Pin", Screen.started(a, OfflineRequestFormActivity.class).getStringExtra("service"));
    }

    @Test
    public void unknownOperatorAndOfflineServiceNotReady() {
        OfflineActivity offline = offline();
        OfflineFormActivity form = tile(offline, R.id.offline_phone);
        View page = Screen.page(form, OfflinePhone.class);
        // The top-up form's operator check refuses this number; it shows a toast and sends
        // nothing.
        type(page, R.id.enterMobileNo, "9891234567");
        type(page, R.id.enterAmount, "100");
        Screen.click(page.findViewById(R.id.btnSendMoney));
        assertEquals("Invalid Number", ShadowToast.getTextOfLatestToast());
        assertNull(sms(form));

        // The internet tile opens a form whose page is the not-ready placeholder.
        Screen.page(tile(offline, R.id.offline_internet), NotReadyFragment.class);
    }

    @Test
    public void goOnlineReturnsToStartOnlyWithInternet() {
        noNetwork();
        OfflineActivity offline = offline();
        Screen.click(offline, R.id.goOnline);
        // Without a network, going online is refused with a toast and starts nothing.
        assertEquals("No Internet Connection Detected!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).getNextStartedActivity());

        // A connected Wi-Fi network makes the next press succeed.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Screen.click(offline, R.id.goOnline);
        Screen.started(offline, StarterActivity.class);
        // Going online starts the start screen and finishes offline mode.
        assertTrue(offline.isFinishing());
    }
}
