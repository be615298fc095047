// Part of the replacement backend for the wallet app (stubs/server): one incoming request.
package com.eltelor.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.util.LinkedHashMap;
import java.util.Map;

public class Req {
    public final String method;
    /** Host the app addressed, e.g. "sys.walletapp.example". */
    public final String host;
    /** Route, relative to the host's base URL, trimmed, e.g. "Customer/Balance". */
    public final String path;
    /** For prefix routes ("ContestantList/"), what follows the prefix; else "". */
    public String tail = "";
    public final Headers headers;
    /** JSON body (POST), query parameters (GET) or the text fields of a multipart body. */
    public final JsonObject body = new JsonObject();
    /** File parts of a multipart body: field name -> bytes. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public byte[] rawBody = new byte[0];
    public String contentType;

    Req(String method, String host, String path, Headers headers) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.headers = headers;
    }

    public boolean has(String key) {
        JsonElement e = body.get(key);
        return e != null && !e.isJsonNull() && !(e.isJsonPrimitive() && e.getAsString().isEmpty());
    }

    /** Body value as text; "" when absent or null. */
    public String str(String key) {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Body value as a number (numbers may arrive as strings); def when absent or not a number. */
    public double num(String key, double def) {
        try {
            return Double.parseDouble(str(key).replace(",", "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int integer(String key, int def) {
        return (int) num(key, def);
    }

    public boolean bool(String key) {
        return Boolean.parseBoolean(str(key));
    }

    public JsonObject obj(String key) {
        JsonElement e = body.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The token after "Bearer " in the Authorization header, or null. */
    public String bearer() {
        String h = headers.getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        String t = h.substring(7).trim();
        return t.isEmpty() ? null : t;
    }

    /** The customer named by a valid access token, or null. */
    public Customer customerOrNull() {
        String id = Jwt.verifyAccess(bearer());
        return id == null ? null : State.customer(id);
    }

    /** The customer named by a valid access token; answers HTTP 401 otherwise. */
    public Customer customer() {
        Customer c = customerOrNull();
        if (c == null) throw ApiError.unauthorized();
        return c;
    }
}
