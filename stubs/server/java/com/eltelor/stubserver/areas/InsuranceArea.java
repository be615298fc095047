// Part of the replacement backend for the wallet app (stubs/server): the insurers' premium
// lookups and premium payment, the free (festival) insurance offer and the Covid-19 policy issue
// (replaces the insurers' and the offer's backends).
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
 * "covid": the Covid-19 policy catalogue and form lists; "premiums" per coverage: the premium for
 * the customer alone ("self"), else (1 + family members) x "perPerson" + "fee".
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
        r.post("InsurancePolicyIssuance/GetPolicyDetail", req -> {
            req.customer();
            return Env.ok(pick(covid(), "companys", "coverages", "additionalFMember", "toc"));
        });
        r.post("InsurancePolicyIssuance/GetComboData", req -> {
            req.customer();
            return Env.ok(pick(covid(), "district", "localBodies", "relation"));
        });
        r.post("InsurancePolicyIssuance/IssuePolicy", this::issuePolicy);
        r.post("InsurancePolicyIssuance/GetTransactionStatus", req -> {
            Customer c = req.customer();
            if (State.txn(c.id, req.str("txnId")) == null) throw new ApiError("01", "No policy issue found for this transaction");
            return Env.ok("Policy issued", null);
        });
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
                Txn t = Payments.pay(c, req.str("mpinNumber"), premium, 0, "INS", title, op, number, req.body);
                // As the history detail reads a premium: the insured, the policy (its class) and the date of birth asked.
                t.details.addProperty("customerName", data.get("name").getAsString());
                t.details.addProperty("policyName", data.has("className") ? data.get("className").getAsString() : title);
                t.details.addProperty("option1", req.str("dob"));
                TelecomArea.markPaid(op, number);
                String message = "Premium of NPR " + Payments.money(premium) + " paid for policy " + number;
                t.details.addProperty("message", message);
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

    private static JsonObject covid() {
        return State.data("insurance.json").getAsJsonObject().getAsJsonObject("covid");
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, from.get(k));
        return o;
    }

    private static boolean listed(JsonObject covid, String list, String value) {
        for (JsonElement e : covid.getAsJsonArray(list))
            if (e.getAsJsonObject().get("value").getAsString().equals(value)) return true;
        return false;
    }

    /** Issues a Covid-19 policy: known company and cover, complete family members, the premium priced from the data. */
    private Object issuePolicy(Req req) {
        Customer c = req.customer();
        JsonObject covid = covid();
        if (!listed(covid, "companys", req.str("companyCode"))) throw new ApiError("01", "Unknown insurance company");
        JsonObject rate = covid.getAsJsonObject("premiums").getAsJsonObject(req.str("coverageAmount"));
        if (rate == null) throw new ApiError("01", "Unknown coverage amount");
        for (String f : new String[]{"name", "dob", "mobile", "idNumber"})
            if (!req.has(f)) throw new ApiError("01", "The insured's " + f + " is required");
        if (!req.has("photoBase64") || !req.has("idFrontBase64") || !req.has("idBackBase64"))
            throw new ApiError("01", "The photo and both document images are required");
        int family = req.integer("familyMember", -1);
        if (family < 0 || family > 9) throw new ApiError("01", "Invalid number of family members");
        JsonElement members = req.body.get("members");
        int given = members != null && members.isJsonArray() ? members.getAsJsonArray().size() : 0;
        if (given != family) throw new ApiError("01", "Details of " + family + " family members are needed");
        for (int i = 0; i < given; i++) {
            JsonObject m = members.getAsJsonArray().get(i).getAsJsonObject();
            for (String f : new String[]{"name", "age", "idNumber", "relationCode"}) {
                if (!m.has(f) || m.get(f).isJsonNull() || m.get(f).getAsString().trim().isEmpty())
                    throw new ApiError("01", "Family member " + (i + 1) + ": " + f + " is required");
            }
            if (!listed(covid, "relation", m.get("relationCode").getAsString()))
                throw new ApiError("01", "Family member " + (i + 1) + ": unknown relation");
        }
        double premium = family == 0 ? rate.get("self").getAsDouble()
                : (family + 1) * rate.get("perPerson").getAsDouble() + rate.get("fee").getAsDouble();
        if (Math.abs(req.num("amount", -1) - premium) > 0.001)
            throw new ApiError("01", "The premium for this cover is NPR " + Payments.money(premium));
        JsonObject details = req.body.deepCopy();
        for (String f : new String[]{"photoBase64", "idFrontBase64", "idBackBase64"}) details.remove(f);
        // The history detail reads the policy from "covid" and names the company as the subscriber.
        details.add("covid", details.deepCopy());
        Txn t = Payments.pay(c, req.str("mpinNumber"), premium, 0, "INS-COVID", "Covid-19 Insurance - " + req.str("company"),
                req.str("companyCode"), req.str("company"), details);
        String message = "Covid-19 insurance issued for NPR " + Payments.money(req.num("coverageAmount", 0)) + " cover";
        JsonObject ok = Env.ok(message, Env.obj("transactionId", t.id));
        ok.addProperty("transactionId", t.id);
        return ok;
    }
}
