/*
 * Four passthrough calls that return ApiCore's reply without mapping. None checks success, so a
 * failed reply arrives through onNext and the caller must read the flag.
 */
package com.eltelor.prabhupay.core.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;

import io.reactivex.Observable;

public class RedeemAPI {

    /**
     * Takes no body parameter. An empty JsonObject is sent instead.
     */
    public static Observable<JsonObject> getAllRedeemOptions(Context c){
        return ApiCore.send(c, "RedeemOption/GetAllRedeemOptions", new JsonObject());
    }

    public static Observable<JsonObject> redeemOptionRequest(Context c,JsonObject object){
        return ApiCore.send(c, "RedeemOption/RedeemOptionRequest", object);
    }

    public static Observable<JsonObject>redeemHistory(Context c,JsonObject object){
        return ApiCore.send(c,"RedeemOption/RedeemHistory",object);
    }

    public static Observable<JsonObject>getRedeemHistoryDetail(Context c, JsonObject object){
        return ApiCore.send(c,"RedeemOption/GetRedeemHistoryDetail",object);
    }


}
