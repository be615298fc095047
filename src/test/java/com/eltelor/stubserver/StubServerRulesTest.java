/*
 * Tests the stub server's own rules over real HTTP in a plain JUnit run: password login,
 * refresh-token rotation, device activation by OTP, and payment debits. post sends a JSON body,
 * with an optional bearer token, to the server started once for the JVM and parses the reply as a
 * JSON object. The payment test calls Payments.pay directly and checks both the balance change and
 * the error status raised for each refused case.
 */
package com.eltelor.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/** Rules of the replacement server itself: login, new-device OTP, refresh, payment debit. */
public class StubServerRulesTest {
    /**
     * startOnce returns the server's base address; every request path is resolved under this API
     * prefix.
     */
    private static final String SYS = StubServer.startOnce() + "/sys.walletapp.example/api/";

    /**
     * kv is given as alternating keys and values in the calls below; a reply body that is not a
     * JSON object makes parsing throw.
     */
    private static JsonObject post(String path, String bearer, Object... kv) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(SYS + path))
                .POST(HttpRequest.BodyPublishers.ofString(Env.obj(kv).toString()));
        if (bearer != null) b.header("Authorization", "Bearer " + bearer);
        String body = HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString()).body();
        return JsonParser.parseString(body).getAsJsonObject();
    }

    @Test
    public void loginChecksPasswordAndRefreshRotatesTokens() throws Exception {
        assertFalse(post("Token/RequestTokenForCustomer", null, "username", "9841000001", "password", "wrong").get("success").getAsBoolean());
        JsonObject ok = post("Token/RequestTokenForCustomer", null, "username", "9841000001", "password", "Test@1234", "uniqueId", "d1");
        String refresh = ok.getAsJsonObject("data").get("refreshToken").getAsString();
        String access = ok.getAsJsonObject("data").get("accessToken").getAsString();
        // The access token must resolve to customer id 1001, the owner of username 9841000001.
        assertEquals("1001", Jwt.verifyAccess(access));
        assertTrue(post("Customer/Balance", access).get("success").getAsBoolean());
        assertTrue(post("Token/Refresh/refresh", refresh, "uniqueId", "d1").get("success").getAsBoolean());
        // Reusing the same refresh token fails: each refresh token works only once.
        assertFalse(post("Token/Refresh/refresh", refresh, "uniqueId", "d1").get("success").getAsBoolean());
    }

    @Test
    public void newDeviceNeedsTheOtpSent() throws Exception {
        JsonObject r = post("Token/RequestTokenForCustomer", null, "username", "9841000002", "password", "Test@1234", "uniqueId", "new-phone");
        // The first login from device "new-phone" answers status "70", not a session.
        assertEquals("70", r.get("status").getAsString());
        assertFalse(post("Customer/NewDeviceActivation", null, "encrpytCusId", "1002", "otPcode", "x", "uniqueId", "new-phone").get("success").getAsBoolean());
        // Only the OTP that State recorded for customer 1002 activates the device; the wrong code
        // "x" above is refused.
        assertTrue(post("Customer/NewDeviceActivation", null, "encrpytCusId", "1002", "otPcode", State.lastOtp("1002"), "uniqueId", "new-phone").get("success").getAsBoolean());
        assertTrue(post("Token/RequestTokenForCustomer", null, "username", "9841000002", "password", "Test@1234", "uniqueId", "new-phone").get("success").getAsBoolean());
    }

    @Test
    public void paymentDebitsAndRefusesWrongMpinOrTooLittleBalance() {
        Customer c = State.customer("1002");
        double before = c.balance;
        // A payment of 100 with a charge of 5 and MPIN 4321 debits 105 in total and is stored as a
        // transaction.
        Txn t = Payments.pay(c, "4321", 100, 5, "RC", "Top-up", "1", "9841000002", new JsonObject());
        assertEquals(before - 105, c.balance, 0.001);
        // The new transaction must be the first entry of customer 1002's list.
        assertEquals(t.id, State.txns("1002").get(0).id);
        // Asking for one more than the balance must raise status "99"; a wrong MPIN, "0000", must
        // raise "01".
        assertEquals("99", expectError(() -> Payments.pay(c, "4321", c.balance + 1, 0, "RC", "Top-up", "1", "", null)));
        assertEquals("01", expectError(() -> Payments.pay(c, "0000", 1, 0, "RC", "Top-up", "1", "", null)));
        // Neither refused payment changed the balance; it still stands 105 below the start.
        assertEquals(before - 105, c.balance, 0.001);
    }

    /**
     * Returns the ApiError's status, or "none" when nothing was thrown, so a missing error shows
     * as a failed comparison; other exceptions pass through.
     */
    private static String expectError(Runnable r) {
        try {
            r.run();
        } catch (ApiError e) {
            return e.status;
        }
        return "none";
    }
}
