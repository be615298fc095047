// Part of the replacement backend for the wallet app (stubs/server): app config,
// banners (Event/EventList, events with eventType "banner"), notifications, rewards, referral.
package com.eltelor.stubserver.areas;

import com.eltelor.stubserver.ApiError;
import com.eltelor.stubserver.Area;
import com.eltelor.stubserver.Customer;
import com.eltelor.stubserver.Env;
import com.eltelor.stubserver.Payments;
import com.eltelor.stubserver.Routes;
import com.eltelor.stubserver.State;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.List;

public class AppArea implements Area {

    private static JsonObject app() {
        return State.data("app.json").getAsJsonObject();
    }

    @Override
    public void register(Routes r) {
        // Published versions (data/versions.json), a changeable list: a newer entry is an update.
        r.post("AppVersion/GetList", req -> {
            synchronized (State.class) {
                return Env.ok(Env.arr(State.list("versions")));
            }
        });
        r.post("AppVersion/GetDashboardImageUrl", req -> Env.ok(app().get("dashboardImageUrl")));
        r.post("ComplainceSetup/GetComplainceSetupList", req -> Env.ok(app().get("compliance")));
        r.post("Merchant/GetGatewayListForBanner", req -> Env.ok(app().get("merchants")));
        r.post("ncellfwa", req -> Env.ok(app().get("dashProductVisibility")));
        r.post("Event/EventList", req -> Env.ok(State.data("events.json")));

        r.post("PushNotification/NotificationLogs", req -> {
            Customer c = req.customer();
            List<JsonObject> all = State.list("notifications", c.id);
            int unread = 0;
            for (JsonObject n : all) if (!n.get("isRead").getAsBoolean()) unread++;
            int length = Math.max(req.integer("length", 20), 1);
            int from = req.integer("page", 0) * length;
            JsonArray page = new JsonArray();
            for (int i = all.size() - 1 - from; i >= 0 && page.size() < length; i--) page.add(all.get(i));
            return Env.ok(Env.obj("unRead", unread, "total", all.size(), "notifications", page));
        });
        r.post("PushNotification/UpdatePushNotificationStatus", req -> {
            Customer c = req.customer();
            String id = req.has("pushNotificationId") ? req.str("pushNotificationId") : req.str("id");
            int unread = 0;
            boolean found = false;
            synchronized (State.class) {
                for (JsonObject n : State.list("notifications", c.id)) {
                    if (id.isEmpty() || n.get("pushNotificationId").getAsString().equals(id)) {
                        n.addProperty("isRead", true);
                        found = true;
                    }
                    if (!n.get("isRead").getAsBoolean()) unread++;
                }
            }
            if (!found) throw new ApiError("Notification not found");
            return Env.ok(Env.obj("unRead", unread));
        });

        r.post("RedeemOption/GetAllRedeemOptions", req -> Env.ok(State.data("redeem.json")));
        r.post("RedeemOption/RedeemOptionRequest", req -> {
            Customer c = req.customer();
            JsonObject option = null;
            for (JsonElement e : State.data("redeem.json").getAsJsonObject().getAsJsonArray("redeemOptions")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(req.str("id"))) option = e.getAsJsonObject();
            }
            // A refused redemption carries its reason in data.message, where the app reads it.
            if (option == null) throw redeemRefused("Redeem option not found");
            double need = option.get("requiredPoint").getAsDouble();
            double amount = option.get("amount").getAsDouble();
            JsonObject h;
            synchronized (State.class) {
                if (c.rewardPoints + c.topUpPoints < need) throw redeemRefused("Not enough points");
                // An option's stock is what is left after the redemptions recorded against it.
                int used = 0;
                for (JsonObject o : State.list("redeemHistory")) if (o.get("optionId").getAsString().equals(req.str("id"))) used++;
                if (used >= option.get("stock").getAsInt()) throw redeemRefused(option.get("optionName").getAsString() + " is out of stock");
                h = Env.obj("id", State.nextId(), "customerId", c.id, "optionId", req.str("id"), "optionUsed", option.get("optionName"),
                        "totalPointUsed", Payments.money(need), "requestedPoints", Payments.money(need),
                        "previousRewardPoints", Payments.money(c.rewardPoints), "previousTopUpPoints", Payments.money(c.topUpPoints));
                double fromReward = Math.min(need, c.rewardPoints);
                c.rewardPoints = Payments.round(c.rewardPoints - fromReward);
                c.topUpPoints = Payments.round(c.topUpPoints - (need - fromReward));
                LocalDateTime now = LocalDateTime.now().withNano(0);
                h.addProperty("requestedDate", now.toLocalDate().toString());
                h.addProperty("time", now.toLocalTime().toString());
                h.addProperty("remainingRewardPoints", Payments.money(c.rewardPoints));
                h.addProperty("remainingTopUpPoints", Payments.money(c.topUpPoints));
                boolean cash = amount > 0;
                h.addProperty("currentStatus", cash ? "Approved" : "Pending");
                h.addProperty("approvedDate", cash ? now.toLocalDate().toString() : "---");
                h.addProperty("remarks", option.get("remarks").getAsString());
                State.list("redeemHistory").add(h);
                if (cash) Payments.credit(c, amount, "RDM", "Reward points redeemed", h);
            }
            return Env.ok(Env.obj("message", option.get("optionName").getAsString() + " redeemed"));
        });
        r.post("RedeemOption/RedeemHistory", req -> {
            List<JsonObject> all = State.list("redeemHistory", req.customer().id);
            JsonArray out = new JsonArray();
            int start = req.integer("start", 0), length = Math.max(req.integer("length", 10), 1);
            for (int i = all.size() - 1 - start; i >= 0 && out.size() < length; i--) out.add(all.get(i));
            return Env.ok(out);
        });
        r.post("RedeemOption/GetRedeemHistoryDetail", req -> {
            for (JsonObject h : State.list("redeemHistory", req.customer().id)) {
                if (h.get("id").getAsString().equals(req.str("id"))) return Env.ok(h);
            }
            throw new ApiError("Redeem history not found");
        });

        r.post("Refer/Request", req -> {
            Customer c = req.customer();
            String referent = req.str("referent").trim();
            if (!referent.matches("9\\d{9}")) throw new ApiError("Please enter a valid mobile number");
            if (State.byLogin(referent) != null) throw new ApiError(referent + " already uses the wallet");
            synchronized (State.class) {
                for (JsonObject o : State.list("referrals", c.id)) {
                    if (o.get("referent").getAsString().equals(referent)) throw new ApiError(referent + " is already referred");
                }
                State.list("referrals").add(Env.obj("customerId", c.id, "referent", referent, "referStatus", "Pending",
                        "referredDate", LocalDateTime.now().toLocalDate().toString()));
            }
            return Env.ok("Referral sent to " + referent, null);
        });
        r.post("Refer", req -> {
            List<JsonObject> all = State.list("referrals", req.customer().id);
            JsonArray out = new JsonArray();
            int start = req.integer("start", 0), take = Math.max(req.integer("take", 10), 1);
            for (int i = all.size() - 1 - start; i >= 0 && out.size() < take; i--) out.add(all.get(i));
            return Env.ok(Env.obj("referList", out, "totalRows", all.size()));
        });
    }

    private static ApiError redeemRefused(String why) {
        return new ApiError("01", why, Env.obj("message", why));
    }
}
