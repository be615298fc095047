// Part of the replacement backend for the wallet app (stubs/server): areas 11-13, the account and
// bill lookups of electricity, water, TV and internet billers and their reference lists (replaces
// the billers' lookup backends).
package com.eltelor.stubserver.areas;

import com.eltelor.stubserver.ApiError;
import com.eltelor.stubserver.Area;
import com.eltelor.stubserver.Env;
import com.eltelor.stubserver.Payments;
import com.eltelor.stubserver.Req;
import com.eltelor.stubserver.Routes;
import com.eltelor.stubserver.State;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * data/bill_lookups.json: per path, the biller's operator code, the request fields that identify an
 * account ("match"), and the accounts with the data answered for them. An account whose bill is
 * due ("paidKey" names the data field that BillPayment sends as the paid account) is answered as
 * paid once TelecomArea has recorded its payment. Unknown accounts get the biller's not-found
 * answer. data/bill_lists.json: fixed reference lists (offices, counters, pay-per-view events...).
 */
public class BillLookupArea implements Area {

    private static final String PAID = "The bill of this account has already been paid";
    private static final String NOT_FOUND = "No account found for the given details";

    @Override
    public void register(Routes r) {
        for (Map.Entry<String, JsonElement> e : State.data("bill_lookups.json").getAsJsonObject().entrySet()) {
            String path = e.getKey();
            r.post(path, req -> lookup(req, path));
        }
        for (Map.Entry<String, JsonElement> e : State.data("bill_lists.json").getAsJsonObject().entrySet()) {
            String path = e.getKey();
            r.post(path, req -> {
                req.customer();
                return Env.ok(State.data("bill_lists.json").getAsJsonObject().get(path));
            });
        }
        r.post("BillPayment/GetKuklSCharge", this::kuklCharge);
    }

    private Object lookup(Req req, String path) {
        req.customer();
        JsonObject biller = State.data("bill_lookups.json").getAsJsonObject().getAsJsonObject(path);
        String op = biller.get("op").getAsString();
        boolean codeInData = !biller.has("codeInData") || biller.get("codeInData").getAsBoolean();
        for (JsonElement a : biller.getAsJsonArray("accounts")) {
            JsonObject account = a.getAsJsonObject();
            boolean match = true;
            for (JsonElement f : biller.getAsJsonArray("match")) {
                String field = f.getAsString();
                if (!account.get(field).getAsString().equalsIgnoreCase(req.str(field).trim())) match = false;
            }
            if (!match) continue;
            JsonElement data = account.get("data");
            if (biller.has("paidKey") && TelecomArea.isPaid(op, field(data.getAsJsonObject(), biller.get("paidKey").getAsString()))) {
                throw new ApiError("01", "No due amount",
                        Env.obj("code", "002", "message", PAID, "paymentMessage", PAID));
            }
            if (codeInData && data.isJsonObject()) {
                data.getAsJsonObject().addProperty("code", "000");
                data.getAsJsonObject().addProperty("message", "Success");
            }
            // NetTV answers its own status code "00".
            JsonObject answer = Env.of(true, biller.has("status") ? biller.get("status").getAsString() : "000", "Success", data);
            // Shikhar Net also names the subscriber beside data.
            if (account.has("top")) {
                for (Map.Entry<String, JsonElement> f : account.getAsJsonObject("top").entrySet()) answer.add(f.getKey(), f.getValue());
            }
            return answer;
        }
        throw new ApiError("01", "Customer not found",
                Env.obj("code", "404", "message", NOT_FOUND, "paymentMessage", NOT_FOUND));
    }

    /** Value of a data field; "a.b" reads field b of object a. */
    private static String field(JsonObject data, String path) {
        JsonElement e = data;
        for (String p : path.split("\\.")) e = e.getAsJsonObject().get(p);
        return e.getAsString();
    }

    /**
     * Amount of a renewal plan or package a biller's lookups offer (planId/planAmount or
     * packageId/amount, NetTV's packageSalesId/totalAmount in any list of any account), or null when
     * the biller has no such plan.
     */
    public static Double planAmount(String op, String planId) {
        String[] plan = plan(op, planId);
        return plan == null ? null : Double.parseDouble(plan[0]);
    }

    /** Name of a renewal plan or package (planName, packageName, NetTV's slug) a biller's lookups offer, or null. */
    public static String planName(String op, String planId) {
        String[] plan = plan(op, planId);
        return plan == null ? null : plan[1];
    }

    /** Amount and name of a plan of a biller's lookups, or null. */
    private static String[] plan(String op, String planId) {
        for (Map.Entry<String, JsonElement> e : State.data("bill_lookups.json").getAsJsonObject().entrySet()) {
            JsonObject biller = e.getValue().getAsJsonObject();
            if (!biller.get("op").getAsString().equals(op)) continue;
            for (JsonElement a : biller.getAsJsonArray("accounts")) {
                String[] v = findPlan(a.getAsJsonObject().get("data"), planId);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static String[] findPlan(JsonElement e, String planId) {
        if (e == null || e.isJsonNull() || e.isJsonPrimitive()) return null;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                String[] v = findPlan(x, planId);
                if (v != null) return v;
            }
            return null;
        }
        JsonObject o = e.getAsJsonObject();
        for (String[] k : new String[][]{{"planId", "planAmount", "planName"}, {"packageId", "amount", "packageName"},
                {"packageSalesId", "totalAmount", "slug"}}) {
            if (o.has(k[0]) && o.has(k[1]) && o.get(k[0]).getAsString().equals(planId))
                return new String[]{o.get(k[1]).getAsString(), o.has(k[2]) ? o.get(k[2]).getAsString() : null};
        }
        for (Map.Entry<String, JsonElement> f : o.entrySet()) {
            String[] v = findPlan(f.getValue(), planId);
            if (v != null) return v;
        }
        return null;
    }

    /**
     * Data of the account of a biller (operator code) that one of the ids names (one of the
     * account's match fields or its paid key), or null: the bill a payment paid.
     */
    public static JsonObject account(String op, String... ids) {
        for (Map.Entry<String, JsonElement> e : State.data("bill_lookups.json").getAsJsonObject().entrySet()) {
            JsonObject biller = e.getValue().getAsJsonObject();
            if (!biller.get("op").getAsString().equals(op)) continue;
            for (JsonElement a : biller.getAsJsonArray("accounts")) {
                JsonObject account = a.getAsJsonObject();
                if (!account.get("data").isJsonObject()) continue;
                JsonObject data = account.getAsJsonObject("data");
                for (String id : ids) {
                    if (id.isEmpty()) continue;
                    for (JsonElement f : biller.getAsJsonArray("match"))
                        if (account.get(f.getAsString()).getAsString().equalsIgnoreCase(id)) return data;
                    if (biller.has("paidKey") && field(data, biller.get("paidKey").getAsString()).equalsIgnoreCase(id)) return data;
                }
            }
        }
        return null;
    }

    /** First text value of a key at any depth of the data (KUKL nests its customer in billnfo), or null. */
    public static String value(JsonElement e, String key) {
        if (e == null || e.isJsonNull() || e.isJsonPrimitive()) return null;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                String v = value(x, key);
                if (v != null) return v;
            }
            return null;
        }
        JsonObject o = e.getAsJsonObject();
        if (o.has(key) && o.get(key).isJsonPrimitive()) return o.get(key).getAsString();
        for (Map.Entry<String, JsonElement> f : o.entrySet()) {
            String v = value(f.getValue(), key);
            if (v != null) return v;
        }
        return null;
    }

    /** KUKL service charge: 1% of the amount, at least NPR 10. */
    private Object kuklCharge(Req req) {
        req.customer();
        double amount = req.num("amount", 0);
        if (!(amount > 0)) throw new ApiError("Invalid amount");
        return Env.ok(Env.obj("sCharge", Payments.round(Math.max(10, amount * 0.01))));
    }
}
