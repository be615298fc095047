// Part of the replacement backend for the wallet app (stubs/server): voting programmes.
// The voting host answers in its own envelope {Code, Message, <list>}; the Voting/* paths answer in
// the main envelope. Seed data: data/voting.json.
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
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class VotingArea implements Area {

    private static JsonObject seed;

    private static synchronized JsonObject seed() {
        if (seed == null) {
            seed = State.data("voting.json").getAsJsonObject();
            synchronized (State.class) {
                if (State.list("voteCoupons").isEmpty()) {
                    for (JsonElement e : seed.getAsJsonArray("coupons")) State.list("voteCoupons").add(e.getAsJsonObject());
                }
            }
        }
        return seed;
    }

    @Override
    public void register(Routes r) {
        // ---- voting host: {Code, Message, ...} ----
        r.any("ProgramList", req -> {
            JsonArray programs = new JsonArray();
            for (JsonElement e : seed().getAsJsonArray("programs")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.add("programId", p.get("ProgramId"));
                programs.add(p);
            }
            // Read both as {Code, Message, Programs} and as {success, message, data}.
            JsonObject o = Env.voting("000", "Success", "Programs", programs);
            o.addProperty("success", true);
            o.addProperty("message", "Success");
            o.add("data", programs);
            return o;
        });
        r.any("ContestantList/", req -> {
            String id = req.has("ProgramId") ? req.str("ProgramId") : req.tail;
            JsonElement list = seed().getAsJsonObject("contestants").get(id);
            if (list == null) return Env.voting("01", "Programme not found", "Contestants", new JsonArray());
            return Env.voting("000", "Success", "Contestants", list);
        });
        r.any("StageMemberList/", req -> Env.voting("000", "Success", "MemberLists", seed().get("stageMembers")));
        r.any("VotingRateList/", req -> {
            JsonObject p = program(req.has("programId") ? req.str("programId") : req.tail);
            if (p == null) return Env.voting("01", "Programme not found", "Rates", new JsonArray());
            JsonElement rates = seed().getAsJsonObject("rates").get(p.get("ProgramId").getAsString());
            return Env.voting("000", "Success", "Rates", rates == null ? new JsonArray() : rates);
        });
        r.any("ProgramVideos/", req -> {
            JsonObject p = program(req.has("programId") ? req.str("programId") : req.tail);
            if (p == null) return Env.voting("01", "Programme not found", "Videos", new JsonArray());
            JsonElement videos = seed().getAsJsonObject("videos").get(p.get("ProgramId").getAsString());
            return Env.voting("000", "Success", "Videos", videos == null ? new JsonArray() : videos);
        });

        // ---- main host: {success, status, message, data} ----
        r.post("Voting/GetPrograms", req -> Env.ok(seed().get("programs")));
        r.post("Voting/CheckFreeVoteLimit", req -> {
            Customer c = req.customer();
            JsonObject p = openProgram(req.str("programId"));
            return Env.ok(freeLeft(c, p));
        });
        r.post("Voting/VoteByWallet", this::voteByWallet);
        r.post("Voting/CheckCoupon", req -> {
            req.customer();
            JsonObject coupon = coupon(req.str("couponCode"), req.str("programId"));
            return Env.ok(Env.obj("noOfVotes", coupon.get("noOfVotes").getAsString(), "amount", coupon.get("amount").getAsString()));
        });
        r.post("Voting/VoteByCoupon", this::voteByCoupon);
        r.post("Voting/VotingCouponGenerator", this::buyCoupon);
        r.post("Voting/CheckVotingStatus", req -> {
            Customer c = req.customer();
            synchronized (State.class) {
                for (JsonObject v : State.list("votes", c.id)) {
                    if (v.get("transactionId").getAsString().equals(req.str("transactionId"))) {
                        return Env.ok("Vote Success: " + v.get("noOfVotes").getAsString() + " vote(s) for "
                                + v.get("contestantName").getAsString(), null);
                    }
                }
            }
            throw new ApiError("Vote not found");
        });
    }

    private static JsonObject program(String id) {
        return HospitalArea.find(seed().getAsJsonArray("programs"), "ProgramId", id);
    }

    /** The programme, if it exists and voting is open now; the not-found / closed answer otherwise. */
    private static JsonObject openProgram(String id) {
        JsonObject p = program(id);
        if (p == null) throw new ApiError("Programme not found");
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        LocalDateTime now = LocalDateTime.now();
        if (!"Active".equals(p.get("VotingStatus").getAsString())
                || now.isBefore(LocalDateTime.parse(p.get("VotingFrom").getAsString(), f))
                || now.isAfter(LocalDateTime.parse(p.get("VotingTo").getAsString(), f))) {
            throw new ApiError("Voting is closed for " + p.get("Name").getAsString());
        }
        return p;
    }

    private static JsonObject contestant(JsonObject program, String contestantId) {
        JsonElement list = seed().getAsJsonObject("contestants").get(program.get("ProgramId").getAsString());
        JsonObject c = list == null ? null : HospitalArea.find(list.getAsJsonArray(), "ContestantId", contestantId);
        if (c == null) throw new ApiError("Contestant not found");
        if (!"Active".equals(c.get("VotingStatus").getAsString())) {
            throw new ApiError(c.get("Name").getAsString() + " is not open for votes");
        }
        return c;
    }

    /** Free votes left today for a customer in a programme. */
    private static int freeLeft(Customer c, JsonObject p) {
        int used = 0;
        String today = LocalDate.now().toString();
        synchronized (State.class) {
            for (JsonObject v : State.list("votes", c.id)) {
                if (v.get("programId").getAsString().equals(p.get("ProgramId").getAsString())
                        && "FREE".equals(v.get("mode").getAsString()) && v.get("date").getAsString().equals(today)) {
                    used += v.get("noOfVotes").getAsInt();
                }
            }
        }
        return Math.max(0, p.get("FreeVoteLimit").getAsInt() - used);
    }

    private static void count(Customer c, JsonObject p, JsonObject contestant, int votes, String mode, String txnId) {
        synchronized (State.class) {
            State.list("votes").add(Env.obj("customerId", c.id, "programId", p.get("ProgramId"),
                    "contestantId", contestant.get("ContestantId"), "contestantName", contestant.get("Name"),
                    "noOfVotes", votes, "mode", mode, "transactionId", txnId, "date", LocalDate.now().toString()));
        }
    }

    private Object voteByWallet(Req req) {
        Customer c = req.customer();
        JsonObject p = openProgram(req.str("programId"));
        JsonObject contestant = contestant(p, req.str("contestantId"));
        int votes = req.integer("noOfVotes", 0);
        double amount = req.num("amount", 0);
        String title = "Voting - " + p.get("Name").getAsString() + " - " + contestant.get("Name").getAsString();
        if (amount == 0) {
            if (votes != 1) throw new ApiError("A free vote is one vote");
            synchronized (State.class) {
                if (freeLeft(c, p) < 1) throw new ApiError("You have used your free votes for today");
                String id = State.nextId();
                count(c, p, contestant, 1, "FREE", id);
                return voteOk("Your free vote for " + contestant.get("Name").getAsString() + " is counted", id);
            }
        }
        JsonObject rate = null;
        JsonElement rates = seed().getAsJsonObject("rates").get(p.get("ProgramId").getAsString());
        if (rates != null) for (JsonElement e : rates.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("NoOfVotes").getAsInt() == votes
                    && (o.get("DiscountedAmount").getAsDouble() == amount || o.get("Amount").getAsDouble() == amount)) rate = o;
        }
        if (rate == null) throw new ApiError("No vote package of " + votes + " votes for Rs. " + Payments.money(amount));
        JsonObject details = req.body.deepCopy();
        details.addProperty("programName", p.get("Name").getAsString());
        details.addProperty("contestantName", contestant.get("Name").getAsString());
        details.addProperty("numberOfVotes", String.valueOf(votes));
        Txn t = Payments.pay(c, req.str("mpinNumber"), amount, 0, "VOT", title, p.get("ProgramId").getAsString(),
                contestant.get("VotingCode").getAsString(), details);
        count(c, p, contestant, votes, "WALLET", t.id);
        return voteOk(votes + " votes for " + contestant.get("Name").getAsString() + " are counted", t.id);
    }

    private static JsonObject voteOk(String message, String txnId) {
        JsonObject o = Env.ok(message, null);
        o.addProperty("transactionId", txnId);
        return o;
    }

    /** An unused coupon of this programme, or the not-found / used answer. */
    private static JsonObject coupon(String code, String programId) {
        seed();
        synchronized (State.class) {
            for (JsonObject o : State.list("voteCoupons")) {
                if (!o.get("couponCode").getAsString().equalsIgnoreCase(code.trim())) continue;
                if (!o.get("programId").getAsString().equals(programId)) throw new ApiError("This coupon is not valid for this programme");
                if (o.get("used").getAsBoolean()) throw new ApiError("This coupon has already been used");
                return o;
            }
        }
        throw new ApiError("Invalid coupon code");
    }

    private Object voteByCoupon(Req req) {
        Customer c = req.customer();
        JsonObject p = openProgram(req.str("programId"));
        JsonObject contestant = contestant(p, req.str("contestantId"));
        synchronized (State.class) {
            JsonObject coupon = coupon(req.str("couponCode"), req.str("programId"));
            int votes = coupon.get("noOfVotes").getAsInt();
            coupon.addProperty("used", true);
            coupon.addProperty("usedBy", c.id);
            String id = State.nextId();
            count(c, p, contestant, votes, "COUPON", id);
            return voteOk(votes + " votes for " + contestant.get("Name").getAsString() + " are counted", id);
        }
    }

    /** Buys a coupon worth the chosen denomination (its votes) with wallet money; answers the new code. */
    private Object buyCoupon(Req req) {
        Customer c = req.customer();
        JsonObject p = openProgram(req.str("programId"));
        JsonElement denos = seed().getAsJsonObject("couponDenominations").get(p.get("ProgramId").getAsString());
        JsonObject deno = null;
        if (denos != null) for (JsonElement e : denos.getAsJsonArray()) {
            if (e.getAsJsonObject().get("amount").getAsDouble() == req.num("amount", -1)) deno = e.getAsJsonObject();
        }
        if (deno == null) throw new ApiError("No voting coupon of Rs. " + req.str("amount"));
        int quantity = Math.max(1, req.integer("quantity", 1));
        double amount = deno.get("amount").getAsDouble();
        Txn t = Payments.pay(c, req.str("mpinNumber"), amount * quantity, 0, "VOT",
                "Voting coupon - " + p.get("Name").getAsString(), p.get("ProgramId").getAsString(), c.phone, req.body);
        JsonArray codes = new JsonArray();
        synchronized (State.class) {
            for (int i = 0; i < quantity; i++) {
                String code = "VC" + State.nextId();
                State.list("voteCoupons").add(Env.obj("couponCode", code, "programId", p.get("ProgramId"),
                        "noOfVotes", deno.get("votes"), "amount", deno.get("amount"), "used", false, "customerId", c.id));
                codes.add(Env.obj("votingCoupon", code));
            }
        }
        String message = "Voting coupon purchased";
        t.details.add("votingCoupons", codes);
        // As the history detail reads a vote: the programme, the coupon code(s) and the votes they carry.
        t.details.addProperty("programName", p.get("Name").getAsString());
        t.details.addProperty("numberOfVotes", String.valueOf(deno.get("votes").getAsInt() * quantity));
        StringBuilder coupons = new StringBuilder();
        for (JsonElement e : codes) coupons.append(coupons.length() == 0 ? "" : ", ").append(e.getAsJsonObject().get("votingCoupon").getAsString());
        t.details.addProperty("couponCode", coupons.toString());
        JsonObject o = Env.ok(message, Env.obj("transactionId", t.id, "message", message, "votingCoupons", codes));
        o.addProperty("transactionId", t.id);
        return o;
    }

    /**
     * BillPayment/GetProductDenomination with flag VOTINGCOUPON (operatorCode = programme id): the
     * coupon denominations of a programme, data[].{name, amount} and a top-level note.
     */
    public static JsonObject couponDenominations(Req req) {
        req.customer();
        JsonObject p = program(req.str("operatorCode"));
        JsonElement denos = p == null ? null : seed().getAsJsonObject("couponDenominations").get(p.get("ProgramId").getAsString());
        JsonObject o = Env.ok(denos == null ? new JsonArray() : denos);
        o.addProperty("note", seed().get("couponNote").getAsString());
        return o;
    }
}
