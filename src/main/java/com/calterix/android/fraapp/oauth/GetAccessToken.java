/*
 * Requests OAuth tokens with a form POST. gettoken builds a URL-encoded form with the
 * authorization code. post sends it and returns the JSON reply. Any failure, whether connecting,
 * an error status, an unreadable body or a non-JSON reply, gives null. GetRefreshAccessToken
 * reuses encode and post with a refresh_token form.
 */
package com.calterix.android.fraapp.oauth;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Trades an authorization code for tokens at the provider's token endpoint (form POST). Returns
 * the JSON reply with access_token and refresh_token, or null when the request fails.
 */
public class GetAccessToken {

    public JSONObject gettoken(String tokenUrl, String code, String clientId, String clientSecret,
                               String redirectUri, String grantType) {
        // Each value is URL-encoded, so characters such as "&" or "=" in a secret cannot split the
        // form.
        return post(tokenUrl, "code=" + encode(code) + "&client_id=" + encode(clientId)
                + "&client_secret=" + encode(clientSecret) + "&redirect_uri=" + encode(redirectUri)
                + "&grant_type=" + encode(grantType));
    }

    /**
     * null is sent as an empty value; an encoding failure also yields "".
     */
    protected static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    protected JSONObject post(String tokenUrl, String form) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(tokenUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "application/json");
            // Writing the body before reading the reply; the request goes out as a POST with this
            // form.
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();

            // HttpURLConnection throws here for 4xx and 5xx replies, which ends in the catch and
            // returns null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at end of stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                body.write(buffer, 0, read);
            }
            in.close();
            // A reply that is not a JSON object throws JSONException and so also gives null.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, releasing the connection.
                connection.disconnect();
            }
        }
    }
}
