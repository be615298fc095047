// Part of the replacement backend for the wallet app (stubs/server): wallet-to-wallet transfer and QR codes.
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
 * Send money debits the sender (amount + charge from the slabs in transfer.json) and credits the
 * receiver; both sides are recorded for history.
 */
public class TransferArea implements Area {

    /** Service charge of a transaction type for an amount, from the slabs in transfer.json. */
    static double charge(String type, double amount) {
        JsonArray slabs = State.data("transfer.json").getAsJsonObject().getAsJsonObject("charges").getAsJsonArray(type);
        for (JsonElement e : slabs) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("upTo").isJsonNull() || amount <= s.get("upTo").getAsDouble()) return s.get("charge").getAsDouble();
        }
        return 0;
    }

    @Override
    public void register(Routes r) {
        r.post("FundTransfer/SearchContacts", req -> {
            Customer me = req.customer();
            String q = req.str("searchValue").trim();
            JsonArray out = new JsonArray();
            Customer c = State.byLogin(q);
            if (c != null && !c.id.equals(me.id)) {
                out.add(Env.obj("customerId", c.id, "fullName", c.fullName, "mobileNumber", c.phone, "amount", "0.0"));
            }
            return Env.ok(out);
        });
        r.post("FundTransfer/CheckQrCode", this::checkQr);
        r.post("FundTransfer/GetServiceCharge", req -> {
            Customer me = req.customer();
            receiver(me, req.str("receiverCustomerId"));
            double amount = req.num("amount", 0);
            if (!(amount > 0)) throw new ApiError("Invalid amount");
            return Env.ok(Env.obj("charge", Payments.money(charge("FT", amount)), "discount", "0.00", "chargeType", "Flat",
                    "qrType", req.has("qrCode") ? "P2P" : "", "userType", "Customer", "isCanInfoTech", "false"));
        });
        r.post("FundTransfer/SendMoney", this::sendMoney);
    }

    private Object checkQr(Req req) {
        req.customer();
        String code = req.str("qrCodeId").trim();
        JsonObject qr = null;
        for (JsonElement e : State.data("transfer.json").getAsJsonObject().getAsJsonArray("qrCodes")) {
            if (e.getAsJsonObject().get("qrCodeId").getAsString().equals(code)) qr = e.getAsJsonObject();
        }
        // a customer's own QR (QRViewFragment) holds just the customer id: a P2P code of that customer
        if (qr == null && State.customer(code) != null) qr = Env.obj("customerId", code, "qrType", "P2P", "trxnType", "FT", "amount", "");
        if (qr == null) throw new ApiError("Invalid QR code");
        JsonObject data = Env.obj("qrType", qr.get("qrType"), "trxnType", qr.get("trxnType"), "operatorId", "",
                "amount", qr.has("amount") ? qr.get("amount") : "", "additional", qr.has("additional") ? qr.get("additional") : new JsonObject());
        if (qr.has("customerId")) {
            Customer c = State.customer(qr.get("customerId").getAsString());
            data.addProperty("encryptedId", c.id);
            data.addProperty("fullName", c.fullName);
            data.addProperty("mobileNumber", c.phone);
            data.add("merchantInformation", Env.obj("amount", qr.get("amount")));
        } else {
            data.addProperty("encryptedId", "");
            data.add("fullName", qr.get("fullName"));
            data.addProperty("mobileNumber", "");
            data.add("merchantInformation", new JsonObject());
        }
        // QRScanFragment routes on the trxnType of the answer itself
        JsonObject answer = Env.ok(data);
        answer.add("trxnType", qr.get("trxnType"));
        return answer;
    }

    private static Customer receiver(Customer me, String id) {
        Customer to = State.customer(id);
        if (to == null) throw new ApiError("Receiver not found");
        if (to.id.equals(me.id)) throw new ApiError("You can't send money to yourself");
        return to;
    }

    private Object sendMoney(Req req) {
        Customer me = req.customer();
        Customer to = receiver(me, req.str("receiverCustomerId"));
        double amount = req.num("amount", 0);
        double charge = charge("FT", amount);
        JsonObject details = Env.obj("sender", me.fullName + " (" + me.phone + ")", "receiver", to.fullName + " (" + to.phone + ")",
                "remarks", req.str("remark"), "purpose", req.str("purpose"));
        Txn out;
        synchronized (State.class) {
            out = Payments.pay(me, req.str("mpinNumber"), amount, charge, "FT", "Sent to " + to.fullName, "", to.phone, details);
            Txn in = Payments.credit(to, amount, "FT", "Received from " + me.fullName, details);
            in.subscriber = me.phone;
        }
        JsonObject o = Env.ok("Rs. " + Payments.money(amount) + " sent to " + to.fullName, Env.obj("transactionId", out.id));
        o.addProperty("tranasctionId", out.id);
        return o;
    }
}
