/*
 * Serves canned notification data: it reads a bundled JSON asset, prints it to standard output,
 * then returns the parsed object.
 */
package com.eltelor.prabhupay.core.mocks;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.utils.Assets;

public class NotificationMocks {

    public JsonObject getAllNotifications(Context context){
        JsonObject jsonObject = Assets.loadFromAssets(context,"mocks/get_all_notifications.json");
        System.out.println(jsonObject);
        return jsonObject;
    }
}
