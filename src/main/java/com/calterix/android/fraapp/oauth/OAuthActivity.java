/*
 * Runs the interactive OAuth authorization-code login inside a WebView and exchanges the resulting
 * code for tokens. onCreate copies the endpoint and client settings from the app's oAuth
 * configuration item into static fields, then loads the authorization page. The WebViewClient
 * checks each finished page for a redirect back to the configured redirect URI that carries
 * "?code=". When a new code appears, it is saved in settings and TokenGet runs. TokenGet reads the
 * code back from settings, posts it to the token endpoint off the UI thread, and on success stores
 * both tokens, marks the user logged in and finishes the activity.
 */
package com.calterix.android.fraapp.oauth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.general.TrackingTools;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.watchlist.Watchlist;
import com.calterix.android.geoitems.GeoItem;
import com.ralnoro.mkt.mobile.sdk.SASCollector;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthActivity extends BaseActivity {
    private WebView webView;
    /**
     * Last authorization code handled; onPageFinished compares against it so that a redirect page
     * finishing twice with the same code starts only one token request.
     */
    private String authCode = "";
    /**
     * Set to true only after a successful token exchange; while true, onPageFinished ignores
     * further code redirects.
     */
    private boolean authComplete = false;
    /**
     * These static fields are overwritten on every onCreate from the configuration item and are
     * also read by the static isRedirectUrl and by TokenGet, so they hold whatever the most recent
     * instance loaded.
     */
    public static String OAUTH_URL = "";
    public static String OAUTH_ACCESS_TOKEN_URL = "";
    public static String CLIENT_ID = "";
    public static String CLIENT_SECRET = "";
    public static String ACCOUNT_TYPE = "";
    public static String REDIRECT_URI = "";
    /**
     * Grant type sent with the authorization code in TokenGet's token request.
     */
    private static String GRANT_TYPE_AUTH = "authorization_code";
    private static String GRANT_TYPE_REFRESH = "refresh_token";
    TitleBarView viewTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oauth);
        // Each getProperty key below maps one configuration property onto the matching static
        // field used by the login URL, the redirect check and the token request.
        GeoItem oAuthItem = FRAData.getInstance ().oAuthItem;
        OAUTH_URL = oAuthItem.getProperty("AUTHORIZATIONURL");
        OAUTH_ACCESS_TOKEN_URL = oAuthItem.getProperty("TOKENURL");
        CLIENT_ID = oAuthItem.getProperty("CLIENTID");
        CLIENT_SECRET = oAuthItem.getProperty("CLIENTSECRET");
        ACCOUNT_TYPE = oAuthItem.getProperty("ACCOUNTTYPE");
        REDIRECT_URI = oAuthItem.getProperty("REDIRECTURL");
        // Top Bar
        View view = findViewById(R.id.view_home_top);
        viewTop = new TitleBarView(view, this);
        viewTop.setDropDownDelegate(null);
        TrackingTools.getInstance ().keepModule = true;
        viewTop.updateTitle(FRAStrings.getLCIDString("AUTH.LOGIN"));
		webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // response_type=code asks the provider to redirect back to REDIRECT_URI with the code in
        // the query, which onPageFinished looks for.
        String url = OAUTH_URL + "?client_id=" + CLIENT_ID + "&redirect_uri=" + REDIRECT_URI + "&response_type=code";
        webView.loadUrl(url);

       webView.setWebViewClient(new WebViewClient() {
           // A single Intent is reused for both the success result and the access-denied result,
           // so extras from an earlier page can remain on it.
           Intent resultIntent = new Intent();
           @Override
           public void onPageStarted(WebView view, String url, Bitmap favicon) {
               super.onPageStarted(view, url, favicon);
               isRedirected = false;
           }
           @Override
           public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
               // Stops the failing load so the WebView does not keep working on a page that
               // errored.
               view.stopLoading();
               super.onReceivedError(view, errorCode, description, failingUrl);
           }
           @Override
           public boolean shouldOverrideUrlLoading(WebView view, String url) {
               isRedirected = true;
               // Returning false lets the WebView follow the redirect itself, so the redirect page
               // loads here and reaches onPageFinished.
               return false;
           }
           @Override
           public void onPageFinished(WebView view, String url) {
               super.onPageFinished(view, url);
               // The contains check must come first: isRedirectUrl calls indexOf("?code=") and
               // would get -1 without it. Example: url "R/?code=abc" with REDIRECT_URI "R" gives
               // base "R/", stripped to "R", so it matches.
               if (url.contains("?code=") && isRedirectUrl(url) && authComplete != true) {
                   // Takes everything after "?code=" (6 characters), so "R?code=abc&state=x"
                   // yields "abc&state=x".
                   String code = url.substring(url.indexOf("?code=") + 6);
                   if ( !authCode.equalsIgnoreCase(code) ) { //To restict multiple server calls
                       authCode = code;
                       resultIntent.putExtra("authorization_code", authCode);
                       setResult(Activity.RESULT_OK, resultIntent);
                        // The code is saved before execute because TokenGet reads it from settings
                        // in onPreExecute instead of receiving it as an argument.
                        FRASettings.setString(OAuthActivity.this.webView.getContext(),
                                FRASettings.SETTINGS_AOE_AUTHCODE, authCode);
                       new TokenGet().execute();
                   }

               } else if (url.contains("error=access_denied")) {
                   // On denial the result is set to RESULT_CANCELED, but the activity stays open
                   // on the error page.
                   resultIntent.putExtra("code", authCode);
                   authComplete = false;
                   OAuthActivity.this.setResult(Activity.RESULT_CANCELED, resultIntent);
               }
           }
       });
	}
    private boolean isRedirected;

    /**
     * Precondition: url contains "?code=". An empty or null REDIRECT_URI never matches, so no code
     * is accepted until the configuration provides one.
     */
    private static boolean isRedirectUrl(String url) {
        if (REDIRECT_URI == null || REDIRECT_URI.length() == 0) return false;
        String base = url.substring(0, url.indexOf("?code="));
        return stripTrailingSlashes(base).equals(stripTrailingSlashes(REDIRECT_URI));
    }

    /**
     * Removes every trailing '/', so "a//" becomes "a" and "///" becomes "".
     */
    private static String stripTrailingSlashes(String value) {
        int end = value.length();
        while (end > 0 && value.charAt(end - 1) == '/') end--;
        return value.substring(0, end);
    }

    /**
     * Exchanges the stored authorization code for access and refresh tokens. onPreExecute runs on
     * the UI thread, doInBackground on a worker, and onPostExecute on the UI thread again.
     */
    private class TokenGet extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;
        String Code;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When the activity is already finishing, neither the dialog nor Code is set, so
            // doInBackground sends a null code.
            if (!OAuthActivity.this.isFinishing( ))
            {
                pDialog = new ProgressDialog(OAuthActivity.this);
                pDialog.setMessage("Contacting Server ...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                Code = FRASettings.getString(OAuthActivity.this.getApplicationContext(),
                        FRASettings.SETTINGS_AOE_AUTHCODE, "");
                pDialog.show();
            }
        }
        @Override
        protected JSONObject doInBackground(String... args) {
            GetAccessToken jParser = new GetAccessToken();
            // A null result is handled in onPostExecute as a failed exchange, with no tokens
            // stored.
            JSONObject json = jParser.gettoken(OAUTH_ACCESS_TOKEN_URL, Code, CLIENT_ID, CLIENT_SECRET, REDIRECT_URI, GRANT_TYPE_AUTH );
            return json;
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            try {
            if (pDialog != null && pDialog.isShowing() && !OAuthActivity.this.isFinishing()) {
                 pDialog.dismiss();
            }
            if (json != null) {
                try {
                    // getString throws JSONException when a key is missing. If only refresh_token
                    // is missing, the access token has already been saved when the catch records
                    // "Fail".
                    String tok = json.getString("access_token");
                    FRASettings.setString(OAuthActivity.this.getApplicationContext(),
                            FRASettings.SETTINGS_AOE_ACCES_TOKEN,tok);
                    String refreshTok = json.getString("refresh_token");
                    FRASettings.setString(OAuthActivity.this.getApplicationContext(),
                            FRASettings.SETTINGS_AOE_REFRESH_TOKEN, refreshTok);
                    // loggedin sets the logged-in flag and starts the background fetch of user
                    // data.
                    OAuthTools.loggedin();
                    // The two-argument constructor with false decodes the JWT payload itself, so
                    // userID comes from its "sub" claim.
                    OAuthToken newAccount = new OAuthToken(tok, false);
                    SASCollector.getInstance ().identityWithType ("customer_id", newAccount.userID);
                    Watchlist.getInstance ().reloadWatchlist (null,TabsActivity.getInstance ());
                    TrackingTools.getInstance ( ).setArea(FRAStrings.getLCIDString("AUTH.LOGIN"), "Success", "");
                    authComplete=true;
                    // authComplete is set before finish so that a late onPageFinished cannot start
                    // a second exchange.
                    OAuthActivity.this.finish();
                } catch (JSONException e) {
                    TrackingTools.getInstance ( ).setArea(FRAStrings.getLCIDString("AUTH.LOGIN"), "Fail", "");
                    e.printStackTrace();
                }
            } else {
                // A null response only dismisses the dialog; the activity stays on the WebView and
                // no tracking event is recorded.
                if (pDialog != null && pDialog.isShowing()&& !OAuthActivity.this.isFinishing()) {
                    pDialog.dismiss();
                }
            }
        }
            catch (Exception ex){
                // Any other exception after the dialog step is reported as a failed login.
                TrackingTools.getInstance ( ).setArea(FRAStrings.getLCIDString("AUTH.LOGIN"), "Fail", "");
                ex.printStackTrace();
            }
        }

    }
}
