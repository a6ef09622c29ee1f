package com.calterix.android.fraapp.oauth;

import org.json.JSONObject;

/**
 * Trades a refresh token for new tokens at the token endpoint; null when the request fails.
 */
public class GetRefreshAccessToken extends GetAccessToken {

    @Override
    public JSONObject gettoken(String tokenUrl, String refreshToken, String clientId, String clientSecret,
                               String redirectUri, String grantType) {
        return post(tokenUrl, "refresh_token=" + encode(refreshToken) + "&client_id=" + encode(clientId)
                + "&client_secret=" + encode(clientSecret) + "&redirect_uri=" + encode(redirectUri)
                + "&grant_type=" + encode(grantType));
    }
}
