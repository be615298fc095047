/*
 * Checks signing in, how the session is kept and Reflect dispatch. Every test starts logged out. A
 * wrong password yields AuthenticatorException and an empty access token, the right one fills the
 * UserCore statics, those statics can be blanked and read back from UserPref until the prefs are
 * cleared, and Reflect.repoGet is compared with a direct ApiCore call for the same balance.
 */
package com.eltelor.prabhupay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.AuthenticatorException;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.contracts.UriContracts;
import com.eltelor.core.api.ApiCore;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.utils.reflection.Reflect;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Observable;

/** Login against the replacement server, the session kept in UserCore/UserPref, Reflect dispatch. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        // Logs out before each test so no session is carried in from another test.
        Backend.logout(ctx);
    }

    @Test
    public void wrongPasswordIsRefusedRightOneGivesASession() {
        Throwable refused = Backend.login(ctx, Backend.USER, "Wrong@123").error;
        // Passing the error's text as the message shows what was thrown if it is not an
        // AuthenticatorException.
        assertTrue(String.valueOf(refused), refused instanceof AuthenticatorException);
        assertEquals("", UserCore.accessToken);

        assertEquals(null, Backend.login(ctx, Backend.USER, Backend.PASSWORD).error);
        assertEquals("1001", UserCore.customerId);
        assertFalse(UserCore.refreshToken.isEmpty());
        // expireTime is in seconds since the epoch, so the current time in milliseconds is divided
        // by 1000 before comparing.
        assertTrue(Long.parseLong(UserCore.expireTime) > System.currentTimeMillis() / 1000);
        assertEquals(Backend.USER, UserCore.mobileNumber);
    }

    @Test
    public void sessionSurvivesInPrefsUntilCleared() {
        Backend.login(ctx);
        String access = UserCore.accessToken, refresh = UserCore.refreshToken, exp = UserCore.expireTime;
        // Blanking the in-memory statics shows that the values read next come from the prefs.
        UserCore.accessToken = UserCore.refreshToken = UserCore.expireTime = UserCore.customerId = "";

        UserPref.getUserSessionData(ctx);
        assertEquals(access, UserCore.accessToken);
        assertEquals(refresh, UserCore.refreshToken);
        assertEquals(exp, UserCore.expireTime);
        assertEquals("1001", UserCore.customerId);
        assertEquals("1001", new UserPref().getCustomerId(ctx));

        // After clearing, reading the prefs again leaves access token and expiry as empty strings.
        UserPref.clearUserSessionData(ctx);
        UserPref.getUserSessionData(ctx);
        assertEquals("", UserCore.accessToken);
        assertEquals("", UserCore.expireTime);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reflectDispatchesToTheAnnotatedRepositoryMethod() {
        Backend.login(ctx);
        // repoGet finds getBalance under URI_USER_REPO and returns an Observable; Wait.value
        // blocks for its value.
        String balance = Wait.value((Observable<String>) Reflect.repoGet(UriContracts.URI_USER_REPO, "getBalance", ctx));
        JsonObject direct = Wait.value(ApiCore.send(ctx, "Customer/Balance", new JsonObject()));
        assertEquals(direct.getAsJsonObject("data").get("balance").getAsString(), balance);
        // The repository call also stores the balance it got in UserCore.
        assertEquals(balance, UserCore.balance);
        try {
            // An unknown key throws IllegalArgumentException; reaching the next line fails the
            // test.
            Reflect.repoGet(UriContracts.URI_USER_REPO, "noSuchKey", ctx);
            throw new AssertionError("unknown key dispatched");
        } catch (IllegalArgumentException expected) {
        }
    }
}
