/*
 * Turns builder flags into a confirmation flow. authenticate either fails at once, or shows an
 * AlertDialog, listens on the fingerprint sensor, or does both. The dialog and the fingerprint
 * session share the cancellationSignal field, so Cancel, back, a valid PIN or dismiss() stop the
 * sensor as the dialog closes. The flags are fixed by build(), while dialog and cancellationSignal
 * hold the latest run.
 */
package com.eltelor.utils.biometric;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eltelor.R;
import com.eltelor.utils.customviews.PinInput;

/**
 * A confirmation dialog that can ask for the fingerprint and/or the MPIN.
 * <ul>
 * <li>fingerprint enabled: a recognised finger reports onSuccess, a failed read onFailure;</li>
 * <li>PIN enabled: Confirm with a valid 4-digit PIN reports onSubmitMpin(pin);</li>
 * <li>neither: Confirm reports onSuccess.</li>
 * </ul>
 * Cancel (or back) reports onDismiss.
 */
public class BiometricManager {

    private final Context context;
    private final String title;
    private final String description;
    private final boolean fingerprintEnabled;
    private final boolean pinEnabled;
    private final boolean dialogEnabled;

    private AlertDialog dialog;
    private CancellationSignal cancellationSignal;

    private BiometricManager(BiometricBuilder builder) {
        this.context = builder.context;
        this.title = builder.title;
        this.description = builder.description;
        this.fingerprintEnabled = builder.fingerprintEnabled;
        this.pinEnabled = builder.pinEnabled;
        this.dialogEnabled = builder.dialogEnabled;
    }

    /**
     * Fingerprint requested but unusable (no sensor or no enrolled finger) with no PIN fails at
     * once. If a PIN is also on, the dialog shows only the PIN field. The dialog is skipped only
     * for a usable fingerprint with PIN and dialog both off. In that case only the sensor listens.
     */
    public void authenticate(BiometricCallback callback) {
        boolean useFingerprint = fingerprintEnabled && BiometricUtils.shouldUseBiometric(context);
        if (fingerprintEnabled && !useFingerprint && !pinEnabled) {
            callback.onFailure("Fingerprint is not available on this device");
            return;
        }
        if (dialogEnabled || pinEnabled || !useFingerprint) showDialog(callback, useFingerprint);
        if (useFingerprint) startFingerprint(callback);
    }

    private void showDialog(BiometricCallback callback, boolean useFingerprint) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // 20dp turned into pixels. At density 2.0 the sides get 40px, the top 20px and the bottom
        // none.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad / 2, pad, 0);

        if (!TextUtils.isEmpty(description)) {
            TextView text = new TextView(context);
            text.setId(R.id.biometric_description);
            text.setText(description);
            content.addView(text);
        }
        // The hint appears only when the sensor will actually listen, not merely when fingerprint
        // was requested.
        if (useFingerprint) {
            TextView hint = new TextView(context);
            hint.setText("Touch the fingerprint sensor");
            hint.setPadding(0, pad / 2, 0, 0);
            content.addView(hint);
        }
        PinInput pinInput = null;
        if (pinEnabled) {
            pinInput = new PinInput(context);
            pinInput.setId(R.id.biometric_pin);
            pinInput.setHint("Enter MPIN");
            content.addView(pinInput);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(TextUtils.isEmpty(title) ? "Confirmation" : title)
                .setView(content)
                .setNegativeButton("Cancel", (d, which) -> {
                    // Stops the sensor before reporting, and the resulting cancel error is ignored
                    // in startFingerprint.
                    cancelFingerprint();
                    callback.onDismiss();
                })
                .setOnCancelListener(d -> {
                    cancelFingerprint();
                    callback.onDismiss();
                });
        // A fingerprint-only dialog gets Cancel alone. The null listener is replaced after show(),
        // because the button exists only once the dialog is shown, and the default handling would
        // close the dialog on every click.
        if (pinEnabled || !useFingerprint) builder.setPositiveButton("Confirm", null);
        dialog = builder.create();
        dialog.show();

        Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (confirm != null && confirm.getVisibility() == View.VISIBLE) {
            final PinInput pin = pinInput;
            confirm.setOnClickListener(v -> {
                if (pin != null) {
                    // The dialog stays open until a valid PIN is typed.
                    if (!pin.isValid()) return;
                    // dismiss() does not fire the cancel listener, so submitting the PIN does not
                    // also report onDismiss.
                    cancelFingerprint();
                    dialog.dismiss();
                    callback.onSubmitMpin(pin.getText());
                } else {
                    // Confirm without a PIN exists only when no fingerprint session runs, so
                    // nothing needs cancelling here.
                    dialog.dismiss();
                    callback.onSuccess("confirmed");
                }
            });
        }
    }

    private void startFingerprint(BiometricCallback callback) {
        FingerprintManager fm = BiometricUtils.fingerprintManager(context);
        if (fm == null) return;
        cancellationSignal = new CancellationSignal();
        // With no CryptoObject the result only says an enrolled finger matched.
        // onAuthenticationFailed may fire for several touches while the session keeps listening.
        // Success does not close the dialog here.
        fm.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                callback.onSuccess("fingerprint");
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onFailure("Fingerprint not recognised");
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Cancelling through the signal ends the session with FINGERPRINT_ERROR_CANCELED.
                // That error is skipped so closing the dialog is not reported as a failure.
                if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    callback.onFailure(String.valueOf(errString));
                }
            }
        }, null);
    }

    private void cancelFingerprint() {
        // Guarded so a second stop, such as dismiss() after Cancel, does not cancel twice.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) cancellationSignal.cancel();
    }

    /** Closes the dialog and stops listening for a finger; reports nothing. */
    public void dismiss() {
        cancelFingerprint();
        if (dialog != null && dialog.isShowing()) {
            // Clearing the listener first means closing from code never reports onDismiss.
            dialog.setOnCancelListener(null);
            dialog.dismiss();
        }
    }

    /**
     * Every flag starts false and both texts start null. That gives a plain Confirm/Cancel dialog
     * titled "Confirmation". Later setter calls do not change a manager already built.
     */
    public static class BiometricBuilder {
        private final Context context;
        private String title;
        private String description;
        private boolean fingerprintEnabled;
        private boolean pinEnabled;
        private boolean dialogEnabled;

        public BiometricBuilder(Context context) {
            this.context = context;
        }

        public BiometricBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public BiometricBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public BiometricBuilder setFingerprintEnabled(boolean enabled) {
            this.fingerprintEnabled = enabled;
            return this;
        }

        public BiometricBuilder setPinEnabled(boolean enabled) {
            this.pinEnabled = enabled;
            return this;
        }

        public BiometricBuilder setDialogEnabled(boolean enabled) {
            this.dialogEnabled = enabled;
            return this;
        }

        public BiometricManager build() {
            return new BiometricManager(this);
        }
    }
}
