// Part of the replacement backend for the wallet app (stubs/server): saved (favourite) payments per customer.
package com.eltelor.stubserver.areas;

import com.eltelor.stubserver.ApiError;
import com.eltelor.stubserver.Area;
import com.eltelor.stubserver.Customer;
import com.eltelor.stubserver.Env;
import com.eltelor.stubserver.Req;
import com.eltelor.stubserver.Routes;
import com.eltelor.stubserver.State;
import com.eltelor.stubserver.Txn;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/** Templates are kept in the "favourites" list (seeded from favourites.json), one customer's each. */
public class FavouritesArea implements Area {

    @Override
    public void register(Routes r) {
        r.post("FavouritePayment/FavouritePaymentList", req -> {
            Customer c = req.customer();
            String op = req.str("operatorId");
            int start = req.integer("start", 0), length = req.integer("length", 200);
            JsonArray out = new JsonArray();
            synchronized (State.class) {
                List<JsonObject> mine = State.list("favourites", c.id);
                int i = 0;
                for (JsonObject o : mine) {
                    if (!op.isEmpty() && !"all".equalsIgnoreCase(op) && !o.get("operatorId").getAsString().equals(op)) continue;
                    if (i++ < start || out.size() >= length) continue;
                    JsonObject row = o.deepCopy();
                    row.remove("customerId");
                    out.add(row);
                }
            }
            return Env.ok(out);
        });
        r.post("FavouritePayment/AddFavouritePayment", req -> {
            Customer c = req.customer();
            JsonArray fields = req.body.has("fields") && req.body.get("fields").isJsonArray() ? req.body.getAsJsonArray("fields") : new JsonArray();
            if (fields.size() == 0) throw new ApiError("Nothing to save");
            return add(c, req, fields);
        });
        r.post("FavouritePayment/AddFavouritePaymentViaTrxnId", req -> {
            Customer c = req.customer();
            Txn t = State.txn(c.id, req.str("transactionId"));
            if (t == null) throw new ApiError("Transaction not found");
            JsonArray fields = new JsonArray();
            fields.add(Env.obj("fieldId", "subscriber", "fieldName", "Subscriber", "fieldValue", t.subscriber, "fieldIcon", ""));
            fields.add(Env.obj("fieldId", "amount", "fieldName", "Amount", "fieldValue", String.valueOf(t.amount), "fieldIcon", ""));
            if (!req.has("operatorId")) req.body.addProperty("operatorId", t.operatorId);
            return add(c, req, fields);
        });
        r.post("FavouritePayment/UpdateFavouritePayment", req -> {
            Customer c = req.customer();
            synchronized (State.class) {
                JsonObject o = mine(c, req.str("id"));
                for (String k : new String[]{"label", "fields", "reminder"}) if (req.body.has(k)) o.add(k, req.body.get(k));
            }
            return Env.ok("Payment updated", null);
        });
        r.post("FavouritePayment/DeleteFavouritePayment", req -> {
            Customer c = req.customer();
            synchronized (State.class) {
                State.list("favourites").remove(mine(c, req.str("id")));
            }
            return Env.ok("Payment deleted", null);
        });
    }

    private static Object add(Customer c, Req req, JsonArray fields) {
        if (!req.has("label")) throw new ApiError("Please enter a name");
        String op = req.str("operatorId");
        // Name and bill type from the catalogue (products.json): the bill type is the app's name of
        // the product group ("Phone TopUp", "Landline", or the group itself).
        JsonObject product = TelecomArea.product(op);
        if (product == null) throw new ApiError("Service not found");
        String group = product.get("remarks").getAsString();
        String type = "Phone_topup".equals(group) ? "Phone TopUp" : "Phone".equals(group) ? "Landline" : group;
        synchronized (State.class) {
            for (JsonObject o : State.list("favourites", c.id)) {
                if (o.get("label").getAsString().equalsIgnoreCase(req.str("label"))) throw new ApiError("A payment with this name is already saved");
            }
            JsonObject reminder = req.obj("reminder");
            JsonObject o = Env.obj("id", State.nextId(), "customerId", c.id, "label", req.str("label"), "operatorId", op,
                    "operatorName", product.get("serviceName"), "billPaymentType", type, "fields", fields,
                    "reminder", reminder.size() == 0 ? Env.obj("hasReminder", false, "reminderType", "", "startingDate", "") : reminder);
            State.list("favourites").add(o);
            return Env.ok("Payment saved", Env.obj("id", o.get("id")));
        }
    }

    private static JsonObject mine(Customer c, String id) {
        for (JsonElement e : State.list("favourites", c.id)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new ApiError("Saved payment not found");
    }
}
