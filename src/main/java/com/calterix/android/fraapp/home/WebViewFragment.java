/*
 * Shows a web page inside a tab fragment and decides which links stay in the embedded browser. The
 * page address is the GeoItem's URL property when one is present, otherwise a localized shop
 * address. onCreateCompatible fills the host whitelist from FRAData and installs a WebViewClient.
 * That client keeps whitelisted hosts in the WebView and hands all other links to another app. The
 * page is loaded through a request built by RequestTools, which supplies the URL and the headers.
 * The loadUrl variants repeat that selection and load only while the WebView has no URL yet, so
 * they must run after onCreateCompatible has found the views.
 */
package com.calterix.android.fraapp.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.oauth.RequestTools;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WebViewFragment extends TabsNavFragment {

    ProgressBar loadingAnimation;
    /**
     * Default for the flag that loadUrl(boolean) stores and passes to RequestTools for non-shop
     * pages.
     */
    public boolean showTop = true;
    /**
     * Set only by newInstance(GeoItem), directly on the field and not in the arguments Bundle.
     */
    private GeoItem geoItem;
    private String url;
    private WebView webView;
    /**
     * Entries may be bare domains or full URLs. Each fetchUrlWhitelist call appends to this list,
     * so entries can repeat, which does not change matching.
     */
    private List<String> whitelistedUrls = new ArrayList<>();

    TitleBarView viewTop;

    private boolean isWhitelisted(String url){
        String host = Uri.parse(url).getHost();
        if (host == null || host.isEmpty()) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        for(String whitelistedUrl : whitelistedUrls) {
            String domain = whitelistedUrl.trim();
            // Entries written as full URLs are reduced to their host. An unparsable entry is
            // skipped instead of being compared as raw text.
            if (domain.contains("://")) {
                domain = Uri.parse(domain).getHost();
                if (domain == null) {
                    continue;
                }
            }
            domain = domain.toLowerCase(Locale.ROOT);
            if (domain.isEmpty()) {
                continue;
            }
            // The leading dot stops one domain from matching a different domain that merely ends
            // with the same letters.
            if(host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the DOMAIN property of each whitelist item held in FRAData and skips null or empty
     * values.
     */
    private void fetchUrlWhitelist() {
        for(GeoItem item : FRAData.getInstance().urlWhitelist) {
            String whitelistedDomain = item.getProperty("DOMAIN");
            if(whitelistedDomain != null && !whitelistedDomain.isEmpty()) {
                whitelistedUrls.add(whitelistedDomain);
            }
        }
    }

    @Override
    protected void onCreateCompatible(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_web_view);
        // The whitelist must be filled before the WebViewClient below can be asked to route any
        // link.
        fetchUrlWhitelist();

        // Starts from the shop address and is replaced by a non-empty URL property of the GeoItem.
        url =  FRAStrings.getLCIDString("URL.ONLINESHOP31");
        if (geoItem != null) {
            if (geoItem.getProperty("URL") != null && geoItem.getProperty("URL").length() > 0) {
                url = geoItem.getProperty("URL");
            }
        }

        // Stored setting that is true only until the first shop visit, which resets it to false.
        boolean firstTimeOnShop = FRASettings.get(getContext(), FRASettings.SETTINGS_SHOP_FIRST_TIME, false);

        loadingAnimation = (ProgressBar) findViewById(R.id.progressBar1);
        webView = (WebView) findViewById(R.id.webView);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            // Uses the older four-argument error callback. It logs the failure and hides the
            // spinner so it does not keep turning after a failed load.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String summary = description + " errorCode: " + errorCode + " url: " + failingUrl;
                Log.e("fraapp3.0_request", summary);
                loadingAnimation.setVisibility(View.INVISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingAnimation.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Only a lowercase leading "http:" is rewritten to https: before the whitelist
                // check and loading.
                String target = request.getUrl().toString().replaceFirst("^http:", "https:");
                // whitelisted domains stay inside the web view, everything else opens externally
                if(isWhitelisted(target)) {
                    view.loadUrl(target);
                    // Returns false after also calling loadUrl, so whitelisted pages load inside
                    // this WebView.
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                try {
                    // Returning true below stops the WebView from loading the link itself. If no
                    // app can open it, the link is only logged.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("fraapp3.0_request", "No activity for url: " + target);
                }
                return true;
            }
        });

        String urlOnlineShop = FRAStrings.getLCIDString("URL.ONLINESHOP31");
        // The page is loaded here only when the address differs from the shop address, compared
        // ignoring case. The shop page is loaded later through loadUrl or scrollToTop.
        if (!url.equalsIgnoreCase(urlOnlineShop)) {
            AOEHttpReqeust aoeHttpReqeust = null;

            if (url.equals(FRAStrings.getLCIDString("URL.ONLINESHOP31"))) {

                if (firstTimeOnShop)
                    FRASettings.set(getContext(), FRASettings.SETTINGS_SHOP_FIRST_TIME, false);
                else {
                    try {
                        url = FRAStrings.getLCIDString("URL.ONLINESHOP33");
                    } catch (Exception e) {
                    }

                }

                aoeHttpReqeust = RequestTools.createRequest(url, true, true);
            } else
                aoeHttpReqeust = RequestTools.createRequest(url, false, false);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            webView.setWebChromeClient(new WebChromeClient());


            // Addresses ending in "pdf" get pinch zoom and zoom controls; other pages keep the
            // default settings.
            if (aoeHttpReqeust != null && aoeHttpReqeust.url != null && aoeHttpReqeust.url.endsWith("pdf")) {
                WebSettings webSettings = webView.getSettings();
                webSettings.setBuiltInZoomControls(true);
                webSettings.setSupportZoom(true);
            }
            webView.loadUrl(aoeHttpReqeust.url, aoeHttpReqeust.map);
        }
    }

    /**
     * Builds the shop tab: it has no GeoItem, so the shop address is used, and the title comes
     * from the WEBSHOP.TITLE string.
     */
    public static TabsNavFragment newInstance() {

        TabsNavFragment testFragment = new WebViewFragment();
        Bundle args = new Bundle();
        testFragment.setArguments(args);

        testFragment.setTitle(FRAStrings.getLCIDString("WEBSHOP.TITLE"));

        return testFragment;
    }

    /**
     * The title comes from the item's NAME property, and the item's URL overrides the shop
     * address.
     */
    public static TabsNavFragment newInstance(GeoItem geoItem) {

        WebViewFragment testFragment = new WebViewFragment();
        Bundle args = new Bundle();
        testFragment.setArguments(args);
        testFragment.setTitle(geoItem.getProperty("NAME"));

        testFragment.geoItem = geoItem;

        return testFragment;
    }

    /**
     * Loads the page first if nothing has been loaded yet. It scrolls back to the top only when
     * the current page is the shop address.
     */
    public void scrollToTop() {
        if (webView != null && webView.getUrl() == null) {
            loadUrl();
        }
        if (webView != null) {
            if (webView.getUrl() != null) {
                if (webView.getUrl().equalsIgnoreCase(FRAStrings.getLCIDString("URL.ONLINESHOP31"))) {
                    webView.scrollTo(0, 0);
                }
            }
        }

    }

    /**
     * Does nothing once the WebView has a URL. webView is dereferenced before it is looked up
     * again, so onCreateCompatible must have run first.
     */
    public void loadUrl() {

        if (webView.getUrl() == null) {
            url = FRAStrings.getLCIDString("URL.ONLINESHOP31");

            if (geoItem != null) {
                if (geoItem.getProperty("URL") != null && geoItem.getProperty("URL").length() > 0) {
                    url = geoItem.getProperty("URL");
                }
            }

            boolean firstTimeOnShop = FRASettings.get(getContext(), FRASettings.SETTINGS_SHOP_FIRST_TIME, false);

            loadingAnimation = (ProgressBar) findViewById(R.id.progressBar1);
            webView = (WebView) findViewById(R.id.webView);
            CookieManager.getInstance().setAcceptCookie(true);

            AOEHttpReqeust aoeHttpReqeust = null;

            if (url.equals(FRAStrings.getLCIDString("URL.ONLINESHOP31"))) {

                // On the first visit only the flag is cleared. On later visits the ONLINESHOP33
                // string replaces the address, and a failure there keeps the previous address.
                if (firstTimeOnShop)
                    FRASettings.set(getContext(), FRASettings.SETTINGS_SHOP_FIRST_TIME, false);
                else {
                    try {
                        url = FRAStrings.getLCIDString("URL.ONLINESHOP33");
                    } catch (Exception e) {
                    }

                }

                aoeHttpReqeust = RequestTools.createRequest(url, true, true);
            } else
                aoeHttpReqeust = RequestTools.createRequest(url, false, true);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            webView.setWebChromeClient(new WebChromeClient());


            if (aoeHttpReqeust != null && aoeHttpReqeust.url != null && aoeHttpReqeust.url.endsWith("pdf")) {
                WebSettings webSettings = webView.getSettings();
                webSettings.setBuiltInZoomControls(true);
                webSettings.setSupportZoom(true);
            }
            webView.loadUrl(aoeHttpReqeust.url, aoeHttpReqeust.map);
        }

    }

    /**
     * Same as loadUrl(), but stores showTop and passes it as the third RequestTools flag for
     * non-shop pages.
     */
    public void loadUrl(boolean showTop) {
        this.showTop=showTop;
        if (webView.getUrl() == null) {
            url = FRAStrings.getLCIDString("URL.ONLINESHOP31");

            if (geoItem != null) {
                if (geoItem.getProperty("URL") != null && geoItem.getProperty("URL").length() > 0) {
                    url = geoItem.getProperty("URL");
                }
            }

            boolean firstTimeOnShop = FRASettings.get(getContext(), FRASettings.SETTINGS_SHOP_FIRST_TIME, false);

            loadingAnimation = (ProgressBar) findViewById(R.id.progressBar1);
            webView = (WebView) findViewById(R.id.webView);
            CookieManager.getInstance().setAcceptCookie(true);

            AOEHttpReqeust aoeHttpReqeust = null;

            if (url.equals(FRAStrings.getLCIDString("URL.ONLINESHOP31"))) {

                if (firstTimeOnShop)
                    FRASettings.set(getContext(), FRASettings.SETTINGS_SHOP_FIRST_TIME, false);
                else {
                    try {
                        url = FRAStrings.getLCIDString("URL.ONLINESHOP33");
                    } catch (Exception e) {
                    }

                }

                aoeHttpReqeust = RequestTools.createRequest(url, true, true);
            } else
                aoeHttpReqeust = RequestTools.createRequest(url, false, this.showTop);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            webView.setWebChromeClient(new WebChromeClient());


            if (aoeHttpReqeust != null && aoeHttpReqeust.url != null && aoeHttpReqeust.url.endsWith("pdf")) {
                WebSettings webSettings = webView.getSettings();
                webSettings.setBuiltInZoomControls(true);
                webSettings.setSupportZoom(true);
            }
            webView.loadUrl(aoeHttpReqeust.url, aoeHttpReqeust.map);
        }

    }
}
