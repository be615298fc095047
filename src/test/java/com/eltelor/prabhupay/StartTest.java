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
import com.eltelor.prabhupay.starter.LoginFragment;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Launch: the launcher intent, the offline dialog, and auto-login with a stored session. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppFlow.reset();
    }

    @Test
    public void launcherIntentShowsLoginPage() {
        Context c = AppFlow.context();
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        assertEquals(StarterActivity.class.getName(), launch.getComponent().getClassName());
        LoginFragment login = AppFlow.loginPage(AppFlow.start(launch));
        assertTrue(login.getView().findViewById(R.id.login_button).isShown());
    }

    @Test
    public void offlineStartOffersOfflineMode() {
        ConnectivityManager cm = (ConnectivityManager) AppFlow.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        StarterActivity starter = AppFlow.start(null);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.follow(starter, OfflineActivity.class);
    }

    @Test
    public void storedSessionOpensHome() {
        Backend.login(AppFlow.context());
        AppFlow.opens(AppFlow.start(null), LandingActivity.class);
    }
}
