// Part of the replacement backend for the wallet app (stubs/server): the share-market rows (stock broker payment, Demat/MeroShare renewal).
package com.eltelor.stubserver.areas;

import com.eltelor.stubserver.ApiError;
import com.eltelor.stubserver.Area;
import com.eltelor.stubserver.Customer;
import com.eltelor.stubserver.Env;
import com.eltelor.stubserver.Payments;
import com.eltelor.stubserver.Routes;
import com.eltelor.stubserver.State;
import com.eltelor.stubserver.Txn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Brokers and their service-charge slabs, DP ids and renewal rates per Demat operator come from
 * data/share.json. Both payments send the total (amount + charge) as "amount"; the wallet is debited
 * that total once and the transaction is recorded.
 */
public class ShareMarketArea implements Area {

    @Override
    public void register(Routes r) {
        r.post("BillPayment/GetBrokerList", req -> {
            req.customer();
            return Env.ok(Env.obj("brokers", share().get("brokers")));
        });
        r.post("BillPayment/GetBrokerPaymentSCharge", req -> {
            req.customer();
            broker(req.str("brokerCode"));
            double amount = req.num("amount", 0);
            if (!(amount > 0)) throw new ApiError("Invalid amount");
            return Env.ok(Env.obj("sCharge", Payments.money(charge(amount))));
        });
        r.post("BillPayment/BrokerPayment", req -> {
            Customer c = req.customer();
            JsonObject broker = broker(req.str("brokerCode"));
            if (!req.has("clientId")) throw new ApiError("Client id is required");
            double total = req.num("amount", 0);
            double sCharge = req.num("serviceCharge", 0);
            if (Math.abs(charge(total - sCharge) - sCharge) > 0.001) throw new ApiError("Service charge does not match");
            // Recorded as the detail page's stock-broker case (SB) reads it: the client's name as customerName.
            JsonObject details = req.body.deepCopy();
            details.addProperty("customerName", req.str("name"));
            Txn t = Payments.pay(c, req.str("mpinNumber"), Payments.round(total - sCharge), sCharge, "SB",
                    "Broker Payment: " + broker.get("name").getAsString(), req.str("operatorId"), req.str("clientId"), details);
            String message = "Rs. " + Payments.money(t.amount) + " paid to " + broker.get("name").getAsString() + " for client " + req.str("clientId");
            return Env.of(true, "777", message, Env.obj("code", "000", "message", message, "transactionId", t.id));
        });

        r.post("BillPayment/GetDematDetail", req -> {
            req.customer();
            return Env.ok(demat(req.str("operatorId")));
        });
        r.post("BillPayment/DematPayment", req -> {
            Customer c = req.customer();
            JsonObject rate = null;
            for (JsonElement e : demat(req.str("operatorId")).getAsJsonArray("renewalRates")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("type").getAsString().equals(req.str("type")) && o.get("duration").getAsString().equals(req.str("duration"))) rate = o;
            }
            if (rate == null) throw new ApiError("Renewal rate not found");
            double amount = rate.get("amount").getAsDouble();
            double sCharge = rate.get("serviceCharge").getAsDouble();
            if (Math.abs(req.num("amount", 0) - amount - sCharge) > 0.001) throw new ApiError("Amount does not match the renewal rate");
            // Recorded as the detail page's capital-market case (CAPM) reads it: name, mobile, service and years.
            JsonObject details = req.body.deepCopy();
            details.addProperty("policyName", req.str("customerName"));
            details.addProperty("policyNumber", req.str("mobileNumber"));
            details.addProperty("option1", rate.get("typeLabel").getAsString());
            details.addProperty("option2", req.str("duration"));
            Txn t = Payments.pay(c, req.str("mpinNumber"), amount, sCharge, "CAPM",
                    rate.get("typeLabel").getAsString(), req.str("operatorId"), req.str("subscriber"), details);
            return Env.ok(Env.obj("message", rate.get("typeLabel").getAsString() + " of " + req.str("subscriber") + " is done", "transactionId", t.id));
        });
    }

    private static JsonObject share() {
        return State.data("share.json").getAsJsonObject();
    }

    private static JsonObject broker(String code) {
        for (JsonElement e : share().getAsJsonArray("brokers")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return e.getAsJsonObject();
        }
        throw new ApiError("Broker not found");
    }

    /** The charge of the first slab the amount falls in. */
    static double charge(double amount) {
        for (JsonElement e : share().getAsJsonArray("brokerCharges")) {
            if (amount <= e.getAsJsonObject().get("upTo").getAsDouble()) return e.getAsJsonObject().get("charge").getAsDouble();
        }
        throw new ApiError("Amount should be between 100 to 1000000");
    }

    private static JsonObject demat(String operatorId) {
        JsonObject d = share().getAsJsonObject("demat");
        if (!d.has(operatorId)) throw new ApiError("Demat operator not found");
        return d.getAsJsonObject(operatorId);
    }
}
