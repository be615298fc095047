// Part of the replacement backend for the wallet app (stubs/server): load fund (gateways, debit card, linked bank accounts).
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

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Gateway loads are pending requests ("loadRequests") that the gateway's result URL settles: a
 * success result credits the wallet once. Linked accounts ("linkedAccounts") take an OTP before
 * they can load; a load checks the bank account's balance and credits the wallet.
 */
public class LoadFundArea implements Area {

    /** Keys of the card load (the app's AES.encryptCard): the card side holds the same keys. */
    private static final String CARD_KEY = "wa11et-card-k3y!";
    private static final String IV = "wa11et-init-vec!";

    @Override
    public void register(Routes r) {
        r.post("PaymentGateway/GetFundLoadGatewayDb", req -> {
            req.customer();
            return Env.ok(State.data("loadfund.json").getAsJsonObject().get("gateways"));
        });
        r.any("PaymentGateway/GetFundLoadNoteMessage", req -> {
            req.customer();
            return Env.ok(State.data("loadfund.json").getAsJsonObject().get("note"));
        });
        r.post("PaymentGateway/RequestPayment", this::requestPayment);
        // The gateway's result page (host gateway.payapp.example): where the gateway sends the
        // customer back; status=success settles the request.
        r.any("Gateway/Result", this::gatewayResult);
        r.post("SCTTxn/DoFundTransfer", this::cardLoad);

        r.post("NPSLinkAccount/GetNPSBankList", req -> {
            req.customer();
            JsonArray out = new JsonArray();
            for (JsonElement e : banks()) {
                JsonObject b = e.getAsJsonObject();
                out.add(Env.obj("bankCode", b.get("bankCode"), "bankName", b.get("bankName"), "logoUrl", b.get("logoUrl")));
            }
            return Env.ok(out);
        });
        r.post("NPSLinkAccount/RegisterLinkAccount", this::register);
        r.post("NPSLinkAccount/NPSLinkAccountVerify", this::verify);
        r.post("NPSLinkAccount/NPSLinkAccountResendOTP", req -> {
            Customer c = req.customer();
            JsonObject acc = linked(c, "accountID", req.str("accountID"));
            State.issueOtp(c.id, "link:" + acc.get("accountID").getAsString());
            return Env.ok("OTP sent to " + acc.get("mobileNumber").getAsString(), null);
        });
        r.post("NPSLinkAccount/NPSLinkAccountLists", req -> {
            Customer c = req.customer();
            JsonArray out = new JsonArray();
            synchronized (State.class) {
                for (JsonObject o : State.list("linkedAccounts", c.id)) {
                    JsonObject row = o.deepCopy();
                    row.remove("customerId");
                    out.add(row);
                }
            }
            return Env.ok(out);
        });
        r.post("NPSLinkAccount/RemoveLinkAccount", req -> {
            Customer c = req.customer();
            JsonObject acc = linked(c, "token", req.str("token"));
            synchronized (State.class) {
                State.list("linkedAccounts").remove(acc);
            }
            return Env.ok("Account removed successfully", null);
        });
        r.post("NPSLinkAccount/NPSFundLoad", this::linkedLoad);
    }

    // ---- gateways ----

    private Object requestPayment(Req req) {
        Customer c = req.customer();
        JsonObject gateway = null;
        for (JsonElement e : State.data("loadfund.json").getAsJsonObject().getAsJsonArray("gateways")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(req.str("id"))) gateway = e.getAsJsonObject();
        }
        if (gateway == null) throw new ApiError("Unknown payment gateway");
        if (!"approved".equals(c.kycStatus)) throw new ApiError("98");
        double amount = req.num("amount", 0);
        if (amount < 10) throw new ApiError("Amount should be greater than or equal to 10");
        String requestId = State.nextId();
        JsonObject pending = Env.obj("requestId", requestId, "customerId", c.id, "gatewayId", gateway.get("id"),
                "gatewayName", gateway.get("name"), "amount", amount, "remarks", req.str("remarks"), "state", "pending");
        synchronized (State.class) {
            State.list("loadRequests").add(pending);
        }
        String host = State.data("loadfund.json").getAsJsonObject().get("gatewayHost").getAsString();
        return Env.ok(host + "Gateway/Pay?requestId=" + requestId + "&amount=" + Payments.money(amount));
    }

    private Object gatewayResult(Req req) {
        JsonObject pending = null;
        synchronized (State.class) {
            for (JsonObject o : State.list("loadRequests")) {
                if (o.get("requestId").getAsString().equals(req.str("requestId"))) pending = o;
            }
            if (pending == null) throw new ApiError(404, "404", "No such payment request");
            if ("pending".equals(pending.get("state").getAsString())) {
                boolean ok = "success".equalsIgnoreCase(req.str("status"));
                pending.addProperty("state", ok ? "paid" : "failed");
                if (ok) {
                    Customer c = State.customer(pending.get("customerId").getAsString());
                    JsonObject details = Env.obj("gatewayName", pending.get("gatewayName"), "remarks", pending.get("remarks"),
                            "serviceCharge", "0.00", "rewardPoint", "0");
                    Txn t = Payments.credit(c, pending.get("amount").getAsDouble(), "FL", "Load Fund: " + pending.get("gatewayName").getAsString(), details);
                    pending.addProperty("transactionId", t.id);
                }
            }
        }
        return Env.ok(pending.get("state").getAsString(), Env.obj("requestId", pending.get("requestId"), "state", pending.get("state")));
    }

    // ---- debit card ----

    private Object cardLoad(Req req) {
        Customer c = req.customer();
        String number = decrypt(req.str("cardNumber"));
        String pin = decrypt(req.str("pinNumber"));
        JsonObject card = null;
        for (JsonElement e : State.data("loadfund.json").getAsJsonObject().getAsJsonArray("cards")) {
            if (e.getAsJsonObject().get("cardNumber").getAsString().equals(number)) card = e.getAsJsonObject();
        }
        if (card == null || !card.get("pin").getAsString().equals(pin)) throw new ApiError("Invalid card number or PIN");
        String exp = card.get("expiryDate").getAsString().replace("/", "");
        if (!exp.equals(req.str("expiryDate"))) throw new ApiError("Invalid expiry date");
        // The app sends the expiry as YYMM.
        int year = 2000 + Integer.parseInt(exp.substring(0, 2)), month = Integer.parseInt(exp.substring(2));
        LocalDateTime now = LocalDateTime.now();
        if (year < now.getYear() || year == now.getYear() && month < now.getMonthValue()) throw new ApiError("Card expired");
        double amount = req.num("amount", 0);
        if (amount < 100) throw new ApiError("Amount must be 100 or more");
        String masked = number.substring(0, 4) + "********" + number.substring(number.length() - 4);
        Txn t = Payments.credit(c, amount, "FL", "Load Fund: Debit Card", Env.obj("gatewayName", "Debit Card " + masked,
                "remarks", req.str("reference"), "serviceCharge", "0.00", "rewardPoint", "0"));
        return Env.ok("Fund loaded successfully", Env.obj("transactionId", t.id));
    }

    private static String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CARD_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ApiError("Invalid card details");
        }
    }

    // ---- linked bank accounts ----

    private static JsonArray banks() {
        return State.data("nps_banks.json").getAsJsonObject().getAsJsonArray("banks");
    }

    private Object register(Req req) {
        Customer c = req.customer();
        JsonObject acc;
        if (req.has("token")) {
            // Re-link of an account the customer already registered: a fresh OTP.
            acc = linked(c, "token", req.str("token"));
        } else {
            JsonObject bank = null;
            for (JsonElement e : banks()) {
                if (e.getAsJsonObject().get("bankCode").getAsString().equals(req.str("bankCode"))) bank = e.getAsJsonObject();
            }
            if (bank == null) throw new ApiError("Bank not found");
            JsonObject known = null;
            for (JsonElement e : bank.getAsJsonArray("accounts")) {
                if (e.getAsJsonObject().get("accountNumber").getAsString().equals(req.str("accountNumber").trim())) known = e.getAsJsonObject();
            }
            if (known == null) throw new ApiError("Account number not found in " + bank.get("bankName").getAsString());
            synchronized (State.class) {
                for (JsonObject o : State.list("linkedAccounts", c.id)) {
                    if (o.get("bankCode").getAsString().equals(req.str("bankCode"))
                            && o.get("accountNumber").getAsString().equals(known.get("accountNumber").getAsString())
                            && "Active".equals(o.get("status").getAsString())) {
                        throw new ApiError("Account is already linked");
                    }
                }
                String id = State.nextId();
                acc = Env.obj("id", id, "customerId", c.id,
                        "createdDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")),
                        "bankCode", bank.get("bankCode"), "bankName", bank.get("bankName"), "imageUrl", bank.get("logoUrl"),
                        "accountName", known.get("accountName"), "accountNumber", known.get("accountNumber"),
                        "dateofBirth", known.get("dateofBirth"), "mobileNumber", known.get("mobileNumber"),
                        "accountID", "AC" + id, "token", "TK" + Long.toHexString(Double.doubleToLongBits(Math.random())),
                        "status", "Pending");
                State.list("linkedAccounts").add(acc);
            }
        }
        State.issueOtp(c.id, "link:" + acc.get("accountID").getAsString());
        return Env.ok("OTP sent to " + acc.get("mobileNumber").getAsString(), Env.obj("accountID", acc.get("accountID")));
    }

    private Object verify(Req req) {
        Customer c = req.customer();
        JsonObject acc = linked(c, "accountID", req.str("accountID"));
        if (!State.checkOtp(c.id, "link:" + acc.get("accountID").getAsString(), req.str("otpCode"))) {
            throw new ApiError("Invalid OTP");
        }
        synchronized (State.class) {
            acc.addProperty("status", "Active");
        }
        return Env.ok("Account linked successfully", null);
    }

    private Object linkedLoad(Req req) {
        Customer c = req.customer();
        JsonObject acc = linked(c, "token", req.str("token"));
        if (!"Active".equals(acc.get("status").getAsString())) throw new ApiError("Account is not verified yet");
        double amount = req.num("amount", 0);
        if (amount < 10) throw new ApiError("Amount should be greater than or equal to 10");
        synchronized (State.class) {
            JsonObject bankAccount = bankAccount(acc);
            double held = State.list("bankBalances").stream()
                    .filter(o -> o.get("key").getAsString().equals(key(acc))).findFirst()
                    .map(o -> o.get("balance").getAsDouble()).orElse(bankAccount.get("balance").getAsDouble());
            if (amount > held) throw new ApiError("Insufficient balance in bank account");
            setBankBalance(acc, Payments.round(held - amount));
            Txn t = Payments.credit(c, amount, "FL", "Load Fund: " + acc.get("bankName").getAsString(),
                    Env.obj("gatewayName", acc.get("bankName").getAsString() + " " + acc.get("accountNumber").getAsString(),
                            "remarks", req.str("remarks"), "serviceCharge", "0.00", "rewardPoint", "0"));
            return Env.ok("Rs. " + Payments.money(amount) + " loaded to your wallet from " + acc.get("bankName").getAsString(),
                    Env.obj("transactionId", t.id));
        }
    }

    private static String key(JsonObject acc) {
        return acc.get("bankCode").getAsString() + "|" + acc.get("accountNumber").getAsString();
    }

    private static JsonObject bankAccount(JsonObject acc) {
        for (JsonElement e : banks()) {
            JsonObject b = e.getAsJsonObject();
            if (!b.get("bankCode").getAsString().equals(acc.get("bankCode").getAsString())) continue;
            for (JsonElement a : b.getAsJsonArray("accounts")) {
                if (a.getAsJsonObject().get("accountNumber").getAsString().equals(acc.get("accountNumber").getAsString())) {
                    return a.getAsJsonObject();
                }
            }
        }
        throw new ApiError("Bank account not found");
    }

    private static void setBankBalance(JsonObject acc, double balance) {
        List<JsonObject> list = State.list("bankBalances");
        for (JsonObject o : list) {
            if (o.get("key").getAsString().equals(key(acc))) {
                o.addProperty("balance", balance);
                return;
            }
        }
        list.add(Env.obj("key", key(acc), "balance", balance));
    }

    /** The customer's linked account whose field equals value; a not-found answer otherwise. */
    private static JsonObject linked(Customer c, String field, String value) {
        synchronized (State.class) {
            for (JsonObject o : new ArrayList<>(State.list("linkedAccounts", c.id))) {
                if (o.get(field).getAsString().equals(value)) return o;
            }
        }
        throw new ApiError("Linked account not found");
    }
}
