/*
 * Exercises ApiCore.send against the test backend. A successful call and a refused login both
 * arrive as one JSON body through onNext on the main thread, while a connection failure arrives
 * through onError. The tests also check that the server-URL property redirects request URLs and
 * that an expiring token is refreshed before the call. Each test starts from a fresh login,
 * because the refresh test overwrites the static tokens in UserCore.
 */
package com.eltelor.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** ApiCore against the running replacement server: envelope, errors, token refresh. */
@RunWith(RobolectricTestRunner.class)
public class ApiCoreTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        // Logging out first drops any session an earlier test changed, so that login stores a
        // fresh one.
        Backend.logout(ctx);
        Backend.login(ctx);
    }

    @Test
    public void bodyIsEmittedOnceOnTheMainThreadAndFailuresAreBodies() {
        List<String> events = new ArrayList<>();
        // A one-element holder lets the lambda store the body.
        JsonObject[] body = new JsonObject[1];
        ApiCore.send(ctx, "Customer/Balance", new JsonObject()).subscribe(
                v -> {
                    events.add(Looper.myLooper() == Looper.getMainLooper() ? "next@main" : "next@other");
                    body[0] = v;
                },
                e -> events.add("error " + e),
                () -> events.add("complete"));
        // The wait stops on completion or on any second event. An error or a repeated onNext
        // therefore ends the wait and fails the list comparison instead of hanging.
        Wait.until(() -> events.contains("complete") || events.size() > 1);
        assertEquals(Arrays.asList("next@main", "complete"), events);
        assertTrue(body[0].get("success").getAsBoolean());
        assertTrue(body[0].getAsJsonObject("data").has("balance"));

        JsonObject login = new JsonObject();
        login.addProperty("username", Backend.USER);
        login.addProperty("password", "wrong");
        // A wrong password is a server refusal, not a transport failure. It arrives as a body with
        // success false that Wait.value can read.
        JsonObject refused = Wait.value(ApiCore.send(ctx, "Token/RequestTokenForCustomer", login));
        assertFalse(refused.get("success").getAsBoolean());
        assertFalse(refused.get("message").getAsString().isEmpty());
    }

    @Test
    public void networkFailureReachesOnErrorUnchanged() {
        String server = System.getProperty(ApiCore.SERVER_PROPERTY);
        // Port 1 on loopback has no listener, so the connection is refused and the
        // ConnectException must reach onError unwrapped.
        System.setProperty(ApiCore.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            Throwable e = Wait.on(ApiCore.send(ctx, "AppVersion/GetList", new JsonObject())).error;
            assertTrue(String.valueOf(e), e instanceof ConnectException);
        } finally {
            System.setProperty(ApiCore.SERVER_PROPERTY, server);
        }
        System.clearProperty(ApiCore.SERVER_PROPERTY);
        assertEquals("https://sys.walletapp.example/api/X", ApiCore.serverUrl("https://sys.walletapp.example/api/X"));
        Backend.start();
        assertEquals(server + "/sys.walletapp.example/api/X", ApiCore.serverUrl("https://sys.walletapp.example/api/X"));
    }

    @Test
    public void expiringTokenIsRefreshedBeforeTheCall() {
        String oldRefresh = UserCore.refreshToken;
        // The expiry, in epoch seconds, is set five seconds ahead, and send must treat that as
        // about to expire: afterwards the assertions expect a new refresh token and an expiry that
        // is no longer close.
        UserCore.expireTime = String.valueOf(System.currentTimeMillis() / 1000 + 5);

        JsonObject balance = Wait.value(ApiCore.send(ctx, "Customer/Balance", new JsonObject()));
        assertTrue(balance.get("success").getAsBoolean());
        assertNotEquals(oldRefresh, UserCore.refreshToken);
        assertFalse(com.eltelor.utils.TimeUtils.aboutToExpire(UserCore.expireTime));

        // A refresh the server refuses fails the call and wipes the stored session.
        UserCore.refreshToken = "revoked";
        UserCore.expireTime = String.valueOf(System.currentTimeMillis() / 1000);
        Throwable e = Wait.on(ApiCore.send(ctx, "Customer/Balance", new JsonObject())).error;
        // The refused refresh surfaces as an Error.
        assertTrue(String.valueOf(e), e instanceof Error);
        // Reloading from preferences shows whether the stored session was wiped: the access token
        // reads back empty.
        UserPref.getUserSessionData(ctx);
        assertEquals("", UserCore.accessToken);
    }
}
