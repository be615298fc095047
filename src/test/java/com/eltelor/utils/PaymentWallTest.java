/*
 * Checks PaymentWall's MPIN step with the transaction PIN setting on. Submitting fetches the
 * balance, then opens a dialog whose PIN field gates the payment. submit resets the two callback
 * flags and returns the shown dialog, and confirm types the digits and presses the positive
 * button. Empty and two-digit PINs keep the dialog open with no callback; the right MPIN fires
 * both onSuccess and onComplete, and a wrong one fires only onComplete.
 */
package com.eltelor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.eltelor.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.PinInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** PaymentWall with MPIN on: the MPIN typed reaches the payment; empty, short or wrong ones stop it. */
@RunWith(RobolectricTestRunner.class)
public class PaymentWallTest {

    /**
     * The flags are one-element arrays so the anonymous Callback can set them while the test reads
     * them.
     */
    private final boolean[] success = new boolean[1];
    private final boolean[] complete = new boolean[1];

    @Test
    public void handsTheEnteredPinOnAndRefusesEmptyShortOrWrongOnes() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Backend.login(activity);
        // Turning this setting on is what makes submit ask for the MPIN.
        UserPref.toggleFingerprintPinEnabledForTransactionDynamic(activity, true);

        AlertDialog dialog = submit(activity);
        PinInput pin = dialog.findViewById(R.id.biometric_pin);
        // An empty PIN leaves the dialog open and sets an error on the field.
        confirm(dialog, pin, "");
        assertTrue(dialog.isShowing());
        assertNotNull(pin.getError());
        // A two-digit PIN is refused as well, and neither callback has run.
        confirm(dialog, pin, "12");
        assertTrue(dialog.isShowing());
        assertFalse(success[0] || complete[0]);

        confirm(dialog, pin, Backend.MPIN);
        Wait.until(() -> complete[0]);
        assertTrue(success[0]);
        // After success, UserCore.pinNumber holds the MPIN that was typed.
        assertEquals(Backend.MPIN, UserCore.pinNumber);

        // A wrong MPIN is refused by the server: the payment does not go on.
        dialog = submit(activity);
        // "9999" is sent to the server and refused there: onComplete runs but onSuccess does not.
        confirm(dialog, dialog.findViewById(R.id.biometric_pin), "9999");
        Wait.until(() -> complete[0]);
        assertFalse(success[0]);
    }

    private AlertDialog submit(AppCompatActivity activity) {
        // Resetting first keeps the previous payment's flags from satisfying the next wait.
        success[0] = false;
        complete[0] = false;
        new PaymentWall.Builder(activity)
                .setAmount("100")
                .setDescription("Pay Rs. 100?")
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        success[0] = true;
                    }

                    @Override
                    public void onComplete() {
                        complete[0] = true;
                    }
                });
        // The balance is fetched first, then the MPIN dialog opens.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.biometric_pin) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm(AlertDialog dialog, PinInput pin, String digits) {
        pin.getEditText().setText(digits);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted to the main looper before the test checks the
        // dialog.
        ShadowLooper.idleMainLooper();
    }
}
