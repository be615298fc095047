package com.eltelor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.customviews.PinInput;
import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Driving the app's screens in a test: finding shown views, tapping, choosing, confirming a payment. */
public final class Screen {

    /** The shown view with this id in the activity (screens stacked with add keep earlier ones underneath). */
    public static <T extends View> T view(Activity a, int id) {
        return view(() -> a.getWindow().getDecorView(), id);
    }

    /** The shown view with this id in the latest dialog (bottom sheets, pickers). */
    public static <T extends View> T dialogView(int id) {
        return view(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || d.getWindow() == null ? null : d.getWindow().getDecorView();
        }, id);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(java.util.function.Supplier<View> root, int id) {
        View[] found = new View[1];
        Wait.until(() -> root.get() != null && (found[0] = shown(root.get(), id)) != null);
        return (T) found[0];
    }

    private static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View f = shown(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The fragment shown in R.id.fragment (UIFragmentActivity's page), once its view is there. */
    public static Fragment page(FragmentActivity a) {
        Wait.until(() -> a.getSupportFragmentManager().findFragmentById(R.id.fragment) != null
                && a.getSupportFragmentManager().findFragmentById(R.id.fragment).getView() != null);
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** The view of the (last added) fragment of this type, once it is there. */
    public static View page(FragmentActivity a, Class<? extends Fragment> type) {
        Fragment[] f = new Fragment[1];
        Wait.until(() -> {
            f[0] = null;
            for (Fragment x : a.getSupportFragmentManager().getFragments()) if (type.isInstance(x) && x.getView() != null) f[0] = x;
            return f[0] != null;
        });
        return f[0].getView();
    }

    /** The item view of a list row, once the list has laid it out (frames are let run). */
    public static View row(RecyclerView list, int position) {
        Wait.until(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The item view of the list row showing this text (e.g. a tile or hospital name). */
    public static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        Wait.until(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
                if (h == null) list.scrollToPosition(i);
                else if (shows(h.itemView, text)) found[0] = h.itemView;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean shows(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps a view (AnimButton takes its taps on its inner button). */
    public static void click(View v) {
        if (v instanceof AnimButton) ((AnimButton) v).doClick();
        else v.performClick();
    }

    public static void click(Activity a, int id) {
        click(view(a, id));
    }

    /** Taps the field of a dropdown. */
    public static void tap(DropdownSelectView dropdown) {
        ((TextInputLayout) ((ViewGroup) dropdown).getChildAt(0)).getEditText().performClick();
    }

    /** Chooses the item with this value (or name) once the dropdown has it. */
    public static void pick(DropdownSelectView dropdown, String valueOrName) {
        Wait.until(() -> {
            dropdown.setSelection(valueOrName);
            return valueOrName.equals(dropdown.getSelectedItem().Value) || valueOrName.equals(dropdown.getSelectedItem().Name);
        });
    }

    /** Confirms the PaymentWall dialog (no MPIN is asked with the default settings). */
    public static void confirmPayment() {
        Wait.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (!(d instanceof AlertDialog) || !d.isShowing()) return false;
            View b = ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
            return b != null && "Confirm".contentEquals(((android.widget.Button) b).getText());
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Confirms the PaymentWall, typing the seed customer's MPIN when it asks for one. */
    public static void confirmPaymentWithMpin() {
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        PinInput pin = ShadowDialog.getLatestDialog().findViewById(com.eltelor.R.id.biometric_pin);
        if (pin != null) pin.getEditText().setText(Backend.MPIN);
        confirmPayment();
    }

    /** Waits until the activity starts this screen (skipping others it started) and returns the intent. */
    public static Intent started(Activity a, Class<?> screen) {
        Wait.until(() -> {
            Intent i = shadowOf(a).peekNextStartedActivity();
            if (i != null && !screen.getName().equals(i.getComponent().getClassName())) shadowOf(a).getNextStartedActivity();
            return i != null && screen.getName().equals(i.getComponent().getClassName());
        });
        return shadowOf(a).getNextStartedActivity();
    }
}
