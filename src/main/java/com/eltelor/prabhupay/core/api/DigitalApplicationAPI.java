/*
 * Fetches the lookups an audition application needs, such as forms, auditions, countries and
 * locations, and submits applications. Plain submissions go as JSON through send, while the full
 * application goes as form fields plus file parts through sendVideo. No response is checked here.
 */
package com.eltelor.prabhupay.core.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class DigitalApplicationAPI {
    /**
     * The list calls send an empty JSON object as the body, since they take no parameters.
     */
    public static Observable<JsonObject> getApplicationForms(Context context) {
        return ApiCore.send(context, "EventTicketing/GetApplicationForms", new JsonObject());
    }

    public static Observable<JsonObject> getAllDigitalAudition(Context context) {
        return ApiCore.send(context, "DigitalAudition/GetAllDigitalAudition", new JsonObject());
    }

    public static Observable<JsonObject> getCountryList(Context context) {
        return ApiCore.send(context, "DigitalAudition/GetCountryList", new JsonObject());
    }

    public static Observable<JsonObject> getAuditionLocationList(Context context) {
        return ApiCore.send(context, "DigitalAudition/GetAuditionLocation", new JsonObject());
    }

    public static Observable<JsonObject> confirmAppliction(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "EventTicketing/ConfirmApplication", requestBody);
    }

    /**
     * The field map and file parts are handed to sendVideo unchanged, so building them is the
     * caller's job.
     */
    public static Observable<JsonObject> ConfirmApplicationAll(Context context, Map<String, RequestBody> requestBody, List<MultipartBody.Part> files) {
        return ApiCore.sendVideo(context, "DigitalAudition/ConfirmApplication", requestBody,files);
    }

}
