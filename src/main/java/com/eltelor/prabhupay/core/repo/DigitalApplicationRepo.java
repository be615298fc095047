/*
 * Wraps DigitalApplicationAPI calls for application forms, digital auditions, country and
 * audition-location lists, and application submission in RxJava Observables. Each method checks
 * the response's "success" flag and throws an Error with the "message" text when it is false.
 * Otherwise it passes the whole response through unchanged, so callers pull "data" or other fields
 * out themselves.
 */
package com.eltelor.prabhupay.core.repo;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.eltelor.prabhupay.core.api.DigitalApplicationAPI;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class DigitalApplicationRepo {

    public static Observable<JsonObject> GetApplicationForms(Context context){
        return DigitalApplicationAPI.getApplicationForms(context).map( response ->{
            if (!response.get("success").getAsBoolean()) throw new Error(response.get("message").getAsString());
          return response;
        });
    }

    public static Observable<JsonObject> GetAllDigitalAudition(Context context){
        return DigitalApplicationAPI.getAllDigitalAudition(context).map( response ->{
            if (!response.get("success").getAsBoolean()) throw new Error(response.get("message").getAsString());
            return response;
        });
    }



    public static Observable<JsonObject> GetCountryList(Context context){
        return DigitalApplicationAPI.getCountryList(context).map( response ->{
            if (!response.get("success").getAsBoolean()) throw new Error(response.get("message").getAsString());
            return response;
        });
    }

    public static Observable<JsonObject> GetAuditionLocationList(Context context){
        return DigitalApplicationAPI.getAuditionLocationList(context).map( response ->{
            if (!response.get("success").getAsBoolean()) throw new Error(response.get("message").getAsString());
            return response;
        });
    }

    /**
     * Sends the application as a JSON body; ConfirmApplicationAll below instead sends a map of
     * named RequestBody fields plus a list of multipart parts.
     */
    public static Observable<JsonObject> ConfirmApplication(Context context, JsonObject request) {
        return DigitalApplicationAPI.confirmAppliction(context,request ).map((JsonObject doc) -> {
            if (!doc.get("success").getAsBoolean()) throw new Error(doc.get("message").getAsString());
            return  doc;
        });
    }

    /**
     * Both the field map and the part list go to the API unchanged; nothing is validated or
     * reordered here.
     */
    public static Observable<JsonObject> ConfirmApplicationAll(Context context, Map<String, RequestBody> params, List<MultipartBody.Part> request ) {
        return DigitalApplicationAPI.ConfirmApplicationAll(context,params,request ).map((JsonObject doc) -> {
            // The full response is logged at error level before the success check, so failed
            // submissions are logged as well as successful ones.
            Log.e("ConfirmApplicationAll","ConfirmApplicationAll: "+ String.valueOf(doc));
            if (!doc.get("success").getAsBoolean()) throw new Error(doc.get("message").getAsString());
            return  doc;
        });
    }

}
