// Part of the replacement backend for the wallet app (stubs/server): the free OTT-TV offer
// (one claim per customer, for customers with approved KYC; an activation lasts 30 days).
package com.eltelor.stubserver.areas;

import com.eltelor.stubserver.ApiError;
import com.eltelor.stubserver.Area;
import com.eltelor.stubserver.Customer;
import com.eltelor.stubserver.Env;
import com.eltelor.stubserver.Routes;
import com.eltelor.stubserver.State;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;

public class OttOfferArea implements Area {

    private static final int DAYS = 30;

    /** The customer's activation record, or null when never claimed. */
    private static JsonObject claim(Customer c) {
        List<JsonObject> l = State.list("ottOffers", c.id);
        return l.isEmpty() ? null : l.get(0);
    }

    private static boolean active(JsonObject claim) {
        return claim != null && !LocalDate.parse(claim.get("expiryDate").getAsString()).isBefore(LocalDate.now());
    }

    @Override
    public void register(Routes r) {
        r.post("PrabhuTv/AllowPrabhuTvOttSubscription", req -> {
            Customer c = req.customer();
            synchronized (State.class) {
                JsonObject claim = claim(c);
                if (active(claim)) {
                    return Env.of(true, "00", "Your free OTT-TV subscription is active.",
                            Env.obj("expiryDate", claim.get("expiryDate").getAsString()));
                }
                if (claim != null) {
                    return Env.of(true, "11", "Offer already used",
                            Env.obj("dataMessage", "Your free subscription ended on <b>" + claim.get("expiryDate").getAsString() + "</b>."));
                }
                if (!"approved".equalsIgnoreCase(c.kycStatus)) {
                    return Env.of(true, "11", "Not eligible",
                            Env.obj("dataMessage", "The offer is for customers with <b>verified KYC</b>."));
                }
                return Env.of(true, "01", "Eligible",
                        Env.obj("dataMessage", "Claim <b>" + DAYS + " days</b> of free OTT-TV."));
            }
        });
        r.post("PrabhuTv/ActivateFreeUser", req -> {
            Customer c = req.customer();
            synchronized (State.class) {
                if (claim(c) != null) throw new ApiError("The offer has already been claimed");
                if (!"approved".equalsIgnoreCase(c.kycStatus)) throw new ApiError("The offer is for customers with verified KYC");
                String expiry = LocalDate.now().plusDays(DAYS).toString();
                State.list("ottOffers").add(Env.obj("customerId", c.id, "expiryDate", expiry, "mobileNumber", c.phone));
                return Env.ok("Free OTT-TV activated until " + expiry, Env.obj("expiryDate", expiry));
            }
        });
        r.post("PrabhuTv/ReActivateUser", req -> {
            Customer c = req.customer();
            synchronized (State.class) {
                JsonObject claim = claim(c);
                if (claim == null) throw new ApiError("No OTT-TV subscription to re-activate");
                if (!active(claim)) throw new ApiError("Your free OTT-TV subscription has ended");
                return Env.ok("Your OTT-TV account " + claim.get("mobileNumber").getAsString() + " is active again", null);
            }
        });
    }
}
