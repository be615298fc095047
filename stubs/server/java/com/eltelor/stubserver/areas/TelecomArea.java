// Part of the replacement backend for the wallet app (stubs/server): the product catalogue,
// mobile/landline top-up, data/voice packs, PIN vouchers and the generic bill payment (replaces the
// wallet's BillPayment backend).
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

import java.util.HashSet;
import java.util.Set;

/**
 * The catalogue (data/products.json) lists every service the app can pay, grouped by "remarks".
 * Top-up rules, packs, denominations and mSecurity packages come from data/telecom.json; PINs are
 * handed out from the stock in data/rc_pins.json. BillPayment is the payment of every biller that
 * has no path of its own: it debits the wallet and marks the paid bill, so a biller's lookup
 * (see {@link #isPaid}) no longer shows it due. It is recorded under the history type and with the
 * keys of telecom.json "history" (the history detail page's case for it).
 */
public class TelecomArea implements Area {

    /** operatorCode + "|" + identifier of every bill paid through BillPayment. */
    private static final Set<String> paid = new HashSet<>();

    /** Fields of a BillPayment body that name the paid account (which one depends on the biller). */
    private static final String[] BILL_KEYS = {"subscriber", "consumerId", "customerId", "scNo", "stbId",
            "netTvUserName", "userName", "username", "policyNumber", "documentNumber", "customerCode"};

    @Override
    public void register(Routes r) {
        r.post("BillPayment/GetBillpayCode", this::catalogue);
        r.post("BillPayment/MobileTopUp", this::topUp);
        r.post("BillPayment/GetProductPackage", this::packages);
        r.post("BillPayment/GetProductDenomination", this::denominations);
        r.post("BillPayment/GetMSecurityPackage", req -> Env.ok(Env.obj("packages", telecom().get("msecurity"))));
        r.post("BillPayment/RechargePins", this::rechargePins);
        r.post("BillPayment/BillPayment", this::billPayment);
        r.post("BillPayment/SUBISUPayment", this::billPayment);
        r.post("BillPayment/NcellFwaSaveInterestedBooking", req -> fwa(req, true));
        r.post("BillPayment/NcellFwaSaveNotInterested", req -> fwa(req, false));
    }

    /** True when a BillPayment has paid this biller's account (operator code and account identifier). */
    public static boolean isPaid(String operatorCode, String account) {
        synchronized (State.class) {
            return paid.contains(operatorCode + "|" + account);
        }
    }

    /** Marks a biller's account paid (for areas with their own payment path). */
    public static void markPaid(String operatorCode, String account) {
        synchronized (State.class) {
            paid.add(operatorCode + "|" + account);
        }
    }

    /** The catalogue entry of an operator code, or null. */
    public static JsonObject product(String operatorCode) {
        return State.find("products.json", "operatorCode", operatorCode);
    }

    private static JsonObject telecom() {
        return State.data("telecom.json").getAsJsonObject();
    }

    private Object catalogue(Req req) {
        req.customer();
        return Env.ok(State.data("products.json"));
    }

    private Object topUp(Req req) {
        Customer c = req.customer();
        String op = req.str("operatorId");
        String number = req.str("topUpNumber").trim();
        JsonObject rule = telecom().getAsJsonObject("topup").getAsJsonObject(op);
        if (rule == null || !active(op)) throw new ApiError("01", "Service not available",
                Env.obj("code", "404", "message", "Top-up is not available for this operator"));
        if (!number.matches(rule.get("pattern").getAsString()))
            throw new ApiError("01", "Invalid number", Env.obj("code", "012",
                    "message", number + " is not a " + rule.get("name").getAsString() + " number"));
        double amount = req.num("amount", 0);
        String title = rule.get("name").getAsString() + " Topup";
        JsonObject plan = null;
        if (rule.has("packages")) {
            plan = plan(rule.get("packages").getAsString(), req.str("planId"));
            if (plan == null) throw new ApiError("01", "Invalid package", Env.obj("code", "013", "message", "Unknown package"));
            if (Math.abs(amount - Double.parseDouble(plan.get("amount").getAsString())) > 0.001)
                throw new ApiError("01", "Amount not allowed", Env.obj("code", "011", "message", "Requested Amount Not Allowed"));
            title = plan.get("name").getAsString();
        } else if (amount < rule.get("min").getAsDouble() || amount > rule.get("max").getAsDouble()
                || rule.has("amounts") && !contains(rule.getAsJsonArray("amounts"), req.str("amount"))) {
            throw new ApiError("01", "Amount not allowed", Env.obj("code", "011", "message", "Requested Amount Not Allowed"));
        }
        Txn t = Payments.pay(c, req.str("mpinNumber"), amount, 0, "PHO", title, op, number, req.body);
        // As history detail shows a phone payment: the number, and a pack's description and validity.
        t.details.addProperty("phoneNumber", number);
        if (plan != null) {
            t.details.addProperty("option3", plan.get("description").getAsString());
            t.details.addProperty("option4", plan.get("validity").getAsString());
        }
        String message = "NPR " + Payments.money(amount) + " topped up to " + number;
        t.details.addProperty("message", message);
        return Env.ok(message, Env.obj("code", "000", "message", message, "transactionId", t.id));
    }

    private Object packages(Req req) {
        req.customer();
        JsonElement plans = telecom().getAsJsonObject("packages").get(req.str("operatorCode"));
        return Env.ok(Env.obj("plans", plans == null ? new JsonArray() : plans));
    }

    private Object denominations(Req req) {
        if ("VOTINGCOUPON".equals(req.str("flag"))) return VotingArea.couponDenominations(req);
        req.customer();
        JsonElement d = telecom().getAsJsonObject("denominations").get(req.str("operatorCode"));
        return Env.ok(d == null ? new JsonArray() : d);
    }

    private Object rechargePins(Req req) {
        Customer c = req.customer();
        String op = req.str("operatorId");
        String amount = money(req.str("amount"));
        JsonObject product = product(op);
        if (product == null || !active(op)) throw new ApiError("01", "Service not available",
                Env.obj("message", "This voucher is not available"));
        if (op.equals("168")) {
            JsonObject pack = null;
            for (JsonElement e : telecom().getAsJsonArray("msecurity"))
                if (e.getAsJsonObject().get("packageId").getAsString().equals(req.str("packageId"))) pack = e.getAsJsonObject();
            if (pack == null || !money(pack.get("amount").getAsString()).equals(amount))
                throw new ApiError("01", "Invalid package", Env.obj("message", "Unknown package or amount"));
            if (!req.str("mobileNumber").matches("^9\\d{9}$"))
                throw new ApiError("01", "Invalid number", Env.obj("message", "Enter a valid mobile number"));
        } else {
            boolean allowed = false;
            JsonElement d = telecom().getAsJsonObject("denominations").get(op);
            if (d != null) for (JsonElement e : d.getAsJsonArray())
                if (money(e.getAsJsonObject().get("amount").getAsString()).equals(amount)) allowed = true;
            if (!allowed) throw new ApiError("01", "Amount not allowed", Env.obj("message", "No voucher of NPR " + amount));
        }
        synchronized (State.class) {
            JsonObject pin = null;
            for (JsonObject p : State.list("rc_pins")) {
                if (p.get("operatorCode").getAsString().equals(op) && money(p.get("amount").getAsString()).equals(amount)
                        && !p.has("soldTo")) {
                    pin = p;
                    break;
                }
            }
            if (pin == null) throw new ApiError("01", "Out of stock", Env.obj("message", "No PIN left for NPR " + amount));
            Txn t = Payments.pay(c, req.str("mpinNumber"), Double.parseDouble(amount), 0, "RC",
                    product.get("serviceName").getAsString(), op, req.str("mobileNumber"), req.body);
            pin.addProperty("soldTo", c.id);
            pin.addProperty("transactionId", t.id);
            t.details.addProperty("rechargePin", pin.get("pin").getAsString());
            // As history detail shows a bought PIN.
            JsonArray model = new JsonArray();
            model.add(Env.obj("pinNumber", pin.get("pin").getAsString(), "sNo", pin.get("serial").getAsString(), "expiryDateStr", pin.get("expiry").getAsString()));
            t.details.add("rechargePinModel", model);
            JsonArray pins = new JsonArray();
            pins.add(Env.obj("rechargePin", pin.get("pin").getAsString(), "serialNumber", pin.get("serial").getAsString()));
            String message = product.get("serviceName").getAsString() + " PIN purchased";
            return Env.ok(message, Env.obj("code", "000", "message", message, "transactionId", t.id, "rechargePins", pins));
        }
    }

    private Object billPayment(Req req) {
        Customer c = req.customer();
        String op = req.str("operatorCode");
        if (op.equals("198")) return HospitalArea.tekuTicket(req);
        JsonObject product = product(op);
        if (product == null || !active(op)) throw new ApiError("01", "Service not available",
                Env.obj("code", "404", "message", "This service is not available"));
        String title = product.get("serviceName").getAsString();
        JsonObject plan = null;
        if (req.has("planId") && telecom().getAsJsonObject("packages").has(op)) {
            plan = plan(op, req.str("planId"));
            if (plan == null || Math.abs(req.num("amount", 0) - Double.parseDouble(plan.get("amount").getAsString())) > 0.001)
                throw new ApiError("01", "Invalid package", Env.obj("code", "013", "message", "Unknown package or amount"));
            title = plan.get("name").getAsString();
        } else if (req.has("planId")) {
            Double planAmount = BillLookupArea.planAmount(op, req.str("planId"));
            if (planAmount != null && Math.abs(planAmount - req.num("amount", 0)) > 0.001)
                throw new ApiError("01", "Amount does not match the plan",
                        Env.obj("code", "011", "message", "The amount does not match the selected plan"));
        }
        JsonObject history = telecom().getAsJsonObject("history");
        JsonElement type = history.getAsJsonObject("types").get(op);
        if (type == null) type = history.getAsJsonObject("types").get(product.get("remarks").getAsString());
        Txn t = Payments.pay(c, req.str("mpinNumber"), req.num("amount", 0), req.num("serviceCharge", 0),
                type == null ? "BP" : type.getAsString(), title, op, req.str("subscriber"), req.body);
        // The keys the history detail page reads for this type (its case): from the request, and from the bill looked up.
        JsonObject keys = history.getAsJsonObject("keys").getAsJsonObject(op);
        if (keys != null) for (String k : keys.keySet()) {
            String from = keys.get(k).getAsString();
            if (req.has(from)) t.details.addProperty(k, req.str(from));
        }
        String[] ids = new String[BILL_KEYS.length];
        for (int i = 0; i < ids.length; i++) ids[i] = req.str(BILL_KEYS[i]);
        JsonObject bill = BillLookupArea.account(op, ids);
        String name = bill == null ? null : BillLookupArea.value(bill, "customerName");
        if (t.type.equals("NEA")) {
            JsonObject nea = bill == null ? new JsonObject() : Env.obj("customerName", name, "consumerId", bill.get("consumerId"),
                    "scNo", bill.get("scNo"), "officeName", bill.get("office"));
            nea.addProperty("receiptNo", t.id);
            JsonArray model = new JsonArray();
            model.add(nea);
            t.details.add("neaModel", model);
        } else if (t.type.equals("TV") && !t.details.has("option4")) {
            String pack = null;
            for (String k : new String[]{"planId", "policyName", "packageSalesId"})
                if (pack == null && req.has(k)) pack = BillLookupArea.planName(op, req.str(k));
            t.details.addProperty("option4", pack != null ? pack : req.str("policyName"));
        } else if (t.type.equals("INT")) {
            t.details.addProperty("responseData", "");
        } else if (t.type.equals("BP")) {
            if (name == null && op.equals("206")) name = GovernmentArea.studentName(req.str("subscriber"));
            t.details.addProperty("customerName", name == null ? "" : name);
        }
        for (String k : BILL_KEYS) if (req.has(k)) markPaid(op, req.str(k));
        String message = title + " payment of NPR " + Payments.money(t.amount) + " successful";
        t.details.addProperty("message", message);
        return Env.ok(message, Env.obj("code", "000", "message", message, "transactionId", t.id));
    }

    private Object fwa(Req req, boolean interested) {
        Customer c = req.customer();
        JsonObject rec = req.body.deepCopy();
        rec.addProperty("customerId", c.id);
        rec.addProperty("interested", interested);
        synchronized (State.class) {
            State.list("ncellfwa_bookings").add(rec);
        }
        return Env.ok(interested ? "Your interest has been recorded" : "Thank you for your response", null);
    }

    private static JsonObject plan(String op, String code) {
        JsonElement plans = telecom().getAsJsonObject("packages").get(op);
        if (plans != null) for (JsonElement e : plans.getAsJsonArray())
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return e.getAsJsonObject();
        return null;
    }

    private static boolean active(String op) {
        JsonObject p = product(op);
        return p != null && (!p.has("isActive") || p.get("isActive").getAsBoolean());
    }

    private static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) if (money(e.getAsString()).equals(money(v))) return true;
        return false;
    }

    private static String money(String v) {
        try {
            return Payments.money(Double.parseDouble(v.replace(",", "").trim()));
        } catch (NumberFormatException e) {
            return v;
        }
    }
}
