/*
 * Exchanges the stored refresh token for new tokens on a background thread;
 * OAuthTools.refreshToken starts it. doInBackground reads the refresh token and endpoint settings
 * at run time and sends a refresh_token grant through GetRefreshAccessToken. onPostExecute saves
 * both returned tokens and calls OAuthTools.loggedin to reload user data.
 */
package com.calterix.android.fraapp.oauth;

import android.os.AsyncTask;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.geoitems.GeoItem;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshAccessToken extends AsyncTask<String, String, JSONObject>
{

    String code;
    FRAData data = FRAData.getInstance ();
    GeoItem oAuth = data.oAuthItem;
    String OAUTH_ACCESS_TOKEN_URL = oAuth.getProperty("TOKENURL");
    String CLIENT_ID = oAuth.getProperty("CLIENTID");
    String CLIENT_SECRET = oAuth.getProperty("CLIENTSECRET");
    String REDIRECT_URI = oAuth.getProperty("REDIRECTURL");
    String GRANT_TYPE_REFRESH = "refresh_token";

    @Override
    protected JSONObject doInBackground(String... strings) {
        GeoItem oAuth = FRAData.getInstance ().oAuthItem;
        // Read at run time, so the latest stored refresh token is sent; it is an empty string if
        // none is stored.
        code = FRASettings.getString(TabsActivity.getInstance (), FRASettings.SETTINGS_AOE_REFRESH_TOKEN, "");
        String OAUTH_ACCESS_TOKEN_URL = oAuth.getProperty("TOKENURL");
        String CLIENT_ID = oAuth.getProperty("CLIENTID");
        String CLIENT_SECRET = oAuth.getProperty("CLIENTSECRET");
        String REDIRECT_URI = oAuth.getProperty("REDIRECTURL");
        String GRANT_TYPE_REFRESH = "refresh_token";
        GetRefreshAccessToken jParser = new GetRefreshAccessToken();
        return jParser.gettoken( OAUTH_ACCESS_TOKEN_URL, code, CLIENT_ID, CLIENT_SECRET, REDIRECT_URI, GRANT_TYPE_REFRESH );

    }

    @Override
    protected void onPostExecute(JSONObject json){
        // A null response changes nothing: the old tokens stay, and the loggedin flag remains as
        // getLogStatus set it.
        if (json!=null) {
            try {
                String tok = json.getString( "access_token" );
                FRASettings.setString(TabsActivity.getInstance (), FRASettings.SETTINGS_AOE_ACCES_TOKEN, tok);

                // If refresh_token is missing, the new access token is already saved but loggedin
                // is not called.
                String refreshTok = json.getString( "refresh_token" );
                FRASettings.setString(TabsActivity.getInstance (), FRASettings.SETTINGS_AOE_REFRESH_TOKEN, refreshTok);

                OAuthTools.loggedin();


            } catch ( JSONException e ) {
                e.printStackTrace( );
            }
        }
    }
}
