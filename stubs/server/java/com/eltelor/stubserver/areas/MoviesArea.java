// Part of the replacement backend for the wallet app (stubs/server): movie tickets (replaces the cinema / online-movie backend).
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Movies, theatres, show times and the seat plan come from data/movies.json. Every show runs on
 * each of the next showDays days; a showId is "movieId_date_theater_screen_time". A booking
 * session is a processId (issued by GetMovieShows); a seat held by one session is "reserved" for
 * every other one until it is released, its hold time runs out, or the ticket is issued ("booked").
 * Movies of ticketType "single" are online (OHO) movies: bought whole, no show or seat.
 */
public class MoviesArea implements Area {

    static class Hold {
        String processId;
        long expires;
    }

    /** processId -> customer id. */
    private static final Map<String, String> sessions = new HashMap<>();
    /** showId -> seatId -> hold. */
    private static final Map<String, Map<String, Hold>> holds = new HashMap<>();
    /** showId -> booked seat ids. */
    private static final Map<String, Set<String>> booked = new HashMap<>();

    @Override
    public void register(Routes r) {
        r.post("BillPayment/GetMovieShows", this::shows);
        r.post("BillPayment/MovieShowTime", this::showTime);
        r.post("BillPayment/MovieSeatLayout", this::layout);
        r.post("BillPayment/HoldMovieSeat", req -> hold(req, true));
        r.post("BillPayment/ReleaseMovieSeat", req -> hold(req, false));
        r.post("BillPayment/IssueMovieTicket", this::issue);
    }

    private static JsonObject data() {
        return State.data("movies.json").getAsJsonObject();
    }

    private static JsonObject movie(String id) {
        for (JsonElement e : data().getAsJsonArray("movies"))
            if (e.getAsJsonObject().get("movieId").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static void session(Customer c, String processId) {
        synchronized (MoviesArea.class) {
            if (!c.id.equals(sessions.get(processId))) throw new ApiError("Your booking session has expired, please start again");
        }
    }

    private Object shows(Req req) {
        Customer c = req.customer();
        String processId = "P" + State.nextId();
        synchronized (MoviesArea.class) {
            sessions.put(processId, c.id);
        }
        return Env.ok(Env.obj("processId", processId, "movies", data().get("movies")));
    }

    private Object showTime(Req req) {
        Customer c = req.customer();
        session(c, req.str("processId"));
        JsonObject m = movie(req.str("movieId"));
        if (m == null) throw new ApiError("Movie not found");
        JsonObject d = data();
        JsonArray dates = new JsonArray();
        if (!"single".equalsIgnoreCase(m.get("ticketType").getAsString())) {
            for (int day = 0; day < d.get("showDays").getAsInt(); day++) {
                String date = LocalDate.now().plusDays(day).toString();
                JsonArray theaters = new JsonArray();
                JsonArray ts = d.getAsJsonArray("theaters");
                for (int t = 0; t < ts.size(); t++) {
                    JsonObject th = ts.get(t).getAsJsonObject();
                    JsonArray shows = new JsonArray();
                    JsonArray screens = th.getAsJsonArray("screens");
                    for (int s = 0; s < screens.size(); s++) {
                        JsonArray times = d.getAsJsonArray("showTimes");
                        for (int k = 0; k < times.size(); k++) {
                            shows.add(Env.obj("screenName", screens.get(s), "showId",
                                    m.get("movieId").getAsString() + "_" + date + "_" + t + "_" + s + "_" + k, "showTime", times.get(k)));
                        }
                    }
                    theaters.add(Env.obj("theaterName", th.get("theaterName"), "theaterAddress", th.get("theaterAddress"),
                            "theaterLogo", th.get("theaterLogo"), "movieShow", shows));
                }
                dates.add(Env.obj("showDate", date, "theaters", theaters));
            }
        }
        JsonObject o = m.deepCopy();
        o.addProperty("processId", req.str("processId"));
        o.add("movieDates", dates);
        return Env.ok(o);
    }

    /** The show named by a showId of this movie: {movie, date, theater, screenName, showTime}, or an error. */
    private static JsonObject show(String showId, String movieId) {
        String[] p = showId.split("_");
        JsonObject d = data();
        try {
            JsonObject m = movie(p[0]);
            JsonObject th = d.getAsJsonArray("theaters").get(Integer.parseInt(p[2])).getAsJsonObject();
            if (m == null || !p[0].equals(movieId) || p.length != 5) throw new IllegalArgumentException();
            LocalDate.parse(p[1]);
            return Env.obj("movie", m, "date", p[1], "theater", th,
                    "screenName", th.getAsJsonArray("screens").get(Integer.parseInt(p[3])),
                    "showTime", d.getAsJsonArray("showTimes").get(Integer.parseInt(p[4])));
        } catch (RuntimeException e) {
            throw new ApiError("Show not found");
        }
    }

    private static String seatStatus(String showId, String seatId, String processId) {
        if (booked.getOrDefault(showId, new HashSet<>()).contains(seatId)) return "booked";
        Hold h = holds.getOrDefault(showId, new HashMap<>()).get(seatId);
        if (h == null || h.expires <= System.currentTimeMillis()) return "available";
        return h.processId.equals(processId) ? "selected" : "reserved";
    }

    private static JsonArray rows(String showId, String processId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("seatRows")) {
            JsonObject r = e.getAsJsonObject();
            JsonArray seats = new JsonArray();
            for (int i = 1; i <= r.get("seats").getAsInt(); i++) {
                String name = r.get("rowName").getAsString() + i;
                seats.add(Env.obj("price", r.get("price"), "seatId", name, "seatName", name,
                        "status", seatStatus(showId, name, processId)));
            }
            rows.add(Env.obj("category", r.get("category"), "rowName", r.get("rowName"), "movieSeates", seats));
        }
        return rows;
    }

    /** Price and category of a seat id, or null when the plan has no such seat. */
    private static JsonObject seat(String seatId) {
        for (JsonElement e : data().getAsJsonArray("seatRows")) {
            JsonObject r = e.getAsJsonObject();
            String row = r.get("rowName").getAsString();
            if (seatId.startsWith(row)) {
                try {
                    int n = Integer.parseInt(seatId.substring(row.length()));
                    if (n >= 1 && n <= r.get("seats").getAsInt()) return r;
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return null;
    }

    private Object layout(Req req) {
        Customer c = req.customer();
        String processId = req.str("processId"), showId = req.str("showId");
        session(c, processId);
        JsonObject s = show(showId, req.str("movieId"));
        JsonObject m = s.getAsJsonObject("movie"), th = s.getAsJsonObject("theater");
        synchronized (MoviesArea.class) {
            return Env.ok(Env.obj("processId", processId, "theaterName", th.get("theaterName"),
                    "theaterAddress", th.get("theaterAddress"), "theaterLogo", th.get("theaterLogo"), "movieId", m.get("movieId"),
                    "showId", showId, "screenName", s.get("screenName"), "showDate", s.get("date"), "showTime", s.get("showTime"),
                    "movieName", m.get("movieName"), "genre", m.get("genre"), "duration", m.get("duration"),
                    "maxSeatSelection", data().get("maxSeatSelection").getAsString(),
                    "holdTime", data().get("holdMinutes").getAsString(), "movieSeatRows", rows(showId, processId)));
        }
    }

    private Object hold(Req req, boolean hold) {
        Customer c = req.customer();
        String processId = req.str("processId"), showId = req.str("showId"), seatId = req.str("SeatId");
        session(c, processId);
        show(showId, req.str("movieId"));
        if (seat(seatId) == null) throw new ApiError("Seat not found");
        synchronized (MoviesArea.class) {
            Map<String, Hold> showHolds = holds.computeIfAbsent(showId, k -> new HashMap<>());
            String status = seatStatus(showId, seatId, processId);
            if (hold) {
                if (status.equals("booked") || status.equals("reserved")) throw new ApiError("Seat " + seatId + " is not available");
                if (status.equals("available")) {
                    int mine = 0;
                    for (Map.Entry<String, Hold> e : showHolds.entrySet())
                        if (seatStatus(showId, e.getKey(), processId).equals("selected")) mine++;
                    int max = data().get("maxSeatSelection").getAsInt();
                    if (mine >= max) throw new ApiError("You can select at most " + max + " seats");
                    Hold h = new Hold();
                    h.processId = processId;
                    h.expires = System.currentTimeMillis() + data().get("holdMinutes").getAsLong() * 60_000;
                    showHolds.put(seatId, h);
                }
            } else {
                if (!status.equals("selected")) throw new ApiError("Seat " + seatId + " is not held by you");
                showHolds.remove(seatId);
            }
            return Env.ok(Env.obj("movieSeatRows", rows(showId, processId)));
        }
    }

    private Object issue(Req req) {
        Customer c = req.customer();
        String processId = req.str("processId");
        session(c, processId);
        JsonObject m = movie(req.str("movieId"));
        if (m == null) throw new ApiError("Movie not found");
        synchronized (MoviesArea.class) {
            if ("single".equalsIgnoreCase(m.get("ticketType").getAsString())) {
                double price = Double.parseDouble(m.get("price").getAsString());
                Txn txn = Payments.pay(c, req.str("mpinNumber"), price, 0, "MOV", "Online Movie - " + m.get("movieName").getAsString(),
                        "OHO", m.get("movieId").getAsString(), req.body);
                String code = "OHO-" + txn.id;
                JsonObject ticket = Env.obj("movieName", m.get("movieName"), "movieGenre", m.get("genre"), "ticketType", m.get("ticketType"),
                        "ticketURL", HistoryArea.ticketUrl(txn.id), "tickets", Env.arr(List.of(Env.obj("seat", code))));
                txn.details.addProperty("ticketCode", code);
                txn.details.add("meroMovieModel", Env.arr(List.of(ticket)));
                return Env.ok("Movie purchased", Env.obj("message", "Your movie code is " + code, "transactionId", txn.id,
                        "ticket", Env.arr(List.of(ticket))));
            }
            String showId = req.str("showId");
            JsonObject s = show(showId, m.get("movieId").getAsString());
            List<String> seats = new ArrayList<>();
            double amount = 0;
            for (JsonElement e : req.body.has("seats") && req.body.get("seats").isJsonArray() ? req.body.getAsJsonArray("seats") : new JsonArray()) {
                String name = e.getAsJsonObject().get("seatName").getAsString();
                if (!seatStatus(showId, name, processId).equals("selected")) throw new ApiError("Seat " + name + " is not held, please select it again");
                seats.add(name);
                amount += Double.parseDouble(seat(name).get("price").getAsString());
            }
            if (seats.isEmpty()) throw new ApiError("Please select a seat");
            JsonObject th = s.getAsJsonObject("theater");
            Txn txn = Payments.pay(c, req.str("mpinNumber"), amount, 0, "MOV", "Movie Ticket - " + m.get("movieName").getAsString(),
                    "MOV", String.join(",", seats), req.body);
            for (String name : seats) holds.get(showId).remove(name);
            booked.computeIfAbsent(showId, k -> new HashSet<>()).addAll(seats);
            JsonArray tickets = new JsonArray();
            for (String name : seats) tickets.add(Env.obj("seat", name, "category", seat(name).get("category"),
                    "showDateTime", s.get("date").getAsString() + " " + s.get("showTime").getAsString()));
            JsonObject ticket = Env.obj("movieName", m.get("movieName"), "movieGenre", m.get("genre"), "screenName", s.get("screenName"),
                    "showDate", s.get("date"), "showTime", s.get("showTime"), "theaterName", th.get("theaterName"),
                    "theaterAddress", th.get("theaterAddress"), "ticketType", m.get("ticketType"),
                    "ticketURL", HistoryArea.ticketUrl(txn.id), "tickets", tickets);
            // As the history detail reads a movie ticket.
            txn.details.add("meroMovieModel", Env.arr(List.of(ticket)));
            return Env.ok("Movie Ticket Confirmed Successfully", Env.obj("message", "Movie Ticket Confirmed Successfully",
                    "transactionId", txn.id, "ticket", Env.arr(List.of(ticket))));
        }
    }
}
