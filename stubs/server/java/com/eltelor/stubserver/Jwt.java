// Part of the replacement backend for the wallet app (stubs/server): JWT access tokens (HS256, server-local key).
package com.eltelor.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Access tokens carry the claims the app decodes: "Id" (customer id, string) and "exp" (epoch seconds). */
public class Jwt {
    /** Lifetime of an access token. */
    public static long accessSeconds = 30 * 60;
    private static final byte[] KEY = new byte[32];
    private static final SecureRandom RANDOM = new SecureRandom();
    static {
        RANDOM.nextBytes(KEY);
    }

    public static String issueAccess(String customerId) {
        long now = Instant.now().getEpochSecond();
        JsonObject claims = Env.obj("Id", customerId, "iat", now, "exp", now + accessSeconds);
        String head = b64(Env.obj("alg", "HS256", "typ", "JWT").toString().getBytes(StandardCharsets.UTF_8));
        String body = b64(claims.toString().getBytes(StandardCharsets.UTF_8));
        return head + "." + body + "." + b64(sign(head + "." + body));
    }

    /** Customer id of a well-signed, unexpired access token; null otherwise. */
    public static String verifyAccess(String token) {
        if (token == null) return null;
        String[] p = token.split("\\.");
        if (p.length != 3) return null;
        if (!MessageDigest.isEqual(b64(sign(p[0] + "." + p[1])).getBytes(StandardCharsets.UTF_8),
                p[2].getBytes(StandardCharsets.UTF_8))) return null;
        try {
            JsonObject claims = JsonParser.parseString(
                    new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (claims.get("exp").getAsLong() <= Instant.now().getEpochSecond()) return null;
            return claims.get("Id").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** An opaque random token (refresh tokens; State keeps what they stand for). */
    public static String randomToken() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return b64(b);
    }

    private static byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
