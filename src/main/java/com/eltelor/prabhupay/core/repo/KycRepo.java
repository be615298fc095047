/*
 * Wraps the KYC endpoints. Each method sends its request through ApiCore.send with a Context and
 * unwraps the success/message/data envelope in map, where a thrown Exception becomes the
 * Observable's onError. The methods differ in what they emit (the whole envelope, only its data
 * member, or an array) and in which failure cases they let through instead of throwing.
 */
package com.eltelor.prabhupay.core.repo;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;
import com.eltelor.prabhupay.kyc.models.KycDetails;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.annotations.RepoGet;

import io.reactivex.Observable;

public class KycRepo {

    private static final String TAG = "KycRepo";

    @RepoGet("registerKyc")
    public static Observable<JsonObject> registerKyc(Context context, KycDetails model) {
        // The request body is the KycDetails model itself rather than a JsonObject. On failure the
        // error text joins message and data with " : ", so data must be a JSON primitive for that
        // string to be built. Success emits the full envelope, not just data.
        return ApiCore.send(context, "Kyc/REGISTER", model).map(res -> {
            if (!res.get("success").getAsBoolean())
                throw new Exception(res.get("message").getAsString() + " : " + res.get("data").getAsString());

            return res.getAsJsonObject();
        });
    }

    @RepoGet("getKycDetail")
    public static Observable<JsonObject> getKycDetail(Context context, JsonObject params) {
        return ApiCore.send(context, "Kyc/GetKycDetail", params).map(res -> {
            // A Rejected result is emitted as data just like a success, so the caller still
            // receives the stored details. The exact no-KYC message becomes the fixed error text
            // not_filled, and any other message is thrown as is; both comparisons are exact string
            // matches.
            if (res.get("success").getAsBoolean())
                return res.get("data").getAsJsonObject();
            else if (res.get("message").getAsString().equals("Rejected")) {
                return res.get("data").getAsJsonObject();
            } else if (res.get("message").getAsString().equals("No Kyc Found or invalid data supplied")) {
                throw new Exception("not_filled");
            }

            throw new Exception(res.get("message").getAsString());
        });
    }


    @RepoGet("GetProvinceByCountryCode")
    public static Observable<JsonArray> getProvinceByCountryCode(Context context, JsonObject params) {
        return ApiCore.send(context, "Kyc/GetProvinceByCountryCode", params).map(res -> {
            if (!res.get("success").getAsBoolean())
                throw new Exception(res.get("message").getAsString());

            return res.get("data").getAsJsonArray();
        });
    }

    @RepoGet("GetDisabilityTypes")
    public static Observable<JsonArray> getDisabilityTypes(Context context, JsonObject params) {
        return ApiCore.send(context, "Kyc/GetDisabilityTypes", params).map(res -> {
            if (!res.get("success").getAsBoolean())
                throw new Exception(res.get("message").getAsString());

            return res.get("data").getAsJsonArray();
        });
    }

    @RepoGet("GetOtpForIndianKyc")
    public static Observable<JsonObject> getOtpForIndianKyc(Context context, JsonObject params) {
        return ApiCore.send(context, "Kyc/GetOtpForIndianKyc", params).map(res -> {
            if (!res.get("success").getAsBoolean()) {
                // Only a failed response whose status reads "55" is emitted as a normal value. For
                // example, success false with status 55 passes the envelope on, while success
                // false with status 12 throws the server message.
                if (res.get("success").getAsBoolean() || !JsonUtils.safeString(res.get("status"), "").equals("55"))
                    throw new Exception(res.get("message").getAsString());
            }
            return res.getAsJsonObject();
        });
    }

    @RepoGet("CheckCustomerKYCEmailMobile")
    public static Observable<JsonObject> checkCustomerKYCEmailMobile(Context context, JsonObject params) {
        return ApiCore.send(context,  "Kyc/CheckCustomerKYCEmailMobile", params).map(res -> {
            // Here the error text comes from data, not message, and success emits the whole
            // envelope.
            if(!res.get("success").getAsBoolean())
                throw new Exception(res.get("data").getAsString());

            return res.getAsJsonObject();
        });
    }

}
