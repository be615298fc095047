// Part of the replacement backend for the wallet app (stubs/server): KYC.
package com.eltelor.stubserver.areas;

import com.eltelor.stubserver.ApiError;
import com.eltelor.stubserver.Area;
import com.eltelor.stubserver.Customer;
import com.eltelor.stubserver.Env;
import com.eltelor.stubserver.Routes;
import com.eltelor.stubserver.State;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;

public class KycArea implements Area {

    @Override
    public void register(Routes r) {
        r.post("Kyc/GetKycDetail", req -> {
            Customer c = req.customer();
            if (c.kycStatus.isEmpty()) throw new ApiError("01", "No Kyc Found or invalid data supplied", null);
            JsonObject data = c.kyc.deepCopy();
            data.addProperty("kycStatus", c.kycStatus);
            data.addProperty("remarks", c.kycRemarks);
            if ("rejected".equalsIgnoreCase(c.kycStatus)) throw new ApiError("01", "Rejected", data);
            return Env.ok(data);
        });
        r.post("Kyc/REGISTER", req -> {
            Customer c = req.customer();
            if ("approved".equalsIgnoreCase(c.kycStatus)) throw new ApiError("01", "Failed", "KYC is already approved");
            JsonObject kyc = new JsonObject();
            for (Map.Entry<String, JsonElement> e : req.body.entrySet()) {
                String k = e.getKey();
                kyc.add(Character.toLowerCase(k.charAt(0)) + k.substring(1), e.getValue());
            }
            // The app reads the address codes back under these names.
            for (String p : new String[]{"pContactState", "pContactDistrict", "pLocalBody", "tContactState", "tContactDistrict", "tLocalBody"}) {
                if (kyc.has(p)) kyc.add(p + "Code", kyc.get(p));
            }
            // Each picture (file part named after its field, e.g. CustomerImg) is kept and answered
            // back as customerImgUrl / customerImgBlob (a data: URL the app's image loader reads).
            for (Map.Entry<String, byte[]> f : req.files.entrySet()) {
                String k = Character.toLowerCase(f.getKey().charAt(0)) + f.getKey().substring(1);
                String data = "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(f.getValue());
                kyc.addProperty(k + "Url", data);
                kyc.addProperty(k + "Blob", data);
            }
            for (String need : new String[]{"customerImg", "idFrontImg", "idBackImg"}) {
                if (!kyc.has(need + "Url") && c.kyc.has(need + "Url")) {
                    kyc.add(need + "Url", c.kyc.get(need + "Url"));
                    kyc.add(need + "Blob", c.kyc.get(need + "Blob"));
                }
                if (!kyc.has(need + "Url")) throw new ApiError("01", "Failed", "Please attach all documents");
            }
            synchronized (State.class) {
                c.kyc = kyc;
                c.kycStatus = "pending";
                c.kycRemarks = "";
            }
            return Env.ok("KYC submitted", "Your KYC is under review");
        });
        r.post("Kyc/CheckCustomerKYCEmailMobile", req -> {
            Customer c = req.customer();
            for (String key : new String[]{"email", "mobileNumber"}) {
                Customer other = State.byLogin(req.str(key));
                if (other != null && other != c) throw new ApiError("01", "Failed", req.str(key) + " is used by another customer");
            }
            return Env.ok("Available", null);
        });
        r.post("Kyc/GetDisabilityTypes", req -> Env.ok(State.data("kyc.json").getAsJsonObject().get("disabilityTypes")));
        r.post("Kyc/GetProvinceByCountryCode", req -> {
            JsonElement list = State.data("kyc.json").getAsJsonObject().getAsJsonObject("provinces").get(req.str("countryCode"));
            if (list == null) throw new ApiError("No provinces found for " + req.str("countryCode"));
            return Env.ok(list);
        });
        r.post("Kyc/GetOtpForIndianKyc", req -> {
            Customer c = req.customer();
            State.issueOtp(c.id, "INDIANKYC");
            return Env.ok("OTP sent", null);
        });
    }
}
