// Part of the replacement backend for the wallet app (stubs/server): a wallet account (seeded from data/customers.json).
package com.eltelor.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Customer {
    public String id;
    public String phone;
    public String email = "";
    public String fullName = "";
    public String password;
    /** MPIN used by payments; null/"" = not set. */
    public String mpin;
    public String trxnPin;
    public boolean mpinTrxnEnable;
    public double balance;
    public double rewardPoints;
    public double topUpPoints;
    public String country = "Nepal";
    public String engDob = "";
    public String nepDob = "";
    public String imageUrl = "";
    public String qrImageUrl = "";
    /** false until the activation OTP of a new registration is checked. */
    public boolean activated = true;
    /** Login from a device outside trustedDevices needs a new-device OTP (status "70"). */
    public boolean deviceCheck = true;
    public List<String> trustedDevices = new ArrayList<>();
    /** uniqueId -> device info sent at login (GetAllDevices). */
    public Map<String, JsonObject> devices = new LinkedHashMap<>();
    /** "approved", "pending", "rejected" or "" (not filled). */
    public String kycStatus = "";
    public String kycRemarks = "";
    /** KYC record as submitted (Kyc/REGISTER) or seeded. */
    public JsonObject kyc = new JsonObject();

    public boolean hasMpin() {
        return mpin != null && !mpin.isEmpty();
    }

    public boolean hasTrxnPin() {
        return trxnPin != null && !trxnPin.isEmpty();
    }
}
