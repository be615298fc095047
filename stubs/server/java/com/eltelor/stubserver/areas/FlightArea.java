// Part of the replacement backend for the wallet app (stubs/server): domestic flights (replaces the flight booking backend).
package com.eltelor.stubserver.areas;

import com.eltelor.stubserver.ApiError;
import com.eltelor.stubserver.Area;
import com.eltelor.stubserver.Customer;
import com.eltelor.stubserver.Env;
import com.eltelor.stubserver.Payments;
import com.eltelor.stubserver.Req;
import com.eltelor.stubserver.Routes;
import com.eltelor.stubserver.State;
import com.eltelor.stubserver.Txn;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Flights come from data/flights.json (each flies daily); a flight on a date has flightId
 * "flightNo@date" and a fixed number of seats. BookFlight reserves seats for the passengers and
 * answers a transactionId; PayFlight debits the fare and records the ticket under that id (type "FLI"), with
 * one flightModel entry (ticket) per passenger.
 */
public class FlightArea implements Area {

    static class Booking {
        String transactionId, customerId, flightId, nationality;
        int adult, child;
        double amount;
        boolean paid;
    }

    /** flightId -> seats reserved or sold. */
    private static final Map<String, Integer> used = new HashMap<>();
    private static final Map<String, Booking> bookings = new HashMap<>();

    @Override
    public void register(Routes r) {
        r.post("BillPayment/GetDomesticNationality", req -> Env.ok(data().get("nationalities")));
        r.post("BillPayment/GetFlightDetails", this::search);
        r.post("BillPayment/BookFlight", this::book);
        r.post("BillPayment/PayFlight", this::pay);
    }

    private static JsonObject data() {
        return State.data("flights.json").getAsJsonObject();
    }

    private static JsonObject flight(String flightNo) {
        for (JsonElement e : data().getAsJsonArray("flights"))
            if (e.getAsJsonObject().get("flightNo").getAsString().equals(flightNo)) return e.getAsJsonObject();
        return null;
    }

    private static double num(JsonObject o, String k) {
        return Double.parseDouble(o.get(k).getAsString());
    }

    /** Fare per passenger kind; nationalities other than Nepali (NP) and Indian (IN) pay foreignFareFactor times the fare. */
    private static double fare(JsonObject f, String kind, String nationality) {
        double factor = "NP".equals(nationality) || "IN".equals(nationality) ? 1 : data().get("foreignFareFactor").getAsDouble();
        return num(f, kind + "Fare") * factor + num(f, "fuelSurcharge") + num(f, "tax");
    }

    private static int count(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Object search(Req req) {
        req.customer();
        String from = req.str("SectorFrom"), to = req.str("SectorTo"), date = req.str("DepartureDate");
        String nationality = req.str("Nationality");
        int adult = count(req.str("Adult")), child = count(req.str("Child"));
        if (adult + child < 1) throw new ApiError("Select at least one passenger");
        if (from.equals(to)) throw new ApiError("Departure and arrival sectors must differ");
        LocalDate day;
        try {
            day = LocalDate.parse(date);
        } catch (DateTimeParseException e) {
            throw new ApiError("Invalid departure date");
        }
        JsonArray outbound = new JsonArray();
        Set<String> airlineCodes = new LinkedHashSet<>();
        if (!day.isBefore(LocalDate.now())) {
            for (JsonElement e : data().getAsJsonArray("flights")) {
                JsonObject f = e.getAsJsonObject();
                if (!f.get("departure").getAsString().equals(from) || !f.get("arrival").getAsString().equals(to)) continue;
                String flightId = f.get("flightNo").getAsString() + "@" + date;
                synchronized (FlightArea.class) {
                    if (data().get("seats").getAsInt() - used.getOrDefault(flightId, 0) < adult + child) continue;
                }
                JsonObject airline = airline(f.get("airlineCode").getAsString());
                double total = adult * fare(f, "adult", nationality) + child * fare(f, "child", nationality);
                JsonObject o = f.deepCopy();
                o.addProperty("airlineName", airline.get("name").getAsString());
                o.addProperty("flightDate", date);
                o.addProperty("adult", String.valueOf(adult));
                o.addProperty("child", String.valueOf(child));
                o.addProperty("flightId", flightId);
                o.addProperty("currency", "NPR");
                o.addProperty("nationality", nationality);
                o.addProperty("adultFare", Payments.money(fare(f, "adult", nationality) - num(f, "fuelSurcharge") - num(f, "tax")));
                o.addProperty("childFare", Payments.money(fare(f, "child", nationality) - num(f, "fuelSurcharge") - num(f, "tax")));
                o.addProperty("adultCommission", "0");
                o.addProperty("childCommission", "0");
                o.addProperty("totalAmount", Payments.money(total));
                o.addProperty("totalCommission", "0");
                o.addProperty("imageUrl", airline.get("imageUrl").getAsString());
                outbound.add(o);
                airlineCodes.add(f.get("airlineCode").getAsString());
            }
        }
        JsonArray airlines = new JsonArray();
        for (String code : airlineCodes) airlines.add(airline(code));
        return Env.ok(Env.obj("sectorFrom", from, "sectorTo", to, "outbound", outbound, "inbound", new JsonArray(),
                "airlinesLists", airlines));
    }

    private static JsonObject airline(String code) {
        for (JsonElement e : data().getAsJsonArray("airlines"))
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return e.getAsJsonObject();
        return Env.obj("code", code, "name", code, "imageUrl", "");
    }

    private Object book(Req req) {
        Customer c = req.customer();
        String flightId = req.str("outBondFlightId");
        int at = flightId.indexOf('@');
        JsonObject f = at < 0 ? null : flight(flightId.substring(0, at));
        if (f == null) throw new ApiError("Flight not found");
        JsonObject user = req.obj("userDetails");
        int adult = count(user.has("adult") ? user.get("adult").getAsString() : "");
        int child = count(user.has("child") ? user.get("child").getAsString() : "");
        if (adult + child < 1) throw new ApiError("Select at least one passenger");
        String nationality = user.has("nationality") ? user.get("nationality").getAsString() : "";
        synchronized (FlightArea.class) {
            int left = data().get("seats").getAsInt() - used.getOrDefault(flightId, 0);
            if (left < adult + child) throw new ApiError("Only " + Math.max(left, 0) + " seats left on this flight");
            Booking b = new Booking();
            b.transactionId = State.nextId();
            b.customerId = c.id;
            b.flightId = flightId;
            b.adult = adult;
            b.child = child;
            b.nationality = nationality;
            b.amount = adult * fare(f, "adult", nationality) + child * fare(f, "child", nationality);
            bookings.put(b.transactionId, b);
            used.merge(flightId, adult + child, Integer::sum);
            return Env.ok("Flight reserved", Env.obj("transactionId", b.transactionId, "amount", Payments.money(b.amount)));
        }
    }

    private Object pay(Req req) {
        Customer c = req.customer();
        synchronized (FlightArea.class) {
            Booking b = bookings.get(req.str("transactionId"));
            if (b == null || !b.customerId.equals(c.id) || !b.flightId.equals(req.str("outboundFlightId")))
                throw new ApiError("01", "Reservation not found", Env.obj("code", "028", "message", "Reservation not found"));
            if (b.paid) throw new ApiError("01", "Already paid", Env.obj("code", "009", "message", "This reservation is already paid"));
            if (!req.has("contactPerson") || !req.has("contactNo"))
                throw new ApiError("01", "Contact details required", Env.obj("code", "01", "message", "Contact name and number are required"));
            JsonObject f = flight(b.flightId.substring(0, b.flightId.indexOf('@')));
            Txn txn;
            try {
                txn = Payments.pay(c, "", b.amount, 0, "FLI", "Flight " + f.get("flightNo").getAsString() + " "
                        + f.get("departure").getAsString() + "-" + f.get("arrival").getAsString(), "FLI", req.str("contactNo"), req.body);
            } catch (Payments.InsufficientBalance e) {
                throw new ApiError("01", "Insufficient Balance", Env.obj("code", "99", "message", "Insufficient Balance"));
            }
            // History/GetDetails is asked with the reservation's transactionId; the confirm page shows its flightModel[0].
            txn.id = b.transactionId;
            JsonArray tickets = new JsonArray();
            for (String kind : new String[]{"adultPassengers", "childPassengers"}) {
                if (!req.body.has(kind)) continue;
                for (JsonElement p : req.body.getAsJsonArray(kind)) {
                    JsonObject t = p.getAsJsonObject().deepCopy();
                    for (String k : new String[]{"airlineCode", "departure", "arrival", "arrivalTime", "flightNo", "refundable", "reportingTime"})
                        t.add(k, f.get(k));
                    t.addProperty("airlineName", airline(f.get("airlineCode").getAsString()).get("name").getAsString());
                    t.addProperty("flightTime", f.get("departureTime").getAsString());
                    t.addProperty("flightDate", b.flightId.substring(b.flightId.indexOf('@') + 1));
                    t.addProperty("ticketNo", f.get("airlineCode").getAsString() + "-" + b.transactionId + "-" + (tickets.size() + 1));
                    tickets.add(t);
                }
            }
            txn.details.add("flightModel", tickets);
            b.paid = true;
            return Env.ok("Flight ticket issued successfully", Env.obj("code", "000", "message", "Flight ticket issued successfully",
                    "transactionId", txn.id));
        }
    }
}
