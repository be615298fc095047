package com.eltelor.utils.interfaces;

import com.google.gson.JsonObject;

/**
 * Result of a request made through CallRepo: the response body or the error.
 */
public interface ApiCallBack {
    void onSuccess(JsonObject response);

    void onFailure(Throwable throwable);
}
