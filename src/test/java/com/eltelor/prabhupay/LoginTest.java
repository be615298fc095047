/*
 * Covers the login page: a wrong and then a right password, the first-login intro, fingerprint
 * login over a stored session, and activating a new device with a one-time code. Each test starts
 * from a reset state. submit opens the start activity, fills in the login page and presses login,
 * then returns the activity so the caller can follow where it leads. The device test reads the
 * code the stub server issued and types one digit into each of six boxes.
 */
package com.eltelor.prabhupay;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.TextView;

import com.eltelor.common.activities.IntroActivity;
import com.eltelor.common.activities.linkAccount.VerificationActivity;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/** Password login (wrong/right), fingerprint login, a new device's OTP, and the first-login intro. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        AppFlow.reset();
    }

    private StarterActivity submit(String user, String password) {
        StarterActivity starter = AppFlow.start(null);
        View page = AppFlow.loginPage(starter).getView();
        AppFlow.type(page, R.id.username, user);
        AppFlow.type(page, R.id.password, password);
        AppFlow.click(page, R.id.login_button);
        return starter;
    }

    @Test
    public void wrongPasswordShowsServerMessageRightPasswordOpensHome() {
        submit(Backend.USER, "wrong");
        // The server's message comes in a dialog, so the test waits for one and reads its standard
        // message view.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Invalid username or password",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // With the login identity stored, the right password leads straight to home; without it,
        // as in the next test, the intro comes first.
        UserPref.setUser(AppFlow.context(), "PREF_PHONEOREMAIL", Backend.USER);
        AppFlow.opens(submit(Backend.USER, Backend.PASSWORD), LandingActivity.class);
    }

    @Test
    public void firstLoginShowsIntroThenHome() {
        IntroActivity intro = AppFlow.follow(submit(Backend.USER, Backend.PASSWORD), IntroActivity.class);
        View root = intro.findViewById(android.R.id.content);
        // The intro has three pages, each moved on by its own button, and the last button leads to
        // home.
        AppFlow.click(root, R.id.moneytransferNext);
        AppFlow.click(root, R.id.bookingNext);
        AppFlow.click(root, R.id.billpayGetStarted);
        AppFlow.opens(intro, LandingActivity.class);
    }

    @Test
    public void fingerprintLoginWhenEnabled() {
        Backend.login(AppFlow.context());
        // The test sets up a stored session, the login preference and a shadow sensor that reports
        // hardware with one enrolled finger.
        UserPref.setFingerprintEnabledForLogin(AppFlow.context(), true);
        FingerprintManager fm = (FingerprintManager) AppFlow.context().getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager sensor = Shadow.extract(fm);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        StarterActivity starter = AppFlow.start(null);
        AppFlow.loginPage(starter);
        // The prompt dialog appears after the login page opens, and the simulated success is sent
        // only once it is showing, so a listener is in place to receive it.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        sensor.authenticationSucceeds();
        AppFlow.opens(starter, LandingActivity.class);
    }

    @Test
    public void newDeviceIsActivatedWithOtp() {
        // Customer 1002 trusts only another device, so this login answers status 70.
        VerificationActivity verify = AppFlow.follow(submit("9841000002", Backend.PASSWORD), VerificationActivity.class);
        // The screen asks for a fresh code as it opens and starts its resend timer once it is sent.
        Wait.until(() -> !verify.findViewById(R.id.resendCode).isEnabled());
        // The stub server keeps the last code it sent for each customer id; its six characters are
        // typed one per box, in order.
        String otp = State.lastOtp("1002");
        int[] boxes = {R.id.inputValueOne, R.id.inputValueTwo, R.id.inputValueThree,
                R.id.inputValueFour, R.id.inputValueFifth, R.id.inputValueSix};
        for (int i = 0; i < 6; i++) ((TextView) verify.findViewById(boxes[i])).setText(otp.substring(i, i + 1));
        verify.findViewById(R.id.submit).performClick();
        // Home has no session yet: it hands back to the login page, where the now trusted device logs
        // in (its first completed login, so the intro comes before home).
        LandingActivity home = AppFlow.follow(verify, LandingActivity.class);
        AppFlow.opens(home, StarterActivity.class);
        AppFlow.opens(submit("9841000002", Backend.PASSWORD), IntroActivity.class);
    }
}
