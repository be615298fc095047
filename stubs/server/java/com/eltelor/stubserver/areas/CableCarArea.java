// Part of the replacement backend for the wallet app (stubs/server): cable-car tickets (replaces the Manakamana / Annapurna ticket backend).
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

/**
 * Plans and prices per operator code (72 Manakamana, 183 Annapurna) from data/cablecar.json.
 * Buying checks every passenger line against the plan, debits the total and records the ticket.
 */
public class CableCarArea implements Area {

    @Override
    public void register(Routes r) {
        r.post("BillPayment/GetManakamanaCableCarPrice", req -> price(req, "72"));
        r.post("BillPayment/GetAnnapurnaCableCarPrice", req -> price(req, "183"));
        r.post("BillPayment/BuyManakamanaCableCarTicket", req -> buy(req, "72"));
        r.post("BillPayment/BuyAnnapurnaCableCarTicket", req -> buy(req, "183"));
    }

    private static JsonObject operator(String code) {
        return State.data("cablecar.json").getAsJsonObject().getAsJsonObject(code);
    }

    private Object price(Req req, String code) {
        req.customer();
        JsonObject op = operator(code);
        return Env.ok(Env.obj("plans", op.get("plans"), "displayTerms", op.get("displayTerms")));
    }

    private Object buy(Req req, String code) {
        Customer c = req.customer();
        JsonObject op = operator(code);
        if (!req.has("contactPerson") || !req.has("mobile")) throw new ApiError("Contact name and mobile number are required");
        if (!req.body.has("passengerList") || !req.body.get("passengerList").isJsonArray() || req.body.getAsJsonArray("passengerList").size() == 0)
            throw new ApiError("Please add at least one passenger");
        double total = 0;
        int count = 0;
        for (JsonElement e : req.body.getAsJsonArray("passengerList")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject fare = rate(op, p.get("tripType").getAsString(), p.get("passengerType").getAsString());
            if (fare == null) throw new ApiError("Unknown fare " + p.get("tripType").getAsString() + " / " + p.get("passengerType").getAsString());
            int n = Integer.parseInt(p.get("passengerNo").getAsString());
            if (n < 1) throw new ApiError("Invalid passenger count");
            total += n * Double.parseDouble(fare.get("price").getAsString());
            count += n;
        }
        if (Math.abs(total - req.num("amount", -1)) > 0.01) throw new ApiError("Amount does not match the fares");
        String title = op.get("name").getAsString() + " Ticket";
        // Recorded as the detail page's ticket case (TKT) reads it: contact in option2 / option1 / phoneNumber,
        // one ticket (number, QR, trip, fare) per passenger under manakamanaTicket.
        JsonObject details = req.body.deepCopy();
        details.addProperty("option1", req.str("email"));
        details.addProperty("option2", req.str("contactPerson"));
        details.addProperty("phoneNumber", req.str("mobile"));
        Txn txn = Payments.pay(c, req.str("mpinNumber"), total, 0, "TKT", title, code, req.str("mobile"), details);
        JsonArray tickets = new JsonArray();
        for (JsonElement e : req.body.getAsJsonArray("passengerList")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject fare = rate(op, p.get("tripType").getAsString(), p.get("passengerType").getAsString());
            for (int i = 0; i < Integer.parseInt(p.get("passengerNo").getAsString()); i++) {
                String no = txn.id + "-" + (tickets.size() + 1);
                tickets.add(Env.obj("ticketNo", no, "qrCode", no, "tripType", p.get("tripType"),
                        "passengerTypeDesc", fare.get("passengerTypeDesc"), "price", fare.get("price")));
            }
        }
        txn.details.add("manakamanaTicket", Env.obj("ticketUrl", HistoryArea.ticketUrl(txn.id), "ticketResponse", tickets));
        String message = title + " for " + count + " passenger(s) booked successfully";
        return Env.ok(message, Env.obj("message", message, "transactionId", txn.id));
    }

    private static JsonObject rate(JsonObject op, String tripType, String passengerType) {
        for (JsonElement plan : op.getAsJsonArray("plans")) {
            if (!plan.getAsJsonObject().get("tripType").getAsString().equals(tripType)) continue;
            for (JsonElement r : plan.getAsJsonObject().getAsJsonArray("rateList"))
                if (r.getAsJsonObject().get("passengerType").getAsString().equals(passengerType))
                    return r.getAsJsonObject();
        }
        return null;
    }
}
