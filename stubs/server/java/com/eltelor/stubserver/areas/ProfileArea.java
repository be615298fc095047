// Part of the replacement backend for the wallet app (stubs/server): profile, balance, PINs.
package com.eltelor.stubserver.areas;

import com.eltelor.stubserver.ApiError;
import com.eltelor.stubserver.Area;
import com.eltelor.stubserver.Customer;
import com.eltelor.stubserver.Env;
import com.eltelor.stubserver.Payments;
import com.eltelor.stubserver.Req;
import com.eltelor.stubserver.Routes;
import com.eltelor.stubserver.State;

public class ProfileArea implements Area {

    @Override
    public void register(Routes r) {
        r.post("Customer/Balance", req -> {
            Customer c = req.customer();
            return Env.ok(Env.obj("balance", Payments.money(c.balance), "topUpPoints", Payments.money(c.topUpPoints),
                    "rewardPoints", Payments.money(c.rewardPoints)));
        });
        r.post("Customer/GetCustomerFullInfo", req -> {
            Customer c = req.customer();
            boolean kyc = "approved".equalsIgnoreCase(c.kycStatus);
            return Env.ok(Env.obj("customerId", c.id, "customerImgUrl", c.imageUrl, "fullName", c.fullName,
                    "nepDob", c.nepDob, "engDob", c.engDob, "email", c.email, "country", c.country,
                    "mobileNumber", c.phone, "qrImageUrl", c.qrImageUrl, "isKycVerified", kyc,
                    "isMpinSet", c.hasMpin(), "isTrxnpinSet", c.hasTrxnPin(), "hasRegisterEmail", !c.email.isEmpty(),
                    "availableBalance", Payments.money(c.balance), "topUpPoints", Payments.money(c.topUpPoints),
                    "bonusPoints", Payments.money(c.rewardPoints), "forceKycFill", c.kycStatus.isEmpty(),
                    "isMPINTrxnEnable", c.mpinTrxnEnable,
                    "forceKycMessage", c.kycStatus.isEmpty() ? "Please fill in your KYC to use all services." : ""));
        });
        r.post("Customer/ChangeEmail", req -> {
            Customer c = req.customer();
            checkPassword(c, req.str("currentPassword"));
            if (!req.str("email").contains("@")) throw new ApiError("Invalid e-mail address");
            Customer other = State.byLogin(req.str("email"));
            if (other != null && other != c) throw new ApiError("E-mail already used by another account");
            c.email = req.str("email");
            return Env.ok("E-mail changed", null);
        });
        r.post("Customer/ChangePhoneNumber", req -> {
            Customer c = req.customer();
            String phone = req.str("phoneNumber");
            if (State.byLogin(phone) != null) throw new ApiError("Mobile number already registered");
            State.issueOtp(c.id, "PHONE|" + phone);
            return Env.ok("Code sent to " + phone, null);
        });
        r.post("Customer/ChangePhoneNumberConfirmation", req -> {
            Customer c = req.customer();
            if (!State.checkOtp(c.id, "PHONE|" + req.str("phoneNumber"), req.str("otp"))) throw new ApiError("Invalid OTP");
            c.phone = req.str("phoneNumber");
            return Env.ok("Mobile number changed", null);
        });
        r.post("Customer/CheckMPINNumber", req -> {
            Payments.checkMpin(req.customer(), req.str("mpinNumber"));
            return Env.ok("MPIN verified", null);
        });
        r.post("Customer/GetPrabhuPAYSupport", req -> Env.ok(State.data("app.json").getAsJsonObject().get("support")));
        r.post("Customer/SetMPin", req -> {
            Customer c = req.customer();
            if (c.hasMpin()) throw new ApiError("01", "Failed", "MPIN is already set");
            c.mpin = pin(req, "mPin");
            return Env.ok("Success", "MPIN set successfully");
        });
        r.post("Customer/UpdateMPin", req -> {
            Customer c = req.customer();
            if (!c.hasMpin() || !c.mpin.equals(req.str("oldPin"))) throw new ApiError("01", "Failed", "Old MPIN is incorrect");
            c.mpin = pin(req, "mPin");
            return Env.ok("Success", "MPIN changed successfully");
        });
        r.post("Customer/ResetMpin", req -> {
            Customer c = req.customer();
            checkPassword(c, req.str("password"));
            c.mpin = pin(req, "newPin");
            return Env.ok("Success", "MPIN reset successfully");
        });
        r.post("Customer/SetTrxnPin", req -> {
            Customer c = req.customer();
            if (c.hasTrxnPin()) throw new ApiError("01", "Failed", "Transaction PIN is already set");
            c.trxnPin = pin(req, "newPin");
            return Env.ok("Success", "Transaction PIN set successfully");
        });
        r.post("Customer/UpdateTrxnPin", req -> {
            Customer c = req.customer();
            if (!c.hasTrxnPin() || !c.trxnPin.equals(req.str("oldPin"))) {
                throw new ApiError("01", "Failed", "Old transaction PIN is incorrect");
            }
            c.trxnPin = pin(req, "newPin");
            return Env.ok("Success", "Transaction PIN changed successfully");
        });
        r.post("Customer/ResetTrxnPin", req -> {
            Customer c = req.customer();
            checkPassword(c, req.str("password"));
            c.trxnPin = pin(req, "newPin");
            return Env.ok("Success", "Transaction PIN reset successfully");
        });
    }

    private static void checkPassword(Customer c, String password) {
        if (!c.password.equals(password)) throw new ApiError("01", "Failed", "Incorrect password");
    }

    /** A PIN is 4 to 6 digits. */
    private static String pin(Req req, String key) {
        String p = req.str(key).trim();
        if (!p.matches("\\d{4,6}")) throw new ApiError("01", "Failed", "PIN must be 4 to 6 digits");
        return p;
    }
}
