/*
 * Wraps the HamroSammanAPI calls for the category list, category and sub-category data, and
 * content lookups, checking the nested result.errorCode of each response. Every method forwards
 * its request to the matching API call. Inside map it throws java.lang.Error with result.message
 * when errorCode is not 0, and otherwise returns the full response untouched.
 */
package com.eltelor.prabhupay.core.repo;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.prabhupay.core.api.HamroSammanAPI;

import io.reactivex.Observable;

public class HamroSammanRepo {

    public static Observable<JsonObject> GetCategoryList(Context context) {
        return HamroSammanAPI.getCategoryList(context)
                .map(response -> {
                    // Zero means success. For example, errorCode 3 throws an Error with
                    // result.message, and the subscriber receives it through onError. A response
                    // without a result object makes getAsJsonObject return null, and the following
                    // get throws instead.
                    if (response.getAsJsonObject("result").get("errorCode").getAsInt() != 0) {
                        throw new Error(response.getAsJsonObject("result").get("message").getAsString());
                    }
                    return response;
                });
    }


    /**
     * Same errorCode check as GetCategoryList. req is passed to the API unchanged.
     */
    public static Observable<JsonObject> GetCategoryDetail(Context context,JsonObject req) {
        return HamroSammanAPI.getCategoryDetail(context,req)
                .map(response -> {
                    if (response.getAsJsonObject("result").get("errorCode").getAsInt() != 0) {
                        throw new Error(response.getAsJsonObject("result").get("message").getAsString());
                    }
                    return response;
                });
    }


    public static Observable<JsonObject> GetSubCategoryList(Context context,JsonObject  req) {
        return HamroSammanAPI.getSubCategoryList(context,req)
                .map(response -> {
                    if (response.getAsJsonObject("result").get("errorCode").getAsInt() != 0) {
                        throw new Error(response.getAsJsonObject("result").get("message").getAsString());
                    }
                    return response;
                });
    }


    public static Observable<JsonObject> GetContentByCategory(Context context,JsonObject req) {
        return HamroSammanAPI.getContentByCategory(context,req)
                .map(response -> {
                    if (response.getAsJsonObject("result").get("errorCode").getAsInt() != 0) {
                        throw new Error(response.getAsJsonObject("result").get("message").getAsString());
                    }
                    return response;
                });
    }


    public static Observable<JsonObject> GetContentDetail(Context context,JsonObject req) {
        return HamroSammanAPI.getContentDetail(context,req)
                .map(response -> {
                    if (response.getAsJsonObject("result").get("errorCode").getAsInt() != 0) {
                        throw new Error(response.getAsJsonObject("result").get("message").getAsString());
                    }
                    return response;
                });
    }

}
