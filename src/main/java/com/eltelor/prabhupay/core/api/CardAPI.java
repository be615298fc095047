/*
 * Wraps the two credit card bill payment calls, the issuer list and the service charge. A response
 * with success false becomes an Error carrying the server message on the stream.
 */
package com.eltelor.prabhupay.core.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;

import io.reactivex.Observable;

public class CardAPI {

    public static Observable<JsonObject> GetCreditCardIssuerList(Context context, JsonObject req) {
        return ApiCore.send(context, "BillPayment/GetCreditCardIssuerList", req)
                .map(jsonObject -> {
                    // On success the whole envelope, data included, is passed on unchanged, so
                    // callers unwrap it themselves.
                    if (!jsonObject.get("success").getAsBoolean())
                        throw new Error(jsonObject.get("message").getAsString());
                    else
                        return jsonObject;
                });
    }

    public static Observable<JsonObject> GetCreditCardServiceCharge(Context context, JsonObject req) {
        return ApiCore.send(context, "BillPayment/GetCreditCardServiceCharge", req)
                .map(jsonObject -> {
                    // Same check as the issuer list; the charge comes back inside the untouched
                    // envelope.
                    if (!jsonObject.get("success").getAsBoolean())
                        throw new Error(jsonObject.get("message").getAsString());
                    else
                        return jsonObject;
                });
    }

}
