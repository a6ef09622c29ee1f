/*
 * Builds an AOEHttpReqeust for a URL and adds header entries that control how the page is
 * displayed. A URL ending in .pdf is percent-encoded with Uri.encode and appended to the viewer's
 * query, and only non-PDF requests get an Authorization header. The footer and header flags become
 * "1" or "0", and the card print button header is always "0".
 */
package com.calterix.android.fraapp.oauth;

import android.net.Uri;
import android.util.Base64;

import com.calterix.android.fraapp.home.AOEHttpReqeust;

public class RequestTools {
    public static AOEHttpReqeust createRequest(String url, boolean showFooter, boolean showHeader){

        AOEHttpReqeust request = new AOEHttpReqeust();
        // PDFs are shown through an embedded online viewer
        String pdf = ".pdf";
        String key = "";
        // The suffix check is case sensitive, so a URL ending in .PDF is loaded directly, with
        // credentials.
        boolean viewer = url.endsWith(pdf);
        if (viewer){
            key = "https://drive.google.com/viewerng/viewer?embedded=true&url=";
            request.url =key+Uri.encode(url);
        } else{
            request.url = url;
        }
        if (!viewer) {
            String base64EncodedCredentials = Base64.encodeToString("user:passwd".getBytes(), Base64.NO_WRAP);
            request.map.put("Authorization", base64EncodedCredentials);
        }
        if (showFooter) {
            request.map.put("X-SHOWFOOTER", "1");
        } else {
            request.map.put("X-SHOWFOOTER", "0");
        }
        if (showHeader) {
            request.map.put("X-SHOWHEADER", "1");
        } else {
            request.map.put("X-SHOWHEADER", "0");
        }
        request.map.put("X-SHOWCARDPRINTBUTTON", "0");
        return request;
    }
}
