/*
 * Wraps four RedeemAPI calls, forwarding each response unchanged when "success" is true and
 * failing with a java.lang.Error otherwise. Three take the failure text from the top-level
 * "message", while RedeemOptionRequest reads it from data.message instead.
 */
package com.eltelor.prabhupay.core.repo;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.prabhupay.core.api.RedeemAPI;

import io.reactivex.Observable;

public class RedeemRepo {

    public static Observable<JsonObject> GetAllRedeemOptions(Context context) {
        return RedeemAPI.getAllRedeemOptions(context)
                .map(response -> {
                    boolean success = response.get("success").getAsBoolean();
                    if (!success) throw new Error(response.get("message").getAsString());
                    return response;
                });
    }

    public static Observable<JsonObject> RedeemOptionRequest(Context context, JsonObject req) {
        return RedeemAPI.redeemOptionRequest(context, req)
                .map(response -> {
                    boolean success = response.get("success").getAsBoolean();
                    // On failure the message is looked up inside the data object, so a failed
                    // response must carry data with a message. If either is missing, that lookup
                    // throws instead, and its exception reaches the subscriber.
                    if (!success)
                        throw new Error(response.get("data").getAsJsonObject().get("message").getAsString());
                    return response;
                });
    }

    /**
     * The request body is passed through unchanged; only the success flag is checked here.
     */
    public static Observable<JsonObject> RedeemHistory(Context context, JsonObject req) {
        return RedeemAPI.redeemHistory(context, req)
                .map(response -> {
                    boolean success = response.get("success").getAsBoolean();
                    if (!success) throw new Error(response.get("message").getAsString());
                    return response;
                });
    }

    public static Observable<JsonObject> GetRedeemHistoryDetail(Context context, JsonObject req) {
        return RedeemAPI.getRedeemHistoryDetail(context, req)
                .map(response -> {
                    boolean success = response.get("success").getAsBoolean();
                    if (!success) throw new Error(response.get("message").getAsString());
                    return response;
                });
    }
}
