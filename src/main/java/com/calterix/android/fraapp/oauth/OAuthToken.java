package com.calterix.android.fraapp.oauth;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the claims of a JWT payload: expiry, kind and user ID. Fields stay null when the claim is
 * missing.
 */
public class OAuthToken
{
    JSONObject obj = null;

    public String token;
    public Date expire;
    public OAuthTokenKind type = OAuthTokenKind.UNDEF;
    public String userID;
    public String decodedString;

    /**
     * Constructor for OAuth Token identification
     * */
    public OAuthToken(String token) {
        this.token =token;
        String exp = null;
        String typ = null;
        String sub = null;
        try {
            obj = new JSONObject (token);
            // "sub" and "typ" are read only when "exp" is present. If "typ" is missing, "sub" has
            // already been read.
            exp = obj.getString ("exp");
            try {
                sub = obj.getString ("sub");
                typ = obj.getString ("typ");
            } catch (JSONException exc) {
                // just ignore this chapter
            }
        } catch (JSONException err) {
            // just ignore this chapter
        }
        if (exp!=null && exp.length ()!=0) {
            // "exp" is in seconds; appending "000" makes milliseconds, e.g. "1700000000" becomes
            // 1700000000000.
            expire = new Date (Long.parseLong (exp+"000"));
        }
        if (typ==null || typ.length ()==0) {
            type = OAuthTokenKind.ACCESS; // no typ field means access token
        } else {
            // Any other typ value, compared case-sensitively, leaves type as UNDEF.
            if (typ.equals ("REFRESH")) {
                type = OAuthTokenKind.REFRESH;
            }
        }
        if (sub!=null && sub.length ()!=0) {
            userID = sub;

        }
    }

    /**
     * isEncoded false: tok is a raw JWT and is decoded to payload JSON first. true: tok is already
     * payload JSON. decodedString keeps tok as passed in.
     */
    public OAuthToken(String tok, boolean isEncoded) {
        decodedString = tok;
        if (!isEncoded) {
            String decodeToken = JWTDecoder.jwtDecoder (decodedString);
            token = decodeToken;
        } else {
            token = tok;
        }
        String exp = null;
        String typ = null;
        String sub = null;
        try {
            obj = new JSONObject (token);
            exp = obj.getString ("exp");

            try {
                sub = obj.getString ("sub");
                typ = obj.getString ("typ");
            } catch (JSONException exc) {
                // just ignore this chapter
            }

        } catch (JSONException err) {
            // just ignore this chapter
        }

        if (exp!=null && exp.length ()!=0) {
            expire = new Date (Long.parseLong (exp+"000"));
        }
        if (typ==null || typ.length ()==0) {
            type = OAuthTokenKind.ACCESS; // no typ field means access token
        } else {
            if (typ.equals ("REFRESH")) {
                type = OAuthTokenKind.REFRESH;
            }
        }

        if (sub!=null && sub.length ()!=0) {
            userID = sub;

        }
    }

    /**
     * Get Value from OAuth Tokan
     * @param key - The key which want to fetch from OAuthToken
     * @return The value of the given key from OAuthTokan*/
    public String getFromData(String key) {
        // Returns "" when the key is absent or the payload did not parse.
        String result = "";
        try {
            result = obj.getString (key);
        } catch (Exception e) {
            // ignore: key is unknown or not set
        }
        return result;
    }
}
