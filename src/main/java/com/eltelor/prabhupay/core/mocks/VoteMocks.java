package com.eltelor.prabhupay.core.mocks;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.utils.Assets;
import com.eltelor.utils.ui.QuickUI;

/**
 * Each call reads a fixed JSON file from assets again; results are not cached.
 */
public class VoteMocks {

    public JsonObject getProgramById(Context context) {
        JsonObject jsonObject = Assets.loadFromAssets(context,"mocks/voice/getProgramById.json");
        return jsonObject;
    }
    public JsonObject getContestants(Context context) {
        // Math.random() is in [0,1), so times 2 and floored gives 0 or 1, about half each. For
        // example, 0.73 * 2 = 1.46 gives 1.
        int x = (int) Math.floor(Math.random() * Math.floor(2));
        // The toast shows which of the two files was picked.
        QuickUI.showToast(context,x+"");
        if(x==0){
        JsonObject jsonObject = Assets.loadFromAssets(context,"mocks/voice/getContestants.json");
        return jsonObject;
        }
        JsonObject jsonObject = Assets.loadFromAssets(context,"mocks/voice/getContestants2.json");
        return jsonObject;
    }
    public JsonObject getCoupons(Context context) {
        JsonObject jsonObject = Assets.loadFromAssets(context,"mocks/voice/getCouponDenos.json");
        return jsonObject;
    }
    public JsonObject submitCouponCode(Context context) {
        JsonObject jsonObject = Assets.loadFromAssets(context,"mocks/voice/submitCouponCodes.json");
        return jsonObject;
    }
    public JsonObject getProgramVideos(Context context) {
        JsonObject jsonObject = Assets.loadFromAssets(context,"mocks/voice/getProgramVideos.json");
        return jsonObject;
    }
    public JsonObject checkCoupon(Context context) {
        JsonObject jsonObject = Assets.loadFromAssets(context,"mocks/voice/checkCoupons.json");
        return jsonObject;
    }
}
