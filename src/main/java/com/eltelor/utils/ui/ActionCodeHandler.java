/*
 * Builds the request body for one notification id and passes it to a repository method reached by
 * reflection, without waiting for the reply.
 */
package com.eltelor.utils.ui;

import android.app.Activity;
import android.util.Log;

import com.google.gson.JsonObject;
import com.eltelor.contracts.UriContracts;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Acts on a tapped notification: marks it read on the server (NotificationRepo "UpdateNotification").
 */
public class ActionCodeHandler {

    private static final String TAG = "ActionCodeHandler";
    private final String pushNotificationId;

    public ActionCodeHandler(String pushNotificationId) {
        this.pushNotificationId = pushNotificationId;
    }

    public void exec(Activity activity) {
        JsonObject body = new JsonObject();
        body.addProperty("pushNotificationId", pushNotificationId);
        body.addProperty("requestFromFlag", 0);
        // The repository returns a Completable that runs on the io scheduler. Completion does
        // nothing and errors are only logged, so exec returns at once and the caller never learns
        // the outcome.
        try {
            ((Completable) Reflect.repoGet(UriContracts.URI_NOTIFICATION_REPO, "UpdateNotification", activity, body))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> { }, e -> Log.e(TAG, "exec: " + e.getMessage()));
        } catch (Exception e) {
            // Catches failures of the lookup itself, such as a missing class or method, or a
            // result that is not a Completable.
            Log.e(TAG, "exec: " + e.getMessage());
        }
    }
}
