/*
 * Checks the start-up paths of the start activity: the launcher intent reaching the login page, an
 * offline start offering offline mode, a forced update published on the stub server, and a stored
 * session that skips login. Each test begins from a reset state. The update test adds a version to
 * the server's shared list and removes it in finally, so later tests see the original list even
 * when an assertion fails.
 */
package com.eltelor.prabhupay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;

import com.eltelor.offline.OfflineActivity;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.starter.AppUpdateActivity;
import com.eltelor.prabhupay.starter.LoginFragment;
import com.eltelor.stubserver.Env;
import com.eltelor.stubserver.State;
import com.google.gson.JsonObject;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Launch: the launcher intent, the offline dialog, a forced update, and auto-login with a stored session. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppFlow.reset();
    }

    @Test
    public void launcherIntentShowsLoginPage() {
        Context c = AppFlow.context();
        // The launch intent comes from the package manager, so the test also checks which activity
        // the manifest makes the launcher.
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        assertEquals(StarterActivity.class.getName(), launch.getComponent().getClassName());
        LoginFragment login = AppFlow.loginPage(AppFlow.start(launch));
        assertTrue(login.getView().findViewById(R.id.login_button).isShown());
    }

    @Test
    public void offlineStartOffersOfflineMode() {
        ConnectivityManager cm = (ConnectivityManager) AppFlow.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the start activity shows a dialog whose positive button leads to
        // the offline screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        StarterActivity starter = AppFlow.start(null);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.follow(starter, OfflineActivity.class);
    }

    @Test
    public void forcedUpdateOpensUpdateScreen() {
        // A newer Android version is published as forced.
        JsonObject newer = Env.obj("platform", "android", "versionCode", 451, "versionName", "2.10.4-wallet",
                "isForced", true, "updateFeatures", "Security fixes");
        synchronized (State.class) {
            // Inserted at index 0, so it is the first version the server lists; the lock guards
            // the shared state against other writers.
            State.list("versions").add(0, newer);
        }
        try {
            Intent update = AppFlow.opens(AppFlow.start(null), AppUpdateActivity.class);
            // The update screen receives the forced flag and the features text as extras.
            assertTrue(update.getBooleanExtra("INTENT_IS_FORCED", false));
            assertEquals("Security fixes", update.getStringExtra("INTENT_FEATURES"));
        } finally {
            synchronized (State.class) {
                State.list("versions").remove(newer);
            }
        }
    }

    @Test
    public void storedSessionOpensHome() {
        // With a stored session, start goes straight to home.
        Backend.login(AppFlow.context());
        AppFlow.opens(AppFlow.start(null), LandingActivity.class);
    }
}
