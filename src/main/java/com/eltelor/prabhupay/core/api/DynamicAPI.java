/*
 * Sends a request to a service the caller names, with the caller's method and header and body
 * flags, and records the reply's status in the shared Transaction.CODE. It then either passes the
 * response on or throws an Error whose text comes from the most specific message the reply holds.
 */
package com.eltelor.prabhupay.core.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.utils.Transaction;

import io.reactivex.Observable;

import static com.eltelor.utils.JsonUtils.safeString;

public class DynamicAPI {

    public static Observable<JsonObject> sendDynamicRequest(Context context, String serviceName, JsonObject requestBody, int method, boolean header, boolean body) {
        return ApiCore.send(context, serviceName, requestBody, method, header, body)
                .map(jsonObject -> {
                    DebugMode.log("DynamicRepo", "Main Response " + jsonObject.toString());
                        // CODE is written before success is checked, so it also reflects failed
                        // replies; a read failure resets it to empty.
                        try {
                            Transaction.CODE = safeString(jsonObject.get("status"), "");
                        } catch (Exception e) {
                            DebugMode.log("DynamicRepo", "Error->" + e.getMessage());
                            Transaction.CODE = "";
                        }
                    if (jsonObject.get("success").getAsBoolean()) {
                        return jsonObject;
                    } else {
                        if (jsonObject.get("data").isJsonNull()) {
                            throw new Error(safeString(jsonObject.get("message"), ""));
                        } else {
                            // If data is an object, its message wins and the top-level message is
                            // the fallback. The Error thrown here is not an Exception, so the
                            // catch below skips it and only handles a data value that is not an
                            // object.
                            try {
                                throw new Error(safeString(jsonObject.get("data").getAsJsonObject().get("message"),
                                        safeString(jsonObject.get("message"), "")));
                            } catch (Exception e) {
                                // Example: data "Invalid PIN" with message "Failed" gives
                                // Error("Invalid PIN"); an empty data string falls back to the
                                // message.
                                if (!jsonObject.get("data").getAsString().equals("")) {
                                    throw new Error(safeString(jsonObject.get("data"), ""));
                                } else throw new Error(safeString(jsonObject.get("message"), ""));
                            }
                        }

                    }

                });
    }
}
