/*
 * Fronts payment operations: network calls go through TransactionAPI, and saved payments and
 * tickets go through PaymentPrefs. Most network methods hand back the API stream unchanged, while
 * LoadGateWays filters gateways by type and SCTTransfer keeps only completion or error. The local
 * methods wrap PaymentPrefs reads and writes in Completable.create or Single.create, so nothing is
 * read or written until subscription, and the work runs on the subscribing thread unless
 * subscribeOn moves it. A saved payment is stored as one JSON string holding "intents" and
 * "values".
 */
package com.eltelor.prabhupay.core.repo;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.core.models.IGateway;
import com.eltelor.prabhupay.core.api.TransactionAPI;
import com.eltelor.prabhupay.core.prefs.PaymentPrefs;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.annotations.RepoGet;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class TransactionRepo {

    /**
     * Loads all gateways and keeps only those whose type equals gatewayType.
     */
    @RepoGet(value = "LoadGateWays")
    public static Observable<List<IGateway>> LoadGateWays(Context context, String gatewayType) {
        return TransactionAPI.fundLoadGateway(context).map(gateways -> {
            return parseToIGateways(gateways, gatewayType);
        });
    }

    /**
     * Matches "type" exactly and case-sensitively while keeping input order, so types
     * ["card","bank","card"] with gatewayType "card" give two gateways, the first and third. A
     * null gatewayType matches nothing and gives an empty list. id, logoURL, name and type must be
     * present strings, while message falls back to an empty string.
     */
    @SuppressLint("CheckResult")
    private static List<IGateway> parseToIGateways(JsonArray gateways, String gatewayType) {
        List<IGateway> gatewayList = new ArrayList<>();
        for (JsonElement gateway : gateways) {
            JsonObject gatewayObject = gateway.getAsJsonObject();
            if (gatewayObject.get("type").getAsString().equals(gatewayType)) {
                // IGateway takes id, logo URL, name, type and message in that order.
                gatewayList.add(new IGateway(gatewayObject.get("id").getAsString(),
                        gatewayObject.get("logoURL").getAsString(),
                        gatewayObject.get("name").getAsString(),
                        gatewayObject.get("type").getAsString(),
                        JsonUtils.safeString(gatewayObject.get("message"), "")
                ));
            }
        }
        return gatewayList;
    }

    /**
     * Returns the TransactionAPI stream as is, without a success check here; the link-account,
     * fund-load and favourite methods below do the same.
     */
    @RepoGet(value = "GetNPSBankList")
    public static Observable<JsonArray> GetNPSBankList(Context context) {
        return TransactionAPI.GetNPSBankList(context);

    }

    @RepoGet(value = "NPSLinkAccountLists")
    public static Observable<JsonArray> NPSLinkAccountLists(Context context) {
        return TransactionAPI.NPSLinkAccountLists(context);

    }

    @RepoGet(value = "RegisterLinkAccount")
    public static Observable<JsonObject> RegisterLinkAccount(Context context, JsonObject req) {
        return TransactionAPI.RegisterLinkAccount(context, req);

    }

    @RepoGet(value = "NPSLinkAccountVerify")
    public static Observable<JsonObject> NPSLinkAccountVerify(Context context, JsonObject req) {
        return TransactionAPI.NPSLinkAccountVerify(context, req);

    }

    @RepoGet(value = "NPSLinkAccountResendOTP")
    public static Observable<JsonObject> NPSLinkAccountResendOTP(Context context, JsonObject req) {
        return TransactionAPI.NPSLinkAccountResendOTP(context, req);

    }

    @RepoGet(value = "RemoveLinkAccount")
    public static Observable<JsonObject> RemoveLinkAccount(Context context, JsonObject req) {
        return TransactionAPI.RemoveLinkAccount(context, req);

    }

    @RepoGet(value = "NPSFundLoad")
    public static Observable<JsonObject> NPSFundLoad(Context context, JsonObject req) {
        return TransactionAPI.NPSFundLoad(context, req);
    }
    //Favourite

    @RepoGet(value = "AddFavouritePayment")
    public static Observable<JsonObject> AddFavouritePayment(Context context, JsonObject req) {
        return TransactionAPI.AddFavouritePayment(context, req);
    }

    @RepoGet(value = "AddFavouritePaymentViaTrxnId")
    public static Observable<JsonObject> AddFavouritePaymentViaTrxnId(Context context, JsonObject req) {
        return TransactionAPI.AddFavouritePaymentViaTrxnId(context, req);
    }

    @RepoGet(value = "FavouritePaymentList")
    public static Observable<JsonObject> FavouritePaymentList(Context context, JsonObject req) {
        return TransactionAPI.FavouritePaymentList(context, req);

    }

    @RepoGet(value = "UpdateFavouritePayment")
    public static Observable<JsonObject> UpdateFavouritePayment(Context context, JsonObject req) {
        return TransactionAPI.UpdateFavouritePayment(context, req);

    }

    @RepoGet(value = "DeleteFavouritePayment")
    public static Observable<JsonObject> DeleteFavouritePayment(Context context, JsonObject req) {
        return TransactionAPI.DeleteFavouritePayment(context, req);

    }

    /**
     * Passes the TransactionAPI result through, emitting a String rather than JSON.
     */
    @SuppressLint("CheckResult")
    @RepoGet(value = "RequestPayment")
    public static Observable<String> requestPayment(Context context, JsonObject req) {
        return TransactionAPI.requestPayment(context, req);

    }

    @SuppressLint("CheckResult")
    @RepoGet(value = "SCTTxn")
    public static Completable SCTTransfer(Context context, JsonObject req) {
        // ignoreElements drops every emitted value and completes when the API stream completes; an
        // API error still reaches the subscriber.
        return TransactionAPI.scttransfer(context, req)
                .ignoreElements();

    }

    @RepoGet(value = "SavePayment")
    public static Completable savePayment(Context context, String paymentId, JsonObject req,
                                          JsonObject details) {
        return Completable.create(completableEmitter -> {
            JsonObject object = new JsonObject();
            // Stores details under "intents" and req under "values" in one object, which is
            // serialised to a JSON string and kept under paymentId.
            object.add("intents", details);
            object.add("values", req);

            PaymentPrefs.savePayment(context, paymentId, JsonUtils.gson.toJson(object));
            // Completion is signalled only after PaymentPrefs.savePayment returns; if it throws,
            // Completable.create routes the exception to onError.
            completableEmitter.onComplete();

        });
    }

    @RepoGet(value = "GetPayment")
    public static Single<JsonObject> getPayment(Context context, String paymentId) {
        return Single.create(singleEmitter -> {
            // A null from PaymentPrefs cannot be emitted, because RxJava 2 turns onSuccess(null)
            // into a NullPointerException error; the same holds for getPayments and GetTickets.
            singleEmitter.onSuccess(PaymentPrefs.getPayment(context, paymentId));

        });
    }

    @RepoGet(value = "GetPayments")
    public static Single<List<JsonObject>> getPayments(Context context) {
        return Single.create(singleEmitter -> {
            singleEmitter.onSuccess(PaymentPrefs.getPayments(context));
        });
    }

    @RepoGet(value = "RemovePayment")
    public static Completable removePayment(Context context, String id) {
        return Completable.create(completableEmitter -> {
            // Deletes the entry stored under id, then completes.
            PaymentPrefs.removePref(context, id);
            completableEmitter.onComplete();

        });
    }

    @RepoGet(value = "SaveTickets")
    public static Completable saveTickets(Context context, JsonObject req, String transactionId) {
        return Completable.create(completableEmitter -> {
            // The ticket body is serialised to JSON and stored under transactionId.
            PaymentPrefs.saveTickets(context, transactionId, JsonUtils.gson.toJson(req));
            completableEmitter.onComplete();

        });
    }

    @RepoGet(value = "GetTickets")
    public static Single<List<JsonObject>> GetTickets(Context context, String customerId) {
        return Single.create(singleEmitter -> {
            // Looks tickets up by customerId and emits the list PaymentPrefs returns.
            singleEmitter.onSuccess(PaymentPrefs.getTickets(context, customerId));
        });
    }

    @RepoGet(value = "RemoveTickets")
    public static Completable removeTickets(Context context, String name) {
        return Completable.create(completableEmitter -> {
            // Removes the ticket entry named name and then completes.
            PaymentPrefs.removeTickets(context, name);
            completableEmitter.onComplete();

        });
    }

}
