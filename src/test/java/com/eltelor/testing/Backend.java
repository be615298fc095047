package com.eltelor.testing;

import android.content.Context;

import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.models.UserLogin;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.stubserver.StubServer;

/**
 * The replacement backend for tests: starts it in this JVM (ApiCore is pointed at it through
 * the walletapp.server property) and logs in its seed customer.
 */
public final class Backend {

    /** Seed customer 1001 of stubs/server/data/customers.json. */
    public static final String USER = "9841000001";
    public static final String PASSWORD = "Test@1234";
    public static final String MPIN = "1234";
    public static final String DEVICE = "robolectric-device";

    /** Starts the server once and returns its address, e.g. http://127.0.0.1:PORT. */
    public static String start() {
        return StubServer.startOnce();
    }

    /** Logs the seed customer in through UserRepo.login, so UserCore holds a session. */
    public static void login(Context context) {
        Throwable e = login(context, USER, PASSWORD).error;
        if (e != null) throw new AssertionError("seed login failed", e);
    }

    /** Logs in through UserRepo.login with this device's id; the outcome carries the error, if any. */
    public static Wait.Result<Object> login(Context context, String user, String password) {
        start();
        if (UserPref.getUniqueId(context).isEmpty()) UserPref.setUniqueId(context, DEVICE);
        UserLogin req = new UserLogin();
        req.username = user;
        req.password = password;
        req.uniqueId = UserPref.getUniqueId(context);
        req.deviceName = "Robolectric";
        req.appVersion = "2.10.3-wallet";
        return Wait.on(UserRepo.login(context, req));
    }

    /** Forgets the session in memory and in the prefs. */
    public static void logout(Context context) {
        UserPref.clearUserSessionData(context);
        UserCore.customerId = "";
    }
}
