// Part of the replacement backend for the wallet app (stubs/server): bank transfer (IPS), co-operative deposit / agent withdraw, remittance pay-out.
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
 * Transfers out debit amount + the charge of transfer.json; a remittance reference is paid into
 * the wallet once ("remittances" list, seeded from remittances.json, marks claimed ones).
 */
public class BankCoopRemitArea implements Area {

    @Override
    public void register(Routes r) {
        // ---- bank transfer ----
        r.post("NchlTransaction/GetNchlIpsBankList", req -> {
            req.customer();
            JsonArray out = new JsonArray();
            for (JsonElement e : banks()) {
                JsonObject b = e.getAsJsonObject();
                out.add(Env.obj("bankCode", b.get("bankCode"), "bankName", b.get("bankName"), "isRealTime", b.get("isRealTime")));
            }
            return Env.ok(out);
        });
        r.post("NchlTransaction/CheckNchlIpsAccount", req -> {
            req.customer();
            checkAccount(req);
            return Env.ok("Account verified", null);
        });
        r.post("NchlTransaction/GetNchlIpsServiceCharge", req -> {
            req.customer();
            bank(req.str("bankCode"));
            double amount = req.num("amount", 0);
            if (!(amount > 0)) throw new ApiError("Invalid amount");
            return Env.ok(Payments.money(TransferArea.charge("BWT", amount)));
        });
        r.post("NchlTransaction/SendNchlIpsTransaction", req -> {
            Customer c = req.customer();
            JsonObject bank = checkAccount(req);
            double amount = req.num("amount", 0);
            JsonObject details = Env.obj("bankName", bank.get("bankName"), "accountName", req.str("accountName"),
                    "accountNumber", req.str("accountNumber"), "remarks", req.str("extraInformation"), "responseMessage", "Transferred");
            Txn t = Payments.pay(c, req.str("mpinNumber"), amount, TransferArea.charge("BWT", amount), "BWT",
                    "Bank Transfer: " + bank.get("bankName").getAsString(), bank.get("bankCode").getAsString(), req.str("accountNumber"), details);
            return Env.ok("Rs. " + Payments.money(amount) + " transferred to " + req.str("accountName"), Env.obj("transactionId", t.id));
        });

        // ---- co-operative deposit (flag COOP) and agent cash withdraw (flag WT) ----
        r.post("Coop/GetAgents", req -> {
            req.customer();
            JsonArray out = new JsonArray();
            for (JsonElement e : agents()) {
                out.add(Env.obj("agentName", e.getAsJsonObject().get("agentName"), "locationId", e.getAsJsonObject().get("locationId")));
            }
            return Env.ok(out);
        });
        r.post("Coop/GetBranches", req -> {
            req.customer();
            return Env.ok(agent(req.str("locationId")).get("branches"));
        });
        r.post("Coop/GetServiceCharge", req -> {
            req.customer();
            String flag = flag(req);
            agent(req.str("locationId"));
            double amount = req.num("payoutAmount", 0);
            if (!(amount > 0)) throw new ApiError("Invalid amount");
            return Env.ok(Env.obj("serviceCharge", String.valueOf((int) TransferArea.charge(flag, amount))));
        });
        r.post("Coop/SendTransaction", req -> {
            Customer c = req.customer();
            String flag = flag(req);
            JsonObject agent = agent(req.str("locationId"));
            if ("COOP".equals(flag)) {
                branch(agent, req.str("branchCode"));
                if (!req.has("accountNo")) throw new ApiError("Account number is required");
            }
            double amount = req.num("payoutAmount", 0);
            String refNo = ("WT".equals(flag) ? "WD" : "CP") + State.nextId();
            JsonObject details = Env.obj("receiverName", req.str("receiverName"), "receiverMobile", req.str("receiverMobile"),
                    "refNo", refNo, "remarks", req.str("remarks"), "accountNo", req.str("accountNo"), "branchCode", req.str("branchCode"),
                    "location", agent.get("agentName"), "message", "WT".equals(flag) ? "Cash pickup code " + refNo : "Deposited");
            Txn t = Payments.pay(c, req.str("mpinNumber"), amount, TransferArea.charge(flag, amount), "COOP",
                    ("WT".equals(flag) ? "Withdraw: " : "Co-op: ") + agent.get("agentName").getAsString(), flag, req.str("receiverMobile"), details);
            String message = "WT".equals(flag)
                    ? "Withdraw code " + refNo + " sent to " + req.str("receiverMobile")
                    : "Rs. " + Payments.money(amount) + " deposited to account " + req.str("accountNo");
            return Env.ok(message, Env.obj("refnd", refNo, "agentSessionId", t.id, "message", message));
        });

        // ---- remittance ----
        r.post("Merchant/GetRemmitanceGatewayList", req -> {
            req.customer();
            return Env.ok(State.data("remittance.json").getAsJsonObject().get("partners"));
        });
        r.post("PMT/PayTXNCheck", req -> {
            Customer c = req.customer();
            JsonObject partner = partner(req.str("merchantId"));
            JsonObject remit = remittance(req.str("merchantId"), req.str("refNo"));
            if (partner.get("isAmountReq").getAsBoolean()
                    && Math.abs(req.num("amount", -1) - remit.get("payoutAMT").getAsDouble()) > 0.001) {
                throw new ApiError("Amount does not match the remittance");
            }
            String token = "PT" + State.nextId();
            synchronized (State.class) {
                remit.addProperty("payTokenId", token);
                remit.addProperty("tokenCustomerId", c.id);
            }
            return Env.ok(Env.obj("senderName", remit.get("senderName"), "senderAddress", remit.get("senderAddress"),
                    "senderCity", remit.get("senderCity"), "senderCountry", remit.get("senderCountry"), "senderMobile", remit.get("senderMobile"),
                    "payoutAMT", remit.get("payoutAMT"), "subCategory", req.str("subCategory"), "customerId", c.id,
                    "transactionId", token, "additional1", req.str("additional1"), "refNo", remit.get("refNo"), "payTokenId", token));
        });
        r.post("PMT/PayTXNConfirm", req -> {
            Customer c = req.customer();
            synchronized (State.class) {
                JsonObject remit = remittance(req.str("merchantId"), req.str("refNo"));
                if (!req.str("payTokenId").equals(remit.has("payTokenId") ? remit.get("payTokenId").getAsString() : null)
                        || !c.id.equals(remit.get("tokenCustomerId").getAsString())) {
                    throw new ApiError("Please check the remittance again");
                }
                remit.addProperty("claimed", true);
                JsonObject details = Env.obj("refNo", remit.get("refNo"), "senderName", remit.get("senderName"),
                        "senderAddress", remit.get("senderAddress"), "senderCountry", remit.get("senderCountry"),
                        "senderMobile", remit.get("senderMobile"));
                Txn t = Payments.credit(c, remit.get("payoutAMT").getAsDouble(), "RT",
                        "Remittance: " + partner(req.str("merchantId")).get("merchantName").getAsString(), details);
                return Env.ok("Rs. " + remit.get("payoutAMT").getAsString() + " received in your wallet", Env.obj("transactionId", t.id));
            }
        });
    }

    private static JsonArray banks() {
        return State.data("ips_banks.json").getAsJsonObject().getAsJsonArray("banks");
    }

    private static JsonObject bank(String code) {
        for (JsonElement e : banks()) if (e.getAsJsonObject().get("bankCode").getAsString().equals(code)) return e.getAsJsonObject();
        throw new ApiError("Bank not found");
    }

    /** A real-time bank must know the account and its holder's name; others take it as given. */
    private static JsonObject checkAccount(Req req) {
        JsonObject bank = bank(req.str("bankCode"));
        if (!req.has("accountNumber") || !req.has("accountName")) throw new ApiError("Account number and name are required");
        if (bank.get("isRealTime").getAsBoolean()) {
            for (JsonElement e : bank.getAsJsonArray("accounts")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("accountNumber").getAsString().equals(req.str("accountNumber").trim())) {
                    if (a.get("accountName").getAsString().equalsIgnoreCase(req.str("accountName").trim())) return bank;
                    throw new ApiError("Account name does not match");
                }
            }
            throw new ApiError("Account number not found in " + bank.get("bankName").getAsString());
        }
        return bank;
    }

    private static String flag(Req req) {
        String flag = req.str("flag");
        if (!"COOP".equals(flag) && !"WT".equals(flag)) throw new ApiError("Invalid service");
        return flag;
    }

    private static JsonArray agents() {
        return State.data("coop.json").getAsJsonObject().getAsJsonArray("agents");
    }

    private static JsonObject agent(String locationId) {
        for (JsonElement e : agents()) if (e.getAsJsonObject().get("locationId").getAsString().equals(locationId)) return e.getAsJsonObject();
        throw new ApiError("Location not found");
    }

    private static JsonObject branch(JsonObject agent, String code) {
        for (JsonElement e : agent.getAsJsonArray("branches")) if (e.getAsJsonObject().get("branchCode").getAsString().equals(code)) return e.getAsJsonObject();
        throw new ApiError("Branch not found");
    }

    private static JsonObject partner(String merchantId) {
        for (JsonElement e : State.data("remittance.json").getAsJsonObject().getAsJsonArray("partners")) {
            if (e.getAsJsonObject().get("merchantId").getAsString().equals(merchantId)) return e.getAsJsonObject();
        }
        throw new ApiError("Remittance partner not found");
    }

    /** The unpaid remittance of this partner and reference (the state's copy, so marks stay). */
    private static JsonObject remittance(String merchantId, String refNo) {
        synchronized (State.class) {
            for (JsonObject o : State.list("remittances")) {
                if (o.has("refNo") && o.get("refNo").getAsString().equals(refNo.trim())
                        && o.get("merchantId").getAsString().equals(merchantId)) {
                    if (o.get("claimed").getAsBoolean()) throw new ApiError("This remittance has already been paid");
                    return o;
                }
            }
        }
        throw new ApiError("No remittance found for reference " + refNo);
    }
}
