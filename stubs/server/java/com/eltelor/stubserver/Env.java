// Part of the replacement backend for the wallet app (stubs/server): the response envelopes.
package com.eltelor.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class Env {
    public static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Main API envelope: {success, status, message, data}. */
    public static JsonObject of(boolean success, String status, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("data", toJson(data));
        return o;
    }

    /** success:true, status "000", message "Success". */
    public static JsonObject ok(Object data) {
        return of(true, "000", "Success", data);
    }

    public static JsonObject ok(String message, Object data) {
        return of(true, "000", message, data);
    }

    /** success:false; data defaults to the message text. */
    public static JsonObject fail(String message) {
        return of(false, "01", message, message);
    }

    public static JsonObject fail(String status, String message, Object data) {
        return of(false, status, message, data);
    }

    /** Voting host envelope: {Code, Message, <listKey>: value}; code "000" is success. */
    public static JsonObject voting(String code, String message, String key, Object value) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("Message", message);
        if (key != null) o.add(key, toJson(value));
        return o;
    }

    /** CMS host envelope: {result:{errorCode, message}, resultCommon: value}; errorCode 0 is success. */
    public static JsonObject cms(int errorCode, String message, Object resultCommon) {
        JsonObject result = new JsonObject();
        result.addProperty("errorCode", errorCode);
        result.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("result", result);
        o.add("resultCommon", toJson(resultCommon));
        return o;
    }

    /** Any value as JSON: JsonElement as is, null as JsonNull, anything else through Gson. */
    public static JsonElement toJson(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        return gson.toJsonTree(v);
    }

    /** Small builder: Env.obj("a", 1, "b", "x") -> {"a":1,"b":"x"}. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add(String.valueOf(kv[i]), toJson(kv[i + 1]));
        return o;
    }

    public static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add(toJson(i));
        return a;
    }

    /** A value of an object as trimmed text; "" when absent or null. */
    public static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }
}
