// Part of the replacement backend for the wallet app (stubs/server): the one place money moves.
package com.eltelor.stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Every payment of every area goes through {@link #pay}: checks the MPIN (when the app sends
 * one), checks and debits the balance, records a {@link Txn} that history lists.
 */
public class Payments {

    /** Thrown when amount + charge exceeds the balance: status "99", message "Insufficient Balance". */
    public static class InsufficientBalance extends ApiError {
        public InsufficientBalance() {
            super("99", "Insufficient Balance", "Insufficient Balance");
        }
    }

    /**
     * Pays from the customer of the request: MPIN from body "mpinNumber", amount from body "amount",
     * service charge from "serviceCharge", operator from "operatorCode"/"operatorId", subscriber from
     * "subscriber"; the whole body is kept as the transaction's details.
     */
    public static Txn pay(Req req, String type, String title) {
        String operator = req.has("operatorCode") ? req.str("operatorCode") : req.str("operatorId");
        return pay(req.customer(), req.str("mpinNumber"), req.num("amount", 0), req.num("serviceCharge", 0),
                type, title, operator, req.str("subscriber"), req.body);
    }

    /** Checks MPIN (if mpin is non-empty) and balance, debits amount + charge, records the transaction. */
    public static Txn pay(Customer c, String mpin, double amount, double charge, String type, String title,
                          String operatorId, String subscriber, JsonObject details) {
        synchronized (State.class) {
            if (mpin != null && !mpin.isEmpty()) checkMpin(c, mpin);
            if (!(amount > 0)) throw new ApiError("Invalid amount");
            double total = round(amount + Math.max(charge, 0));
            if (total > c.balance + 1e-9) throw new InsufficientBalance();
            c.balance = round(c.balance - total);
            return record(c, "DR", amount, charge, total, type, title, operatorId, subscriber, details);
        }
    }

    /** Adds money to a wallet (load fund, transfer received, remittance pay-out) and records it. */
    public static Txn credit(Customer c, double amount, String type, String title, JsonObject details) {
        synchronized (State.class) {
            if (!(amount > 0)) throw new ApiError("Invalid amount");
            c.balance = round(c.balance + amount);
            return record(c, "CR", amount, 0, amount, type, title, "", "", details);
        }
    }

    /** Wrong or unset MPIN: status "01", message "Invalid MPIN". */
    public static void checkMpin(Customer c, String mpin) {
        if (!c.hasMpin()) throw new ApiError("01", "MPIN not set", "Please set your MPIN first");
        if (!c.mpin.equals(mpin == null ? null : mpin.trim())) throw new ApiError("01", "Invalid MPIN", "Invalid MPIN");
    }

    private static Txn record(Customer c, String drCr, double amount, double charge, double total, String type,
                              String title, String operatorId, String subscriber, JsonObject details) {
        LocalDateTime now = LocalDateTime.now();
        Txn t = new Txn();
        t.id = State.nextId();
        t.customerId = c.id;
        t.date = now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        t.time = now.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        t.drCr = drCr;
        t.amount = round(amount);
        t.charge = round(Math.max(charge, 0));
        t.total = total;
        t.type = type;
        t.title = title;
        t.operatorId = operatorId == null ? "" : operatorId;
        t.subscriber = subscriber == null ? "" : subscriber;
        if (details != null) t.details = details.deepCopy();
        t.details.remove("mpinNumber");
        State.addTxn(t);
        return t;
    }

    public static double round(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Money as the app shows it: "1234.50". */
    public static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
