/*
 * Thin wrappers that send an empty JsonObject to the given path and return ApiCore's reply with no
 * success check, so callers must inspect the reply themselves.
 */
package com.eltelor.prabhupay.core.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;

import io.reactivex.Observable;

public class OTTOfferAPI {
    public static Observable<JsonObject> allowSubscription(Context c){
        return ApiCore.send(c, "PrabhuTv/AllowPrabhuTvOttSubscription", new JsonObject());
    }

    public static Observable<JsonObject> activeFreeUser(Context c){
        return ApiCore.send(c, "PrabhuTv/ActivateFreeUser", new JsonObject());
    }

    public static Observable<JsonObject> reActivateUser(Context c){
        return ApiCore.send(c, "PrabhuTv/ReActivateUser", new JsonObject());
    }

    /**
     * Sends exactly the same path and empty body as reActivateUser.
     */
    public static Observable<JsonObject> reActiveUser(Context c){
        return ApiCore.send(c, "PrabhuTv/ReActivateUser", new JsonObject());
    }
}
