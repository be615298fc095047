// Part of the replacement backend for the wallet app (stubs/server): auth, session, device.
package com.eltelor.stubserver.areas;

import com.eltelor.stubserver.ApiError;
import com.eltelor.stubserver.Area;
import com.eltelor.stubserver.Customer;
import com.eltelor.stubserver.Env;
import com.eltelor.stubserver.Jwt;
import com.eltelor.stubserver.Req;
import com.eltelor.stubserver.Routes;
import com.eltelor.stubserver.State;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;

public class AuthArea implements Area {

    static final String ACTIVATION = "ACTIVATION";
    static final String NEW_DEVICE = "NEWDEVICE";
    static final String RESET = "RESET";

    @Override
    public void register(Routes r) {
        r.post("Token/RequestTokenForCustomer", this::login);
        // The refresh token comes as the Bearer of this one request (ApiCore sends UserCore.refreshToken).
        r.post("Token/Refresh/refresh", req -> {
            String id = State.useRefresh(req.bearer());
            Customer c = State.customer(id);
            if (c == null) throw new ApiError("401", "Session expired. Please log in again.");
            return Env.ok(tokens(c, req.str("uniqueId")));
        });
        r.post("Customer/Logout", req -> {
            Customer c = req.customerOrNull();
            if (c != null) State.dropRefreshTokens(c.id, req.str("uniqueId"));
            return Env.ok("Logged out", null);
        });
        r.post("Customer/NewDeviceActivation", req -> {
            Customer c = State.customer(req.str("encrpytCusId"));
            if (c == null || !State.checkOtp(c.id, NEW_DEVICE, req.str("otPcode"))) {
                throw new ApiError("01", "Invalid OTP", "Please enter the code sent to your phone");
            }
            synchronized (State.class) {
                if (!c.trustedDevices.contains(req.str("uniqueId"))) c.trustedDevices.add(req.str("uniqueId"));
            }
            return Env.ok("Device activated", "Device activated");
        });
        r.post("Customer/Register", this::registerCustomer);
        r.post("Customer/ActivateCustomer", this::activate);
        r.post("Customer/ResendActivationCode", req -> {
            Customer c = State.byLogin(req.str("email"));
            if (c == null) throw new ApiError("Customer not found");
            State.issueOtp(c.id, "NEWDEVICE".equals(req.str("flag")) ? NEW_DEVICE : ACTIVATION);
            return Env.ok("Code sent", c.id);
        });
        r.post("Customer/ResetPassword", req -> {
            Customer c = State.byLogin(req.str("email"));
            if (c == null) throw new ApiError("No account found for " + req.str("email"));
            State.issueOtp(c.id, RESET);
            return Env.ok("Reset code sent", c.id);
        });
        r.post("Customer/UpdatePassword", req -> {
            Customer c = req.customer();
            if (!c.password.equals(req.str("currentPassword"))) throw new ApiError("01", "Failed", "Current password is incorrect");
            setPassword(c, req);
            State.dropRefreshTokens(c.id, null);
            return Env.ok("Password changed", "Password changed");
        });
        r.post("Customer/ForceResetPassword", req -> {
            Customer c = req.customer();
            setPassword(c, req);
            return Env.ok("Password changed", "Password changed");
        });
        r.post("Customer/CheckCustomerRegisterEmailMobile", req -> {
            for (String key : new String[]{"email", "mobileNumber", "phoneNumber"}) {
                if (req.has(key) && State.byLogin(req.str(key)) != null) {
                    throw new ApiError("01", "Already registered", req.str(key) + " is already registered");
                }
            }
            return Env.ok("Available", "Available");
        });
        r.post("Customer/GetAllDevices", req -> {
            Customer c = req.customer();
            synchronized (State.class) {
                return Env.ok(Env.arr(new ArrayList<>(c.devices.values())));
            }
        });
        r.post("Customer/RemoveDeviceInfo", req -> {
            Customer c = req.customer();
            String id = req.str("uniqueId");
            synchronized (State.class) {
                if (c.devices.remove(id) == null) throw new ApiError("Device not found");
                c.trustedDevices.remove(id);
            }
            State.dropRefreshTokens(c.id, id);
            return Env.ok("Device removed", null);
        });
        r.post("Customer/StoreDeviceToken", req -> {
            Customer c = req.customer();
            synchronized (State.class) {
                JsonObject d = c.devices.computeIfAbsent(req.str("uniqueId"), k -> Env.obj("uniqueId", k));
                d.addProperty("deviceToken", req.str("deviceToken"));
                d.addProperty("deviceType", req.str("deviceType"));
            }
            return Env.ok("Device token stored", null);
        });
    }

    private Object login(Req req) {
        Customer c = State.byLogin(req.str("username"));
        if (c == null || !c.password.equals(req.str("password"))) {
            throw new ApiError("01", "Invalid username or password", "Invalid username or password");
        }
        if (!c.activated) throw new ApiError("01", "Account not activated", "Please activate your account first");
        String device = req.str("uniqueId");
        if (c.deviceCheck && !c.trustedDevices.contains(device)) {
            State.issueOtp(c.id, NEW_DEVICE);
            throw new ApiError("70", "New device detected. Enter the code sent to your phone.",
                    Env.obj("refreshToken", c.id, "emailMobile", c.phone));
        }
        synchronized (State.class) {
            JsonObject d = c.devices.computeIfAbsent(device, k -> new JsonObject());
            for (String k : new String[]{"uniqueId", "deviceName", "deviceModelName", "manufacturer", "product",
                    "appVersion", "buildNumber", "apiLevel"}) {
                d.addProperty(k, req.str(k));
            }
            if (!d.has("deviceType")) d.addProperty("deviceType", "android");
            d.addProperty("lastActive", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        }
        return Env.ok(tokens(c, device));
    }

    private static JsonObject tokens(Customer c, String uniqueId) {
        return Env.obj("accessToken", Jwt.issueAccess(c.id), "refreshToken", State.issueRefresh(c.id, uniqueId));
    }

    /** Creates a not yet activated customer for the phone/e-mail and sends an activation code. */
    private Object registerCustomer(Req req) {
        String phone = first(req, "mobileNumber", "phoneNumber", "mobile", "username");
        String email = req.str("email");
        Customer c = State.byLogin(phone.isEmpty() ? email : phone);
        if (c != null && c.activated) return Env.ok("Already registered", Env.obj("isPassSet", true, "customerId", c.id));
        if (c == null) {
            if (phone.isEmpty() && email.isEmpty()) throw new ApiError("Mobile number or e-mail is required");
            c = new Customer();
            c.phone = phone;
            c.email = email;
            c.fullName = req.str("fullName");
            c.password = req.str("password");
            c.activated = false;
            c.deviceCheck = false;
            State.addCustomer(c);
        }
        State.issueOtp(c.id, ACTIVATION);
        return Env.ok("Activation code sent", Env.obj("isPassSet", false, "customerId", c.id));
    }

    /** Checks an activation or reset code; with a password (reset flow) sets the new password. */
    private Object activate(Req req) {
        String code = req.str("activationCode");
        String id = req.has("customerId") ? req.str("customerId") : State.customerByOtp(ACTIVATION, code);
        Customer c = State.customer(id);
        boolean ok = c != null && (State.checkOtp(c.id, ACTIVATION, code) || State.checkOtp(c.id, RESET, code));
        if (!ok) throw new ApiError("01", "Invalid activation code", "Invalid activation code");
        if (req.has("password")) setPassword(c, req);
        c.activated = true;
        return Env.ok("Activated", c.id);
    }

    private static void setPassword(Customer c, Req req) {
        String p = req.str("password");
        if (p.isEmpty()) throw new ApiError("01", "Failed", "Password is required");
        if (req.has("confirmPassword") && !p.equals(req.str("confirmPassword"))) {
            throw new ApiError("01", "Failed", "Passwords do not match");
        }
        c.password = p;
    }

    private static String first(Req req, String... keys) {
        for (String k : keys) if (req.has(k)) return req.str(k);
        return "";
    }
}
