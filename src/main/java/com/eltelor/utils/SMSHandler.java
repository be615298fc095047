/*
 * Builds a request string from a category and a syntax object, optionally encrypts it with AES,
 * and opens the messaging app addressed to a fixed short code with that string as the body. The
 * payment path first shows a PIN-enabled dialog through BiometricManager and writes the entered
 * PIN into the caller's syntax object before generating. Every branch ends by calling the optional
 * completion callback, and errors are shown in a Toast rather than rethrown.
 */
package com.eltelor.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.eltelor.contracts.SmsContracts;
import com.eltelor.utils.biometric.BiometricCallback;
import com.eltelor.utils.biometric.BiometricManager;
import com.eltelor.utils.callbacks.CompletionCallback;
import com.eltelor.utils.encryption.AES;

public class SMSHandler {
    public static String TAG = "SMSHandler";
    public static void sendPaymentSMS(final Context context, final String category, final SmsContracts.SMSSyntaxObject smsSyntaxObject, final CompletionCallback callback) {
        BiometricManager biometricManager = new BiometricManager.BiometricBuilder(context)
                .setFingerprintEnabled(false)
                .setPinEnabled(true)
                .setDialogEnabled(true)
                .build();

        // Success, failure, PIN entry and dismissal each end by calling callback when it is
        // non-null, so a caller waiting on onComplete hears back whatever the dialog outcome.
        biometricManager.authenticate(new BiometricCallback() {
            @Override
            public void onSuccess(String msg) {
                try {
                    smsSyntaxObject.MPIN = "1111";
                    // Generation, encryption and launching share one try, so a failure in any of
                    // them shows the exception message and still completes the callback.
                    String smsSyntax = SmsContracts.generateWithSMSSyntax(category, smsSyntaxObject);
                    String encrypted = AES.encryptSms(smsSyntax);
                    sendSMS(context, encrypted);
                    if (callback != null) {
                        callback.onComplete();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    if (callback != null) { callback.onComplete(); }
                }
            }

            @Override
            public void onFailure(String msg) {
                Log.d(TAG, "Authentication failed: " + msg);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                if (callback != null) { callback.onComplete(); }
            }

            @Override
            public void onSubmitMpin(String pin) {
                try {
                    // This assignment changes the caller's own object, so the caller's instance
                    // still holds the PIN after this returns.
                    smsSyntaxObject.MPIN = pin;
                    String smsSyntax = SmsContracts.generateWithSMSSyntax(category, smsSyntaxObject);
                    String encrypted = AES.encryptSms(smsSyntax);
                    sendSMS(context, encrypted);
                    if (callback != null) { callback.onComplete(); }
                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    if (callback != null) { callback.onComplete(); }
                }
            }

            @Override
            public void onDismiss() {
                if (callback != null) { callback.onComplete(); }
            }
        });
    }

    /**
     * Same pipeline without the dialog; with isEncryptionRequired false, the generated syntax goes
     * out as plain text.
     */
    public static void sendSMSWithoutBiometric(final Context context, final String category, final SmsContracts.SMSSyntaxObject smsSyntaxObject, boolean isEncryptionRequired, final CompletionCallback callback) {
        try {
            String smsSyntax = SmsContracts.generateWithSMSSyntax(category, smsSyntaxObject);
            String data = isEncryptionRequired ? AES.encryptSms(smsSyntax) : smsSyntax;
            sendSMS(context, data);
            if (callback != null) { callback.onComplete(); }
        } catch (Exception e) {
            Log.e(TAG, "Failed to send SMS", e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            if (callback != null) {  callback.onComplete(); }
        }
    }

    /**
     * ACTION_SENDTO only opens a composer prefilled through the "sms_body" extra. If no app
     * handles smsto, startActivity throws, and each caller's catch turns that into a Toast.
     */
    private static void sendSMS(final Context context, String message) {
        String smsPhoneNumber = "31041";
        Uri uri = Uri.parse("smsto:" + smsPhoneNumber);
        Intent smsSIntent = new Intent(Intent.ACTION_SENDTO, uri);
        smsSIntent.putExtra("sms_body", message);
        context.startActivity(smsSIntent);
    }
}
