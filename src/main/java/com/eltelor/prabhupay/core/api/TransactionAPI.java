/*
 * Static wrappers over ApiCore.send for payment-gateway, fund-transfer, linked-account and
 * favourite-payment endpoints. Every method first requires success to be true and otherwise throws
 * an Error with the server's message, so the returned Observable ends in onError. The mapping then
 * varies by return type: requestPayment yields data as a String, while the others yield either
 * data as a JsonArray or the whole reply. Methods taking only a Context build an empty body
 * themselves, the rest send the caller's object unchanged, and no state is kept between calls.
 */
package com.eltelor.prabhupay.core.api;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;

import io.reactivex.Observable;

/**
 * fundLoadGateway, GetNPSBankList and NPSLinkAccountLists return only the data array. The rest
 * return the whole reply after the success check.
 */
public class TransactionAPI {

    /**
     * Even when success is true, a data member that is missing throws a NullPointerException, and
     * one that is not an array makes getAsJsonArray throw IllegalStateException. Either exception
     * ends the stream as an error.
     */
    public static Observable<JsonArray>fundLoadGateway(Context c){
        JsonObject object = new JsonObject();
        return ApiCore.send(c, "PaymentGateway/GetFundLoadGatewayDb", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response.get("data").getAsJsonArray();
                });
    }

    /**
     * Only the string form of data is emitted. Data must be a JSON primitive, because getAsString
     * on an object, array or JSON null throws. A numeric data value such as 42 comes back as the
     * string "42".
     */
    public static Observable<String> requestPayment(Context c, JsonObject object){
        return ApiCore.send(c, "PaymentGateway/RequestPayment", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response.get("data").getAsString();
                });
    }

    /**
     * Parameter o is sent as the body unchanged, and the whole reply is returned once success
     * holds.
     */
    public static Observable<JsonObject> scttransfer(Context c, JsonObject o) {
        return ApiCore.send(c, "SCTTxn/DoFundTransfer", o)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }
    /**
     * Unwraps data exactly as fundLoadGateway does, so a missing or non-array data member fails
     * the stream in the same way.
     */
    public static Observable<JsonArray>GetNPSBankList(Context c){
        JsonObject object = new JsonObject();
        return ApiCore.send(c, "NPSLinkAccount/GetNPSBankList", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response.get("data").getAsJsonArray();
                });
    }

    /**
     * RegisterLinkAccount, NPSLinkAccountVerify and NPSLinkAccountResendOTP are separate requests.
     * None stores anything from another's reply, so the caller must copy into the next body any
     * value a later step needs.
     */
    public static Observable<JsonObject>RegisterLinkAccount(Context c, JsonObject object){
         return ApiCore.send(c, "NPSLinkAccount/RegisterLinkAccount", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject>NPSLinkAccountVerify(Context c, JsonObject object){
        return ApiCore.send(c, "NPSLinkAccount/NPSLinkAccountVerify", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject>NPSLinkAccountResendOTP(Context c, JsonObject object){
        return ApiCore.send(c, "NPSLinkAccount/NPSLinkAccountResendOTP", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject>RemoveLinkAccount(Context c, JsonObject object){
        return ApiCore.send(c, "NPSLinkAccount/RemoveLinkAccount", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * Sends an empty body and unwraps data as an array, with the same failure when data is missing
     * or is not an array.
     */
    public static Observable<JsonArray>NPSLinkAccountLists(Context c){
        JsonObject object = new JsonObject();
        return ApiCore.send(c, "NPSLinkAccount/NPSLinkAccountLists", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response.get("data").getAsJsonArray();
                });
    }

    /**
     * Returns the whole reply after the success check. Any amount or account values come only from
     * the caller's body.
     */
    public static Observable<JsonObject>NPSFundLoad(Context c, JsonObject object){
        return ApiCore.send(c, "NPSLinkAccount/NPSFundLoad", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * Sends the caller-built body. AddFavouritePaymentViaTrxnId below differs only in its path,
     * and both return the whole reply.
     */
    public static Observable<JsonObject>AddFavouritePayment(Context c,JsonObject object){
        return ApiCore.send(c, "FavouritePayment/AddFavouritePayment", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        // getAsString gives the bare text of the message, as in every other
                        // call here.
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject>AddFavouritePaymentViaTrxnId(Context c,JsonObject object){
        return ApiCore.send(c, "FavouritePayment/AddFavouritePaymentViaTrxnId", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * The list, update and delete calls share the same check and passthrough. None caches results,
     * so the caller re-fetches the list after an update or delete to see the change.
     */
    public static Observable<JsonObject> FavouritePaymentList(Context c,JsonObject object){
        return ApiCore.send(c, "FavouritePayment/FavouritePaymentList", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }


    public static Observable<JsonObject> UpdateFavouritePayment(Context c,JsonObject object){
        return ApiCore.send(c, "FavouritePayment/UpdateFavouritePayment", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject> DeleteFavouritePayment(Context c,JsonObject object){
        return ApiCore.send(c, "FavouritePayment/DeleteFavouritePayment", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

}
