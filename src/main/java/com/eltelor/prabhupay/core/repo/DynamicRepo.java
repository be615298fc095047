package com.eltelor.prabhupay.core.repo;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.prabhupay.core.api.DynamicAPI;
import com.eltelor.utils.annotations.RepoGet;

import io.reactivex.Observable;

/**
 * Forwards to DynamicAPI. The two methods differ only in the method code; header and isTempToken
 * pass through unchanged.
 */
public class DynamicRepo {

    // Method codes passed to DynamicAPI: 1 = POST, 0 = GET
    @RepoGet("sendRequestPost")
    public static Observable<JsonObject> sendRequestPost(Context context, String urlName,JsonObject requestBody,boolean header , boolean isTempToken) {
        return DynamicAPI.sendDynamicRequest(context,urlName, requestBody,1, header, isTempToken);
    }

    @RepoGet("sendRequestGet")
    public static Observable<JsonObject> sendRequestGet(Context context, String urlName,JsonObject requestBody,boolean header , boolean isTempToken) {
        return DynamicAPI.sendDynamicRequest(context,urlName, requestBody,0, header, isTempToken);
    }

}
