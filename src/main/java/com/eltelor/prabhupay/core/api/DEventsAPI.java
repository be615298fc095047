/*
 * Groups event ticketing and prediction calls under one service prefix. Only getEvents inspects
 * the response: it turns a failed envelope into an Error and unwraps the data array. The other
 * calls hand back the raw envelope, so their subscribers must check success themselves.
 */
package com.eltelor.prabhupay.core.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;

import io.reactivex.Observable;

public class DEventsAPI {
    public static Observable<JsonArray> getEvents(Context context) {
        return ApiCore.send(context, "EventTicketing/GetEventsList", new JsonObject())
                .map(jsonObject -> {
                    // Failure is checked before data is touched, so a failed reply does not need
                    // to carry a data array.
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new Error(jsonObject.get("message").getAsString());
                    } else {
                        Log.e("DeVENTAPI", "getEvents: " + jsonObject);
                        return jsonObject.get("data").getAsJsonArray();
                    }
                });
    }

    /**
     * This endpoint is ReserveEventTicket, not the ReserveTicket used by EventTicketAPI; the
     * request body is passed through untouched.
     */
    public static Observable<JsonObject> reserveTicket(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "EventTicketing/ReserveEventTicket", requestBody);
    }

    public static Observable<JsonObject> confirmTicket(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "EventTicketing/ConfirmTicket", requestBody);
    }

    public static Observable<JsonObject> checkEventTicketStatus(Context context, JsonObject requestBody) {
        return null;
    }

    /**
     * Prediction status and confirmation also return the unchecked envelope.
     */
    public static Observable<JsonObject> CheckPredictionStatus(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "EventTicketing/CheckPredictionStatus", requestBody);
    }

    public static Observable<JsonObject> ConfirmPrediction(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "EventTicketing/ConfirmPrediction", requestBody);
    }

    /**
     * The tie sheet, team and point table lookups just forward the caller's request object to
     * their endpoints.
     */
    public static Observable<JsonObject> GetTieSheet(Context context, JsonObject req) {
        return ApiCore.send(context, "EventTicketing/GetTieSheet", req);
    }

    public static Observable<JsonObject> GetTeams(Context context, JsonObject req) {
        return ApiCore.send(context, "EventTicketing/GetTeams", req);
    }

    public static Observable<JsonObject> GetPointTable(Context context, JsonObject req) {
        return ApiCore.send(context, "EventTicketing/GetPointTable", req);
    }


}
