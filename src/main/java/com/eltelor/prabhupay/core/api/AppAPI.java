/*
 * Asks the server for the app version list and emits the Android entry as a single result. A reply
 * with success false becomes an UnNeededException, which lets a subscriber tell "no update" apart
 * from other failures, since those arrive as plain Error throwables.
 */
package com.eltelor.prabhupay.core.api;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;
import com.eltelor.core.api.errors.UnNeededException;

import io.reactivex.Single;

public class AppAPI {

    public static Single<JsonObject> checkUpdates(Context context) {
        // firstOrError turns the stream into a Single that takes the first response, or errors if
        // the stream completes without one.
        return ApiCore.send(context, "AppVersion/GetList", new JsonObject())
                .map(jsonObject -> {
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new UnNeededException("No device update found");
                    } else {
                        JsonArray data = jsonObject.get("data").getAsJsonArray();
                        // The platform match ignores case, so "Android" and "ANDROID" both count,
                        // and the first matching entry wins.
                        for (JsonElement item : data) {
                            JsonObject object = item.getAsJsonObject();
                            if (object.get("platform").getAsString().toLowerCase().equals("android")) {
                                return object;
                            }
                        }
                        // Reached when success is true but no entry names android; the error
                        // carries the server's message.
                        throw new Error(jsonObject.get("message").getAsString());
                    }
                }).firstOrError();
    }
}
