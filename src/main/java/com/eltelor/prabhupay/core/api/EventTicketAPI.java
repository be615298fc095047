/*
 * Thin pass-throughs for the seated event ticket flow: list events, load a seat layout, hold or
 * release seats, then reserve and issue tickets. Each call hands the caller's body to its endpoint
 * and returns the raw envelope, leaving success checks to the subscriber.
 */
package com.eltelor.prabhupay.core.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;

import io.reactivex.Observable;

public class EventTicketAPI {

    public static Observable<JsonObject> getEventTicketList(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "EventTicketing/GetEventTicketList", requestBody);
    }

    public static Observable<JsonObject> reserveTicket(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "EventTicketing/ReserveTicket", requestBody);
    }

    public static Observable<JsonObject> issueTicket(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "EventTicketing/IssueTicket", requestBody);
    }

    public static Observable<JsonObject> GetEventSeat(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "EventTicketing/GetSeatLayout", requestBody);
    }

    /**
     * Holding and releasing are separate calls, and this class keeps no record of held seats
     * between them.
     */
    public static Observable<JsonObject> HoldSeat(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "EventTicketing/HoldSeat", requestBody);
    }

    public static Observable<JsonObject> ReleaseSeat(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "EventTicketing/ReleaseSeat", requestBody);
    }

}
