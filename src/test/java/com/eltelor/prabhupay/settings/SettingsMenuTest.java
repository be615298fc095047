/*
 * Runs through the Settings rows in one test. The QR row shows a dialog with the code image, and
 * the contact dialog closes on cancel. FAQ and About start their activities, with About given the
 * type extra "wallet". Logout, once confirmed, restarts at StarterActivity.
 */
package com.eltelor.prabhupay.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.activities.AboutusActivity;
import com.eltelor.common.activities.FAQActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** SettingActivity as the drawer's "Settings" item opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Test
    public void qrContactFaqAboutAndLogout() {
        Backend.login(ctx);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class,
                new Intent().setClassName(ctx, "com.eltelor.prabhupay.settings.SettingActivity")).setup().get();
        // The action bar title is "Menu", not the activity name.
        assertEquals("Menu", a.getSupportActionBar().getTitle());

        a.findViewById(R.id.settings_qr_code).performClick();
        // The QR row shows its code in a dialog; the test checks only that the image view is
        // there.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.me_ivQRCode));

        a.findViewById(R.id.settings_contact_us).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        // Cancel must dismiss the contact dialog, not just hide its content.
        contact.findViewById(R.id.cancel).performClick();
        assertFalse(contact.isShowing());

        a.findViewById(R.id.settings_faqs).performClick();
        // Taking the FAQ intent off the queue means the next getNextStartedActivity returns the
        // About intent.
        assertEquals(FAQActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.settings_about_us).performClick();
        Intent about = shadowOf(a).getNextStartedActivity();
        assertEquals(AboutusActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("wallet", about.getStringExtra("type"));

        // Logout needs the AlertDialog's positive button. The restart happens asynchronously, so
        // the test peeks until an intent is there, then takes it for the class check.
        a.findViewById(R.id.setting_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(StarterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
