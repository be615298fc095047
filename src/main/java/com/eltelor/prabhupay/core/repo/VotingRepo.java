/*
 * Static, stateless wrappers that turn each VotingAPI response into a typed RxJava result. Each
 * method maps the raw JsonObject through a status check. Some endpoints report success with a
 * "Code" string of "000" and a "Message", others with a boolean "success" and a lowercase
 * "message", and getProgramStage with a "status" string. On failure the lambda throws an Error
 * carrying the server's message, which ends the stream with that error. On success it returns a
 * sub-tree or converts it to models with JsonUtils.gson, and since no state is shared the methods
 * can be called in any order.
 */
package com.eltelor.prabhupay.core.repo;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.prabhupay.core.api.VotingAPI;
import com.eltelor.prabhupay.voice.model.Contestant;
import com.eltelor.prabhupay.voice.model.Coupon;
import com.eltelor.prabhupay.voice.model.VoteProgram;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.annotations.RepoGet;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public class VotingRepo {

    @RepoGet("getProgram")
    public static Observable<JsonObject> getProgram(Context context) {
        // Once "Code" is "000" the whole response passes through unchanged, so callers read the
        // payload themselves.
        return VotingAPI.getPrograms(context).map(jsonObject ->  {
            if (!jsonObject.get("Code").getAsString().equals("000")) {
                throw new Error(jsonObject.get("Message").getAsString());
            } else {
                return jsonObject;
            }
        });
    }

    @RepoGet("getProgramStage")
    public static Observable<JsonObject> getProgramStage(Context context) {
        return VotingAPI.getProgramsStage(context).map(jsonObject ->  {
            // Logs the full response at error level on every emission, before the status check, so
            // failed responses are logged too.
            Log.e("GetProgramList", "getProgramStage: "+ jsonObject );
            // This endpoint uses lowercase "status" and "message" keys instead of the
            // "Code"/"Message" pair above.
            if (!jsonObject.get("status").getAsString().equals("000")) {
                throw new Error(jsonObject.get("message").getAsString());
            } else {
                return jsonObject;
            }
        });
    }

    @RepoGet("getProgramById")
    public static Observable<VoteProgram> getProgramById(Context context, String programId) {
        // Calls the same program-list endpoint as getProgram and getPrograms, but reads it as a
        // "success"/"data" envelope and filters the list on the client.
        return VotingAPI.getPrograms(context).map(jsonObject ->  {
            if (!jsonObject.get("success").getAsBoolean()) {
                throw new Error(jsonObject.get("message").getAsString());
            } else {
                JsonArray programList =jsonObject.get("data").getAsJsonArray();
                // A linear scan returns the first element whose "programId" matches exactly, and
                // later duplicates are ignored; for data [{programId:"a"},{programId:"b"}] and
                // programId "b", the second element is converted to VoteProgram.
                for(JsonElement program:programList) {
                  if  (program.getAsJsonObject().get("programId").getAsString().equals(programId) ) {
                      return JsonUtils.gson.fromJson(program,VoteProgram.class);
                  }
                }
                // Reached only when nothing matched, including an empty "data" array, so the
                // observable fails instead of emitting nothing.
                throw new Error("Program not found");
            }
        });
    }

    @RepoGet("getPrograms")
    public static Observable<List<VoteProgram>> getPrograms(Context context) {
        return VotingAPI.getPrograms(context).map(jsonObject ->  {
            if (!jsonObject.get("success").getAsBoolean()) {
                throw new Error(jsonObject.get("message").getAsString());
            } else {
                JsonArray arr=jsonObject.get("data").getAsJsonArray();
                // The anonymous TypeToken subclass keeps the List<VoteProgram> generic type so
                // Gson builds VoteProgram objects rather than untyped maps.
                return JsonUtils.gson.fromJson(arr,new TypeToken<List<VoteProgram>>() {}.getType());
            }
        });
    }

    // Get Contestants List
    @RepoGet("getContestants")
    public static Observable<List<Contestant>> getContestants(Context context,JsonObject voteList) {
        return VotingAPI.getContestants(context,voteList).map(jsonObject ->  {
            if (!jsonObject.get("Code").getAsString().equals("000")) {
                throw new Error(jsonObject.get("Message").getAsString());
            } else {
               // Only the "Contestants" array is converted and returned, and the other response
               // fields are dropped.
               return JsonUtils.gson.fromJson(
                    jsonObject.get("Contestants").getAsJsonArray(),
                    new TypeToken<List<Contestant>>() {}.getType());
            }
        });
    }

    //Stage member
    @RepoGet("stageMemberList")
    public static Observable<JsonArray> stageMemberList(Context context) {
        return VotingAPI.stageMemberList(context).map(jsonObject ->  {
            if (!jsonObject.get("Code").getAsString().equals("000")) {
                throw new Error(jsonObject.get("Message").getAsString());
            } else {
                return jsonObject.get("MemberLists").getAsJsonArray();
            }
        });
    }



    //Check Free Vote Limit
    @RepoGet("checkFreeVoteLimit")
    public static Single<Integer> checkFreeVoteLimit(Context context,JsonObject voteInfo) {
        // singleOrError turns the mapped Observable into a Single that fails if the API emits no
        // item or more than one; the emitted value is the integer "data" field.
        return VotingAPI.checkFreeVoteLimit(context,voteInfo)
                .map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean()) {
                throw new Error(jsonObject.get("message").getAsString());
            } else {

                return jsonObject.get("data").getAsInt();
            }
        }).singleOrError();
    }

    // Check Coupon exist
    @RepoGet("CheckCoupon")
    public static Observable<JsonObject> checkCoupon(Context context,JsonObject couponInfo) {
        return VotingAPI.checkCoupon(context,couponInfo).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean()) {
                throw new Error(jsonObject.get("message").getAsString());
            } else {
                return jsonObject.get("data").getAsJsonObject();
            }
        });
    }

    //Vote By Wallet
    @RepoGet("voteByWallet")
    public static Observable<String> voteByWallet(Context context,JsonObject couponInfo) {
        return VotingAPI.voteByWallet(context,couponInfo).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean()) {
                throw new Error(jsonObject.get("message").getAsString());
            } else {
                // A successful wallet vote yields only the "transactionId" string.
                return jsonObject.get("transactionId").getAsString();
            }
        });
    }

    //Vote By Coupon
    @RepoGet("voteByCoupon")
    public static Completable voteByCoupon(Context context,JsonObject couponInfo) {
        // ignoreElements discards the mapped transactionId, so subscribers see only completion or
        // the Error from the status check.
        return VotingAPI.voteByCoupon(context,couponInfo).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean()) {
                throw new Error(jsonObject.get("message").getAsString());
            } else {
                return jsonObject.get("transactionId").getAsString();
            }
        }).ignoreElements();
    }

    // Get Coupons
    @RepoGet("getCoupons")
    public static Observable<List<Coupon>> getCoupons(Context context,JsonObject voteParams) {
        return VotingAPI.getCoupons(context,voteParams).map(jsonObject -> {
            // The test is a substring match, so any "Code" containing "00", such as "000", counts
            // as success; anything else turns "Message" into the error.
            if (!(jsonObject.get("Code").getAsString().contains("000") || jsonObject.get("Code").getAsString().contains("00"))) {
                throw new Error(jsonObject.get("Message").getAsString());
            } else {
                List<Coupon> couponList = JsonUtils.gson.fromJson(jsonObject.get("Rates"), new TypeToken<List<Coupon>>() {}.getType());
                // A synthetic free-vote entry (amount 0, discounted amount 0, one vote) is
                // inserted at index 0, so a "Rates" array of two coupons yields a three-entry list
                // starting with the free vote.
                Coupon freeVoteObj = new Coupon();
                freeVoteObj.Amount = "0";
                freeVoteObj.DiscountedAmount = "0";
                freeVoteObj.NoOfVotes = "1";
                couponList.add(0, freeVoteObj);
                return couponList;
            }
        });
    }

    //Get Program Videos
    @RepoGet("GetProgramVideos")
    public static Observable<JsonArray> getProgramVideos(Context context,JsonObject request) {
        return VotingAPI.getProgramVideos(context,request).map(jsonObject -> {
            if (!jsonObject.get("Code").getAsString().equals("000")) {
                throw new Error(jsonObject.get("Message").getAsString());
            } else {
                // Returns just the "Videos" array as raw JSON and leaves parsing to the caller.
                return jsonObject.get("Videos").getAsJsonArray();
            }
        });
    }

    //Get VotingStatus
    @RepoGet("CheckVotingStatus")
    public static Observable<String> checkVotingStatus(Context context, JsonObject request) {
        return VotingAPI.checkVotingStatus(context,request).map(jsonObject ->  {
            if (!jsonObject.get("success").getAsBoolean()) {
                throw new Error(jsonObject.get("message").getAsString());
            } else {
                // On success the server's "message" text itself is the result, so one key carries
                // error text on failure and status text on success.
                return jsonObject.get("message").getAsString();
            }
        });
    }
}
