/*
 * Parses a JWT with the auth0 JWT library and returns one claim as a string, either the Id claim
 * or the exp claim. A token that fails to decode gives null rather than an exception, so callers
 * must check for null.
 */
package com.eltelor.utils.auth;

import com.auth0.android.jwt.Claim;
import com.auth0.android.jwt.DecodeException;
import com.auth0.android.jwt.JWT;

public class JWTDecoder
{
    public static String decodeToken(String token){
        try {
            JWT jwt = new JWT(token);
            Claim id = jwt.getClaim("Id");
            return id.asString();

        } catch (DecodeException exception){
            return null;
        }
    }

    public static String decodeExpireTime(String token){
        try {
            JWT jwt = new JWT(token);
            Claim expire = jwt.getClaim("exp");
            return expire.asString();

        } catch (DecodeException exception){
            return null;
        }
    }
}
