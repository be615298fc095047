/*
 * Loads event lists through ApiCore and turns them into app models: IEvent by mapping each field
 * by hand, IEvent2 through Gson, and IProductServicee items through a separate mapper. The request
 * methods check the response's "success" flag and throw an Exception with the server text when it
 * is false; otherwise they map the response or pass it on. getEvents2 keeps its last successful
 * result in the static iEvents list and serves it again until a refresh is asked for or the list
 * is empty. Some event fields arrive as JSON text inside a string, which safeArray parses before
 * the nested ticket and extra-field mappers run.
 */
package com.eltelor.prabhupay.core.repo;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.eltelor.core.api.ApiCore;
import com.eltelor.core.models.IProductServicee;
import com.eltelor.prabhupay.core.models.EventRequest;
import com.eltelor.prabhupay.event.models.IEvent;
import com.eltelor.prabhupay.event.models.IExtraField;
import com.eltelor.prabhupay.event.models.ITicket;
import com.eltelor.prabhupay.sportsevent.model.IEvent2;
import com.eltelor.utils.JsonUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class EventRepo {

    /**
     * Holds list-valued title, subtitle, description, banner and link entries next to single start
     * and end date strings.
     */
    public static class EventBanner {
        public ArrayList<String> title;
        public ArrayList<String> subtitle;
        public ArrayList<String> description;
        public ArrayList<String> eventBanner;
        public ArrayList<String> androidLink;
        public String startDate;
        public String endDate;
    }

    /**
     * Cache for getEvents2; it is replaced only after a successful response, so a failed refresh
     * leaves the previous list in place.
     */
    private static ArrayList<IEvent2> iEvents = new ArrayList<>();

    public static Observable<List<IEvent>> getEvents(Context context) {
        return ApiCore.send(context, "Event/EventList", new JsonObject()).map((JsonObject response) ->{
            // The failure text comes from the capitalised "Message" key of the response.
            if(!response.get("success").getAsBoolean()) throw new Exception(response.get("Message").getAsString());
            return mapEventListJsonToModel(response.get("data").getAsJsonArray());
        });
    }

    public static Observable<List<IEvent2>> getEvents2(Context context, boolean refresh) {
        // An empty cache forces a fetch even when refresh is false; a non-empty one is re-emitted
        // without any request.
        if (iEvents.size() == 0 || refresh) {

            return ApiCore.send(context, "Event/GetEventsList", new JsonObject()).map((JsonObject response) ->{

                if(!response.get("success").getAsBoolean()) throw new Exception(response.get("message").getAsString());
                 // The assignment runs inside map, so the cache changes only when a subscribed
                 // request actually returns success.
                 iEvents = (mapToIEvent(response.get("data").getAsJsonArray()));
                 return iEvents;

            });
        }
        return Observable.just(iEvents);
    }

    public static Observable<JsonObject> buyEvents(Context context, EventRequest request) {
        // The EventRequest is serialised with the shared Gson instance into the JSON body, and the
        // full response is returned on success.
        return ApiCore.send(context, "Event/Buy", JsonUtils.gson.toJsonTree(request).getAsJsonObject()).map((JsonObject response) ->{
            if(!response.get("success").getAsBoolean()) throw new Exception(response.get("Message").getAsString());
            return response;
     });
    }

    public static List<IEvent> mapEventListJsonToModel(JsonArray array) {

        List<IEvent> events = new ArrayList<>();
        // Every element must be a JSON object; a non-object entry makes getAsJsonObject throw and
        // fails the whole mapping.
        for (JsonElement jsonElement : array) {
            JsonObject json = jsonElement.getAsJsonObject();
            IEvent event  = new IEvent();
            // The second argument of each JsonUtils.safe* call is the fallback for that field: ""
            // for text and false for the flags.
            event.description = JsonUtils.safeString(json.get("description"),"");
            event.id = JsonUtils.safeString(json.get("id"),"");
            event.title =JsonUtils.safeString(json.get("title"),"");
            event.subTitle =JsonUtils.safeString(json.get("subTitle"),"");
            event.androidLink = JsonUtils.safeString(json.get("androidLink"),"");
            // amountFormat is a JSON array encoded as a string; safeArray parses it, and a missing
            // or unparsable value gives an empty ticket list.
            event.amountFormat = mapAmountFormat(safeArray(json.get("amountFormat")));
            event.eventType =JsonUtils.safeString(json.get("eventType"),"");
            event.subCategory =JsonUtils.safeString(json.get("subCategory"),"");
            event.description = JsonUtils.safeString(json.get("description"),"");
            event.startDate =JsonUtils.safeString(json.get("startDate"),"");
            event.endDate =JsonUtils.safeString(json.get("endDate"),"");
            event.eventTime = JsonUtils.safeString(json.get("eventTime"),"");
            event.eventEndTime =JsonUtils.safeString(json.get("eventEndTime"),"");
            event.eventBanner =JsonUtils.safeString(json.get("eventBanner"),"");
            event.eventBannerBlob = JsonUtils.safeString(json.get("eventBannerBlob"),"");
            event.eventImg1 = JsonUtils.safeString(json.get("eventImg1"),"");
            event.eventImg1Blob = JsonUtils.safeString(json.get("eventImg1Blob"),"");
            event.eventImg2 = JsonUtils.safeString(json.get("eventImg2"),"");
            event.eventImg2Blob = JsonUtils.safeString(json.get("eventImg2Blob"),"");
            event.eventImg3 =JsonUtils.safeString(json.get("eventImg3"),"");
            // extraField takes the same string-to-array route into IExtraField objects, while the
            // separate "extraFields" key below is kept as raw text.
            event.extraField = mapExtraFields(safeArray(json.get("extraField")));
            event.eventImg3Blob =JsonUtils.safeString(json.get("eventImg3Blob"),"");
            event.isActive = JsonUtils.safeBoolean(json.get("isActive"),false);
            event.isHidden = JsonUtils.safeBoolean(json.get("isHidden"),false);
            event.location = JsonUtils.safeString(json.get("location"),"");
            event.lat = JsonUtils.safeString(json.get("lat"),"");
            event.lon = JsonUtils.safeString(json.get("lon"),"");
            event.cashback = JsonUtils.safeString(json.get("cashback"),"");
            event.cashbackType = JsonUtils.safeString(json.get("cashbackType"),"");
            event.merchantId = JsonUtils.safeString(json.get("merchantId"),"");
            event.extraFields = JsonUtils.safeString(json.get("extraFields"),"");
            event.arrayList =JsonUtils.safeString(json.get("arrayList"),"");
            event.createdDate = JsonUtils.safeString(json.get("createdDate"),"");
            event.amountFormatViewModel = JsonUtils.safeString(json.get("amountFormatViewModel"),"");
            event.extraFieldViewModel =JsonUtils.safeString(json.get("extraFieldViewModel"),"");
            // merchant is never read from the response and always starts empty.
            event.merchant = "";
            event.categories =JsonUtils.safeString(json.get("categories"),"");
            event.subCategories =JsonUtils.safeString(json.get("subCategories"),"");
            events.add(event);
        }
        return events;
    }

    /**
     * Expects the element to hold JSON text: the string "[{\"Id\":\"5\"}]" becomes a one-element
     * array. A null element, a non-string value, malformed text, or text that is not an array all
     * end in the catch and give an empty array, so callers can loop without null checks.
     */
    private static JsonArray safeArray(JsonElement elem) {
        try {
            return new JsonParser().parse(elem.getAsString()).getAsJsonArray();
        } catch (Exception e) {
            return new JsonArray();
        }
    }

    private static List<ITicket> mapAmountFormat(JsonArray array) {
        List<ITicket> tickets = new ArrayList<>();
        for (JsonElement t : array) {
            ITicket ticket =  new ITicket();
            JsonObject json  = t.getAsJsonObject();
            ticket.Id = JsonUtils.safeString(json.get("Id"),"");
            ticket.Name = JsonUtils.safeString(json.get("Name"),"");
            // A missing Quantity becomes -1, distinct from a real zero, and a missing Amount
            // becomes 0.
            ticket.Quantity = JsonUtils.safeInt(json.get("Quantity"),-1);
            ticket.Amount = JsonUtils.safeFloat(json.get("Amount"),0f);
            tickets.add(ticket);
        }
        return tickets;
    }

    private static List<IExtraField> mapExtraFields(JsonArray array) {
        List<IExtraField> extraFields = new ArrayList<>();
        for (JsonElement t : array) {
            JsonObject json = t.getAsJsonObject();
            IExtraField field = new IExtraField();
            field.FieldIndex = JsonUtils.safeInt(json.get("FieldIndex"),0);
            field.FieldName = JsonUtils.safeString(json.get("FieldName"),"");
            field.IsRequired = JsonUtils.safeBoolean(json.get("IsRequired"),false);
            field.FieldType = JsonUtils.safeString(json.get("FieldType"),"");
            field.validation = JsonUtils.safeString(json.get("validation"),"");
            // When the key is absent or unreadable, FieldIndex falls back to 0 and MaxLength to
            // 100.
            field.MaxLength = JsonUtils.safeInt(json.get("MaxLength"),100);

            // Options is itself string-encoded JSON; each entry must be readable as a string, and
            // the entries are appended in order to the list held in field.Options.
            JsonArray optionArray = safeArray(json.get("Options"));
            for (JsonElement op : optionArray) {
                field.Options.add(op.getAsString());
            }
            extraFields.add(field);
        }
        return extraFields;
    }

    // Maps event JSON entries to product service items
    public static List<IProductServicee> extractEvents2(JsonArray array) {
        List<IProductServicee> events = new ArrayList<>();
        for (JsonElement jsonElement : array) {
            JsonObject eventJson = jsonElement.getAsJsonObject();
            IProductServicee event = new IProductServicee();
            // eventId, name and logoImg are read without fallbacks, so each entry must contain all
            // three as non-null primitives or the call throws.
            event.operatorCode = eventJson.get("eventId").getAsString();
            // Every mapped event is marked active, whatever the input holds.
            event.isActive = true;
            event.name = eventJson.get("name").getAsString();
            event.icon = eventJson.get("logoImg").getAsString();
            events.add(event);
        }
        return events;
    }

    public static ArrayList<IEvent2> mapToIEvent(JsonArray array) {

        ArrayList<IEvent2> events = new ArrayList<>();
        for (JsonElement jsonElement : array) {
            JsonObject eventJson = jsonElement.getAsJsonObject();
            // Gson fills IEvent2 by matching JSON keys to its field names; keys with no matching
            // field are ignored, and fields with no key keep their defaults.
            IEvent2 event = JsonUtils.gson.fromJson(eventJson, new TypeToken<IEvent2>() {}.getType());
            // Each event's toString is logged at debug level, once per entry.
            Log.d("TEST", "mapToIEvent: " + event.toString());
            events.add(event);
        }

        return events;
    }

}
