/*
 * Exposes the voting server calls as static methods: each one hands a fixed endpoint path and a
 * JSON body to ApiCore.send and returns the resulting Observable unchanged, so callers subscribe
 * to receive the JsonObject reply. No state is kept or shared between calls.
 */
package com.eltelor.prabhupay.core.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;

import io.reactivex.Observable;

public class VotingAPI {

    /**
     * Takes no request data, so a fresh empty JsonObject is sent as the body on every call;
     * getProgramsStage and stageMemberList do the same.
     */
    public static Observable<JsonObject> getPrograms(Context context) {
        return ApiCore.send(context,"ProgramList",new JsonObject());
    }
    public static Observable<JsonObject> getProgramsStage(Context context) {
        return ApiCore.send(context,"Voting/GetPrograms",new JsonObject());
    }

    /**
     * The caller builds the body and it is passed through as given, so its fields must already
     * match what the endpoint expects.
     */
    public static Observable<JsonObject> checkFreeVoteLimit(Context context, JsonObject _object) {
        return ApiCore.send(context,"Voting/CheckFreeVoteLimit",_object);
    }

    /**
     * Path strings differ in shape: some end in a slash and lack the Voting prefix, and each is
     * sent exactly as written.
     */
    public static Observable<JsonObject> getContestants(Context context,JsonObject jsonObject) {
        return ApiCore.send(context,"ContestantList/",jsonObject);
    }

    public static Observable<JsonObject> stageMemberList(Context context) {
        return ApiCore.send(context,"StageMemberList/",new JsonObject());
    }

    public static Observable<JsonObject> voteByCoupon(Context context,JsonObject jsonObject) {
        return ApiCore.send(context,"Voting/VoteByCoupon",jsonObject);
    }
    public static Observable<JsonObject> voteByWallet(Context context,JsonObject jsonObject) {
        return ApiCore.send(context,"Voting/VoteByWallet",jsonObject);
    }
    public static Observable<JsonObject> checkCoupon(Context context,JsonObject jsonObject) {
        return ApiCore.send(context,"Voting/CheckCoupon",jsonObject);
    }
    public static Observable<JsonObject> getCoupons(Context context,JsonObject jsonObject) {
        return ApiCore.send(context,"VotingRateList/",jsonObject);
    }

    public static Observable<JsonObject> getProgramVideos(Context context, JsonObject jsonObject) {
        return ApiCore.send(context,"ProgramVideos/",jsonObject);
    }

    public static Observable<JsonObject> checkVotingStatus(Context context, JsonObject jsonObject) {
        return ApiCore.send(context,"Voting/CheckVotingStatus",jsonObject);
    }
}
