package com.calterix.android.fraapp.oauth;

import com.calterix.android.fraapp.data.FRAData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Loads the user's profile and loyalty data. The endpoints come from the OAUTH2 item (USERDATAURL,
 * LPDATAURL); the user ID is appended and the access token is sent as the access_token parameter.
 */
public class UserDataLoader {

    public static String createUserDataURL(String userId, String accessToken) {
        return FRAData.getInstance().oAuthItem.getProperty("USERDATAURL") + userId
                + "?access_token=" + GetAccessToken.encode(accessToken);
    }

    public static String createLPDataURL(String userId, String accessToken) {
        return FRAData.getInstance().oAuthItem.getProperty("LPDATAURL") + userId
                + "?access_token=" + GetAccessToken.encode(accessToken);
    }

    /**
     * Every top-level member of the JSON reply as a string; a nested object stays as its JSON
     * text. null when the request fails.
     */
    public static HashMap<String, String> getDataFrom(String url) {
        try {
            InputStream in = new URL(url).openStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            try {
                while ((read = in.read(buffer)) > 0) {
                    body.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }

            JSONObject json = new JSONObject(body.toString("UTF-8"));
            HashMap<String, String> map = new HashMap<String, String>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
