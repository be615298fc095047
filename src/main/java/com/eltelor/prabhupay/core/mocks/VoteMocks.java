/*
 * Returns canned voting responses read from bundled JSON assets, one fixed file per method.
 */
package com.eltelor.prabhupay.core.mocks;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.utils.Assets;
import com.eltelor.utils.ui.QuickUI;

public class VoteMocks {

    public JsonObject getProgramById(Context context) {
        return Assets.loadFromAssets(context,"mocks/voice/getProgramById.json");
    }
    public JsonObject getContestants(Context context) {
        // Math.random() scaled by 2 lies in [0,2), so flooring gives 0 or 1 with equal odds; e.g.
        // 0.73 becomes 1.46, then 1, which picks getContestants2.json.
        int x = (int) Math.floor(Math.random() * Math.floor(2));
        // The picked number is passed as text to QuickUI.showToast on every call, before the file
        // is loaded.
        QuickUI.showToast(context,x+"");
        if(x==0){
        return Assets.loadFromAssets(context,"mocks/voice/getContestants.json");
        }
        return Assets.loadFromAssets(context,"mocks/voice/getContestants2.json");
    }
    public JsonObject getCoupons(Context context) {
        return Assets.loadFromAssets(context,"mocks/voice/getCouponDenos.json");
    }
    public JsonObject submitCouponCode(Context context) {
        return Assets.loadFromAssets(context,"mocks/voice/submitCouponCodes.json");
    }
    public JsonObject getProgramVideos(Context context) {
        return Assets.loadFromAssets(context,"mocks/voice/getProgramVideos.json");
    }
    public JsonObject checkCoupon(Context context) {
        return Assets.loadFromAssets(context,"mocks/voice/checkCoupons.json");
    }
}
