// Part of the replacement backend for the wallet app (stubs/server): dynamic events (replaces the event ticketing / prediction backend).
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Events, sub-events (matches), teams, point tables and stadium blocks come from data/devents.json.
 * Each ticket rate has a number of tickets "available"; a reservation (ReserveEventTicket) takes
 * them for holdMinutes under a processId, ConfirmTicket pays and sells them, so a sold-out rate
 * refuses further reservations. Stadium seats are held one by one (HoldSeat) under a processId
 * that the reservation then carries. A prediction is stored once per customer and match.
 */
public class EventsArea implements Area {

    static class Reservation {
        String processId, customerId, eventId, subEventId;
        /** rateId -> quantity. */
        Map<String, Integer> quantities = new LinkedHashMap<>();
        List<String> seats = new ArrayList<>();
        double amount;
        long expires;
        boolean sold;
    }

    /** eventId|subEventId|rateId -> tickets sold. */
    private static final Map<String, Integer> sold = new HashMap<>();
    private static final Map<String, Reservation> reservations = new HashMap<>();
    /** eventId -> seatId -> processId holding it. */
    private static final Map<String, Map<String, String>> seatHolds = new HashMap<>();
    /** processId -> "customerId|expiry millis" of a seat-hold session. */
    private static final Map<String, String> seatSessions = new HashMap<>();
    /** eventId -> sold seat ids. */
    private static final Map<String, Set<String>> seatsSold = new HashMap<>();
    /** customerId|eventId|subEventId -> prediction. */
    private static final Map<String, JsonObject> predictions = new HashMap<>();

    @Override
    public void register(Routes r) {
        r.post("EventTicketing/GetEventsList", req -> {
            req.customer();
            synchronized (EventsArea.class) {
                return Env.ok(events());
            }
        });
        r.post("Event/GetEventsList", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : data().getAsJsonArray("events")) {
                JsonObject o = e.getAsJsonObject();
                out.add(Env.obj("eventId", o.get("eventId"), "name", o.get("name"), "logoImg", o.get("logoImg")));
            }
            return Env.ok(out);
        });
        r.post("Event/Buy", this::buy);
        r.post("EventTicketing/GetTieSheet", this::tieSheet);
        r.post("EventTicketing/GetTeams", req -> Env.ok(event(req.str("eventId")).get("teams")));
        r.post("EventTicketing/GetPointTable", req -> Env.ok(Env.obj("pointTable", event(req.str("eventId")).get("pointTable"))));
        r.post("EventTicketing/CheckPredictionStatus", this::checkPrediction);
        r.post("EventTicketing/ConfirmPrediction", this::predict);
        r.post("EventTicketing/GetSeatLayout", this::seatLayout);
        r.post("EventTicketing/HoldSeat", req -> seat(req, true));
        r.post("EventTicketing/ReleaseSeat", req -> seat(req, false));
        r.post("EventTicketing/ReserveEventTicket", this::reserve);
        r.post("EventTicketing/ConfirmTicket", this::confirm);
        r.post("EventTicketing/GetEvents", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : data().getAsJsonArray("legacyEvents")) {
                JsonObject o = e.getAsJsonObject();
                o.remove("tickets");
                out.add(o);
            }
            return Env.ok(out);
        });
        r.post("EventTicketing/GetEventTicketList", this::legacyTickets);
        r.post("EventTicketing/ReserveTicket", this::legacyReserve);
        r.post("EventTicketing/IssueTicket", this::legacyIssue);
    }

    /**
     * Buys an item of the event list (data/events.json, e.g. a newspaper subscription): the buyer's
     * name is required and the total is debited. Failures answer responseCode "999" with the reason in data.
     */
    private Object buy(Req req) {
        Customer c = req.customer();
        try {
            JsonObject ev = State.find("events.json", "id", req.str("eventId"));
            if (ev == null) throw new ApiError("Item not found");
            String buyer = req.str("buyerInfo");
            JsonElement info = buyer.startsWith("[") || buyer.startsWith("{") ? com.google.gson.JsonParser.parseString(buyer) : new JsonObject();
            JsonObject first = info.isJsonArray() && info.getAsJsonArray().size() > 0 ? firstObject(info.getAsJsonArray())
                    : info.isJsonObject() ? info.getAsJsonObject() : new JsonObject();
            if (!first.has("fullname") || first.get("fullname").getAsString().trim().isEmpty()) throw new ApiError("Please enter the buyer's name");
            checkPlanPrice(ev, req);
            Txn txn = Payments.pay(c, req.str("mpinNumber"), req.num("totalAmount", 0), 0, "TK", ev.get("title").getAsString(),
                    req.str("eventId"), first.has("mobile") ? first.get("mobile").getAsString() : c.phone, req.body);
            ticketModel(txn, ev.get("title").getAsString(), 1);
            JsonObject ok = Env.ok("Purchase successful", Env.obj("message", "Purchase successful", "transactionId", txn.id));
            ok.addProperty("responseCode", "000");
            return ok;
        } catch (ApiError e) {
            JsonObject fail = Env.fail("999", e.getMessage(), e.getMessage());
            fail.addProperty("responseCode", "999");
            return fail;
        }
    }

    /** The first item of an array whose items are objects or (as FragmentNewspaper sends them) JSON texts. */
    private static JsonObject firstObject(JsonArray a) {
        JsonElement e = a.get(0);
        return e.isJsonPrimitive() ? com.google.gson.JsonParser.parseString(e.getAsString()).getAsJsonObject() : e.getAsJsonObject();
    }

    /** The detail page's eventTicketModel of a purchase: the event, its ticket URL and count numbered tickets. */
    private static void ticketModel(Txn txn, String eventName, int count) {
        JsonArray tickets = new JsonArray();
        for (int i = 1; i <= count; i++) tickets.add(Env.obj("ticketId", txn.id + "-" + i, "ticketNumber", txn.id + "-" + i));
        txn.details.add("eventTicketModel", Env.obj("eventName", eventName, "ticketUrl", HistoryArea.ticketUrl(txn.id), "tickets", tickets));
    }

    /**
     * A subscription's chosen plan (amountFormat item "Name") must be one of the item's plans, and the total
     * its price: the discounted price in "Quantity" when above 1, else "Amount".
     */
    private static void checkPlanPrice(JsonObject ev, Req req) {
        if (!"subscription".equalsIgnoreCase(ev.get("eventType").getAsString())) return;
        String sent = req.str("amountFormat");
        JsonElement chosen = sent.startsWith("[") ? com.google.gson.JsonParser.parseString(sent) : new JsonArray();
        if (!chosen.isJsonArray() || chosen.getAsJsonArray().size() == 0) throw new ApiError("Please choose a plan");
        String name = firstObject(chosen.getAsJsonArray()).get("Name").getAsString();
        for (JsonElement p : com.google.gson.JsonParser.parseString(ev.get("amountFormat").getAsString()).getAsJsonArray()) {
            JsonObject plan = p.getAsJsonObject();
            if (!plan.get("Name").getAsString().equals(name)) continue;
            double price = plan.get("Quantity").getAsDouble() > 1 ? plan.get("Quantity").getAsDouble() : plan.get("Amount").getAsDouble();
            if (Math.abs(req.num("totalAmount", -1) - price) > 0.001) throw new ApiError("The amount does not match the plan");
            return;
        }
        throw new ApiError("Unknown plan");
    }

    // ---- the older ticketing flow (EventTicketing/GetEvents ... IssueTicket): categories per event, reserve, issue ----

    private static JsonObject legacyEvent(String eventId) {
        for (JsonElement e : data().getAsJsonArray("legacyEvents"))
            if (e.getAsJsonObject().get("eventId").getAsString().equals(eventId)) return e.getAsJsonObject();
        throw new ApiError("Event not found");
    }

    private static JsonObject legacyTicket(JsonObject ev, String ticketDetailId) {
        for (JsonElement t : ev.getAsJsonArray("tickets"))
            if (t.getAsJsonObject().get("ticketDetailId").getAsString().equals(ticketDetailId)) return t.getAsJsonObject();
        throw new ApiError("Ticket category not found");
    }

    private Object legacyTickets(Req req) {
        req.customer();
        JsonObject ev = legacyEvent(req.str("eventId"));
        JsonArray out = new JsonArray();
        synchronized (EventsArea.class) {
            for (JsonElement e : ev.getAsJsonArray("tickets")) {
                JsonObject t = e.getAsJsonObject();
                String id = t.get("ticketDetailId").getAsString();
                int issued = taken(ev.get("eventId").getAsString(), "legacy", id);
                out.add(Env.obj("eventId", ev.get("eventId"), "eventTypeId", ev.get("eventTypeId"), "eventName", ev.get("eventName"),
                        "transactionRefId", "", "ticketDetailId", id, "ticketCategoryId", t.get("ticketCategoryId"),
                        "ticketCategory", t.get("ticketCategory"), "ticketTypeId", t.get("ticketTypeId"), "ticketType", t.get("ticketType"),
                        "eventOfferId", "", "eventOffer", "", "applicableFrom", "", "applicableTo", "",
                        "totalTicketIssued", String.valueOf(issued), "ticketRate", t.get("ticketRate"), "ticketRateLocal", t.get("ticketRate"),
                        "currencyCode", "NPR", "exchangeRate", "1"));
            }
        }
        return Env.ok(out);
    }

    private Object legacyReserve(Req req) {
        Customer c = req.customer();
        JsonObject ev = legacyEvent(req.str("eventId"));
        JsonObject t = legacyTicket(ev, req.str("ticketDetailId"));
        int q = req.integer("quantity", 0);
        if (q < 1) throw new ApiError("Please select a ticket");
        synchronized (EventsArea.class) {
            String eventId = ev.get("eventId").getAsString(), id = t.get("ticketDetailId").getAsString();
            int left = t.get("available").getAsInt() - taken(eventId, "legacy", id);
            if (q > left) throw new ApiError(left <= 0 ? "Tickets sold out for " + t.get("ticketCategory").getAsString()
                    : "Only " + left + " tickets left for " + t.get("ticketCategory").getAsString());
            Reservation r = new Reservation();
            r.processId = "T" + State.nextId();
            r.customerId = c.id;
            r.eventId = eventId;
            r.subEventId = "legacy";
            r.quantities.put(id, q);
            r.amount = Payments.round(q * Double.parseDouble(t.get("ticketRate").getAsString()));
            r.expires = now() + data().get("holdMinutes").getAsLong() * 60_000;
            reservations.put(r.processId, r);
            return Env.ok("Tickets reserved", Env.obj("ticketId", r.processId, "transactionRefId", r.processId, "amount", Payments.money(r.amount)));
        }
    }

    private Object legacyIssue(Req req) {
        Customer c = req.customer();
        synchronized (EventsArea.class) {
            Reservation r = reservations.get(req.str("ticketId"));
            if (r == null || !r.customerId.equals(c.id) || !"legacy".equals(r.subEventId)) throw new ApiError("Reservation not found");
            if (r.sold) throw new ApiError("These tickets are already issued");
            if (r.expires <= now()) throw new ApiError("Reservation expired, please book again");
            JsonArray attendees = req.body.has("attendees") && req.body.get("attendees").isJsonArray() ? req.body.getAsJsonArray("attendees") : new JsonArray();
            for (JsonElement a : attendees) {
                JsonObject o = a.getAsJsonObject();
                if (!o.has("name") || o.get("name").isJsonNull() || o.get("name").getAsString().trim().isEmpty())
                    throw new ApiError("Please enter every attendee's name");
            }
            JsonObject ev = legacyEvent(r.eventId);
            Txn txn = Payments.pay(c, req.str("mpinNumber"), r.amount, 0, "TK", ev.get("eventName").getAsString(), r.eventId, c.phone, req.body);
            int count = 0;
            for (int q : r.quantities.values()) count += q;
            ticketModel(txn, ev.get("eventName").getAsString(), count);
            r.sold = true;
            for (Map.Entry<String, Integer> q : r.quantities.entrySet())
                sold.merge(r.eventId + "|legacy|" + q.getKey(), q.getValue(), Integer::sum);
            return Env.ok("Ticket issued successfully", Env.obj("transactionId", txn.id));
        }
    }

    private static JsonObject data() {
        return State.data("devents.json").getAsJsonObject();
    }

    private static JsonObject event(String eventId) {
        for (JsonElement e : data().getAsJsonArray("events"))
            if (e.getAsJsonObject().get("eventId").getAsString().equals(eventId)) return e.getAsJsonObject();
        throw new ApiError("Event not found");
    }

    /** The sub-event of an event, or null for "0"/"" (an event sold without sub-events). */
    private static JsonObject subEvent(JsonObject event, String subEventId) {
        if (subEventId.isEmpty() || subEventId.equals("0")) return null;
        for (JsonElement e : event.getAsJsonArray("subEvents"))
            if (e.getAsJsonObject().get("subEventId").getAsString().equals(subEventId)) return e.getAsJsonObject();
        throw new ApiError("Match not found");
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** Tickets of a rate taken by sales and live reservations. */
    private static int taken(String eventId, String subEventId, String rateId) {
        int n = sold.getOrDefault(eventId + "|" + subEventId + "|" + rateId, 0);
        for (Reservation r : reservations.values()) {
            if (!r.sold && r.expires > now() && r.eventId.equals(eventId) && r.subEventId.equals(subEventId))
                n += r.quantities.getOrDefault(rateId, 0);
        }
        return n;
    }

    /** Rates with the tickets still available. */
    private static void live(JsonArray rates, String eventId, String subEventId) {
        for (JsonElement e : rates) {
            JsonObject t = e.getAsJsonObject();
            int left = t.get("available").getAsInt() - taken(eventId, subEventId, t.get("rateId").getAsString());
            t.addProperty("available", String.valueOf(Math.max(left, 0)));
        }
    }

    private static JsonArray events() {
        JsonArray out = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("events")) {
            JsonObject o = e.getAsJsonObject();
            String id = o.get("eventId").getAsString();
            live(o.getAsJsonArray("ticketRates"), id, "0");
            for (JsonElement s : o.getAsJsonArray("subEvents"))
                live(s.getAsJsonObject().getAsJsonArray("ticketRates"), id, s.getAsJsonObject().get("subEventId").getAsString());
            o.remove("blocks");
            o.remove("pointTable");
            out.add(o);
        }
        return out;
    }

    /** Fixtures: the matches (sub-events with two teams) of an event, by date. */
    private Object tieSheet(Req req) {
        JsonArray preBooking = DigitalApplicationArea.fixtures(req.str("eventId"));
        if (preBooking != null) return Env.ok(preBooking);
        JsonObject ev = event(req.str("eventId"));
        JsonArray out = new JsonArray();
        for (JsonElement e : ev.getAsJsonArray("subEvents")) {
            JsonObject s = e.getAsJsonObject();
            if (s.getAsJsonArray("teams").size() < 2) continue;
            boolean tickets = s.getAsJsonArray("ticketRates").size() > 0 && !"Prediction".equals(ev.get("genre").getAsString());
            out.add(Env.obj("date", s.get("startDate"), "venue", s.getAsJsonObject("venues").get("name"),
                    "isTicketEnabled", tickets, "subEventId", s.get("subEventId").getAsInt(), "teams", s.get("teams")));
        }
        return Env.ok(out);
    }

    private Object checkPrediction(Req req) {
        Customer c = req.customer();
        synchronized (EventsArea.class) {
            if (predictions.containsKey(c.id + "|" + req.str("eventId") + "|" + req.str("subEventId")))
                throw new ApiError("You have already predicted this match");
        }
        return Env.ok("You can predict this match", null);
    }

    private Object predict(Req req) {
        Customer c = req.customer();
        JsonObject ev = event(req.str("eventId"));
        if (!"Prediction".equals(ev.get("genre").getAsString())) throw new ApiError("This event takes no predictions");
        JsonObject match = subEvent(ev, req.str("subEventId"));
        if (match == null) throw new ApiError("Match not found");
        for (String k : new String[]{"homeTeamScore", "awayTeamScore"}) {
            if (req.integer(k, -1) < 0) throw new ApiError("Please enter a score for both teams");
        }
        String key = c.id + "|" + req.str("eventId") + "|" + req.str("subEventId");
        synchronized (EventsArea.class) {
            if (predictions.containsKey(key)) throw new ApiError("You have already predicted this match");
            JsonObject p = req.body.deepCopy();
            p.addProperty("customerId", c.id);
            predictions.put(key, p);
            synchronized (State.class) {
                State.list("predictions").add(p);
            }
        }
        return Env.ok("Your prediction " + req.str("homeTeam") + " " + req.str("homeTeamScore") + " - "
                + req.str("awayTeamScore") + " " + req.str("awayTeam") + " has been submitted.", null);
    }

    private static String seatStatus(String eventId, String seatId, String processId) {
        if (seatsSold.getOrDefault(eventId, new HashSet<>()).contains(seatId)) return "sold";
        String holder = seatHolds.getOrDefault(eventId, new HashMap<>()).get(seatId);
        if (holder == null || expired(holder)) return "available";
        return holder.equals(processId) ? "selected" : "reserved";
    }

    private static boolean expired(String processId) {
        String s = seatSessions.get(processId);
        return s == null || Long.parseLong(s.substring(s.indexOf('|') + 1)) <= now();
    }

    /** The stadium blocks of an event: rows x seatsPerRow seats named BLOCK-ROWn, priced by the block's rate. */
    private Object seatLayout(Req req) {
        req.customer();
        JsonObject ev = event(req.str("eventId"));
        if (!ev.has("blocks")) throw new ApiError("This event has no seat layout");
        JsonArray blocks = new JsonArray();
        synchronized (EventsArea.class) {
            for (JsonElement b : ev.getAsJsonArray("blocks")) {
                JsonObject block = b.getAsJsonObject();
                if (req.has("blockId") && !req.str("blockId").equals(block.get("blockId").getAsString())) continue;
                String price = rate(ev, block.get("rateId").getAsString()).get("rate").getAsString();
                JsonArray rows = new JsonArray();
                for (JsonElement rowName : block.getAsJsonArray("rows")) {
                    JsonArray seats = new JsonArray();
                    for (int i = 1; i <= block.get("seatsPerRow").getAsInt(); i++) {
                        String id = block.get("blockId").getAsString() + "-" + rowName.getAsString() + i;
                        seats.add(Env.obj("seatId", id, "seatName", rowName.getAsString() + i,
                                "status", seatStatus(ev.get("eventId").getAsString(), id, ""), "price", price, "rateId", block.get("rateId")));
                    }
                    rows.add(Env.obj("seatRowName", rowName, "seats", seats));
                }
                blocks.add(Env.obj("blockId", block.get("blockId"), "blockName", block.get("blockName"),
                        "blockImage", block.get("blockImage"), "layoutArea", block.get("blockName"), "seatRows", rows));
            }
        }
        if (blocks.size() == 0) throw new ApiError("Block not found");
        return Env.ok(Env.obj("layoutArea", ev.getAsJsonArray("venues").get(0).getAsJsonObject().get("layoutArea"), "blocks", blocks));
    }

    private static JsonObject rate(JsonObject ratesOwner, String rateId) {
        for (JsonElement e : ratesOwner.getAsJsonArray("ticketRates"))
            if (e.getAsJsonObject().get("rateId").getAsString().equals(rateId)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject block(JsonObject ev, String seatId) {
        if (!ev.has("blocks")) return null;
        for (JsonElement b : ev.getAsJsonArray("blocks")) {
            JsonObject block = b.getAsJsonObject();
            String prefix = block.get("blockId").getAsString() + "-";
            if (!seatId.startsWith(prefix)) continue;
            String rest = seatId.substring(prefix.length());
            for (JsonElement row : block.getAsJsonArray("rows")) {
                String rn = row.getAsString();
                if (!rest.startsWith(rn)) continue;
                try {
                    int n = Integer.parseInt(rest.substring(rn.length()));
                    if (n >= 1 && n <= block.get("seatsPerRow").getAsInt()) return block;
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return null;
    }

    private Object seat(Req req, boolean hold) {
        Customer c = req.customer();
        JsonObject ev = event(req.str("eventId"));
        String eventId = ev.get("eventId").getAsString();
        String seatId = req.has("seatId") ? req.str("seatId") : req.str("SeatId");
        if (block(ev, seatId) == null) throw new ApiError("Seat not found");
        synchronized (EventsArea.class) {
            String processId = req.str("processId");
            if (!processId.isEmpty()) {
                String s = seatSessions.get(processId);
                if (s == null || !s.startsWith(c.id + "|")) throw new ApiError("Booking session not found");
                if (expired(processId)) throw new ApiError("Booking time expired, please start again");
            }
            String status = seatStatus(eventId, seatId, processId);
            Map<String, String> holds = seatHolds.computeIfAbsent(eventId, k -> new HashMap<>());
            if (hold) {
                if (status.equals("sold")) throw new ApiError("Seat already sold");
                if (status.equals("reserved")) throw new ApiError("Seat is held by another customer");
                if (processId.isEmpty()) {
                    processId = "E" + State.nextId();
                    seatSessions.put(processId, c.id + "|" + (now() + data().get("holdMinutes").getAsLong() * 60_000));
                }
                holds.put(seatId, processId);
                return Env.ok("Seat held", Env.obj("processId", processId));
            }
            if (!status.equals("selected")) throw new ApiError("Seat is not held by you");
            holds.remove(seatId);
            return Env.ok("Seat released", Env.obj("processId", processId));
        }
    }

    /** Price of quantity tickets of a rate: the discounted rate, or the group discount on the full rate from minimumGroup on. */
    private static double price(JsonObject t, int quantity) {
        double rate = Double.parseDouble(t.get("rate").getAsString());
        if (t.get("groupDiscountAvailable").getAsBoolean() && quantity >= Double.parseDouble(t.get("minimumGroup").getAsString())) {
            return rate * quantity * (1 - Double.parseDouble(t.get("groupDiscountRate").getAsString()) / 100);
        }
        return Math.min(rate, Double.parseDouble(t.get("discountedRate").getAsString())) * quantity;
    }

    private Object reserve(Req req) {
        Customer c = req.customer();
        JsonObject ev = event(req.str("eventId"));
        String eventId = ev.get("eventId").getAsString();
        String subEventId = req.has("subEventId") ? req.str("subEventId") : "0";
        JsonObject owner = subEvent(ev, subEventId);
        if (owner == null) {
            owner = ev;
            subEventId = "0";
        }
        if (!"Active".equals(owner.get("status").getAsString())) throw new ApiError("Tickets are sold out");
        synchronized (EventsArea.class) {
            Reservation r = new Reservation();
            r.customerId = c.id;
            r.eventId = eventId;
            r.subEventId = subEventId;
            String processId = req.str("processId");
            if (!processId.isEmpty()) {
                // Seats held in the stadium layout: the reservation takes them and their rates.
                String s = seatSessions.get(processId);
                if (s == null || !s.startsWith(c.id + "|") || expired(processId)) throw new ApiError("Seat hold expired, please select seats again");
                for (Map.Entry<String, String> h : seatHolds.getOrDefault(eventId, new HashMap<>()).entrySet()) {
                    if (h.getValue().equals(processId)) r.seats.add(h.getKey());
                }
                if (r.seats.isEmpty()) throw new ApiError("Please select a seat");
                for (String seat : r.seats) {
                    String rateId = block(ev, seat).get("rateId").getAsString();
                    r.quantities.merge(rateId, 1, Integer::sum);
                }
                r.processId = processId;
            } else {
                for (JsonElement e : req.body.has("reserveDetails") && req.body.get("reserveDetails").isJsonArray()
                        ? req.body.getAsJsonArray("reserveDetails") : new JsonArray()) {
                    JsonObject line = e.getAsJsonObject();
                    int q = line.get("quantity").getAsInt();
                    if (q > 0) r.quantities.merge(line.get("rateId").getAsString(), q, Integer::sum);
                }
                r.processId = "E" + State.nextId();
            }
            if (r.quantities.isEmpty()) throw new ApiError("Please select a ticket");
            for (Map.Entry<String, Integer> q : r.quantities.entrySet()) {
                JsonObject t = rate(owner, q.getKey());
                if (t == null) throw new ApiError("Unknown ticket rate " + q.getKey());
                if (q.getValue() > t.get("ticketLimit").getAsInt())
                    throw new ApiError("Maximum " + t.get("ticketLimit").getAsString() + " Tickets For " + t.get("category").getAsString());
                int left = t.get("available").getAsInt() - taken(eventId, subEventId, q.getKey());
                if (q.getValue() > left) throw new ApiError(left <= 0 ? "Tickets sold out for " + t.get("category").getAsString()
                        : "Only " + left + " tickets left for " + t.get("category").getAsString());
                r.amount += price(t, q.getValue());
            }
            r.amount = Payments.round(r.amount);
            r.expires = now() + data().get("holdMinutes").getAsLong() * 60_000;
            reservations.put(r.processId, r);
            return Env.ok("Tickets reserved", Env.obj("processId", r.processId, "totalAmount", Payments.money(r.amount)));
        }
    }

    private Object confirm(Req req) {
        Customer c = req.customer();
        synchronized (EventsArea.class) {
            Reservation r = reservations.get(req.str("processId"));
            if (r == null || !r.customerId.equals(c.id) || !r.eventId.equals(req.str("eventId"))) throw new ApiError("Reservation not found");
            if (r.sold) throw new ApiError("These tickets are already confirmed");
            if (r.expires <= now()) throw new ApiError("Reservation expired, please book again");
            JsonObject ev = event(r.eventId);
            JsonObject owner = r.subEventId.equals("0") ? ev : subEvent(ev, r.subEventId);
            JsonObject given = req.obj("nonRecursiveFields");
            for (JsonElement f : owner.getAsJsonArray("inputFileds")) {
                JsonObject field = f.getAsJsonObject();
                String name = field.get("fieldName").getAsString();
                if ("true".equalsIgnoreCase(field.get("isMandatory").getAsString()) && "false".equalsIgnoreCase(field.get("isRecursive").getAsString())
                        && (!given.has(name) || given.get(name).getAsString().trim().isEmpty()))
                    throw new ApiError(field.get("fieldLabel").getAsString() + " is required");
            }
            String name = ev.get("name").getAsString() + (r.subEventId.equals("0") ? "" : " - " + owner.get("name").getAsString());
            JsonObject details = req.body.deepCopy();
            details.addProperty("seats", String.join(",", r.seats));
            Txn txn = r.amount > 0
                    ? Payments.pay(c, req.str("mpinNumber"), r.amount, 0, "TK", name, r.eventId, c.phone, details)
                    : null;
            if (txn != null) {
                // The detail page's ticketDetails: one ticket per seat (its block and seat) or per ticket bought.
                JsonArray tickets = new JsonArray();
                for (String seat : r.seats) {
                    JsonObject block = block(ev, seat), t = rate(owner, block.get("rateId").getAsString());
                    tickets.add(Env.obj("rate", t.get("rate"), "category", t.get("category"), "blockName", block.get("blockName"),
                            "seatName", seat.substring(seat.indexOf('-') + 1), "ticketNumber", txn.id + "-" + (tickets.size() + 1)));
                }
                if (r.seats.isEmpty()) for (Map.Entry<String, Integer> q : r.quantities.entrySet()) {
                    JsonObject t = rate(owner, q.getKey());
                    for (int i = 0; i < q.getValue(); i++)
                        tickets.add(Env.obj("rate", Payments.money(price(t, q.getValue()) / q.getValue()), "category", t.get("category"),
                                "blockName", "", "seatName", "", "ticketNumber", txn.id + "-" + (tickets.size() + 1)));
                }
                txn.details.add("ticketDetails", Env.obj("eventName", name, "ticketURL", HistoryArea.ticketUrl(txn.id), "tickets", tickets));
            }
            r.sold = true;
            for (Map.Entry<String, Integer> q : r.quantities.entrySet())
                sold.merge(r.eventId + "|" + r.subEventId + "|" + q.getKey(), q.getValue(), Integer::sum);
            for (String seat : r.seats) {
                seatHolds.get(r.eventId).remove(seat);
                seatsSold.computeIfAbsent(r.eventId, k -> new HashSet<>()).add(seat);
            }
            JsonObject ticket = Env.obj("customerId", c.id, "eventId", r.eventId, "subEventId", r.subEventId, "eventName", name,
                    "tickets", r.quantities, "seats", r.seats, "amount", Payments.money(r.amount),
                    "transactionId", txn == null ? "" : txn.id);
            synchronized (State.class) {
                State.list("eventTickets").add(ticket);
            }
            return Env.ok("Successfully Confirmed", Env.obj("eventName", name, "ticketURL", txn == null ? "" : HistoryArea.ticketUrl(txn.id), "transactionId",
                    txn == null ? "" : txn.id));
        }
    }
}
