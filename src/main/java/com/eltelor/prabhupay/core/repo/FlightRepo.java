/*
 * Provides the domestic flight flow as RxJava Observables: a fixed sector list, flight search,
 * booking, payment and nationality lookup. Every call except the sector list goes through
 * ApiCore.send with a BillPayment path and checks the success flag inside map. Search results are
 * mapped into an IFlightSearchResponse. As a side effect, each search replaces the shared
 * FlightContracts.airlinesDynamic list with the airlines from that response, so any reader of that
 * list sees only the latest search. Payment builds its request from an IConfirmPayment and turns
 * failure codes into specific exceptions.
 */
package com.eltelor.prabhupay.core.repo;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.contracts.FlightContracts;
import com.eltelor.core.api.ApiCore;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.ticketing.flight.models.IConfirmPayment;
import com.eltelor.ticketing.flight.models.IFlight;
import com.eltelor.ticketing.flight.models.IFlightSearchResponse;
import com.eltelor.ticketing.flight.models.IPassenger;
import com.eltelor.ticketing.flight.models.ISector;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.Transaction;
import com.eltelor.utils.annotations.RepoGet;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class FlightRepo {
    public static final String TAG = "FlightRepo";

    @RepoGet("getFlightSector")
    public static Observable<List<ISector>> getFlightSector(Context context) {

        new DebugMode().showLog(TAG, "getFlightSector: ", "d");

        // Makes no network call. Observable.create emits the 27 hard-coded sector code and name
        // pairs as one list on subscription, then completes. The list is rebuilt for every
        // subscriber.
        return Observable.create(emitter -> {
            List<ISector> sectorsList = new ArrayList<>();
            sectorsList.add(new ISector("BDP", "BHADRAPUR"));
            sectorsList.add(new ISector("BWA", "BHAIRAHAWA"));
            sectorsList.add(new ISector("BHR", "BHARATPUR"));
            sectorsList.add(new ISector("BIR", "BIRATNAGAR"));
            sectorsList.add(new ISector("DHI", "DHANAGADHI"));
            sectorsList.add(new ISector("DOP", "DOLPA"));
            sectorsList.add(new ISector("JKR", "JANAKPUR"));
            sectorsList.add(new ISector("JMO", "JOMSOM"));
            sectorsList.add(new ISector("JUM", "JUMLA"));
            sectorsList.add(new ISector("KGL", "KANGELDANDA"));
            sectorsList.add(new ISector("KTM", "KATHMANDU"));
            sectorsList.add(new ISector("LDN", "LAMIDANDA"));
            sectorsList.add(new ISector("LUA", "LUKLA"));
            sectorsList.add(new ISector("NGX", "MANANG"));
            sectorsList.add(new ISector("MEY", "MEGHAULY"));
            sectorsList.add(new ISector("MTN", "MOUNTAIN"));
            sectorsList.add(new ISector("KEP", "NEPALGUNJ"));
            sectorsList.add(new ISector("PPL", "PHAPLU"));
            sectorsList.add(new ISector("PKR", "POKHARA"));
            sectorsList.add(new ISector("RHP", "RAMECHAP"));
            sectorsList.add(new ISector("RUM", "RUMJATAR"));
            sectorsList.add(new ISector("SIF", "SIMARA"));
            sectorsList.add(new ISector("IMK", "SIMIKOT"));
            sectorsList.add(new ISector("SKH", "SURKHET"));
            sectorsList.add(new ISector("TAL", "TALCHA"));
            sectorsList.add(new ISector("TMI", "TUMLINGTAR"));
            sectorsList.add(new ISector("RJB", "RAJBIRAJ"));
            emitter.onNext(sectorsList);
            emitter.onComplete();
        });

    }

    @RepoGet("searchFlight")
    public static Observable<IFlightSearchResponse> getFlightDetails(Context context, JsonObject req) {
        // req is forwarded as-is, and a false success throws an Exception with message. Otherwise
        // data goes through JsonUtils.toCamelCase before mapModelToJson, which looks up
        // lower-camel keys such as sectorFrom and outbound.
        return ApiCore.send(context, "BillPayment/GetFlightDetails", req)
                .map(json -> {
                    new DebugMode().showLog(TAG, "getFlightDetails: " + json, "e");
                    if (!json.get("success").getAsBoolean()) {
                        throw new Exception(json.get("message").getAsString());

                    }
                    return mapModelToJson(JsonUtils.toCamelCase(json.get("data").getAsJsonObject()));
                });
    }

    @RepoGet("bookFlight")
    public static Observable<String> bookFlight(Context context, JsonObject req) {
        return ApiCore.send(context, "BillPayment/BookFlight", req)
                .map(json -> {
                    if (!json.get("success").getAsBoolean()) {
                        throw new Exception(json.get("message").getAsString());
                    }
                    // Only data.transactionId is returned, as a string. A missing data object or
                    // transactionId key throws and ends the stream with an error.
                    return json.get("data").getAsJsonObject().get("transactionId").getAsString();
                });


    }

    @RepoGet("confirmFlightPayment")
    public static Observable<String> payFlight(Context context, IConfirmPayment confirmPayment) {

        // The request body comes from the IConfirmPayment overload of mapModelToJson. Unlike the
        // other calls here, success is tested first, and on success the server message is returned
        // as the result string.
        return ApiCore.send(context, "BillPayment/PayFlight", mapModelToJson(confirmPayment))
                .map(json -> {

                    DebugMode.log(TAG, " confrim flight " + json);

                    if (json.get("success").getAsBoolean()) {
                        return json.get("message").getAsString();
                    }

                    // Failure is classified by the shape of data. With an object, code "99"
                    // becomes Transaction.BalanceInsufficientException, a distinct type callers
                    // can catch. Any other code, including "028" and "009", becomes an Exception
                    // carrying data.message. Example: {success:false, data:{code:"028",
                    // message:"Timeout"}} ends the stream with Exception("Timeout").
                    if (json.get("data").isJsonObject()) {

                        JsonObject data = json.get("data").getAsJsonObject();
                        // data.message is read for this log before any code check, so it must be
                        // present even when the code is "99".
                        new DebugMode().showLog(TAG, "payFlight: " + data.get("message").getAsString(), "d");

                        if (data.get("code").getAsString().equals("99")) {
                            throw new Transaction.BalanceInsufficientException();
                        }
                        if (data.get("code").getAsString().equals("028")) {
                            throw new Exception(data.get("message").getAsString());
                        }
                        if (data.get("code").getAsString().equals("009")) {
                            throw new Exception(data.get("message").getAsString());
                        }
                        throw new Exception(data.get("message").getAsString());
                    } else if (json.get("data").isJsonObject()) {
                        throw new Exception(json.get("data").getAsJsonObject().get("message").getAsString());
                    } else if (!json.get("data").isJsonNull()) {
                        throw new Exception(json.get("data").getAsString());
                    } else {
                        throw new Error(json.get("message").getAsString());
                    }

                });


    }

    /**
     * Maps a camel-cased search payload to an IFlightSearchResponse. Every field is read with
     * getAsString and no fallback, so a missing key or a JSON null value throws and fails the
     * whole search. Fares, counts and flags are all kept as strings.
     */
    private static IFlightSearchResponse mapModelToJson(JsonObject jsonObject) {
        IFlightSearchResponse response = new IFlightSearchResponse();

        response.SectorFrom = jsonObject.get("sectorFrom").getAsString();
        response.SectorTo = jsonObject.get("sectorTo").getAsString();

        List<IFlight> outboundFlights = new ArrayList<>();
        for (JsonElement j :
                jsonObject.get("outbound").getAsJsonArray()) {
            JsonObject jsonObject1 = j.getAsJsonObject();
            IFlight outboundFlight = new IFlight();
            outboundFlight.AirlineCode = jsonObject1.get("airlineCode").getAsString();
            outboundFlight.AirlineName = jsonObject1.get("airlineName").getAsString();
            outboundFlight.FlightDate = jsonObject1.get("flightDate").getAsString();
            outboundFlight.FlightNo = jsonObject1.get("flightNo").getAsString();
            outboundFlight.Departure = jsonObject1.get("departure").getAsString();
            outboundFlight.DepartureTime = jsonObject1.get("departureTime").getAsString();
            outboundFlight.Arrival = jsonObject1.get("arrival").getAsString();
            outboundFlight.ArrivalTime = jsonObject1.get("arrivalTime").getAsString();
            outboundFlight.AircraftType = jsonObject1.get("aircraftType").getAsString();
            outboundFlight.Adult = jsonObject1.get("adult").getAsString();
            outboundFlight.Child = jsonObject1.get("child").getAsString();
            outboundFlight.FlightId = jsonObject1.get("flightId").getAsString();
            outboundFlight.FlightClassCode = jsonObject1.get("flightClassCode").getAsString();
            outboundFlight.Currency = jsonObject1.get("currency").getAsString();
            outboundFlight.Nationality = jsonObject1.get("nationality").getAsString();
            outboundFlight.AdultFare = jsonObject1.get("adultFare").getAsString();
            outboundFlight.ChildFare = jsonObject1.get("childFare").getAsString();
            outboundFlight.FuelSurcharge = jsonObject1.get("fuelSurcharge").getAsString();
            outboundFlight.Tax = jsonObject1.get("tax").getAsString();
            outboundFlight.Refundable = jsonObject1.get("refundable").getAsString();
            outboundFlight.FreeBaggage = jsonObject1.get("freeBaggage").getAsString();
            outboundFlight.AdultCommission = jsonObject1.get("adultCommission").getAsString();
            outboundFlight.ChildCommission = jsonObject1.get("childCommission").getAsString();
            outboundFlight.TotalAmount = jsonObject1.get("totalAmount").getAsString();
            outboundFlight.TotalCommission = jsonObject1.get("totalCommission").getAsString();
            outboundFlight.ImageUrl = jsonObject1.get("imageUrl").getAsString();

            outboundFlights.add(outboundFlight);
        }
        // airlinesLists is parsed into code, name and imageUrl. It is then used only to rebuild
        // the shared airline registry below.
        List<IFlight.FlightAirlineCode> airlinesLists = new ArrayList<>();
        for (JsonElement j :
                jsonObject.get("airlinesLists").getAsJsonArray()) {
            JsonObject jsonObject1 = j.getAsJsonObject();
            IFlight.FlightAirlineCode flightAll = new IFlight.FlightAirlineCode();
            flightAll.code = jsonObject1.get("code").getAsString();
            flightAll.name = jsonObject1.get("name").getAsString();
            flightAll.imageUrl = jsonObject1.get("imageUrl").getAsString();
            airlinesLists.add(flightAll);
        }
        // Clearing before refilling leaves airlinesDynamic holding exactly this response's
        // airlines. Because it is a shared static list, each search discards whatever an earlier
        // search put there.
        FlightContracts.airlinesDynamic.clear();
        for (IFlight.FlightAirlineCode flightAll : airlinesLists
        ) {

            // Known airline codes get a bundled icon, others the default one
            int icon = R.drawable.flight_default;
            switch (flightAll.code) {
                case "SHA":
                    icon = R.drawable.flight_shree_36;
                    break;
                case "RMK":
                    icon = R.drawable.flight_simrik_36;
                    break;
                case "S1":
                    icon = R.drawable.flight_saurya_36;
                    break;
                case "U4":
                    icon = R.drawable.flight_buddha_36;
                    break;
                case "GUA":
                    icon = R.drawable.flight_guna_36;
                    break;
                case "YT":
                    icon = R.drawable.flight_yeti_36;
                    break;

            }


            // The same drawable is passed for both icon arguments of Airline. For example, code
            // "YT" adds an entry with flight_yeti_36 twice, while an unlisted code such as "XYZ"
            // gets flight_default for both.
            FlightContracts.airlinesDynamic.add(new FlightContracts.Airline(flightAll.name, flightAll.code, icon, icon));
        }


        response.OutboundFlights = outboundFlights;
        // Only outbound flights are mapped. InboundFlights is always null in this response, so
        // callers get no return flights from a search.
        response.InboundFlights = null;


        return response;

    }

    /**
     * Builds the PayFlight body, with requestFromFlag always set to the string "0". Both passenger
     * lists are iterated directly, so AdultPassengers and ChildPassengers must be non-null. Either
     * may be empty, which produces an empty array.
     */
    private static JsonObject mapModelToJson(IConfirmPayment iBook) {

        JsonObject json = new JsonObject();
        json.addProperty("outboundFlightId", iBook.OutboundFlightId);
        json.addProperty("inboundFlightId", iBook.InboundFlightId);
        json.addProperty("contactPerson", iBook.ContactPerson);
        json.addProperty("contactEmail", iBook.ContactEmail);
        json.addProperty("contactNo", iBook.ContactNo);
        json.addProperty("adult", iBook.Adult);
        json.addProperty("child", iBook.Child);
        json.addProperty("nationality", iBook.Nationality);
        json.addProperty("currency", iBook.Currency);
        json.addProperty("amount", iBook.Amount);
        json.addProperty("transactionId", iBook.TransactionId);
        json.addProperty("requestFromFlag", "0");
        JsonArray adultPass = new JsonArray();
        for (IPassenger a :
                iBook.AdultPassengers) {
            JsonObject adults = new JsonObject();
            adults.addProperty("title", a.Title);
            adults.addProperty("firstName", a.FirstName);
            adults.addProperty("lastName", a.LastName);
            adultPass.add(adults);
        }
        json.add("adultPassengers", adultPass);


        JsonArray childPass = new JsonArray();
        for (IPassenger a :
                iBook.ChildPassengers) {
            JsonObject child = new JsonObject();


            child.addProperty("title", a.Title);
            child.addProperty("firstName", a.FirstName);
            child.addProperty("lastName", a.LastName);
            childPass.add(child);
        }
        json.add("childPassengers", childPass);
        return json;


    }


    @RepoGet("GetDomesticNationality")
    public static Observable<JsonObject> GetDomesticNationality(Context context) {
        // Sends an empty body and, on success, returns the whole response envelope unchanged.
        return ApiCore.send(context, "BillPayment/GetDomesticNationality", new JsonObject())
                .map(json -> {
                    if (!json.get("success").getAsBoolean()) {
                        throw new Exception(json.get("message").getAsString());
                    }

                    return json;
                });
    }
}
