/*
 * Drives AccountSettingsActivity under Robolectric against the stub backend. Each test logs a seed
 * user in with Backend.login, builds the activity, then taps rows and fills the bottom sheets or
 * dialogs they open. Results are checked in two places: UserPref for the local toggles, and the
 * stub server's State record for changes the server makes. Wait.until polls for results that
 * arrive asynchronously. The sheet helper must run before a sheet is filled, and mpin only after a
 * row has shown its PIN dialog, because it reads whichever dialog was shown last.
 */
package com.eltelor.prabhupay.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.stubserver.Customer;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.PinInput;
import com.eltelor.utils.ui.BottomsheetMaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** AccountSettingsActivity as the drawer's profile header / "Account settings" item opens it. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * Application context shared by the login, UserPref reads and the fingerprint system service.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();
    private AccountSettingsActivity a;

    /**
     * The login error is asserted null first, so a failed login stops the test here instead of at
     * a later view lookup. setup() takes the activity through create, start and resume, so its
     * views exist when this returns.
     */
    private void open(String user) {
        assertEquals(null, Backend.login(ctx, user, Backend.PASSWORD).error);
        a = Robolectric.buildActivity(AccountSettingsActivity.class,
                new Intent().setClassName(ctx, "com.eltelor.prabhupay.settings.AccountSettingsActivity")).setup().get();
    }

    private View sheet(int row, String tag) {
        // Two seconds clears the one-second guard even when the same row was tapped moments
        // before. The phone number row is opened twice in a row and depends on this.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // rows ignore a second tap within a second
        a.findViewById(row).performClick();
        // The sheet is added by tag and shown asynchronously. Both the fragment and its view must
        // exist before requireView, which throws while the view is null.
        Wait.until(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((BottomsheetMaker) a.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        return ((BottomsheetMaker) a.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    /**
     * Types the PIN into the PinInput of the latest AlertDialog and presses its positive button.
     * It works only if the click just before opened that dialog.
     */
    private static void mpin(String pin) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((PinInput) d.findViewById(R.id.biometric_pin)).getEditText().setText(pin);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void fingerprintLoginPinCheckAndDashboardBalance() {
        open(Backend.USER);
        Switch login = a.findViewById(R.id.toggle_fingerprint_login);
        // No sensor is configured yet, so the fingerprint shadow reports no hardware. The activity
        // then refuses with a toast and leaves the switch off.
        a.findViewById(R.id.toggle_fingerprint_login_layout).performClick();
        assertEquals("Cannot use fingerprint on this device", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isChecked());

        FingerprintManager fm = ctx.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager sensor = Shadow.extract(fm);
        // Detected hardware plus one enrolled fingerprint let the tap start an authentication.
        // authenticationSucceeds completes it, which turns the switch on and stores the
        // preference.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        a.findViewById(R.id.toggle_fingerprint_login_layout).performClick();
        sensor.authenticationSucceeds();
        assertTrue(login.isChecked());
        assertTrue(UserPref.getFingerprintEnabledForLogin(ctx));

        // The MPIN check for transactions changes only after the right MPIN.
        boolean before = UserPref.getFingerprintPinEnabledForTransaction(ctx);
        // A wrong MPIN, 9999, must leave both the switch and the stored preference at their
        // starting value.
        a.findViewById(R.id.toggle_pin_txn_layout).performClick();
        mpin("9999");
        Wait.until(() -> ((Switch) a.findViewById(R.id.toggle_pin_txn)).isChecked() == before);
        assertEquals(before, UserPref.getFingerprintPinEnabledForTransaction(ctx));
        a.findViewById(R.id.toggle_pin_txn_layout).performClick();
        // The right MPIN flips the preference. The test polls because the check finishes
        // asynchronously.
        mpin(Backend.MPIN);
        Wait.until(() -> UserPref.getFingerprintPinEnabledForTransaction(ctx) != before);

        // The dashboard balance switch has no PIN step. The assertion straight after toggle(),
        // with no Wait, depends on the change being stored synchronously.
        boolean balance = UserPref.getDashBalanceStatus(ctx);
        ((Switch) a.findViewById(R.id.toggle_dash_balance)).toggle();
        assertEquals(!balance, UserPref.getDashBalanceStatus(ctx));
    }

    @Test
    public void changeEmailNumberByOtpAndPassword() {
        // c is the live stub record for customer 1004, so the server's writes to email, phone and
        // password show up in its fields.
        open("9841000004");
        Customer c = State.customer("1004");

        // The email change needs only the new address and the account password; the test waits
        // until the server record holds it.
        View email = sheet(R.id.change_email_layout, "CHANGE_EMAIL");
        ((EditText) email.findViewById(R.id.email)).setText("ram.new@example.com");
        ((EditText) email.findViewById(R.id.password)).setText(Backend.PASSWORD);
        email.findViewById(R.id.submit).performClick();
        Wait.until(() -> c.email.equals("ram.new@example.com"));

        // The phone change takes two steps. This sheet's submit opens the CONFIRM_PHONE_NUMBER
        // sheet, whose OTP field reuses the id phone.
        View phone = sheet(R.id.change_phonenumber_layout, "UPDATE_PHONE_NUMBER");
        ((EditText) phone.findViewById(R.id.phone)).setText("9841000044");
        ((EditText) phone.findViewById(R.id.password)).setText(Backend.PASSWORD);
        phone.findViewById(R.id.submit).performClick();
        Wait.until(() -> a.getSupportFragmentManager().findFragmentByTag("CONFIRM_PHONE_NUMBER") != null
                && a.getSupportFragmentManager().findFragmentByTag("CONFIRM_PHONE_NUMBER").getView() != null);
        View otp = a.getSupportFragmentManager().findFragmentByTag("CONFIRM_PHONE_NUMBER").requireView();
        ((EditText) otp.findViewById(R.id.phone)).setText("000000");
        // A wrong code, 000000, must fail. The toast uses a custom view, so its text is read from
        // R.id.text instead of getTextOfLatestToast. The stored phone must stay the old number.
        otp.findViewById(R.id.submit).performClick();
        Wait.until(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString().contains("Invalid OTP"));
        assertEquals("9841000004", c.phone);

        // The second round asks for a fresh code and enters State.lastOtp("1004"), the one the
        // server last issued to this customer.
        View confirm = sheet(R.id.change_phonenumber_layout, "UPDATE_PHONE_NUMBER");
        ((EditText) confirm.findViewById(R.id.phone)).setText("9841000044");
        ((EditText) confirm.findViewById(R.id.password)).setText(Backend.PASSWORD);
        confirm.findViewById(R.id.submit).performClick();
        Wait.until(() -> a.getSupportFragmentManager().findFragmentByTag("CONFIRM_PHONE_NUMBER") != null
                && a.getSupportFragmentManager().findFragmentByTag("CONFIRM_PHONE_NUMBER").getView() != null);
        View otp2 = a.getSupportFragmentManager().findFragmentByTag("CONFIRM_PHONE_NUMBER").requireView();
        ((EditText) otp2.findViewById(R.id.phone)).setText(State.lastOtp("1004"));
        otp2.findViewById(R.id.submit).performClick();
        Wait.until(() -> c.phone.equals("9841000044"));

        // Password: a wrong current password is refused; the right one changes it and logs out.
        View pw = sheet(R.id.update_password_layout, "UPDATEPASSWORD");
        ((EditText) pw.findViewById(R.id.old_password_edittext)).setText("Wrong@123");
        ((EditText) pw.findViewById(R.id.new_password_edittext)).setText("Better@5678");
        ((EditText) pw.findViewById(R.id.confirm_new_password_edittext)).setText("Better@5678");
        // Submitting opens a confirmation AlertDialog, and its positive button sends the request.
        // A wrong current password brings back a message containing "incorrect" and leaves the
        // stored password as it was.
        pw.findViewById(R.id.update_password_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("incorrect"));
        assertEquals(Backend.PASSWORD, c.password);
        // Dismissed so the next getLatestDialog returns the confirmation raised by the second
        // submit.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) pw.findViewById(R.id.old_password_edittext)).setText(Backend.PASSWORD);
        // The same sheet is reused; only the current password changes, now to the right one.
        pw.findViewById(R.id.update_password_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> c.password.equals("Better@5678"));
        // The logout after a successful change shows up as a started activity. Only its presence
        // is checked.
        Wait.until(() -> shadowOf(a).getNextStartedActivity() != null);
    }
}
