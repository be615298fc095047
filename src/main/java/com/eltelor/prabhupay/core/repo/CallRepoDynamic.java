/*
 * Returns, without subscribing, the Observable that Reflect.repoGet resolves under
 * URI_DYNAMIC_REPO for sendRequestPost or sendRequestGet. Threading and error handling are left to
 * the caller, whereas CallRepo subscribes to the same lookups itself.
 */
package com.eltelor.prabhupay.core.repo;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.contracts.UriContracts;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;

public class CallRepoDynamic {

    public static Observable<JsonObject> sendRequestPost(final Context context, String url,
                                                         JsonObject req, final boolean site,
                                                         final boolean navigation) {
        // The cast is unchecked, so a non-Observable result throws ClassCastException here rather
        // than on subscription.
        return (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_DYNAMIC_REPO, "sendRequestPost", context, url, req, site, navigation);
    }

    public static Observable<JsonObject> sendRequestGet(Context context, String url,
                                                        JsonObject req, boolean site, boolean navigation) {
        return (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_DYNAMIC_REPO, "sendRequestGet", context, url, req, site, navigation);
    }


}
