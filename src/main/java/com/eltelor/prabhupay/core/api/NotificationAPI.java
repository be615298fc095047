/*
 * Two notification calls that, after the success check, unwrap the reply's data member as a
 * JsonObject. getAsJsonObject throws when data is not an object, and that exception also ends the
 * stream in error.
 */
package com.eltelor.prabhupay.core.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;

import io.reactivex.Completable;
import io.reactivex.Observable;

public class NotificationAPI {
    public static Observable<JsonObject> getNotifications(Context c, JsonObject object) {
        return ApiCore.send(c, "PushNotification/NotificationLogs", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response.get("data").getAsJsonObject();
                });
    }

    /**
     * ignoreElements drops the unwrapped data and keeps only completion or error. A false success
     * flag, or a data member that is not an object, therefore still surfaces as onError.
     */
    public static Completable updateNotification(Context c, JsonObject object) {
        return ApiCore.send(c, "PushNotification/UpdatePushNotificationStatus", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response.get("data").getAsJsonObject();
                })
                .ignoreElements();
    }
}
