/*
 * Adapts NotificationAPI results: the notification list is bound by Gson to NotificationModel, the
 * count is read from the same fetch, and updates pass straight through as a Completable.
 */
package com.eltelor.prabhupay.core.repo;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.notification.model.NotificationModel;
import com.eltelor.prabhupay.core.api.NotificationAPI;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.annotations.RepoGet;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

public class NotificationRepo {


    @RepoGet(value = "GetAllNotifications")
    public static Observable<NotificationModel> getAllNotifications(Context context, JsonObject req) {

        return NotificationAPI.getNotifications(context, req)
                .map(res -> {
                    return JsonUtils.gson.fromJson(
                            res, new TypeToken<NotificationModel>() {
                            }.getType());

                });
    }

    @RepoGet(value = "CountNotification")
    public static Single<Integer> countNotification(Context context, JsonObject req) {
        // Fetches the full list and keeps only "total", read as a string and parsed; non-numeric
        // text raises NumberFormatException. singleOrError fails if the fetch emits no item or
        // more than one.
        return NotificationAPI.getNotifications(context, req)
                .map(res -> {
                    return Integer.parseInt(res.get("total").getAsString());
                }).singleOrError();
    }

    @RepoGet(value = "UpdateNotification")
    public static Completable updateNotification(Context context, JsonObject req) {
        return NotificationAPI.updateNotification(context, req);
    }


}
