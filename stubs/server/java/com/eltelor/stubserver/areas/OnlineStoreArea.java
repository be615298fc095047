// Part of the replacement backend for the wallet app (stubs/server): online store and food orders.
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

/**
 * Store categories, their stores and each store's menu tree come from data/onlinestore.json. An
 * order is priced here from the menu (price x quantity of each item), the wallet is debited and the
 * order is recorded as a pending ("777") transaction the detail page can cancel; cancelling an order
 * of one's own refunds it once.
 */
public class OnlineStoreArea implements Area {

    @Override
    public void register(Routes r) {
        r.post("OnlineStore/Get", req -> {
            req.customer();
            return Env.ok(store().get("categories"));
        });
        r.post("MenuItem/GetRestaurants", req -> {
            req.customer();
            JsonArray out = new JsonArray();
            for (JsonElement c : store().getAsJsonArray("categories")) {
                if (!"Restaurants".equals(c.getAsJsonObject().get("storeCategory").getAsString())) continue;
                for (JsonElement s : c.getAsJsonObject().getAsJsonArray("stores")) {
                    JsonObject o = s.getAsJsonObject();
                    out.add(Env.obj("merchantId", o.get("merchantId"), "merchantName", o.get("merchantName"), "imagePath", o.get("imagePath"),
                            "minOrder", o.get("minOrder"), "deliveryTime", o.get("rewardMessage"), "openTime", o.get("note")));
                }
            }
            return Env.ok(out);
        });
        r.post("MenuItem/Get", req -> {
            req.customer();
            return Env.ok(menu(req.str("merchantId")));
        });
        r.post("Order/ConfirmOrder", req -> {
            Customer c = req.customer();
            JsonObject merchant = merchant(req.str("merchantId"));
            JsonArray items = req.body.has("items") && req.body.get("items").isJsonArray() ? req.body.getAsJsonArray("items") : new JsonArray();
            if (items.size() == 0) throw new ApiError("Your cart is empty");
            double total = 0;
            JsonArray itemList = new JsonArray();
            for (JsonElement e : items) {
                JsonObject line = e.getAsJsonObject();
                JsonObject item = item(menu(req.str("merchantId")), line.get("itemId").getAsString());
                if (item == null) throw new ApiError("Item " + line.get("itemId").getAsString() + " is not on the menu");
                int qty = line.get("quantity").getAsInt();
                if (qty < 1) throw new ApiError("Invalid quantity");
                total += item.get("price").getAsDouble() * qty;
                itemList.add(Env.obj("itemId", item.get("itemId"), "itemName", item.get("itemName"), "price", item.get("price"),
                        "quantity", String.valueOf(qty), "itemNote", line.has("specialNote") ? line.get("specialNote") : ""));
            }
            String min = merchant.get("minOrder").getAsString();
            if (!min.isEmpty() && total < Double.parseDouble(min)) throw new ApiError("Minimum order is Rs. " + min);
            // Recorded as the detail page's order case (FODR) reads it: the items priced from the menu, the merchant, the totals,
            // pending and cancellable (its "Cancel order") until cancelled.
            JsonObject details = req.body.deepCopy();
            details.add("itemList", itemList);
            details.add("merchantName", merchant.get("merchantName"));
            details.addProperty("subTotal", Payments.money(total));
            details.addProperty("charges", Payments.money(0));
            details.addProperty("totalAmount", Payments.money(total));
            details.addProperty("canCancelPendingTrxn", true);
            Txn t = Payments.pay(c, req.str("mpinNumber"), total, 0, "FODR", "Order: " + merchant.get("merchantName").getAsString(),
                    req.str("merchantId"), req.str("contact"), details);
            t.status = "777";
            JsonObject o = Env.ok("Your order of Rs. " + Payments.money(total) + " is placed with " + merchant.get("merchantName").getAsString(), null);
            o.addProperty("transactionId", t.id);
            return o;
        });
        r.post("Order/CancelOrder", req -> {
            Customer c = req.customer();
            Txn t;
            synchronized (State.class) {
                t = State.txn(c.id, req.str("transactionId"));
                if (t == null || !"FODR".equals(t.type)) throw new ApiError("Order not found");
                if ("CANCELLED".equals(t.status)) throw new ApiError("Order is already cancelled");
                t.status = "CANCELLED";
                t.details.addProperty("canCancelPendingTrxn", false);
                Payments.credit(c, t.total, "REFUND", "Refund: " + t.title, Env.obj("transactionId", t.id, "remarks", req.str("remarks")));
            }
            return Env.ok("Your order is cancelled and Rs. " + Payments.money(t.total) + " is refunded", null);
        });
    }

    private static JsonObject store() {
        return State.data("onlinestore.json").getAsJsonObject();
    }

    private static JsonObject merchant(String merchantId) {
        for (JsonElement c : store().getAsJsonArray("categories")) {
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("stores")) {
                if (s.getAsJsonObject().get("merchantId").getAsString().equals(merchantId)) return s.getAsJsonObject();
            }
        }
        throw new ApiError("Store not found");
    }

    private static JsonArray menu(String merchantId) {
        merchant(merchantId);
        JsonObject menus = store().getAsJsonObject("menus");
        return menus.has(merchantId) ? menus.getAsJsonArray(merchantId) : new JsonArray();
    }

    /** The orderable item (no children) with this id anywhere in the menu tree, or null. */
    private static JsonObject item(JsonArray tree, String itemId) {
        for (JsonElement e : tree) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("hasChild").getAsBoolean()) {
                JsonObject found = item(o.getAsJsonArray("childItems"), itemId);
                if (found != null) return found;
            } else if (o.get("itemId").getAsString().equals(itemId)) {
                return o;
            }
        }
        return null;
    }
}
