// Part of the replacement backend for the wallet app (stubs/server): area 14, the insurers' premium
// lookups and premium payment, and the free (festival) insurance offer (replaces the insurers' and the
// offer's backends).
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * data/insurance.json "lookups": per lookup path the insurer's operator code, the request fields
 * that identify a policy, and the policies with the data answered for them ("policyKey" and
 * "amountKey" name the data fields of the policy number and the premium). A paid premium is no
 * longer due. "offerStatus": seeded free-insurance status per customer id (default notregistered).
 */
public class InsuranceArea implements Area {

    /** customer id -> free-insurance offer record {currentStatus, startDate, endDate, beneficiary...}. */
    private static final Map<String, JsonObject> offers = new HashMap<>();

    @Override
    public void register(Routes r) {
        for (Map.Entry<String, JsonElement> e : lookups().entrySet()) {
            String path = e.getKey();
            r.post(path, req -> lookup(req, path));
        }
        r.post("BillPayment/PayPrabhuInsurancePremium", this::pay);
        r.post("InsuranceOffer/GetCustomerStatus", req -> Env.ok(offer(req.customer())));
        r.post("InsuranceOffer/StoreInsuranceOfferDetail", this::storeOffer);
    }

    private static JsonObject lookups() {
        return State.data("insurance.json").getAsJsonObject().getAsJsonObject("lookups");
    }

    private Object lookup(Req req, String path) {
        req.customer();
        JsonObject insurer = lookups().getAsJsonObject(path);
        for (JsonElement p : insurer.getAsJsonArray("policies")) {
            JsonObject policy = p.getAsJsonObject();
            boolean match = true;
            for (JsonElement f : insurer.getAsJsonArray("match"))
                if (!policy.get(f.getAsString()).getAsString().equalsIgnoreCase(req.str(f.getAsString()).trim())) match = false;
            if (!match) continue;
            JsonObject data = policy.getAsJsonObject("data");
            String op = insurer.get("op").getAsString();
            if (TelecomArea.isPaid(op, data.get(insurer.get("policyKey").getAsString()).getAsString()))
                throw new ApiError("01", "No premium due", Env.obj("code", "002", "message", "The premium of this policy has already been paid"));
            data.addProperty("code", "000");
            data.addProperty("message", "Success");
            return Env.ok(data);
        }
        throw new ApiError("01", "Policy not found", Env.obj("code", "404", "message", "No policy found for the given details"));
    }

    /** Pays a looked-up premium: the policy must be known to the insurer, due, and paid in full. */
    private Object pay(Req req) {
        Customer c = req.customer();
        String op = req.str("operatorCode");
        String number = req.str("policyNumber");
        for (Map.Entry<String, JsonElement> e : lookups().entrySet()) {
            JsonObject insurer = e.getValue().getAsJsonObject();
            if (!insurer.get("op").getAsString().equals(op)) continue;
            for (JsonElement p : insurer.getAsJsonArray("policies")) {
                JsonObject data = p.getAsJsonObject().getAsJsonObject("data");
                if (!data.get(insurer.get("policyKey").getAsString()).getAsString().equals(number)) continue;
                if (TelecomArea.isPaid(op, number))
                    throw new ApiError("01", "Payment failed", Env.obj("code", "002", "message", "The premium of this policy has already been paid"));
                double premium = Double.parseDouble(data.get(insurer.get("amountKey").getAsString()).getAsString());
                if (Math.abs(req.num("amount", 0) - premium) > 0.001)
                    throw new ApiError("01", "Payment failed", Env.obj("code", "011", "message", "The amount must be the premium due"));
                JsonObject product = TelecomArea.product(op);
                String title = product != null ? product.get("serviceName").getAsString() : "Insurance Premium";
                Txn t = Payments.pay(c, req.str("mpinNumber"), premium, 0, "BP", title, op, number, req.body);
                TelecomArea.markPaid(op, number);
                String message = "Premium of NPR " + Payments.money(premium) + " paid for policy " + number;
                return Env.ok(message, Env.obj("code", "000", "message", message, "transactionId", t.id));
            }
        }
        throw new ApiError("01", "Payment failed", Env.obj("code", "404", "message", "No policy found for the given details"));
    }

    private static JsonObject offer(Customer c) {
        synchronized (State.class) {
            return offers.computeIfAbsent(c.id, id -> {
                JsonElement seeded = State.data("insurance.json").getAsJsonObject().getAsJsonObject("offerStatus").get(id);
                return seeded != null ? seeded.getAsJsonObject()
                        : Env.obj("currentStatus", "notregistered", "startDate", "", "endDate", "");
            });
        }
    }

    /** Enrols the customer once (beneficiary name and relation needed); not interested is recorded too. */
    private Object storeOffer(Req req) {
        JsonObject o = offer(req.customer());
        synchronized (State.class) {
            String status = o.get("currentStatus").getAsString();
            if (status.equals("enrolled") || status.equals("qualified"))
                throw new ApiError("01", "You are already enrolled in this offer");
            if (!req.bool("isInterested")) {
                o.addProperty("currentStatus", "notinterested");
                return Env.ok("Thank you for your response", new JsonObject());
            }
            if (!req.has("beneficiaryName") || !req.has("beneficiaryRelation"))
                throw new ApiError("01", "Beneficiary name and relation are required");
            o.addProperty("currentStatus", "enrolled");
            o.addProperty("beneficiaryName", req.str("beneficiaryName"));
            o.addProperty("beneficiaryRelation", req.str("beneficiaryRelation"));
            return Env.ok("You are enrolled in the free insurance offer", new JsonObject());
        }
    }
}
