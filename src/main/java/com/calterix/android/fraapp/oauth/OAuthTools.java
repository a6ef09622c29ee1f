/*
 * Keeps the app's login state in settings: the "loggedin" flag, the stored access and refresh
 * tokens, and the profile fields fetched after login. getLogStatus decodes the stored tokens to
 * decide whether the session is valid. It starts a RefreshAccessToken when only the access token
 * has lapsed, and clears everything through loggedout when the refresh token has lapsed too.
 * loggedin runs after each successful token response: it sets the flag and fetches user data on a
 * background thread, which fetches LP data in turn when the registration type is "LP". Settings
 * are read and written with TabsActivity.getInstance() as the Context, except in
 * getRefreshToken(Context).
 */
package com.calterix.android.fraapp.oauth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.tabs.TabsActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthTools {

    /**
     * Check if token has expired or not
     *
     * @param access - Takes OAuthToken account
     * @return - returns true if it has expired, otherwise false
     */
    private static boolean isTokenExpired(OAuthToken access) {
        Calendar c = Calendar.getInstance();
        Date now = c.getTime();
        // A token whose expiry equals the current time counts as expired. This requires
        // access.expire to be set, which OAuthToken does only when the payload has a non-empty
        // exp.
        if (!access.expire.after(now)) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Check weather network is available or not*/
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true while a network is still connecting, not only once it is connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * AsyncTask to get the access token using refresh token
     * */
    private static void refreshToken() {
       // Fire-and-forget: this returns before the new tokens are stored, and
       // RefreshAccessToken.onPostExecute saves them later.
       new RefreshAccessToken().execute();
    }

    /**
     * Check if access token has expired or not
     * @return - returns true if it is expired*/
    private static boolean isAccessTokenExpired() {
        OAuthToken checkAccess;
        // The stored value is the raw JWT; only its decoded payload JSON is handed to the
        // one-argument constructor. An empty stored value counts as expired.
        String accesToke = FRASettings.getString(TabsActivity.getInstance (), FRASettings.SETTINGS_AOE_ACCES_TOKEN, "");
        if (accesToke.length() != 0) {
            String decodeToken = JWTDecoder.jwtDecoder(accesToke);
           checkAccess = new OAuthToken(decodeToken);
        } else {
           return true;
        }
       return isTokenExpired(checkAccess);
    }

    /**
     * Check if refresh token has expired or not
     * @return - returns true if it is expired*/
    private static boolean isRefreshTokenExpired() {
        OAuthToken checkRefresh;
        // Same check as for the access token, applied to the stored refresh token.
        String refreshTokenCode = FRASettings.getString(TabsActivity.getInstance(),
                FRASettings.SETTINGS_AOE_REFRESH_TOKEN, "");
        if (refreshTokenCode.length() != 0) {
            String decodeToken = JWTDecoder.jwtDecoder(refreshTokenCode);
            checkRefresh = new OAuthToken(decodeToken);
        } else {
            return true;
        }
        return isTokenExpired(checkRefresh);
    }

    /**
     * Checks if user logged in previously, but access token is expired and refresh is nor refreshing
     * @return - return true if user does not have token but loggedin value is true*/
    public static boolean neverLoggedIn() {
        // True only when the flag says logged in but no access token is stored.
        if ( FRASettings.get( TabsActivity.getInstance (), "loggedin", false)
                && FRASettings.getString(TabsActivity.getInstance(), FRASettings.SETTINGS_AOE_ACCES_TOKEN,"").length () == 0) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Return the access token
     * @return - return acceess token*/
    private static OAuthToken getAccount() {
        OAuthToken myAccount = null;
        String accesToke = FRASettings.getString(TabsActivity.getInstance (), FRASettings.SETTINGS_AOE_ACCES_TOKEN,"");
        // Returns null when no access token is stored, which getLogStatus treats like an expired
        // token.
        if(accesToke.length () != 0){
            String decodeToken = JWTDecoder.jwtDecoder(accesToke);
            myAccount = new OAuthToken(decodeToken);
        }
        return myAccount;
    }

    /**
     * Return the status of user weather loggedin or not
     * @return - return true if user logged in*/
    public static boolean getLogStatus() {
        OAuthToken myAccount;
        myAccount=OAuthTools.getAccount();
        // With no access token or an expired one, a live refresh token keeps the user logged in.
        // The method returns true at once, before the refresh has finished. Otherwise everything
        // is cleared and false is returned.
        if ( myAccount==null || isAccessTokenExpired( ) ) {
            if (!isRefreshTokenExpired( ) ) {
                refreshToken();
               FRASettings.set( TabsActivity.getInstance(), "loggedin", true ) ;
                return  true;
            }else{
                FRASettings.set( TabsActivity.getInstance(), "loggedin", false ) ;
                loggedout();
                return false;
            }
        } else {
            // With a valid access token, the stored flag decides the result, and the tokens are
            // kept even when the flag is false.
            if (!FRASettings.get( TabsActivity.getInstance(), "loggedin", false)) {
                FRASettings.set( TabsActivity.getInstance(), "loggedin", false) ;
                return  false;
            }else if ( FRASettings.get( TabsActivity.getInstance(), "loggedin", false)) {
                return  true;
            } else {
                loggedout();
                return false;
            }
        }
    }

    /**
     * Return the OAuthToken which has Access Token
     * @return - return access token*/
    private static OAuthToken getAccessToken() {
        OAuthToken aToken;
        String tok = FRASettings.getString(TabsActivity.getInstance (), FRASettings.SETTINGS_AOE_ACCES_TOKEN, "");
        // An empty stored token decodes to an empty payload, which leaves obj null. getFromData
        // then returns "" for every key, so the user id is "" rather than null.
        aToken = new OAuthToken(tok, false);
        return aToken;
    }

    /**
     * Get the User Data using the access token
     * */
    private static void getUserData()
    {
        // The network request runs on a new thread, and its results are applied on TabsActivity's
        // UI thread.
        new Thread()
        {
            @Override
            public void run()
            {
                String url = UserDataLoader.createUserDataURL(OAuthTools.getUserIdFromToken(getAccessToken()),
                        FRASettings.getString(TabsActivity.getInstance(), FRASettings.SETTINGS_AOE_ACCES_TOKEN, ""));
                final HashMap <String, String> map = UserDataLoader.getDataFrom(url);

                TabsActivity.getInstance ( ).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (map != null) {
                            // Stores whatever map.get returns, which is null when
                            // registration_type is absent. The display name is saved only when
                            // both name parts are present.
                            FRASettings.setString(TabsActivity.getInstance(), FRASettings.Settings_Oauth_RegistrationType,
                                    map.get("registration_type"));
                            if (map.containsKey("firstname") && map.containsKey("lastname")) {
                                String name = map.get("firstname")
                                        + " " + map.get("lastname");
                                FRASettings.setString(TabsActivity.getInstance(),
                                        FRASettings.Settings_Oauth_UserName, name);
                            }
                        }
                        // Reads the stored type, so a type saved by an earlier call still triggers
                        // the LP fetch when this request returned no map.
                        if (FRASettings.getString(TabsActivity.getInstance(),
                                FRASettings.Settings_Oauth_RegistrationType, "").equals("LP")) {
                           getLPData();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Get the user data where Registration type is LP
     * */
    private static void getLPData()
    {
        // Runs on its own thread and writes settings directly from it. A null response changes
        // nothing, and a missing loyaltyStatus logs the user out.
        new Thread()
        {
            @Override
            public void run()
            {
                String url = UserDataLoader.createLPDataURL(OAuthTools.getUserIdFromToken(getAccessToken()),
                        FRASettings.getString(TabsActivity.getInstance(), FRASettings.SETTINGS_AOE_ACCES_TOKEN, ""));
                HashMap <String, String> map = UserDataLoader.getDataFrom(url);
                if (map == null) {
                    return;
                }

                String statusData  = map.get("loyaltyStatus");
                try {
                    if (statusData==null) {
                         loggedout( );
                    } else {
                        // loyaltyStatus is itself a JSON string. If statusLevel or membershipDate
                        // is missing, getString throws, the catch logs it, and any level saved
                        // just before is kept.
                        JSONObject json = new JSONObject(statusData);

                        String level = json.getString("statusLevel");
                        FRASettings.setString(TabsActivity.getInstance (), FRASettings.Settings_Oauth_StatusLevel, level);
                        if (json.getString("membershipDate")!=null) {
                            FRASettings.setString(TabsActivity.getInstance (), FRASettings.Settings_Oauth_StatusModified,
                                    json.getString("membershipDate"));
                        }
                    }
                } catch (JSONException e) {
                    Log.e("System.err", e.getMessage());
                }
                // membershipId is saved whenever loyaltyStatus was present, even if parsing it
                // failed.
                if (statusData != null) {
                    FRASettings.setString(TabsActivity.getInstance (), FRASettings.Settings_Oauth_MembershipID, map.get("membershipId"));
                }

                TabsActivity.getInstance ( ).runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }.start();
    }

    /**
     * Remove the user information from Shared Pref where user LOGGED OUT
     * */
    public static void loggedout()
    {
        // Clears the flag, the auth code, both tokens and every profile field by writing empty
        // strings, then removes the login cookies.
        FRASettings.set( TabsActivity.getInstance(), "loggedin", false ) ;

        FRASettings.setString(TabsActivity.getInstance (), FRASettings.SETTINGS_AOE_AUTHCODE, "");
        FRASettings.setString( TabsActivity.getInstance(), FRASettings.SETTINGS_AOE_ACCES_TOKEN, "");
        FRASettings.setString( TabsActivity.getInstance(), FRASettings.SETTINGS_AOE_REFRESH_TOKEN, "");
        FRASettings.setString( TabsActivity.getInstance(), FRASettings.Settings_Oauth_RegistrationType, "");
        FRASettings.setString( TabsActivity.getInstance(), FRASettings.Settings_Oauth_StatusLevel, "");
        FRASettings.setString(TabsActivity.getInstance(), FRASettings.Settings_Oauth_StatusModified, "");
        FRASettings.setString( TabsActivity.getInstance(), FRASettings.Settings_Oauth_UserName, "");
        FRASettings.setString( TabsActivity.getInstance(), FRASettings.Settings_Oauth_MembershipID, "");
        try{
        CookieManager cm = CookieManager.getInstance();
        String url = FRAData.getInstance().oAuthItem.getProperty("AUTHORIZATIONURL");
        String cookieString = cm.getCookie(url);
        // Example: "a=1; b=2" splits into "a=1" and " b=2". Each name, with its leading space
        // kept, is reset to "name=". The remember-me cookie named in the check is left in place.
        String[] cookies = cookieString.split(";");
       for(String cookie : cookies) {
           String[] cookieParts = cookie.split("=");
           if((cookieParts.length > 0) && (!cookieParts[0].contains("KEYCLOAK_REMEMBER_ME"))){ //Removes all  cookies except KEYCLOAK_REMEMBER_ME from cookiemanager
               cm.setCookie(url, cookieParts[0] + "=");//Removes a single cookie by url,expects cookie name as cookieName=;
           }
       }
        // Pushes the cookie changes through the sync manager. If there are no cookies, the null
        // string makes split throw, and the catch skips this step.
        CookieSyncManager.createInstance(TabsActivity.getInstance( )).sync();
        }catch (Exception e){
            //No impact on user
        }
    }

    static OAuthTools instance = new OAuthTools();
    private static OAuthTools getInstance() {
        return instance;
    }

    public void removeAccount() {
    }



    /**
     * Called after every successful token response, from both the login screen and the refresh
     * task.
     */
    public static void loggedin() {
        FRASettings.set(TabsActivity.getInstance(), "loggedin", true);
        if( FRASettings.getString(TabsActivity.getInstance(), FRASettings.SETTINGS_PICTURE_BASE64, "").equalsIgnoreCase("")){
        }
        getUserData();
    }

    private static String getUserNameFromToken(OAuthToken aToken) {
        if (aToken == null) return null;
        return aToken.getFromData("name");
    }

    private static String getUserIdFromToken(OAuthToken aToken) {
        // Returns null only for a null token, and "" when the sub claim is missing.
        if (aToken == null) return null;
        return aToken.getFromData("sub");
    }

    public static String getRefreshToken() {
        String ret = FRASettings.getString(TabsActivity.getInstance (), FRASettings.SETTINGS_AOE_REFRESH_TOKEN, "");
        return ret;
    }

    /**
     * Same as the no-argument overload, but with a caller-supplied Context instead of the
     * TabsActivity instance.
     */
    public static String getRefreshToken(Context context) {
        String ret = FRASettings.getString(context, FRASettings.SETTINGS_AOE_REFRESH_TOKEN, "");
        return ret;
    }

}
