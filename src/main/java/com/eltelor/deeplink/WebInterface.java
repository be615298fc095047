/*
 * Exposes two methods to page script under the name the activity registers, and hands each call to
 * a WebInterfaceCallback. showPayoutWall parses a JSON message into its parts first;
 * storeCreditScore passes its string straight on. Calls made before setWebInterfaceListener are
 * dropped.
 */
package com.eltelor.deeplink;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class WebInterface {
    private Context context;
    private Gson gson;
    /**
     * Null until setWebInterfaceListener; while null, bridge calls are parsed but go nowhere.
     */
    private WebInterfaceCallback webInterfaceCallback;

    public WebInterface(Context context) {
        this.context = context;
        gson = new Gson();
    }

    @JavascriptInterface
    public void showPayoutWall(String postMessage) {
        Log.d("TAG", "postMessage: " + postMessage);
        JsonObject jsonObject = gson.fromJson(postMessage, JsonObject.class);
        String url = jsonObject.get("url").getAsString();
        JsonObject params = jsonObject.get("params").getAsJsonObject();
        String operatorName = jsonObject.get("operatorName").getAsString();
        Boolean showPayoutWall = jsonObject.get("showPayoutWall").getAsBoolean();

        if (webInterfaceCallback != null)
            webInterfaceCallback.showPayoutWall(params, url, operatorName, showPayoutWall);
    }

    @JavascriptInterface
    public void storeCreditScore(String credit) {
        if (webInterfaceCallback != null)
            webInterfaceCallback.storeCreditScore(credit);
    }


    public void setWebInterfaceListener(WebInterfaceCallback webInterfaceCallback) {
        this.webInterfaceCallback = webInterfaceCallback;
    }

}
