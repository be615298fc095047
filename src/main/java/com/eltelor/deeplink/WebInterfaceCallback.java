package com.eltelor.deeplink;

import com.google.gson.JsonObject;

/**
 * Receives the page's bridge calls: a payment request and a credit score to store.
 */
public interface WebInterfaceCallback {
    void showPayoutWall(JsonObject params, String url, String operatorName, Boolean showPayoutWall);
    void storeCreditScore(String credit);
}
