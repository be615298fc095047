// Part of the replacement backend for the wallet app (stubs/server): bus tickets (replaces the bus booking backend).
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
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Trips come from data/bus.json (each runs daily); a trip on a date is one bus ("tripId@date").
 * Booking holds seats for holdSeconds under a ticket serial; issuing pays and books them; a held
 * or booked seat is shown as "Yes" (not available) to every later search.
 */
public class BusArea implements Area {

    static class Hold {
        String ticketSrlNo, busId, customerId, transactionId;
        List<String> seats;
        long expires;
        boolean issued;
    }

    /** busId -> booked seat codes. */
    private static final Map<String, Set<String>> booked = new HashMap<>();
    /** ticketSrlNo -> hold. */
    private static final Map<String, Hold> holds = new HashMap<>();
    /** searchId -> customer id. */
    private static final Map<String, String> searches = new HashMap<>();

    @Override
    public void register(Routes r) {
        r.post("Bus/GetRoutes", req -> Env.ok(Env.obj("routes", data().get("routes"))));
        r.post("Bus/BusDetail", this::search);
        r.post("Bus/BusTicketBook", this::book);
        r.post("Bus/BusTicketIssue", this::issue);
        r.post("BusSewa/RefreshTrip", this::refresh);
        r.post("BusSewa/CancelQueue", this::cancel);
        r.post("BusSewa/PaymentConfirmation", this::confirm);
    }

    private static JsonObject data() {
        return State.data("bus.json").getAsJsonObject();
    }

    private static JsonObject trip(String busId) {
        int at = busId.indexOf('@');
        if (at < 0) return null;
        for (JsonElement e : data().getAsJsonArray("trips")) {
            if (e.getAsJsonObject().get("tripId").getAsString().equals(busId.substring(0, at))) return e.getAsJsonObject();
        }
        return null;
    }

    /** Seats held (unexpired, unissued) or booked on this bus. */
    private static Set<String> taken(String busId) {
        Set<String> out = new LinkedHashSet<>(booked.getOrDefault(busId, new LinkedHashSet<>()));
        long now = System.currentTimeMillis();
        for (Hold h : holds.values()) {
            if (h.busId.equals(busId) && !h.issued && h.expires > now) out.addAll(h.seats);
        }
        return out;
    }

    /** Seat rows of a bus: {seatLabel, seatCode, isSeat, seatStatus}; "_" is an empty cell, "DR" the driver. */
    private static List<JsonArray> rows(String busId) {
        Set<String> taken = taken(busId);
        List<JsonArray> rows = new ArrayList<>();
        for (JsonElement line : data().getAsJsonArray("layout")) {
            JsonArray row = new JsonArray();
            for (String cell : line.getAsString().split(" ")) {
                boolean seat = !cell.equals("_") && !cell.equals("DR");
                String label = cell.equals("_") ? "" : cell;
                row.add(Env.obj("seatLabel", label, "seatCode", seat ? cell : "", "isSeat", seat,
                        "seatStatus", !seat ? "" : taken.contains(cell) ? "Yes" : "available"));
            }
            rows.add(row);
        }
        return rows;
    }

    private Object search(Req req) {
        Customer c = req.customer();
        String from = req.str("from"), to = req.str("to"), date = req.str("departureDate");
        LocalDate day;
        try {
            day = LocalDate.parse(date);
        } catch (DateTimeParseException e) {
            throw new ApiError("Invalid departure date");
        }
        JsonArray trips = new JsonArray();
        if (!day.isBefore(LocalDate.now())) {
            for (JsonElement e : data().getAsJsonArray("trips")) {
                JsonObject t = e.getAsJsonObject();
                if (!t.get("from").getAsString().equalsIgnoreCase(from) || !t.get("to").getAsString().equalsIgnoreCase(to)) continue;
                String busId = t.get("tripId").getAsString() + "@" + date;
                synchronized (BusArea.class) {
                    List<JsonArray> rows = rows(busId);
                    int free = 0;
                    for (JsonArray row : rows)
                        for (JsonElement s : row)
                            if ("available".equals(s.getAsJsonObject().get("seatStatus").getAsString())) free++;
                    trips.add(Env.obj("busId", busId, "nepaliDate", date, "departureTime", t.get("departureTime"),
                            "operator", t.get("operator"), "busType", t.get("busType"), "availableSeats", String.valueOf(free),
                            "ticketPrice", t.get("ticketPrice"), "ammenities", t.get("ammenities"), "busSeats", Env.arr(rows)));
                }
            }
        }
        String searchId = State.nextId();
        synchronized (BusArea.class) {
            searches.put(searchId, c.id);
        }
        return Env.ok(Env.obj("searchId", searchId, "trips", trips));
    }

    private Object book(Req req) {
        Customer c = req.customer();
        String busId = req.str("busId");
        JsonObject t = trip(busId);
        if (t == null) throw new ApiError("Bus not found");
        synchronized (BusArea.class) {
            if (!c.id.equals(searches.get(req.str("searchId")))) throw new ApiError("Search expired, please search again");
            List<String> seats = new ArrayList<>(new LinkedHashSet<>(Arrays.asList(req.str("selectedSeat").split(","))));
            seats.removeIf(String::isEmpty);
            if (seats.isEmpty()) throw new ApiError("Please select a seat");
            if (seats.size() > data().get("maxSeats").getAsInt())
                throw new ApiError("You can book at most " + data().get("maxSeats").getAsInt() + " seats");
            Set<String> valid = new LinkedHashSet<>();
            for (JsonArray row : rows(busId))
                for (JsonElement s : row) valid.add(s.getAsJsonObject().get("seatCode").getAsString());
            Set<String> taken = taken(busId);
            for (String s : seats) {
                if (!valid.contains(s) || s.isEmpty()) throw new ApiError("Seat " + s + " does not exist");
                if (taken.contains(s)) throw new ApiError("Seat " + s + " is no longer available");
            }
            Hold h = new Hold();
            h.ticketSrlNo = "BT" + State.nextId();
            h.transactionId = State.nextId();
            h.busId = busId;
            h.customerId = c.id;
            h.seats = seats;
            int secs = data().get("holdSeconds").getAsInt();
            h.expires = System.currentTimeMillis() + secs * 1000L;
            holds.put(h.ticketSrlNo, h);
            JsonObject points = data().getAsJsonObject("points");
            return Env.ok(Env.obj("transactionId", h.transactionId, "ticketSrlNo", h.ticketSrlNo, "timeOut", String.valueOf(secs),
                    "boardingPoints", points.has(t.get("from").getAsString()) ? points.get(t.get("from").getAsString()) : new JsonArray(),
                    "droppingPoints", points.has(t.get("to").getAsString()) ? points.get(t.get("to").getAsString()) : new JsonArray()));
        }
    }

    /** The customer's live hold for this serial (and bus, when given). */
    private static Hold liveHold(Customer c, String ticketSrlNo, String busId) {
        Hold h = holds.get(ticketSrlNo);
        if (h == null || !h.customerId.equals(c.id) || !busId.isEmpty() && !busId.equals(h.busId))
            throw new ApiError("Booking not found");
        if (h.issued) throw new ApiError("Ticket already issued");
        if (h.expires <= System.currentTimeMillis()) throw new ApiError("Booking time expired, please book again");
        return h;
    }

    private Object issue(Req req) {
        Customer c = req.customer();
        synchronized (BusArea.class) {
            Hold h = liveHold(c, req.str("ticketSrlNo"), req.str("busId"));
            if (!req.has("contactPerson") || !req.has("mobileNumber")) throw new ApiError("Passenger name and mobile number are required");
            JsonObject t = trip(h.busId);
            double amount = Double.parseDouble(t.get("ticketPrice").getAsString()) * h.seats.size();
            // As the history detail reads a bus ticket; travelDate is the departure as yyyy-MM-dd'T'HH:mm:ss.
            JsonObject details = req.body.deepCopy();
            details.addProperty("operatorName", t.get("operator").getAsString());
            details.addProperty("busType", t.get("busType").getAsString());
            details.addProperty("busNumber", t.get("busNumber").getAsString());
            details.addProperty("fromPlace", t.get("from").getAsString());
            details.addProperty("toPlace", t.get("to").getAsString());
            details.addProperty("quantity", String.valueOf(h.seats.size()));
            details.addProperty("ticketNo", h.ticketSrlNo);
            details.addProperty("unitAmount", Payments.money(Double.parseDouble(t.get("ticketPrice").getAsString())));
            details.addProperty("totalAmount", Payments.money(amount));
            details.addProperty("ticketUrl", HistoryArea.ticketUrl(h.transactionId));
            details.addProperty("travelDate", LocalDate.parse(h.busId.substring(h.busId.indexOf('@') + 1))
                    .atTime(LocalTime.parse(t.get("departureTime").getAsString(), DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)))
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
            Txn txn = Payments.pay(c, "", amount, 0, "BuS", "Bus Ticket - " + t.get("operator").getAsString(),
                    "BUS", req.str("mobileNumber"), details);
            // Recorded under the booking's transactionId: the app's receipt and history detail ask with it.
            txn.id = h.transactionId;
            h.issued = true;
            booked.computeIfAbsent(h.busId, k -> new LinkedHashSet<>()).addAll(h.seats);
            return Env.ok("Ticket booked successfully", Env.obj("transactionId", txn.id, "ticketSrlNo", h.ticketSrlNo,
                    "seats", String.join(",", h.seats), "amount", Payments.money(amount), "message", "Ticket booked successfully"));
        }
    }

    private Object refresh(Req req) {
        req.customer();
        String busId = req.str("id");
        if (trip(busId) == null) throw new ApiError("Bus not found");
        synchronized (BusArea.class) {
            List<JsonArray> rows = rows(busId);
            JsonArray flat = new JsonArray();
            for (JsonArray row : rows) flat.addAll(row);
            return Env.ok(Env.obj("noOfColumn", String.valueOf(rows.get(rows.size() - 1).size()), "seatLayout", flat));
        }
    }

    private Object cancel(Req req) {
        Customer c = req.customer();
        synchronized (BusArea.class) {
            Hold h = liveHold(c, req.str("ticketSrlNo"), req.str("id"));
            holds.remove(h.ticketSrlNo);
            return Env.ok("Ticket Cancelled", null);
        }
    }

    /** Pays a held booking named by ticketSrlNo (no passenger details: the older flow). */
    private Object confirm(Req req) {
        Customer c = req.customer();
        synchronized (BusArea.class) {
            Hold h = liveHold(c, req.str("ticketSrlNo"), req.str("id"));
            JsonObject t = trip(h.busId);
            double amount = Double.parseDouble(t.get("ticketPrice").getAsString()) * h.seats.size();
            Txn txn = Payments.pay(c, "", amount, 0, "BuS", "Bus Ticket - " + t.get("operator").getAsString(), "BUS", "", req.body);
            h.issued = true;
            booked.computeIfAbsent(h.busId, k -> new LinkedHashSet<>()).addAll(h.seats);
            return Env.ok("Success", Env.obj("transactionId", txn.id));
        }
    }
}
