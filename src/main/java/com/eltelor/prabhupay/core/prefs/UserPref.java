package com.eltelor.prabhupay.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.utils.auth.JWTDecoder;

/**
 * What the app keeps about its user between runs (SharedPreferences "UserPref"): the session,
 * this install's device id, the last user name, fingerprint and dashboard settings, the push
 * token. Notification flags live in the "Setting" file, which ExploreFragment also reads.
 */
public class UserPref {

    private static final String NAME = "UserPref";
    private static final String SETTING = "Setting";

    private static final String ACCESS_TOKEN = "accessToken";
    private static final String REFRESH_TOKEN = "refreshToken";
    private static final String EXPIRE_TIME = "expireTime";
    private static final String CUSTOMER_ID = "customerId";
    private static final String UNIQUE_ID = "uniqueId";
    private static final String FINGERPRINT_LOGIN = "fingerprintLogin";
    private static final String FINGERPRINT_TRANSACTION = "fingerprintTransaction";
    private static final String FINGERPRINT_PIN_TRANSACTION = "fingerprintPinTransaction";
    private static final String DASH_BALANCE = "dashBalance";
    private static final String BALANCE_SHOWN = "balanceShown";
    private static final String KYC_REQUIRED = "isKycRequired";
    private static final String NOTIFICATION_TOKEN = "notificationToken";
    private static final String FAILED_NOTIFICATION_TOKEN = "failedNotificationToken";

    /** One-time facts about this install, stored as flags under their names. */
    public enum SuperFlousStatus {
        NOTIFICATION_ALL_TOPIC_SUBSCRIBED
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    // ---- session ----

    /** Stores the session, with the customer id the access token names. */
    public static void setUserSessionData(Context context, String accessToken, String refreshToken, String expireTime) {
        String customerId = accessToken == null || accessToken.isEmpty() ? "" : JWTDecoder.decodeToken(accessToken);
        prefs(context).edit()
                .putString(ACCESS_TOKEN, accessToken)
                .putString(REFRESH_TOKEN, refreshToken)
                .putString(EXPIRE_TIME, expireTime)
                .putString(CUSTOMER_ID, customerId == null ? "" : customerId)
                .apply();
    }

    /** Loads the stored session into UserCore (empty texts when there is none). */
    public static void getUserSessionData(Context context) {
        SharedPreferences p = prefs(context);
        UserCore.accessToken = p.getString(ACCESS_TOKEN, "");
        UserCore.refreshToken = p.getString(REFRESH_TOKEN, "");
        UserCore.expireTime = p.getString(EXPIRE_TIME, "");
        String customerId = p.getString(CUSTOMER_ID, "");
        if (!customerId.isEmpty()) UserCore.customerId = customerId;
    }

    /** Forgets the stored session and the one in UserCore. */
    public static void clearUserSessionData(Context context) {
        prefs(context).edit()
                .remove(ACCESS_TOKEN)
                .remove(REFRESH_TOKEN)
                .remove(EXPIRE_TIME)
                .remove(CUSTOMER_ID)
                .apply();
        UserCore.accessToken = "";
        UserCore.refreshToken = "";
        UserCore.expireTime = "";
    }

    // ---- device ----

    /** This install's device id; "" until one is set. */
    public static String getUniqueId(Context context) {
        return prefs(context).getString(UNIQUE_ID, "");
    }

    public static void setUniqueId(Context context, String uniqueId) {
        prefs(context).edit().putString(UNIQUE_ID, uniqueId).apply();
    }

    // ---- user ----

    public static String getUser(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setUser(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public String getCustomerId(Context context) {
        return prefs(context).getString(CUSTOMER_ID, "");
    }

    public void setCustomerId(Context context, String customerId) {
        prefs(context).edit().putString(CUSTOMER_ID, customerId).apply();
    }

    public static boolean getUserStatus(Context context, SuperFlousStatus status) {
        return prefs(context).getBoolean(status.name(), false);
    }

    /** Whether KYC must be verified before voting; off unless configured. */
    public static boolean isKycRequired(Context context) {
        return prefs(context).getBoolean(KYC_REQUIRED, false);
    }

    // ---- fingerprint ----

    public static boolean getFingerprintEnabledForLogin(Context context) {
        return prefs(context).getBoolean(FINGERPRINT_LOGIN, false);
    }

    public static void setFingerprintEnabledForLogin(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(FINGERPRINT_LOGIN, enabled).apply();
    }

    public static boolean getFingerprintEnabledForTransaction(Context context) {
        return prefs(context).getBoolean(FINGERPRINT_TRANSACTION, false);
    }

    public static void setFingerprintEnabledForTransaction(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(FINGERPRINT_TRANSACTION, enabled).apply();
    }

    /** Whether payments ask for the MPIN (or fingerprint) before they are sent. */
    public static boolean getFingerprintPinEnabledForTransaction(Context context) {
        return prefs(context).getBoolean(FINGERPRINT_PIN_TRANSACTION, false);
    }

    public static void toggleFingerprintPinEnabledForTransaction(Context context) {
        toggleFingerprintPinEnabledForTransactionDynamic(context, !getFingerprintPinEnabledForTransaction(context));
    }

    public static void toggleFingerprintPinEnabledForTransactionDynamic(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(FINGERPRINT_PIN_TRANSACTION, enabled).apply();
    }

    // ---- dashboard ----

    /** Whether the dashboard shows the balance when it opens. */
    public static boolean getDashBalanceStatus(Context context) {
        return prefs(context).getBoolean(DASH_BALANCE, false);
    }

    public static void setDashBalanceStatus(Context context, boolean shown) {
        prefs(context).edit().putBoolean(DASH_BALANCE, shown).apply();
    }

    /** Whether the balance is currently revealed on the dashboard. */
    public boolean isBalanceShown(Context context) {
        return prefs(context).getBoolean(BALANCE_SHOWN, false);
    }

    public void showBalance(Context context, boolean shown) {
        prefs(context).edit().putBoolean(BALANCE_SHOWN, shown).apply();
    }

    // ---- notifications ----

    public static String getNotificationToken(Context context) {
        return prefs(context).getString(NOTIFICATION_TOKEN, "");
    }

    public static void saveNotificationToken(Context context, String token) {
        prefs(context).edit().putString(NOTIFICATION_TOKEN, token).remove(FAILED_NOTIFICATION_TOKEN).apply();
    }

    /** Remembers a push token whose upload failed. */
    public static void setFailedNotificationTokenUpdate(Context context, String token) {
        prefs(context).edit().putString(FAILED_NOTIFICATION_TOKEN, token).apply();
    }

    public static void setNotificationDetails(Context context, boolean isKYCNotificationShown, boolean isAppUpdateNotificationShown) {
        context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit()
                .putBoolean("isKYCNotificationShown", isKYCNotificationShown)
                .putBoolean("isAppUpdateNotificationShown", isAppUpdateNotificationShown)
                .apply();
    }
}
