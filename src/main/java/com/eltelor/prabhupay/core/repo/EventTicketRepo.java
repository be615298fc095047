/*
 * Wraps the event ticketing endpoints as RxJava Observables and turns their JSON envelopes into
 * results or errors. Each request method sends its body through ApiCore or EventTicketAPI, then
 * checks the boolean success field inside map. When success is false it throws with the server
 * message. Otherwise it returns mapped models, the data payload, or the whole response. The static
 * mappers copy fields between Gson JsonObject trees and the Events, EventTicketList and
 * ConfirmTicket models, and issueTicket builds its request with mapRequestModelToJson before
 * sending. No state is kept between calls.
 */
package com.eltelor.prabhupay.core.repo;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.eltelor.core.api.ApiCore;
import com.eltelor.prabhupay.core.api.EventTicketAPI;
import com.eltelor.prabhupay.eventticket.models.Audience;
import com.eltelor.prabhupay.eventticket.models.ConfirmTicket;
import com.eltelor.prabhupay.eventticket.models.EventTicketList;
import com.eltelor.prabhupay.eventticket.models.Events;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.annotations.RepoGet;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class EventTicketRepo {


    public static Observable<List<Events>> getEvents(Context context) {
        // Sends an empty JsonObject as the body. On failure the text is read from the capitalised
        // Message key, not the lowercase message the other calls here use. An Exception is thrown,
        // so the Observable ends with onError.
        return ApiCore.send(context, "EventTicketing/GetEvents", new JsonObject())
                .map(json -> {
                    if (!json.get("success").getAsBoolean()) {
                        throw new Exception(json.get("Message").getAsString());

                    }
                    // data must be an array. Each of its elements becomes one Events through
                    // mapEventListJsonToModel.
                    return mapEventListJsonToModel(json.get("data").getAsJsonArray());
                });
    }

    @RepoGet("getEventTicket")
    public static Observable<List<EventTicketList>> getEventTicketList(Context context, JsonObject req) {
        // req goes to EventTicketAPI unchanged. A false success throws java.lang.Error carrying
        // message, which RxJava's map delivers to subscribers as the stream's error.
        return EventTicketAPI.getEventTicketList(context, req)
                .map(json -> {
                    if (!json.get("success").getAsBoolean()) {
                        throw new Error(json.get("message").getAsString());

                    }
                    return mapEventTicketListJsonToModel(json.get("data").getAsJsonArray());
                });
    }

    @RepoGet("reserveTicket")
    public static Observable<JsonObject> reserveTicket(Context context, JsonObject req) {
        // Returns only the inner data object, not the envelope, so callers read the reservation
        // fields from it directly.
        return EventTicketAPI.reserveTicket(context, req)
                .map(json -> {
                    if (!json.get("success").getAsBoolean()) {
                        throw new Error(json.get("message").getAsString());
                    }
                    return json.get("data").getAsJsonObject();
                });

    }

    @RepoGet("issueTicket")
    public static Observable<JsonObject> issueTicket(Context context, ConfirmTicket confirmTicket) {
        // The ConfirmTicket is flattened into request JSON first. On success the whole response
        // envelope, success flag included, is passed on.
        return EventTicketAPI.issueTicket(context, mapRequestModelToJson(confirmTicket))
                .map(json -> {
                    if (!json.get("success").getAsBoolean()) {
                        throw new Error(json.get("message").getAsString());
                    }
                    return json;
                });

    }

    @RepoGet("GetEventSeat")
    public static Observable<JsonObject> GetEventSeat(Context context, JsonObject req) {
        return EventTicketAPI.GetEventSeat(context, req)
                .map(json -> {
                    if (!json.get("success").getAsBoolean()) {
                        throw new Error(json.get("message").getAsString());
                    }

                    return json;
                });
    }

    /**
     * Same envelope check as GetEventSeat, returning the full response, but this method carries no
     * RepoGet annotation.
     */
    public static Observable<JsonObject> HoldSeat(Context context, JsonObject req) {
        return EventTicketAPI.HoldSeat(context, req)
                .map(json -> {
                    if (!json.get("success").getAsBoolean()) {
                        throw new Error(json.get("message").getAsString());
                    }
                    return json;
                });
    }


    @RepoGet("ReleaseSeat")
    public static Observable<JsonObject> ReleaseSeat(Context context, JsonObject req) {
        return EventTicketAPI.ReleaseSeat(context, req)
                .map(json -> {
                    // Logging the raw response before the success check means failed releases also
                    // reach the debug log. The second log after the check runs only for successes.
                    DebugMode.log("Release Seat", "response " + json.toString());
                    if (!json.get("success").getAsBoolean()) {
                        throw new Error(json.get("message").getAsString());
                    }
                    DebugMode.log("Release Seat", "response " + json.toString());
                    return json;
                });
    }

    /**
     * Builds the issueTicket request body from a ConfirmTicket. Each scalar field is copied under
     * a camelCase key, and audiences becomes an attendees array of name and mobileNumber objects.
     */
    private static JsonObject mapRequestModelToJson(ConfirmTicket cto) {

        JsonObject json = new JsonObject();
        json.addProperty("ticketId", cto.ticketId);
        json.addProperty("transactionRefId", cto.ticketId);
        json.addProperty("customerId", cto.customerId);
        json.addProperty("eventId", cto.eventId);
        json.addProperty("eventTypeId", cto.eventTypeId);
        json.addProperty("eventName", cto.eventName);
        json.addProperty("eventType", cto.eventType);
        json.addProperty("ticketDetailId", cto.ticketDetailId);
        json.addProperty("ticketCategoryId", cto.ticketCategoryId);
        json.addProperty("rate", cto.rate);
        json.addProperty("quantity", cto.quantity);
        json.addProperty("amount", cto.amount);

        JsonArray attendees = new JsonArray();
        // audiences is iterated directly, so it must be non-null. An empty list still adds the
        // attendees key, holding an empty array.
        for (Audience ad :
                cto.audiences) {

            JsonObject attendee = new JsonObject();
            attendee.addProperty("name", ad.name);
            attendee.addProperty("mobileNumber", ad.mobileNumber);
            attendees.add(attendee);
        }
        json.add("attendees", attendees);
        return json;


    }

    /**
     * Converts each element of data into an EventTicketList, keeping server order. Every field
     * goes through JsonUtils.safeString with "" as the fallback and is stored as a string, so
     * values such as ticketRate or exchangeRate are left for the caller to parse. Each element
     * must be a JSON object, or getAsJsonObject throws.
     */
    public static List<EventTicketList> mapEventTicketListJsonToModel(JsonArray jsonArray) {

        List<EventTicketList> eventTicketLists = new ArrayList<>();
        for (JsonElement ev :
                jsonArray) {
            JsonObject jsonObject = ev.getAsJsonObject();
            EventTicketList eventTicketList = new EventTicketList();
            eventTicketList.eventId = JsonUtils.safeString(jsonObject.get("eventId"), "");
            eventTicketList.eventTypeId = JsonUtils.safeString(jsonObject.get("eventTypeId"), "");
            eventTicketList.eventName = JsonUtils.safeString(jsonObject.get("eventName"), "");
            eventTicketList.transactionRefId = JsonUtils.safeString(jsonObject.get("transactionRefId"), "");
            eventTicketList.ticketDetailId = JsonUtils.safeString(jsonObject.get("ticketDetailId"), "");
            eventTicketList.ticketCategoryId = JsonUtils.safeString(jsonObject.get("ticketCategoryId"), "");
            eventTicketList.ticketCategory = JsonUtils.safeString(jsonObject.get("ticketCategory"), "");
            eventTicketList.ticketTypeId = JsonUtils.safeString(jsonObject.get("ticketTypeId"), "");
            eventTicketList.ticketType = JsonUtils.safeString(jsonObject.get("ticketType"), "");
            eventTicketList.eventOfferId = JsonUtils.safeString(jsonObject.get("eventOfferId"), "");
            eventTicketList.eventOffer = JsonUtils.safeString(jsonObject.get("eventOffer"), "");
            eventTicketList.applicableFrom = JsonUtils.safeString(jsonObject.get("applicableFrom"), "");
            eventTicketList.applicableTo = JsonUtils.safeString(jsonObject.get("applicableTo"), "");
            eventTicketList.totalTicketIssued = JsonUtils.safeString(jsonObject.get("totalTicketIssued"), "");
            eventTicketList.ticketRate = JsonUtils.safeString(jsonObject.get("ticketRate"), "");
            eventTicketList.ticketRateLocal = JsonUtils.safeString(jsonObject.get("ticketRateLocal"), "");
            eventTicketList.currencyCode = JsonUtils.safeString(jsonObject.get("currencyCode"), "");
            eventTicketList.exchangeRate = JsonUtils.safeString(jsonObject.get("exchangeRate"), "");
            eventTicketLists.add(eventTicketList);
        }

        return eventTicketLists;
    }

    /**
     * Builds one Events per array element, in order. The text fields are read through safeString
     * with "" as the fallback.
     */
    public static List<Events> mapEventListJsonToModel(JsonArray jsonArray) {
        List<Events> eventList = new ArrayList<>();
        for (JsonElement j :
                jsonArray) {
            JsonObject jsonObject = j.getAsJsonObject();
            Events event = new Events();
            event.eventId = JsonUtils.safeString(jsonObject.get("eventId"), "");
            event.eventTypeId = JsonUtils.safeString(jsonObject.get("eventTypeId"), "");
            event.eventName = JsonUtils.safeString(jsonObject.get("eventName"), "");
            event.eventType = JsonUtils.safeString(jsonObject.get("eventType"), "");
            event.description = JsonUtils.safeString(jsonObject.get("description"), "");
            event.logo = JsonUtils.safeString(jsonObject.get("logo"), "");
            event.banner = JsonUtils.safeString(jsonObject.get("banner"), "");
            event.organizer = JsonUtils.safeString(jsonObject.get("organizer"), "");
            event.location = JsonUtils.safeString(jsonObject.get("location"), "");
            event.contactNo = JsonUtils.safeString(jsonObject.get("contactNo"), "");
            event.email = JsonUtils.safeString(jsonObject.get("email"), "");
            event.webUrl = JsonUtils.safeString(jsonObject.get("webUrl"), "");
            event.termsAndCondition = JsonUtils.safeString(jsonObject.get("termsAndCondition"), "");
            event.ticketPriceRange = JsonUtils.safeString(jsonObject.get("ticketPriceRange"), "");
            // Unlike the text fields, dates is required. If the key is absent, get returns null
            // and getAsJsonArray throws a NullPointerException, which fails the whole getEvents
            // stream.
            JsonArray dates_array = jsonObject.get("dates").getAsJsonArray();

            // Gson binds each date object to Events.Dates by reflection through a TypeToken, so
            // the JSON keys must match the Dates field names. A new Gson instance is created for
            // every event.
            event.dates = new Gson().fromJson(dates_array, new TypeToken<List<Events.Dates>>() {
            }.getType());
            eventList.add(event);
        }


        return eventList;
    }

    private static List<Events.Dates> mapDatesFormat(JsonArray datesForamt) {
        List<Events.Dates> dates = new ArrayList<>();

        for (JsonElement j : datesForamt) {

            Events.Dates date_format = new Events.Dates();
            JsonObject jsonObject = j.getAsJsonObject();
            date_format.date = JsonUtils.safeString(jsonObject.get("date"), "");
            date_format.dateBS = JsonUtils.safeString(jsonObject.get("dateBS"), "");
            date_format.timeFrom = JsonUtils.safeString(jsonObject.get("timeFrom"), "");
            date_format.timeTo = JsonUtils.safeString(jsonObject.get("timeTo"), "");
        }

        return dates;
    }

    /**
     * Parses the string held in the element as JSON and returns it as an array. The catch returns
     * an empty JsonArray when the element is null or not a string, when the text is not valid
     * JSON, or when it parses to something other than an array.
     */
    private static JsonArray safeArray(JsonElement s) {
        try {
            JsonParser jsonParser = new JsonParser();
            return jsonParser.parse(s.getAsString()).getAsJsonArray();


        } catch (Exception e) {
            return new JsonArray();
        }
    }

}
