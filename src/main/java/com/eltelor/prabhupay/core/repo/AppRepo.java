package com.eltelor.prabhupay.core.repo;

import android.content.Context;

import com.eltelor.BuildConfig;
import com.eltelor.core.api.errors.UnNeededException;
import com.eltelor.prabhupay.core.api.AppAPI;
import com.eltelor.utils.JsonUtils;
import com.google.gson.JsonObject;

import io.reactivex.Single;

/**
 * App-level requests.
 */
public class AppRepo {

    /**
     * The Android entry of the published versions ({platform, versionCode, isForced,
     * updateFeatures}) when its versionCode is newer than this build; UnNeededException when
     * this build is current.
     */
    public static Single<JsonObject> checkUpdates(Context context) {
        return AppAPI.checkUpdates(context)
                .map(entry -> {
                    if (JsonUtils.safeInt(entry.get("versionCode"), 0) <= BuildConfig.VERSION_CODE) {
                        throw new UnNeededException("No device update found");
                    }
                    return entry;
                });
    }
}
