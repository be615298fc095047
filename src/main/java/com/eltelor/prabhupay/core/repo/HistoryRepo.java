/*
 * Fetches transaction history from the server as RxJava Observables, one static method per
 * endpoint, with no shared state. Each method sends a JsonObject of parameters through
 * ApiCore.send. Inside map it checks the response's success flag and throws with the server
 * message when that flag is false, so the Observable ends in onError. Otherwise it converts the
 * data member, a JSON array or object, into a HistoryCollection model with the shared
 * JsonUtils.gson. Only getHistory passes a Context to ApiCore.send; the detail lookups use the
 * overload without one.
 */
package com.eltelor.prabhupay.core.repo;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.core.api.ApiCore;
import com.eltelor.prabhupay.core.models.history.HistoryCollection;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.annotations.RepoGet;
import com.eltelor.utils.annotations.Unused;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class HistoryRepo {

    @RepoGet("getHistory")
    @Deprecated
    public static Observable<ArrayList<HistoryCollection.GetHistoryResponse.HistoryData>> getHistory(Context context, JsonObject params) {
        // The response envelope must hold success. If that key is absent, get returns null and the
        // call on it throws, which also ends the stream in onError rather than emitting a list.
        return ApiCore.send(context, "Customer/GetHistory", params).map(res -> {
            if (!res.get("success").getAsBoolean())
                throw new Exception(res.get("message").getAsString());

            // data must be a JSON array here; an object or primitive makes getAsJsonArray throw
            // IllegalStateException, which fails the stream the same way.
            JsonArray jData = res.get("data").getAsJsonArray();
            // The anonymous TypeToken subclass keeps the element type that erasure would drop, so
            // Gson builds HistoryData objects rather than generic maps; an empty data array yields
            // an empty list.
            Type listType = new TypeToken<ArrayList<HistoryCollection.GetHistoryResponse.HistoryData>>() {
            }.getType();
            return JsonUtils.gson.fromJson(jData, listType);
        });
    }

    @RepoGet("getHistoryDetail")
    @Unused
    public static Observable<JsonObject> getHistoryDetail(JsonObject params) {
        // Same endpoint as getDetailHistory below, but the data object is emitted as raw JSON
        // instead of being mapped to DetailData.
        return ApiCore.send("History/GetDetails", params).map(res -> {
            if (!res.get("success").getAsBoolean())
                throw new Exception(res.get("message").getAsString());

            JsonObject data = res.get("data").getAsJsonObject();
            // Calling getAsJsonObject on a JsonObject returns that same object, so the emitted
            // value is the parsed data member itself.
            return data.getAsJsonObject();
        });
    }


    @RepoGet("getCoopHistoryDetail")
    @Unused
    public static Observable<HistoryCollection.GetCOOPHistoryDetail.CoopHistoryData> getCoopHistoryDetail(JsonObject params) {
        return ApiCore.send("History/GetCOOPHistoryDetails", params).map(res -> {
            if (!res.get("success").getAsBoolean())
                throw new Exception(res.get("message").getAsString());

            // getAsJsonObject throws IllegalStateException if data is an array or a primitive, so
            // a payload of the wrong shape fails the stream before Gson runs.
            JsonObject jData = res.get("data").getAsJsonObject();
            return JsonUtils.gson.fromJson(jData, HistoryCollection.GetCOOPHistoryDetail.CoopHistoryData.class);
        });
    }


    @RepoGet("getBillPaymentHistoryDetail")
    @Unused
    public static Observable<HistoryCollection.GetBillpaymentHistoryDetail.BillpaymentHistoryData> getBillPaymentHistoryDetail(JsonObject params) {
        return ApiCore.send("History/GetBillPaymentHistoryDetails", params).map(res -> {
            if (!res.get("success").getAsBoolean())
                throw new Exception(res.get("message").getAsString());

            JsonObject jData = res.get("data").getAsJsonObject();
            return JsonUtils.gson.fromJson(jData, HistoryCollection.GetBillpaymentHistoryDetail.BillpaymentHistoryData.class);
        });
    }


    @RepoGet("getFundLoadHistoryDetail")
    @Unused
    public static Observable<HistoryCollection.GetFundLoadHistoryDetail.FundLoadHistoryData> getFundLoadHistoryDetail(JsonObject params) {
        return ApiCore.send("History/GetFundLoadHistoryDetails", params).map(res -> {
            if (!res.get("success").getAsBoolean())
                throw new Exception(res.get("message").getAsString());

            JsonObject jData = res.get("data").getAsJsonObject();
            return JsonUtils.gson.fromJson(jData, HistoryCollection.GetFundLoadHistoryDetail.FundLoadHistoryData.class);
        });
    }


    @RepoGet("getFundTransferHistoryDetail")
    @Unused
    public static Observable<HistoryCollection.GetFundTransferHistoryDetail.FundTransferHistoryData> getFundTransferHistoryDetail(JsonObject params) {
        return ApiCore.send("History/GetFundTransferHistoryDetails", params).map(res -> {
            if (!res.get("success").getAsBoolean())
                throw new Exception(res.get("message").getAsString());

            JsonObject jData = res.get("data").getAsJsonObject();
            return JsonUtils.gson.fromJson(jData, HistoryCollection.GetFundTransferHistoryDetail.FundTransferHistoryData.class);
        });
    }


    @RepoGet("getDetails")
    @Unused
    public static Observable<HistoryCollection.GetDetails.DetailData> getDetailHistory(JsonObject params) {
        // History/GetDetails is also called by getHistoryDetail; the two differ only in whether
        // the data object is mapped to a model.
        return ApiCore.send("History/GetDetails", params).map(res -> {
            if (!res.get("success").getAsBoolean())
                throw new Exception(res.get("message").getAsString());

            JsonObject jData = res.get("data").getAsJsonObject();
            return JsonUtils.gson.fromJson(jData, HistoryCollection.GetDetails.DetailData.class);
        });
    }

}
