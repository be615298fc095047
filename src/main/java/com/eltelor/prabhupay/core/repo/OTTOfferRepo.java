/*
 * Calls three OTTOfferAPI endpoints and forwards each response unchanged when "success" is true;
 * otherwise the stream fails with the server's "message".
 */
package com.eltelor.prabhupay.core.repo;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.prabhupay.core.api.OTTOfferAPI;

import io.reactivex.Observable;

public class OTTOfferRepo {

    public static Observable<JsonObject> AllowSubscription(Context context) {
        return OTTOfferAPI.allowSubscription(context)
                .map(response -> {
                    boolean success = response.get("success").getAsBoolean();
                    // Throws a java.lang.Error, not an Exception. map still routes it to onError,
                    // so subscribers checking the throwable's type must expect Error, as with the
                    // two methods below.
                    if (!success) throw new Error(response.get("message").getAsString());
                    return response;
                });
    }

    public static Observable<JsonObject> ActivateFreeUser(Context context) {
        return OTTOfferAPI.activeFreeUser(context)
                .map(response -> {
                    boolean success = response.get("success").getAsBoolean();
                    if (!success) throw new Error(response.get("message").getAsString());
                    return response;
                });
    }

    public static Observable<JsonObject> ReActiveUser(Context context) {
        return OTTOfferAPI.reActiveUser(context)
                .map(response -> {
                    boolean success = response.get("success").getAsBoolean();
                    if (!success) throw new Error(response.get("message").getAsString());
                    return response;
                });
    }
}
