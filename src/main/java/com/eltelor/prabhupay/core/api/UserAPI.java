/*
 * Device and session calls. Each ends the stream with an Error carrying the server message when
 * success is false, and otherwise passes the reply through. storeDeviceToken builds its own body
 * from static location fields in UserCore and the stored unique id. The other calls send the
 * caller's object, or an empty one.
 */
package com.eltelor.prabhupay.core.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.prefs.UserPref;

import io.reactivex.Observable;

public class UserAPI {

    /**
     * The body is filled while this method runs, so the longitude and latitude sent are whatever
     * UserCore holds at that moment, not at subscription time. deviceType is fixed to "android"
     * and badgeId to "0".
     */
    public static Observable<JsonObject> storeDeviceToken(Context c,String deviceToken){
        JsonObject object = new JsonObject();
        object.addProperty("longitude", UserCore.longitude);
        object.addProperty("latitude", UserCore.latitude);
        object.addProperty("deviceToken", deviceToken);
        object.addProperty("deviceType", "android");
        object.addProperty("uniqueId", UserPref.getUniqueId(c));
        object.addProperty("badgeId", "0");
        return ApiCore.send(c, "Customer/StoreDeviceToken", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * Sends an empty body. The reply, including whatever device list it holds, is returned whole.
     */
    public static Observable<JsonObject>getAllDevices(Context c){
        JsonObject object = new JsonObject();
        return ApiCore.send(c, "Customer/GetAllDevices", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject>removeSelectedDevice(Context c,JsonObject object){
        return ApiCore.send(c, "Customer/RemoveDeviceInfo", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject>logoutUser(Context c,JsonObject object){
        return ApiCore.send(c, "Customer/Logout", object)
                .map(response -> {
                    // The full reply is logged at error level before the check, so failed logouts
                    // are logged as well.
                    Log.e("LOGOUT", "logoutUser: "+response );
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }
}
