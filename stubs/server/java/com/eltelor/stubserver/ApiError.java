// Part of the replacement backend for the wallet app (stubs/server): a business error answered as an envelope.
package com.eltelor.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Throw from a handler to answer {success:false, status, message, data} (HTTP 200 by default,
 * as the app reads business errors from the body). data defaults to the message, since many
 * callers read a failure's data as a string.
 */
public class ApiError extends RuntimeException {
    public final int httpCode;
    public final String status;
    public final Object data;
    private JsonObject body;

    public ApiError(String message) {
        this(200, "01", message);
    }

    public ApiError(String status, String message) {
        this(200, status, message);
    }

    public ApiError(String status, String message, Object data) {
        super(message);
        this.httpCode = 200;
        this.status = status;
        this.data = data;
    }

    public ApiError(int httpCode, String status, String message) {
        super(message);
        this.httpCode = httpCode;
        this.status = status;
        this.data = message;
    }

    /** Answers this exact body instead of the default envelope (for the voting/CMS envelopes). */
    public static ApiError withBody(JsonObject body) {
        ApiError e = new ApiError("01", String.valueOf(body));
        e.body = body;
        return e;
    }

    public static ApiError unauthorized() {
        return new ApiError(401, "401", "Unauthorized");
    }

    JsonElement body() {
        return body != null ? body : Env.fail(status, getMessage(), data);
    }
}
