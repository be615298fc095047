package com.eltelor.utils.biometric;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

/**
 * What the device's fingerprint hardware offers.
 */
public class BiometricUtils {

    /** The device has a fingerprint sensor. */
    public static boolean isFingerprintAvailable(Context context) {
        FingerprintManager fm = fingerprintManager(context);
        return fm != null && fm.isHardwareDetected();
    }

    /** A fingerprint can be used now: a sensor and at least one enrolled finger. */
    public static boolean shouldUseBiometric(Context context) {
        FingerprintManager fm = fingerprintManager(context);
        return fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints();
    }

    static FingerprintManager fingerprintManager(Context context) {
        try {
            return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        } catch (Exception e) {
            return null;
        }
    }
}
