/*
 * Sends money through SendMoneyActivity and DashainDakshineActivity against the test backend and
 * checks balances in State. The flow chains activities: the recipient screen starts
 * SendMoneyDetail, which starts DetailActivity as the confirm page, which after the payment wall
 * starts the result screen. Robolectric only records started intents, so next() collects each one
 * and pay() builds the following activity from it. next(), message(), confirmPayment() and pay()
 * are public static and are called from other test classes. PhoneBook is a content provider
 * created under the authority "phonebook" to answer the contact picker's result.
 */
package com.eltelor.prabhupay.sendmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.prabhupay.dakshina.DashainDakshineActivity;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.PinInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Send money, opened as ExploreFragment.sendMoney() and the "Digital Dakshina" tile open it. */
@RunWith(RobolectricTestRunner.class)
public class SendMoneyTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Before
    public void login() {
        Backend.login(ctx);
        // Each test starts logged in with the profile loaded.
        Wait.on(UserRepo.getProfile(ctx));
    }

    public static Intent next(Activity a) {
        // Peeking leaves the queue unchanged while polling; the intent is removed only once it
        // exists.
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    public static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Yields "" when there is no dialog or no message view, so contains() in a wait never sees
        // null.
        TextView m = d == null ? null : d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    /** Confirms the payment wall (the MPIN when the customer asked for it). */
    public static void confirmPayment() {
        // Waits for a showing AppCompat AlertDialog that holds either the biometric description or
        // the PIN input, which are the two forms of the wall.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && (ShadowDialog.getLatestDialog().findViewById(R.id.biometric_description) != null
                || ShadowDialog.getLatestDialog().findViewById(R.id.biometric_pin) != null));
        AlertDialog wall = (AlertDialog) ShadowDialog.getLatestDialog();
        PinInput pin = wall.findViewById(R.id.biometric_pin);
        // The PIN input is there only in the MPIN form; in the other form the positive button
        // alone confirms.
        if (pin != null) pin.getEditText().setText(Backend.MPIN);
        wall.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** From the recipient screen to the result screen: amount, purpose, confirm page, payment wall. */
    private Intent send(Activity finder, String to, String amount) {
        ((TextView) finder.findViewById(R.id.contactFetchSendMoney)).setText(to);
        ((AnimButton) finder.findViewById(R.id.proceedSendmoney)).doClick();
        // The recipient screen's started intent leads into SendMoneyDetail, and pay() carries it
        // on to the result.
        return pay(next(finder), amount);
    }

    /** From SendMoneyDetail, opened by this intent, to the result screen. */
    public static Intent pay(Intent toDetail, String amount) {
        // Built from the intent the recipient screen started, so it carries the recipient chosen
        // there.
        SendMoneyDetail detail = Robolectric.buildActivity(SendMoneyDetail.class, toDetail).setup().get();
        ((TextView) detail.findViewById(R.id.amount)).setText(amount);
        ((TextView) detail.findViewById(R.id.purpose)).setText("gift");
        ((AnimButton) detail.findViewById(R.id.transferAmountSendMoney)).doClick();
        Intent confirm = next(detail);
        // The confirm page must be DetailActivity, otherwise the test stops here.
        assertEquals(DetailActivity.class.getName(), confirm.getComponent().getClassName());
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, confirm).setup().get();
        // The pay button is awaited before it is cast and clicked.
        Wait.until(() -> page.findViewById(R.id.payInternet) != null);
        ((AnimButton) page.findViewById(R.id.payInternet)).doClick();
        confirmPayment();
        // Returns the intent of the screen started after the wall, the result screen.
        return next(page);
    }

    @Test
    public void sendMoneyToAnotherWalletUser() {
        Intent i = new Intent(ctx, SendMoneyActivity.class).putExtra("QR_TUNNEL", "QR_TUNNEL_SEND");
        SendMoneyActivity a = Robolectric.buildActivity(SendMoneyActivity.class, i).setup().get();
        // Under the QR_TUNNEL_SEND extra, the action bar title is the send_money_option string.
        assertEquals(ctx.getString(R.string.send_money_option), a.getSupportActionBar().getTitle());

        // Both balances are read first so the transfer can be checked on each side: 300 out of
        // one, 300 into the other.
        double me = State.customer("1001").balance, hari = State.customer("1002").balance;
        Intent result = send(a, "9841000002", "300");
        assertEquals(TransactionFinalActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(me - 300, State.customer("1001").balance, 0.001);
        assertEquals(hari + 300, State.customer("1002").balance, 0.001);
    }

    @Test
    public void aCommaDecimalAmountIsSentAsThatAmount() {
        Intent i = new Intent(ctx, SendMoneyActivity.class).putExtra("QR_TUNNEL", "QR_TUNNEL_SEND");
        SendMoneyActivity a = Robolectric.buildActivity(SendMoneyActivity.class, i).setup().get();
        double hari = State.customer("1002").balance;
        // "12,50" uses a comma as the decimal separator and must move 12.5, not 1250 and not 12.
        Intent result = send(a, "9841000002", "12,50");
        assertTrue(result.getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(hari + 12.5, State.customer("1002").balance, 0.001);
    }

    @Test
    public void digitalDakshinaGiftByEmailAndAnUnknownRecipient() {
        Intent i = new Intent(ctx, DashainDakshineActivity.class).putExtra("QR_TUNNEL", "QR_TUNNEL_SEND");
        DashainDakshineActivity a = Robolectric.buildActivity(DashainDakshineActivity.class, i).setup().get();
        ((TextView) a.findViewById(R.id.contactFetchSendMoney)).setText("9800000000");
        ((AnimButton) a.findViewById(R.id.proceedSendmoney)).doClick();
        // No user has "9800000000", so a dialog reports it; that dialog is dismissed before the
        // next send.
        Wait.until(() -> message().contains("no user found"));
        ShadowDialog.getLatestDialog().dismiss();

        double hari = State.customer("1002").balance;
        // The recipient is given by email, and the 1001 sent lands on customer "1002"'s balance.
        Intent result = send(a, "hari.thapa@example.com", "1001");
        assertTrue(result.getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(hari + 1001, State.customer("1002").balance, 0.001);
    }

    /** The phone book as the contact picker's result URI reaches it: one entry. */
    public static class PhoneBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores its arguments and always returns one row holding a number and a display name;
         * the other methods do nothing.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME});
            // The number carries a +977 prefix and a space; the test below expects only the ten
            // digits to reach the field.
            c.addRow(new Object[]{"+977 9841977000", "Hari Thapa"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void digitalDakshinaTakesThePickedContactsNumber() {
        Robolectric.buildContentProvider(PhoneBook.class).create("phonebook");
        Intent i = new Intent(ctx, DashainDakshineActivity.class).putExtra("QR_TUNNEL", "QR_TUNNEL_SEND");
        DashainDakshineActivity a = Robolectric.buildActivity(DashainDakshineActivity.class, i).setup().get();
        // onContactClick starts the picker; its recorded intent is answered with RESULT_OK and a
        // URI served by PhoneBook.
        a.onContactClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://phonebook/1")));
        // "+977 9841977000" ends up in the field as "9841977000".
        assertEquals("9841977000", ((TextView) a.findViewById(R.id.contactFetchSendMoney)).getText().toString());
    }
}
