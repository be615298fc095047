/*
 * Reads content categories, subcategories and content items from the CMS service. The category
 * list takes no input and sends an empty object, while the others forward the caller's request.
 * Every call returns the unchecked envelope.
 */
package com.eltelor.prabhupay.core.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;

import io.reactivex.Observable;

public class HamroSammanAPI {

    public static Observable<JsonObject> getCategoryList(Context context) {
        return ApiCore.send(context,
                "CMSCategory/GetCategoryList",
                new JsonObject());
    }

    /**
     * Detail, subcategory and content calls return the envelope as received, so the subscriber
     * reads success and data itself.
     */
    public static Observable<JsonObject> getCategoryDetail(Context context, JsonObject requestBody) {
        return ApiCore.send(context,
                "CMSCategory/GetCategoryDetail",
                requestBody);
    }

    public static Observable<JsonObject> getSubCategoryList(Context context, JsonObject requestBody) {
        return ApiCore.send(context,
                "CMSCategory/GetSubCategoryList",
                requestBody);
    }

    public static Observable<JsonObject> getContentByCategory(Context context, JsonObject requestBody) {
        return ApiCore.send(context,
                "CMSContent/GetContentByCategory",
                requestBody);
    }

    public static Observable<JsonObject> getContentDetail(Context context, JsonObject requestBody) {
        return ApiCore.send(context,
                "CMSContent/GetContentDetail",
                requestBody);
    }
}
