package com.eltelor.prabhupay.core.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;

import io.reactivex.Observable;

/**
 * These calls return raw replies. Nothing checks success, so every caller must inspect the reply
 * itself.
 */
public class OTTOfferAPI {
    public static Observable<JsonObject> allowSubscription(Context c){
        JsonObject object = new JsonObject();
        return ApiCore.send(c, "PrabhuTv/AllowPrabhuTvOttSubscription", object);
    }

    public static Observable<JsonObject> activeFreeUser(Context c){
        JsonObject object = new JsonObject();
        return ApiCore.send(c, "PrabhuTv/ActivateFreeUser", object);
    }

    public static Observable<JsonObject> reActivateUser(Context c){
        JsonObject object = new JsonObject();
        return ApiCore.send(c, "PrabhuTv/ReActivateUser", object);
    }

    /**
     * This sends the same request to the same endpoint as reActivateUser.
     */
    public static Observable<JsonObject> reActiveUser(Context c){
        JsonObject object = new JsonObject();
        return ApiCore.send(c, "PrabhuTv/ReActivateUser", object);
    }
}
