/*
 * Logs in as a second customer on its own device id, opens the KYC-pending screen twice and checks
 * both ways out. On the first instance the back key clears the in-memory access token, starts
 * StarterActivity and finishes the screen; on the second, the logout link also starts
 * StarterActivity.
 */
package com.eltelor.prabhupay.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The KYC-pending screen (nothing in the app starts it): back or logout ends the session. */
@RunWith(RobolectricTestRunner.class)
public class KycPendingTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Test
    public void onlyWayOutIsLogout() {
        // The unique id is stored before Backend.login runs, so the login sees it; asserting a
        // null error stops the test at once if the login fails.
        UserPref.setUniqueId(ctx, "device-of-hari");
        assertEquals(null, Backend.login(ctx, "9841000002", Backend.PASSWORD).error);
        KYCPendingActivity a = Robolectric.buildActivity(KYCPendingActivity.class,
                new Intent(ctx, KYCPendingActivity.class)).setup().get();

        // The token check right after the back press shows that back ends the session, not just
        // the screen.
        a.onBackPressed();
        assertEquals("", UserCore.accessToken);
        assertEquals(StarterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // A fresh instance is built because the first one is already finishing; its logout link
        // must lead to the same start screen.
        KYCPendingActivity b = Robolectric.buildActivity(KYCPendingActivity.class,
                new Intent(ctx, KYCPendingActivity.class)).setup().get();
        b.findViewById(R.id.text_view_logout).performClick();
        assertEquals(StarterActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }
}
