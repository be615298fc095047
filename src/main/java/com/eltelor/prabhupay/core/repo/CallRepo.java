/*
 * Sends requests through the method that Reflect.repoGet resolves under
 * UriContracts.URI_DYNAMIC_REPO, and reports the result to an ApiCallBack instead of returning an
 * Observable. All four methods follow one pattern: subscribe on the io scheduler, deliver on the
 * Android main thread, pass each emitted JsonObject to onSuccess, and log any error through
 * DebugMode before passing it to onFailure. The RequestModel overloads pass url, req, header and
 * body, where the others pass url, req and the site and navigation flags. No Disposable is handed
 * back to the caller.
 */
package com.eltelor.prabhupay.core.repo;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.utils.interfaces.ApiCallBack;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class CallRepo {



    /**
     * If repoGet yields null or a value that is not an Observable, the call throws here on the
     * calling thread and callBack is never called.
     */
    public static void sendPost(Context context, String urlName, JsonObject req, boolean site, boolean navigation,
                                final ApiCallBack callBack) {
        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_DYNAMIC_REPO, "sendRequestPost", context, urlName, req, site, navigation))
        .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new DisposableObserver<JsonObject>() {
                    // safeSubscribe wraps this observer, so an exception thrown from onSuccess is
                    // routed to onError, and from there to onFailure.
                    @Override
                    public void onNext(JsonObject value) {
                        callBack.onSuccess(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugMode.log("CallRepo", "Post Error " + e.getMessage());
                        callBack.onFailure(e);
                    }

                    // Completion is ignored, so a request that ends without emitting calls neither
                    // callback method.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same flow as the flag-based sendPost, but the lookup receives requestModel.header and
     * requestModel.body as its last two arguments. These fields are read at call time.
     */
    public static void sendPost(Context context, RequestModel requestModel,final ApiCallBack callBack) {
        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_DYNAMIC_REPO, "sendRequestPost", context, requestModel.url, requestModel.req, requestModel.header, requestModel.body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject value) {
                        callBack.onSuccess(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugMode.log("CallRepo", "Post Error " + e.getMessage());
                        callBack.onFailure(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Looks up sendRequestGet instead of sendRequestPost; otherwise it matches the RequestModel
     * sendPost, including its "Post Error" log label.
     */
    public static void sendGet(Context context, RequestModel requestModel, final ApiCallBack callBack) {
        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_DYNAMIC_REPO, "sendRequestGet", context, requestModel.url, requestModel.req, requestModel.header, requestModel.body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject value) {
                        callBack.onSuccess(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugMode.log("CallRepo", "Post Error " + e.getMessage());
                        callBack.onFailure(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Flag-based counterpart of sendGet; its errors are logged with a "Get Error" label.
     */
    public static void getData(Context context, String url, JsonObject req, boolean site, boolean navigation,
                               final ApiCallBack callBack) {
        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_DYNAMIC_REPO, "sendRequestGet", context, url, req, site, navigation))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .safeSubscribe(new DisposableObserver<JsonObject>() {
                                    @Override
                                    public void onNext(JsonObject jsonObject) {
                                        callBack.onSuccess(jsonObject);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        DebugMode.log("CallRepo", "Get Error " + e.getMessage());
                                        callBack.onFailure(e);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
    }


}
