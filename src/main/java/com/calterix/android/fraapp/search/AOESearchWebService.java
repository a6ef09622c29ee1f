/*
 * Calls the SearchV2 operation of the endpoint configured as AOESearchWebService. It sends the
 * HTML-escaped search text, language ID, server name and flight format 4 as XML parameter
 * fragments, then parses the reply into an AOESearchResult tagged with the caller's ID.
 */
package com.calterix.android.fraapp.search;

import android.text.TextUtils;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRALCID;
import com.calterix.android.fraapp.data.FRAServer;
import com.calterix.android.fraapp.general.BaseWebServiceHTTPS;

public class AOESearchWebService extends BaseWebServiceHTTPS {

    private static final String serviceNamespace = "http://search-webservices.example/";

    public AOESearchWebService() {
        super(FRAData.getInstance().getWebServiceByName("AOESearchWebService"), serviceNamespace);
    }

    public AOESearchResult search(String searchString, int ID) {
        // Parameters
        searchString = "<search>" + TextUtils.htmlEncode(String.valueOf(searchString)) + "</search>";
        String lcid = "<lcid>" + FRALCID.getLCID() + "</lcid>";
        String server = "<server>" + FRAServer.getServerAsString() + "</server>";
        int maxFlightsVersion = 4;
        String flightVersion = "<flightVersion>" + maxFlightsVersion + "</flightVersion>";
        String parameters = "<hash>YOUR_SEARCH_HASH</hash>"
                + searchString + lcid + server + flightVersion;

        // Call searchV2
        String result = super.call("SearchV2", parameters);

        // Null signals an empty or missing reply. This is different from a parsed result that
        // simply has no hits.
        if (result != null && result.length() != 0) {
            AOESearchResultParser parser = new AOESearchResultParser();
            parser.parse(result);
            parser.result.setID(ID);

            return parser.result;
        } else {
            return null;
        }
    }
}
