/*
 * Wraps one request state for observers. SUCCESS carries the parsed JSON body, ERROR carries a
 * message that may be null, and LOADING carries neither. Build instances through the factories so
 * each status gets the right fields.
 */
package com.eltelor.prabhupay.dact.repos;

import com.google.gson.JsonObject;

public class ApiResponse {
    public Status status;
    public JsonObject data;
    public String message;

    public ApiResponse(Status status, JsonObject data,String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }


    public static ApiResponse success(JsonObject data){
        return new ApiResponse(Status.SUCCESS,data,null);
    }

    public static ApiResponse error(String message){
        return  new ApiResponse(Status.ERROR,null,message);
    }

    public static ApiResponse loading(){
        return  new ApiResponse(Status.LOADING,null,null);
    }
}
