/*
 * Holds a url, a JSON body and two flags that default to true.
 */
package com.eltelor.prabhupay.core.repo;

import com.google.gson.JsonObject;

public class RequestModel {
    public String url;
    public JsonObject req = new JsonObject();
    public boolean header = true;
    public boolean body = true;

}
