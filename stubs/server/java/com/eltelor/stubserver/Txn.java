// Part of the replacement backend for the wallet app (stubs/server): one wallet transaction (what history lists).
package com.eltelor.stubserver;

import com.google.gson.JsonObject;

public class Txn {
    public String id;
    public String customerId;
    /** yyyy-MM-dd and HH:mm:ss, server local time. */
    public String date;
    public String time;
    /** "000" success, "777" pending, "01" failed. */
    public String status = "000";
    /** Transaction type code as History/GetDetails names them (e.g. "RC", "BP", "FT", "NEA", "MOV"). */
    public String type;
    /** Title shown in history (service / operator name). */
    public String title;
    public String operatorId = "";
    public String subscriber = "";
    public String img = "";
    /** "DR" (money out) or "CR" (money in). */
    public String drCr = "DR";
    public double amount;
    public double charge;
    /** Amount plus charge: what the balance moved by. */
    public double total;
    public double cashBack;
    /** Per-type fields for History/GetDetails (the request body of the payment plus whatever the area adds). */
    public JsonObject details = new JsonObject();

    /** "success" / "pending" / "failed" as history rows carry it. */
    public String statusWord() {
        return "000".equals(status) || "00".equals(status) ? "success" : "777".equals(status) ? "pending" : "failed";
    }

    /** A row of Customer/GetHistory: {txnId, title, img, amount, total, cashBackAmount, date, time, txnType, status, inOut}. */
    public JsonObject historyRow() {
        return Env.obj("txnId", id, "title", title, "img", img, "amount", Payments.money(amount),
                "total", Payments.money(total), "cashBackAmount", Payments.money(cashBack), "date", date,
                "time", time, "txnType", type, "status", statusWord(), "inOut", "CR".equals(drCr) ? "IN" : "OUT");
    }

    /** History/GetDetails data: the common keys plus details. */
    public JsonObject detail() {
        JsonObject o = details.deepCopy();
        o.addProperty("transactionType", type);
        o.addProperty("transactionId", id);
        o.addProperty("operatorId", operatorId);
        o.addProperty("subscriber", subscriber);
        o.addProperty("status", status);
        o.addProperty("amount", Payments.money(amount));
        o.addProperty("serviceCharge", Payments.money(charge));
        o.addProperty("transactionDate", date + " " + time);
        return o;
    }
}
