/*
 * Wraps DEventsAPI calls in RxJava streams for digital events, ticket reservation and
 * confirmation, predictions, teams, tie sheets and point tables. Every request method checks the
 * response's "success" flag and fails the stream with a java.lang.Error carrying the "message"
 * text when it is false. On success it emits the "data" object, the "message" string or the whole
 * response, depending on the call. Event lists are turned into DEvent objects with Gson. When the
 * static dEvents list is non-empty and no refresh is asked for, the list getters emit that list
 * instead of calling the API.
 */
package com.eltelor.prabhupay.core.repo;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.eltelor.core.models.devents.DEvent;
import com.eltelor.prabhupay.core.api.DEventsAPI;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.annotations.RepoGet;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class DEventsRepo {

    /**
     * Shared by both list getters; when it holds at least one event and refresh is false, they
     * emit it as is without a network call.
     */
    private static List<DEvent> dEvents = new ArrayList<>();

    public static Observable<List<DEvent>> getEvents(Context context, boolean refresh) {
        // A null or empty list counts as nothing held, so refresh=false still reaches the API in
        // that case.
        if (refresh || dEvents == null || dEvents.size() == 0) {
            return DEventsAPI.getEvents(context).map(DEventsRepo::mapToDEvent);
        }
        return Observable.just(dEvents);
    }

    public static Observable<List<DEvent>> getEventsPrediction(Context context, boolean refresh) {
        if (refresh || dEvents == null || dEvents.size() == 0) {
            // Unlike getEvents, the API result is filtered down to prediction events before it is
            // emitted.
            return DEventsAPI.getEvents(context).map(DEventsRepo::mapToDEventPrediction);
        }
        return Observable.just(dEvents);
    }


    @RepoGet("reserveTicket")
    public static Single<JsonObject> reserveTicket(Context context, JsonObject request) {
        // firstOrError keeps only the first response; if the API stream completes without
        // emitting, the Single fails with NoSuchElementException instead.
        return DEventsAPI.reserveTicket(context,request ).map((JsonObject doc) -> {
            // An Error thrown inside map is not one of RxJava's fatal types, so subscribers
            // receive it through onError with the server's message as its text.
            if (!doc.get("success").getAsBoolean()) throw new Error(doc.get("message").getAsString());
             return doc.get("data").getAsJsonObject();
        }).firstOrError();
    }

    public static Observable<JsonObject> confirmTickets(Context context, JsonObject request) {
        return DEventsAPI.confirmTicket(context,request ).map((JsonObject doc) -> {
            if (!doc.get("success").getAsBoolean()) throw new Error(doc.get("message").getAsString());
            return doc.get("data").getAsJsonObject();
        });
    }

    public static Observable<String> CheckPredictionStatus(Context context, JsonObject request) {
        return DEventsAPI.CheckPredictionStatus(context,request ).map((JsonObject doc) -> {

            if (!doc.get("success").getAsBoolean()) throw new Error(doc.get("message").getAsString());
            // On success the message text itself is the result, not the data payload.
            return doc.get("message").getAsString();
        });
    }

    public static Observable<String> ConfirmPrediction(Context context, JsonObject request) {
        return DEventsAPI.ConfirmPrediction(context,request ).map((JsonObject doc) -> {
            if (!doc.get("success").getAsBoolean()) throw new Error(doc.get("message").getAsString());
            return doc.get("message").getAsString();
        });
    }

    public static Observable<JsonObject> GetTeams(Context context, JsonObject request) {
        return DEventsAPI.GetTeams(context,request ).map((JsonObject doc) -> {
            if (!doc.get("success").getAsBoolean()) throw new Error(doc.get("message").getAsString());
            // Returns the full response, so callers read "data" and any other fields themselves;
            // GetTieSheet and GetPointTable behave the same way.
            return doc;
        });
    }

    public static Observable<JsonObject> GetTieSheet(Context context, JsonObject request) {
        return DEventsAPI.GetTieSheet(context,request ).map((JsonObject doc) -> {
            if (!doc.get("success").getAsBoolean()) throw new Error(doc.get("message").getAsString());
            return doc;
        });
    }

    public static Observable<JsonObject> GetPointTable(Context context, JsonObject request) {
        return DEventsAPI.GetPointTable(context,request ).map((JsonObject doc) -> {
            if (!doc.get("success").getAsBoolean()) throw new Error(doc.get("message").getAsString());
            return doc;
        });
    }

    private static List<DEvent> mapToDEvent(JsonArray array) {
        // A null array yields null, not an empty list, so callers must handle both.
        if (array == null) return null;

        List<DEvent> events = new ArrayList<>();
        // Each element must be a JSON object; getAsJsonObject throws for anything else, and that
        // exception is not caught here.
        for (JsonElement jsonElement : array) {
            JsonObject eventJson = jsonElement.getAsJsonObject();
            try{
                DEvent event = JsonUtils.gson.fromJson(eventJson, new TypeToken<DEvent>() {}.getType());
                events.add(event);
            }catch (JsonSyntaxException jsonSyntaxException){
                System.out.println(""+jsonSyntaxException.getMessage());
            }

        }

        return events;
    }

    private static List<DEvent> mapToDEventPrediction(JsonArray array) {
        if (array == null) return null;

        List<DEvent> events = new ArrayList<>();
        for (JsonElement jsonElement : array) {
            JsonObject eventJson = jsonElement.getAsJsonObject();
            try{
                DEvent event = JsonUtils.gson.fromJson(eventJson, new TypeToken<DEvent>() {}.getType());
                // The comparison is exact and case-sensitive: genre "Prediction" is kept, while
                // "prediction" or "Sports" is left out.
                if(event.genre.equals("Prediction")) {
                    events.add(event);
                }

            }catch (JsonSyntaxException jsonSyntaxException){
                System.out.println(""+jsonSyntaxException.getMessage());
            }
        }

        return events;
    }

    public static void clearData() {
    }
}
