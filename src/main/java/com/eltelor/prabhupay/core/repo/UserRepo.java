/*
 * Wraps the customer account endpoints as RxJava streams: each method builds a JSON body, sends it
 * through ApiCore.send to a named endpoint, and maps the reply envelope (success flag, status,
 * message, data) either to a value or to a thrown exception that reaches the subscriber as a
 * stream error. Successful replies write into static fields of UserCore, and session tokens, login
 * identity and notification tokens also go into UserPref, so callers share state through those
 * globals rather than through return values. Several flows depend on that order: calls that send
 * UserCore.customerId need an earlier call in this class to have stored it. lightRefresh guards
 * refreshToken with a volatile flag so that only one refresh runs at a time.
 */
package com.eltelor.prabhupay.core.repo;

import android.accounts.AuthenticatorException;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.core.api.ApiCore;
import com.eltelor.core.api.errors.UnNeededException;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.api.UserAPI;
import com.eltelor.prabhupay.core.models.UserLogin;
import com.eltelor.prabhupay.core.models.history.HistoryCollection;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.StringUtils;
import com.eltelor.utils.TimeUtils;
import com.eltelor.utils.annotations.RepoGet;
import com.eltelor.utils.annotations.Unused;
import com.eltelor.utils.auth.JWTDecoder;
import com.eltelor.utils.customviews.EmailPhoneInputView;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.observers.DisposableCompletableObserver;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Repository that holds user-centric operations like login etc.
 */
public class UserRepo {
    public static final String TAG = "UserRepo";
    static ClipboardManager myClipboard;

    /**
     * Sends the login model with requestFromFlag 0. On success it fills the session fields of
     * UserCore and persists them. Every non-success path throws, so the Completable only completes
     * after a successful login, and ignoreElements hides the payload from the caller.
     */
    public static Completable login(Context context, UserLogin req) {
        Log.i(TAG, "login: ");
        // The shared Gson instance turns the request model's fields into the JSON keys, and
        // requestFromFlag is added on top of them.
        JsonObject body = JsonUtils.gson.toJsonTree(req).getAsJsonObject();
        body.addProperty("requestFromFlag", 0);
        return ApiCore
                .send(context, "Token/RequestTokenForCustomer", body)
                .map(payload -> {
                    Log.e(TAG, "login: status " + payload.get("status"));
                    if (payload.get("success").getAsBoolean()) {

                        JsonObject data = payload.get("data").getAsJsonObject();
                        // Status is read from the top level of the envelope, while both tokens
                        // come from the data object.
                        UserCore.loginStatus = payload.get("status").getAsString();
                        UserCore.accessToken = data.get("accessToken").getAsString();
                        UserCore.refreshToken = data.get("refreshToken").getAsString();
                        // Expiry and customer id are decoded from the new access token rather than
                        // read from response fields, so they always match the token that was just
                        // stored.
                        UserCore.expireTime = JWTDecoder.decodeExpireTime(UserCore.accessToken);
                        UserCore.customerId = JWTDecoder.decodeToken(UserCore.accessToken);
                        // Both branches assign uniqueId, so a value left from a previous session
                        // is always replaced: by the stored id, or by an empty string when none is
                        // stored.
                        if (!UserPref.getUniqueId(context).isEmpty()){
                            UserCore.uniqueId = UserPref.getUniqueId(context);
                        } else {
                            UserCore.uniqueId = "";
                        }
                        // Persisting the three session values lets lightRefresh reload the expiry
                        // through UserPref.getUserSessionData when the in-memory value is empty.
                        UserPref.setUserSessionData(context,
                                UserCore.accessToken,
                                UserCore.refreshToken,
                                UserCore.expireTime);

                        // The last stored login name decides whether the fingerprint settings
                        // carry over. If it is empty (first login) or the same username, the
                        // settings stay as they are.
                        String oldUser = UserPref.getUser(context, "PREF_PHONEOREMAIL");
                        if (!TextUtils.isEmpty(oldUser)) {
                            if (!req.username.equals(oldUser)) {
                                //same device, different user (clear the old prefs)
                                UserPref.setFingerprintEnabledForLogin(context, false);
                                UserPref.setFingerprintEnabledForTransaction(context, false);
                            }
                        }
                        // Written only after the comparison above, so the next login compares
                        // against this username.
                        UserPref.setUser(context, "PREF_PHONEOREMAIL", req.username);
                        // A phone-shaped username goes to mobileNumber and is also saved as
                        // PREF_PHONE. Any other username is taken as an email and kept only in
                        // memory.
                        if (EmailPhoneInputView.isPhone(req.username)) {
                            UserCore.mobileNumber = req.username;
                            UserPref.setUser(context, "PREF_PHONE", req.username);
                        } else {
                            UserCore.email = req.username;
                        }

                        return payload;
                    }

                    // From here every branch throws, so the subscriber always gets an
                    // AuthenticatorException carrying the server text.
                    Log.w(TAG, "login: maybe exceptional -> " + payload);
                    if (payload.get("data").isJsonNull()) {
                        throw new AuthenticatorException(payload.get("message").getAsString());
                    }
                    // data can be a JSON object (as in the status 70 case) as well as a string.
                    // getAsString fails on an object, and the catch then stores an empty
                    // LoginDataMessage instead of ending the stream with that exception.
                    try {
                        UserCore.LoginDataMessage = payload.get("data").getAsString();
                    } catch (Exception e) {
                        DebugMode.log(TAG, e.getMessage());
                        UserCore.LoginDataMessage = "";
                    }
                    if (payload.get("status").isJsonNull()) {
                        throw new AuthenticatorException(payload.get("message").getAsString());
                    }
                    // For status "70" the data object's fields are kept in UserCore, and the error
                    // text has the form status + "///" + message, for example "70///text". A
                    // subscriber can split on "///" to recover the status. Every other status
                    // yields the bare message.
                    if (payload.get("status").getAsString().equals("70")) {
                        UserCore.customerId = payload.get("data").getAsJsonObject().get("refreshToken").getAsString(); //(CustomerId)
                        UserCore.email = payload.get("data").getAsJsonObject().get("emailMobile").getAsString();
                        throw new AuthenticatorException(payload.get("status").getAsString() + "///" + payload.get("message").getAsString());
                    } else {
                        throw new AuthenticatorException(payload.get("message").getAsString());
                    }


                })
                .ignoreElements();
    }

    /**
     * Converts login's Completable into an Observable and flatMaps it into the profile and balance
     * calls. If login fails, that error ends the whole chain.
     */
    @RepoGet("fullLogin")
    public static Completable fullLogin(Context context, UserLogin req) {
        Log.i(TAG, "login: ");
        return login(context, req)
                .toObservable()
                .flatMap(o -> getProfile(context).toObservable())
                .flatMap(o -> getBalanceAndPoints(context).toObservable())
                .ignoreElements();
    }
    /**
     * Emits the balance string and also caches it in UserCore.balance. Any non-success reply
     * becomes an AuthenticatorException with the server message.
     */
    @RepoGet("getBalance")
    public static Observable<String> getBalance(Context context) {
        new DebugMode().print("ReAuth: user " + UserCore.customerId);
        return ApiCore
                .send(context, "Customer/Balance", new JsonObject())
                .map(payload -> {
                    if (payload.get("success").getAsBoolean()) {

                        JsonObject data = payload.get("data").getAsJsonObject();
                        UserCore.balance = data.get("balance").getAsString();

                        return UserCore.balance;
                    }
                    Log.w(TAG, "getBalance: maybe exceptional -> " + payload);

                    throw new AuthenticatorException(payload.get("message").getAsString());
                });
    }

    /**
     * Uses the same endpoint as getBalance but also stores the two point counts and their combined
     * total. The Completable only reports success or failure.
     */
    @RepoGet("getBalanceAndPoints")
    public static Completable getBalanceAndPoints(Context context) {
        return ApiCore
                .send(context, "Customer/Balance", new JsonObject())
                .map(payload -> {
                    if (payload.get("success").getAsBoolean()) {

                        JsonObject data = payload.get("data").getAsJsonObject();
                        UserCore.balance = data.get("balance").getAsString();
                        UserCore.topPoints = data.get("topUpPoints").getAsString();
                        UserCore.bonusPoints = data.get("rewardPoints").getAsString();
                        try {
                            // The total is the float sum of rewardPoints and topUpPoints: "12.5"
                            // and "7.5" give "20.0". A missing or non-numeric value leaves the
                            // placeholder "??" instead of failing the stream.
                            UserCore.topupPoints = String.valueOf(Float.parseFloat(UserCore.bonusPoints) + Float.parseFloat(UserCore.topPoints));
                        } catch (Exception e) {
                            UserCore.topupPoints = "??";
                        }

                    } else {

                        Log.w(TAG, "getBalance: maybe exceptional -> " + payload);
                        throw new AuthenticatorException(payload.get("message").getAsString());
                    }
                    // ignoreElements discards this value, so what is returned here does not
                    // matter.
                    return "";
                })
                .ignoreElements();
    }

    /**
     * The request carries UserCore.customerId, so a login, refresh or other call that sets it must
     * have completed first.
     */
    public static Completable getProfile(Context context) {
        JsonObject body = new JsonObject();
        body.addProperty("customerId", UserCore.customerId);
        body.addProperty("requestFromFlag", 0);

        return ApiCore
                .send(context, "Customer/GetCustomerFullInfo", body)
                .map(payload -> {
                    new DebugMode().showLog("Profile", payload.toString());
                    if (payload.get("success").getAsBoolean()) {

                        JsonObject data = payload.getAsJsonObject("data");


                        // The customer id from the profile overwrites the value decoded from the
                        // token. When the field is absent, the empty default goes into
                        // UserCore.customerId.
                        UserCore.customerId = JsonUtils.safeString(data.get("customerId"), "");
                        UserCore.customerImgUrl = JsonUtils.safeString(data.get("customerImgUrl"), "");
                        UserCore.fullName = StringUtils.spaceNormalizer(JsonUtils.safeString(data.get("fullName"), ""));
                        UserCore.nepDob = JsonUtils.safeString(data.get("nepDob"), "");
                        UserCore.engDob = JsonUtils.safeString(data.get("engDob"), "");
                        UserCore.email = JsonUtils.safeString(data.get("email"), "");
                        UserCore.country = JsonUtils.safeString(data.get("country"), "");
                        UserCore.mobileNumber = JsonUtils.safeString(data.get("mobileNumber"), "");
                        UserCore.qrImageUrl = JsonUtils.safeString(data.get("qrImageUrl"), "");
                        UserCore.isKycVerified = JsonUtils.safeBoolean(data.get("isKycVerified"), false);
                        UserCore.isMpinSet = JsonUtils.safeBoolean(data.get("isMpinSet"), false);
                        // The response key is spelled isTrxnpinSet, unlike the UserCore field it
                        // fills.
                        UserCore.isTrxnPinSet = JsonUtils.safeBoolean(data.get("isTrxnpinSet"), false);
                        UserCore.hasRegisterEmail = JsonUtils.safeBoolean(data.get("hasRegisterEmail"), false);

                        // This call and getBalanceAndPoints both write balance and bonusPoints,
                        // but from different keys (availableBalance and bonusPoints here, balance
                        // and rewardPoints there). Whichever call finishes last decides the cached
                        // values.
                        UserCore.balance = JsonUtils.safeString(data.get("availableBalance"), "");
                        UserCore.topPoints = JsonUtils.safeString(data.get("topUpPoints"), "");
                        UserCore.bonusPoints = JsonUtils.safeString(data.get("bonusPoints"), "");
                        UserCore.forceKycFill = JsonUtils.safeBoolean(data.get("forceKycFill"), false);

                        UserCore.isMPINTrxnEnable = JsonUtils.safeBoolean(data.get("isMPINTrxnEnable"), false);
                        UserCore.forceKycMessage = JsonUtils.safeString(data.get("forceKycMessage"), "");
                        // When the terms field is missing, the HTML text of the nice_html resource
                        // is shown instead.
                        UserCore.termsNCondition = JsonUtils.safeString(data.get("termsNCondition"), context.getResources().getString(R.string.nice_html));

                        // The transaction-fingerprint preference follows the server's
                        // isMPINTrxnEnable flag only when an MPIN is set. Otherwise the stored
                        // preference stays as it was.
                        if (UserCore.isMpinSet) {
                            UserPref.toggleFingerprintPinEnabledForTransactionDynamic(context, UserCore.isMPINTrxnEnable);
                        }

                        try {
                            // Same float sum as in getBalanceAndPoints, but with the placeholder
                            // "XXXX.XX" on a parse failure. The UI can therefore show either
                            // placeholder, depending on which call ran last.
                            UserCore.topupPoints = String.valueOf(Float.parseFloat(UserCore.bonusPoints) + Float.parseFloat(UserCore.topPoints));
                        } catch (Exception e) {
                            UserCore.topupPoints = "XXXX.XX";
                        }

                        return payload;
                    }
                    Log.w(TAG, "getProfile: maybe exceptional -> " + payload);
                    // The toast is shown before the error is thrown, so the user sees it even when
                    // the subscriber ignores the error.
                    Toast.makeText(context, "Oops! There is some problem with the internet.", Toast.LENGTH_LONG).show();
                    throw new AuthenticatorException(payload.get("message").getAsString());
                })
                .ignoreElements();
    }

    /**
     * Sends the caller's body unchanged. On failure the thrown Error carries the message, except
     * when the message is exactly "Failed"; then the data string is used instead.
     */
    public static Completable activate(Context context, JsonObject body) {
        return ApiCore.send(context, "Customer/ActivateCustomer", body)
                .map(object -> {
                    if (object.get("success").getAsBoolean()) {
                        return object;
                    } else {
                        if (!object.get("message").getAsString().equals("Failed")) {
                            throw new Error(object.get("message").getAsString());
                        }
                        throw new Error(object.get("data").getAsString());

                    }
                }).ignoreElements();
    }

    /**
     * Adds fixed values for the device, location and badge fields to the caller's own body object
     * before sending, so the caller sees those keys afterwards.
     */
    public static Completable register(Context context, JsonObject body) {
        Log.i(TAG, "register: ");
        body.addProperty("fullName", "");
        body.addProperty("deviceType", "android");
        body.addProperty("deviceToken", "string");
        body.addProperty("longitude", "0.00");
        body.addProperty("newRegister", "true");
        body.addProperty("latitude", "0.00");
        body.addProperty("badgeId", "0");


        return ApiCore.send(context, "Customer/Register", body)
                .map(payload -> {
                    if (payload.get("success").getAsBoolean()) {
                        JsonObject data = payload.get("data").getAsJsonObject();
                        // A successful reply for an account whose password is already set is
                        // turned into a RuntimeException with the text "registered". Callers can
                        // tell an existing account from other failures by that text.
                        if (data.get("isPassSet").getAsBoolean()) {
                            throw new RuntimeException("registered");
                        }
                        // Saved so that later calls which send UserCore.customerId refer to this
                        // new customer.
                        UserCore.customerId = data.get("customerId").getAsString();
                        return payload;
                    } else {
                        Log.w(TAG, "getBalance: maybe exceptional -> " + payload);
                        throw new Error(payload.get("message").getAsString());
                    }
                })
                .ignoreElements();
    }

    /**
     * Sends an empty flag. On success the data field is taken as the customer id. On failure the
     * data string, when there is one, is kept in UserCore.dataMessage before the Error with the
     * message is thrown.
     */
    public static Observable<JsonObject> resendActivationCode(Context context, String email) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("flag", "");
        body.addProperty("requestFromFlag", 0);

        return ApiCore.send(context, "Customer/ResendActivationCode", body)
                .map(object -> {
                    Log.e(TAG, "resendActivationCode: " + object);
                    if (object.get("success").getAsBoolean()) {
                        UserCore.customerId = JsonUtils.safeString(object.get("data"), "");
                        return object;
                    } else {
                        try {
                            // getAsString fails when data is null or an object. The catch only
                            // logs that failure, so the Error below is still thrown with the
                            // message.
                            UserCore.dataMessage = object.get("data").getAsString();
                        } catch (Exception e) {
                            Log.e(TAG, "resendActivationCode: " + e.getMessage());
                        }
                        throw new Error(object.get("message").getAsString());
                    }
                });
    }

    /**
     * Same endpoint and reply handling as resendActivationCode. The only difference is the
     * NEWDEVICE flag in the request.
     */
    public static Observable<JsonObject> resendActivationCodenew(Context context, String email) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("flag", "NEWDEVICE");
        body.addProperty("requestFromFlag", 0);

        return ApiCore.send(context, "Customer/ResendActivationCode", body)
                .map(object -> {
                    Log.e(TAG, "resendActivationCode: " + object);
                    if (object.get("success").getAsBoolean()) {
                        UserCore.customerId = JsonUtils.safeString(object.get("data"), "");
                        return object;
                    } else {
                        try {
                            UserCore.dataMessage = object.get("data").getAsString();
                        } catch (Exception e) {
                            Log.e(TAG, "resendActivationCode: " + e.getMessage());
                        }
                        throw new Error(object.get("message").getAsString());
                    }
                });
    }

    /**
     * Sends only the activation code. The reply's data string replaces UserCore.customerId.
     */
    public static Completable verifyMobileNumber(Context context, String code) {
        JsonObject body = new JsonObject();
        body.addProperty("activationCode", code);

        return ApiCore.send(context, "Customer/ActivateCustomer", body)
                .map(object -> {
                    if (object.get("success").getAsBoolean()) {
                        UserCore.customerId = object.get("data").getAsString();
                        return object;
                    } else {
                        throw new Error(object.get("message").getAsString());
                    }
                }).ignoreElements();
    }

    /**
     * Uses the same ActivateCustomer endpoint as verifyMobileNumber and sends UserCore.customerId.
     * That means resetPassword or recoverAccount must already have stored the id returned for the
     * reset request. On failure the thrown text is the data string, not the message.
     */
    public static Completable activateResetPassword(Context context, String password, String reEnterpassword, String resetOTP) {

        JsonObject body = new JsonObject();
        body.addProperty("customerId", UserCore.customerId);
        body.addProperty("password", password);
        body.addProperty("confirmPassword", reEnterpassword);
        body.addProperty("activationCode", resetOTP);

        return ApiCore.send(context, "Customer/ActivateCustomer", body)
                .map(object -> {
                    if (object.get("success").getAsBoolean()) {
                        UserCore.customerId = object.get("data").getAsString();
                        return object;
                    } else {
                        throw new Error(object.get("data").getAsString());
                    }
                }).ignoreElements();
    }

    /**
     * Stores the customer id returned for the email, which activateResetPassword then sends.
     * Failures carry the message text.
     */
    public static Completable resetPassword(Context context, String email) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);

        return ApiCore.send(context, "Customer/ResetPassword", body)
                .map(object -> {

                    if (object.get("success").getAsBoolean()) {

                        UserCore.customerId = object.get("data").getAsString();
                        return object;

                    } else {

                        throw new Error(object.get("message").getAsString());

                    }
                }).ignoreElements();

    }

    /**
     * Same request and success handling as resetPassword. Only the failure text differs: it is
     * taken from data instead of message.
     */
    public static Completable recoverAccount(Context context, String email) {

        JsonObject body = new JsonObject();
        body.addProperty("email", email);

        return ApiCore.send(context, "Customer/ResetPassword", body)

                .map(object -> {
                    if (object.get("success").getAsBoolean()) {
                        UserCore.customerId = object.get("data").getAsString();
                        return object;
                    } else {
                        throw new Error(object.get("data").getAsString());
                    }
                }).ignoreElements();
    }

    /**
     * Uses the same failure rule as activate: the message is reported unless it is exactly
     * "Failed", in which case the data string is reported.
     */
    public static Completable updatePassword(Context context, JsonObject body) {
        return ApiCore.send(context, "Customer/UpdatePassword", body)
                .map(object -> {
                    if (object.get("success").getAsBoolean()) {
                        return object;
                    } else {
                        if (!object.get("message").getAsString().equals("Failed")) {
                            throw new Error(object.get("message").getAsString());
                        }
                        throw new Error(object.get("data").getAsString());

                    }
                }).ignoreElements();
    }

    /**
     * Passes the whole reply through on success. Failures carry the message.
     */
    public static Observable<JsonObject>setTrxnPin(Context context, JsonObject body) {
        return ApiCore.send(context, "Customer/SetTrxnPin", body)
                .map(object -> {
                    if (object.get("success").getAsBoolean()) {
                        return object;
                    } else {
                        throw new Error(object.get("message").getAsString());
                    }
                });
    }
    /**
     * The failure text joins status and message with "! ", for example status "5" and message
     * "Invalid" give "5! Invalid".
     */
    public static Observable<JsonObject> CheckMPINNumber(Context context, JsonObject body) {
        return ApiCore.send(context, "Customer/CheckMPINNumber", body)
                .map(object -> {
                    if (object.get("success").getAsBoolean()) {
                        return object;
                    } else {
                        throw new Error(object.get("status").getAsString()+"! "+object.get("message").getAsString());
                    }
        });
    }

    /**
     * The failure text joins message and data with "! ".
     */
    public static Observable<JsonObject> NewDeviceActivation(Context context, JsonObject body) {
        return ApiCore.send(context, "Customer/NewDeviceActivation", body)
                .map(object -> {
                    if (object.get("success").getAsBoolean()) {
                        return object;
                    } else {
                        throw new Error(object.get("message").getAsString()+"! "+object.get("data").getAsString());
                    }
                });
    }

    /**
     * On success the whole reply is emitted; on failure the Error carries the data string.
     */
    public static Observable<JsonObject>ForceResetPassword(Context context, JsonObject body) {
        return ApiCore.send(context, "Customer/ForceResetPassword", body)
                .map(object -> {
                    if(object.get("success").getAsBoolean()){
                        return object;
                    }else {
                        throw new Error(object.get("data").getAsString());
                    }
                });

    }

    /**
     * On success the reply is emitted unchanged. Failures carry the data string, which must be a
     * JSON string or getAsString fails instead.
     */
    public static Observable<JsonObject> updateTrxnPin(Context context, JsonObject body) {
        return ApiCore
                .send(context, "Customer/UpdateTrxnPin",body)
                .map(payload -> {
                    if (payload.get("success").getAsBoolean()) {
                        return payload;
                    } else {
                        throw new Error(payload.get("data").getAsString());
                    }
                });
    }
    /**
     * Same handling as updateTrxnPin, for the reset endpoint.
     */
    public static Observable<JsonObject> resetTrxnPin(Context context, JsonObject body) {
        return ApiCore
                .send(context, "Customer/ResetTrxnPin",body)
                .map(payload -> {
                    if (payload.get("success").getAsBoolean()) {
                        return payload;
                    } else {
                        throw new Error(payload.get("data").getAsString());
                    }
                });

    }

    /**
     * The body holds only the stored unique id, or an empty string when none is saved. On success
     * it stores tokens, expiry and customer id exactly as login does. On failure it always throws.
     */
    public static Completable refreshToken(Context context, boolean clearSession) {
        JsonObject body = new JsonObject();
        if (!UserPref.getUniqueId(context).isEmpty()){
            body.addProperty("uniqueId", UserPref.getUniqueId(context));
        } else {
            body.addProperty("uniqueId", "");
        }

        return ApiCore
                .send(context, "Token/Refresh/refresh", body)
                .map(payload -> {
                    if (payload.get("success").getAsBoolean()) {

                        JsonObject data = payload.get("data").getAsJsonObject();
                        UserCore.accessToken = data.get("accessToken").getAsString();
                        UserCore.refreshToken = data.get("refreshToken").getAsString();
                        UserCore.expireTime = JWTDecoder.decodeExpireTime(UserCore.accessToken);
                        UserCore.customerId = JWTDecoder.decodeToken(UserCore.accessToken);
                        UserPref.setUserSessionData(context,
                                UserCore.accessToken,
                                UserCore.refreshToken,
                                UserCore.expireTime
                        );
                        return payload;
                    } else {

                        // With clearSession, the persisted tokens and expiry are overwritten with
                        // empty strings before the error is thrown. The UserCore fields keep their
                        // old values.
                        if (clearSession) {
                            UserPref.setUserSessionData(context, "", "", "");
                        }

                        throw new Error(payload.get("message").getAsString());
                    }
                })
                .ignoreElements();
    }

    /**
     * Set only inside the synchronized lightRefresh and cleared by its completion, error or dispose
     * callbacks. It is volatile because those callbacks may run on another thread. While it is
     * true, further lightRefresh calls complete at once and start no second refresh.
     */
    private static volatile boolean isLightRefreshing;

    /**
     * synchronized makes the check and the set of isLightRefreshing one step across threads that
     * call at the same time. A call that arrives while a refresh is running completes at once
     * without waiting for that refresh.
     */
    @RepoGet("lightRefresh")
    public synchronized static Completable lightRefresh(Context context) {
        if (isLightRefreshing) {
            return Completable.complete();
        }

        isLightRefreshing = true;

        // The in-memory expiry is used first. Null and empty values both count as missing.
        String expireTimeValue = "";
        if (UserCore.expireTime != null) {
            if (!UserCore.expireTime.isEmpty()) {
                expireTimeValue = UserCore.expireTime;
            }
        }
        // A missing in-memory expiry triggers a reload from preferences, and UserCore.expireTime
        // is then read again.
        if (expireTimeValue.isEmpty()) {
            UserPref.getUserSessionData(context);
            expireTimeValue = UserCore.expireTime;
        }

        // A refresh happens only when an expiry exists and TimeUtils.aboutToExpire reports it as
        // close. An empty expiry means there is no session to refresh.
        boolean needToRefresh = !expireTimeValue.isEmpty() && TimeUtils.aboutToExpire(expireTimeValue);

        if (!needToRefresh) {
            // The flag is cleared before returning, because no refreshToken stream is created here
            // that could clear it later.
            isLightRefreshing = false;
            // Reported as an error, not as completion, so callers must treat UnNeededException as
            // "nothing to do" rather than as a failed refresh.
            return Completable.error(new UnNeededException("Access Token Not Yet Expiring"));
        }

        // Both terminal paths and disposal reset the guard. Without them, one finished or
        // abandoned refresh would leave the flag set and block every later lightRefresh.
        return refreshToken(context, true)
                .doOnComplete(() -> isLightRefreshing = false)
                .doOnError(err -> isLightRefreshing = false)
                .doOnDispose(() -> isLightRefreshing = false);
    }

    /**
     * Success is judged by the message being exactly "Success", not by the success flag. The data
     * array is then parsed into history items.
     */
    @RepoGet("getHistory")
    public static Observable<ArrayList<HistoryCollection.GetHistoryResponse.HistoryData>> getHistory(Context context, JsonObject body) {
        return ApiCore
                .send(context, "Customer/GetHistory", body)
                .map(object -> {
                    if (!object.get("message").getAsString().equals("Success")) {
                        throw new Exception(object.get("message").getAsString());
                    }
                    JsonArray data = object.get("data").getAsJsonArray();

                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds HistoryData objects rather than generic maps.
                    Type type = new TypeToken<ArrayList<HistoryCollection.GetHistoryResponse.HistoryData>>() {
                    }.getType();
                    return JsonUtils.gson.fromJson(data, type);
                });
    }

    /**
     * Emits only the data object of a successful reply. Any non-success becomes an Exception with
     * the message.
     */
    @RepoGet("getHistoryDetail")
    public static Observable<JsonObject> getHistoryDetail(Context context, JsonObject body) {
        return ApiCore
                .send(context, "History/GetDetails", body)
                .map(object -> {
                    if (!object.get("success").getAsBoolean()) {
                        throw new Exception(object.get("message").getAsString());
                    }
                    return object.get("data").getAsJsonObject().getAsJsonObject();

                });
    }

    @Unused
    @RepoGet("getReceipt")
    public static Observable<JsonObject> getReceipt(String transactionId) {
        JsonObject body = new JsonObject();

        body.addProperty("transactionId", transactionId);

        // This send overload takes no Context. The reply is logged and emitted unchanged, whether
        // or not it reports success.
        return ApiCore
                .send("Recipt/GetReceipt", body)
                .map(object -> {
                    Log.i(TAG, "getReceipt: " + object);
                    Log.i(TAG, "getReceipt: finished");
                    return object;
                });
    }

    /**
     * The token is saved to preferences only after UserAPI emits a reply. If the upload fails, the
     * old stored token remains, so the next updateDeviceInfo sees a mismatch and uploads again.
     */
    public static Completable saveNotificationToken(Context context, String refreshedToken) {
        return UserAPI
                .storeDeviceToken(context, refreshedToken)
                .map(payload -> {
                    UserPref.saveNotificationToken(context, refreshedToken);
                    return payload;
                })
                .ignoreElements();
    }

    /**
     * On success emits the data string. On failure the text is message, then ": ", then data.
     */
    @RepoGet("SetMPin")
    public static Observable<String> SetMPin(Context context, JsonObject body) {
        return ApiCore
                .send(context, "Customer/SetMPin", body)
                .map(payload -> {
                    if (!payload.get("success").getAsBoolean()) {
                        throw new Exception(payload.get("message").getAsString()
                                + ": "
                                + payload.get("data").getAsString());
                    }
                    return payload.get("data").getAsString();
                });
    }

    /**
     * Fails with the message when success is false; otherwise emits the whole reply.
     */
    @RepoGet("ChangePhoneNumber")
    public static Observable<JsonObject> ChangePhoneNumber(Context context, JsonObject body) {
        return ApiCore
                .send(context, "Customer/ChangePhoneNumber", body)
                .map(payload -> {
                    if (!payload.get("success").getAsBoolean()) {
                        throw new Exception(payload.get("message").getAsString());
                    }
                    return payload;
                });
    }

    /**
     * Same handling as ChangePhoneNumber, for the confirmation step.
     */
    @RepoGet("ChangePhoneNumberConfirmation")
    public static Observable<JsonObject> ChangePhoneNumberConfirmation(Context context, JsonObject body) {
        return ApiCore
                .send(context, "Customer/ChangePhoneNumberConfirmation", body)
                .map(payload -> {
                    if (!payload.get("success").getAsBoolean()) {
                        throw new Exception(payload.get("message").getAsString());
                    }
                    return payload;
                });
    }

    /**
     * Same reply handling as SetMPin, for the update endpoint.
     */
    @RepoGet("UpdateMPin")
    public static Observable<String> UpdateMPin(Context context, JsonObject body) {
        return ApiCore
                .send(context, "Customer/UpdateMPin", body)
                .map(payload -> {
                    if (!payload.get("success").getAsBoolean()) {
                        throw new Exception(payload.get("message").getAsString()
                                + ": "
                                + payload.get("data").getAsString());
                    }
                    return payload.get("data").getAsString();
                });
    }

    /**
     * Same reply handling as SetMPin, for the reset endpoint.
     */
    @RepoGet("ResetMPin")
    public static Observable<String> ResetMpin(Context context, JsonObject body) {
        return ApiCore
                .send(context, "Customer/ResetMpin", body)
                .map(payload -> {
                    if (!payload.get("success").getAsBoolean()) {
                        throw new Exception(payload.get("message").getAsString()
                                + ": "
                                + payload.get("data").getAsString());
                    }
                    return payload.get("data").getAsString();
                });
    }


    /**
     * Fails with the message when success is false; otherwise emits the whole reply.
     */
    @RepoGet("ChangeEmail")
    public static Observable<JsonObject> ChangeEmail(Context context, JsonObject body) {
        return ApiCore
                .send(context, "Customer/ChangeEmail", body)
                .map(payload -> {
                    if (!payload.get("success").getAsBoolean()) {
                        throw new Exception(payload.get("message").getAsString());
                    }
                    return payload;
                });
    }

    /**
     * Returns at once. The work runs later in the Firebase task listener, so the caller gets no
     * result or error from this method.
     */
    @RepoGet("UpdateDeviceInfo")
    public static void updateDeviceInfo(Context context) {
        Log.d(TAG, "updateDeviceData: ");
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            // Get new Instance ID token
            UserCore.deviceTokenIsNew = false;
            if (!task.isSuccessful()) {
                Log.e(TAG, "setupFirebase: error", task.getException());
                return;
            }
            try {
                String notificationToken = task.getResult().getToken();

                Log.d(TAG, "updateDeviceToken: " + notificationToken);
                UserCore.deviceToken = notificationToken;
                String localToken = UserPref.getNotificationToken(context);
                // Uploads only when the fetched token differs from the one saved locally. An
                // unchanged token causes no network call.
                if (!localToken.equals(UserCore.deviceToken)) {
                    saveNotificationToken(context, UserCore.deviceToken)
                            .subscribe(new DisposableCompletableObserver() {
                                @Override
                                public void onComplete() {
                                    Log.d(TAG, "onComplete: device token uploaded");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    // A failed upload is recorded through
                                    // setFailedNotificationTokenUpdate, and the saved notification
                                    // token stays unchanged.
                                    UserPref.setFailedNotificationTokenUpdate(context, UserCore.deviceToken);
                                }
                            });
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "updateDeviceData: ", e);
            }
        });
    }

    /**
     * A failed check reports the data string, not the message. A successful one emits the whole
     * reply.
     */
    @RepoGet("CheckCustomerRegisterEmailMobile")
    public static Observable<JsonObject> CheckCustomerRegisterEmailMobile(Context context, JsonObject body) {
        return ApiCore.send(context, "Customer/CheckCustomerRegisterEmailMobile", body)
                .map(payload -> {
                    if (!payload.get("success").getAsBoolean()) {
                        throw new Exception(payload.get("data").getAsString());
                    }

                    return payload.getAsJsonObject();
                });
    }



}
