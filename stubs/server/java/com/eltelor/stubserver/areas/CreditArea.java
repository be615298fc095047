// Part of the replacement backend for the wallet app (stubs/server): credit-card bill quotes and digital credit (micro-loans).
package com.eltelor.stubserver.areas;

import com.eltelor.stubserver.ApiError;
import com.eltelor.stubserver.Area;
import com.eltelor.stubserver.Customer;
import com.eltelor.stubserver.Env;
import com.eltelor.stubserver.Payments;
import com.eltelor.stubserver.Routes;
import com.eltelor.stubserver.State;
import com.eltelor.stubserver.Txn;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * A loan request within the lender's limits is approved and paid into the wallet ("loans" list,
 * status Active); repayments from the wallet reduce interest, then principal, until Paid.
 */
public class CreditArea implements Area {

    @Override
    public void register(Routes r) {
        r.post("BillPayment/GetCreditCardIssuerList", req -> {
            req.customer();
            return Env.ok(Env.obj("code", "000", "listModel", credit().get("cardIssuers")));
        });
        r.post("BillPayment/GetCreditCardServiceCharge", req -> {
            req.customer();
            boolean known = false;
            for (JsonElement e : credit().getAsJsonArray("cardIssuers")) {
                known |= e.getAsJsonObject().get("code").getAsString().equals(req.str("issuerCode"));
            }
            if (!known) throw new ApiError("Card issuer not found");
            double amount = req.num("amount", 0);
            if (!(amount > 0)) throw new ApiError("Invalid amount");
            return Env.ok(Env.obj("code", "000", "serviceCharge", Payments.money(TransferArea.charge("CP", amount))));
        });

        r.post("Credit/GetCreditorList", req -> {
            req.customer();
            return Env.ok(credit().get("creditors"));
        });
        r.post("Credit/RequestCredit", req -> {
            Customer c = req.customer();
            JsonObject lender = null;
            for (JsonElement e : credit().getAsJsonArray("creditors")) {
                if (e.getAsJsonObject().get("merchantId").getAsString().equals(req.str("creditorId"))) lender = e.getAsJsonObject();
            }
            if (lender == null) throw new ApiError("Creditor not found");
            double amount = req.num("amount", 0);
            int months = req.integer("duration", 0);
            if (amount < lender.get("minAmount").getAsDouble() || amount > lender.get("maxAmount").getAsDouble()) {
                throw new ApiError("Amount must be between Rs. " + lender.get("minAmount").getAsString() + " and Rs. " + lender.get("maxAmount").getAsString());
            }
            if (months < lender.get("minPeriod").getAsInt() || months > lender.get("maxPeriod").getAsInt()) {
                throw new ApiError("Duration must be between " + lender.get("minPeriod").getAsString() + " and " + lender.get("maxPeriod").getAsString() + " months");
            }
            synchronized (State.class) {
                for (JsonObject o : State.list("loans", c.id)) {
                    if ("Active".equals(o.get("status").getAsString())) throw new ApiError("Please repay your active credit first");
                }
                double interest = Payments.round(amount * lender.get("interestRate").getAsDouble() / 100 * months / 12);
                Txn t = Payments.credit(c, amount, "LOAN", "Digital Credit: " + lender.get("name").getAsString(),
                        Env.obj("remarks", req.str("purpose"), "message", "Credit approved"));
                JsonObject loan = Env.obj("customerId", c.id, "requestId", t.id, "partnerTxnId", t.id,
                        "merchantId", lender.get("merchantId"), "merchantName", lender.get("name"),
                        "requestAmount", Payments.money(amount), "requestDuration", String.valueOf(months),
                        "approvedAmount", Payments.money(amount), "approvedDuration", String.valueOf(months),
                        "interestRate", lender.get("interestRate"), "interestDue", Payments.money(interest),
                        "principalDue", Payments.money(amount), "status", "Active", "remarks", req.str("purpose"),
                        "requestDate", LocalDate.now().toString(), "approvedDate", LocalDate.now().toString(), "mobile", c.phone);
                State.list("loans").add(loan);
            }
            return Env.ok("Your credit of Rs. " + Payments.money(amount) + " is approved and loaded to your wallet", null);
        });
        r.post("Credit/GetCreditDetail", req -> {
            Customer c = req.customer();
            JsonArray out = new JsonArray();
            synchronized (State.class) {
                for (JsonObject o : State.list("loans", c.id)) {
                    if (!req.has("transactionId") || o.get("partnerTxnId").getAsString().equals(req.str("transactionId"))) out.add(o.deepCopy());
                }
            }
            return Env.ok(out);
        });
        r.post("Credit/Repayment", req -> {
            Customer c = req.customer();
            if (!c.phone.equals(req.str("mobile").trim())) throw new ApiError("Mobile number does not match your account");
            double amount = req.num("amount", 0);
            synchronized (State.class) {
                JsonObject loan = null;
                for (JsonObject o : State.list("loans", c.id)) {
                    if (loan == null && "Active".equals(o.get("status").getAsString())) loan = o;
                }
                if (loan == null) throw new ApiError("You have no active credit to repay");
                double interest = loan.get("interestDue").getAsDouble(), principal = loan.get("principalDue").getAsDouble();
                if (amount > Payments.round(interest + principal) + 1e-9) {
                    throw new ApiError("Amount is more than the due Rs. " + Payments.money(interest + principal));
                }
                Txn t = Payments.pay(c, req.str("mpinNumber"), amount, 0, "LOAN", "Credit Repayment: " + loan.get("merchantName").getAsString(),
                        loan.get("merchantId").getAsString(), c.phone, Env.obj("remarks", "Repayment", "message", "Repaid"));
                double toInterest = Math.min(amount, interest);
                interest = Payments.round(interest - toInterest);
                principal = Payments.round(principal - (amount - toInterest));
                loan.addProperty("interestDue", Payments.money(interest));
                loan.addProperty("principalDue", Payments.money(principal));
                if (interest + principal < 0.005) loan.addProperty("status", "Paid");
                return Env.ok("Rs. " + Payments.money(amount) + " repaid. Remaining due Rs. " + Payments.money(interest + principal),
                        Env.obj("transactionId", t.id));
            }
        });
    }

    private static JsonObject credit() {
        return State.data("credit.json").getAsJsonObject();
    }
}
