/*
 * Gathers static helpers that build dialogs through the app's AlertDialog builder, plus a plain
 * toast. Every dialog has a single Ok button except the KYC alert, which has a tinted button that
 * opens the KYC form and a Cancel button. The helpers differ mainly in what Ok does: close the
 * dialog, finish the activity, run a callback or run a given listener.
 */
package com.eltelor.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.eltelor.utils.interfaces.SimpleCallback;

/**
 * One-line toasts and message dialogs used across the screens.
 */
public class QuickUI {

    /** KYC registration form, named by class name so this class does not depend on it. */
    private static final String KYC_FORM = "com.eltelor.prabhupay.kyc.KYCDetailsRegistrationActivity";

    public static void showToast(Context context, String message) {
        // A null context drops the message without any notice.
        if (context == null) return;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Error message with a single Ok that only closes the dialog.
     */
    public static void errDialog(Context context, String message) {
        // Dialogs need an Activity, so any other context, including null, gets a toast instead,
        // and the toast itself does nothing for null.
        if (!(context instanceof Activity)) {
            showToast(context, message);
            return;
        }
        new AlertDialog.Builder((Activity) context)
                .setTitle("Sorry!")
                .setMessage(message)
                .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The screen cannot go on: Ok closes the activity.
     */
    public static void failedDialog(UIFragmentActivity activity, String message) {
        // The dialog is not cancellable, so neither back nor an outside tap can close it. Ok is
        // the only way out, and it finishes the activity.
        new AlertDialog.Builder(activity)
                .setTitle("Failed")
                .setMessage(message)
                .setCancellable(false)
                .setPositiveButton("Ok", (dialog, which) -> activity.finish())
                .show();
    }

    /**
     * Ok closes the dialog, and because setCancellable is not called, the builder's default
     * cancellable setting applies.
     */
    public static void showBasicAlertDialog(FragmentActivity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The callback runs when Ok is pressed.
     */
    public static void showBasicAlertDialog(FragmentActivity activity, String title, String message, boolean cancellable, SimpleCallback onOk) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancellable(cancellable)
                .setPositiveButton("Ok", (dialog, which) -> {
                    // A null callback is allowed; Ok then only closes the dialog, as dialog
                    // buttons do by default.
                    if (onOk != null) onOk.call();
                })
                .show();
    }

    public static void showDialog(Activity activity, String message) {
        // Delegates with a listener that just closes the dialog, keeping the non-cancellable
        // "Alert" dialog.
        showDialog(activity, message, (dialog, which) -> dialog.dismiss());
    }

    public static void showDialog(Activity activity, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(activity)
                .setTitle("Alert")
                .setMessage(message)
                .setCancellable(false)
                .setPositiveButton("Ok", onOk)
                .show();
    }

    /**
     * KYC must be filled before this service: offers to open the KYC form.
     */
    public static void showKycNotFilledAlert(FragmentActivity activity) {
        showKycAlert(activity, "Please fill your KYC details to use this service.");
    }

    public static void showKycNotFilledAlertVoting(Activity activity) {
        showKycAlert(activity, "Please fill your KYC details to vote.");
    }

    /**
     * Fill KYC starts the form by class name and is tinted through setButtonHighlight. The dialog
     * keeps the builder's default cancellable setting, so back also closes it.
     */
    private static void showKycAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle("KYC not verified")
                .setMessage(message)
                .setPositiveButton("Fill KYC", (dialog, which) ->
                        activity.startActivity(new Intent().setClassName(activity, KYC_FORM)))
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .setButtonHighlight(DialogInterface.BUTTON_POSITIVE)
                .show();
    }

    public static void showServiceNotAvailable(FragmentActivity activity) {
        showBasicAlertDialog(activity, "Sorry!", "This service is not available at the moment.");
    }
}
