/*
 * Calls the GetDarksite SOAP function with hash, server and LCID parameters and turns the response
 * text into a DarksiteEvent through DarksiteEventParser.
 */
package com.calterix.android.fraapp.darksite;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAServer;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.BaseWebServiceHTTPS;

public class DarksiteWebService extends BaseWebServiceHTTPS {

    private static String serviceNamespace = "http://fraapp30.webservices.example/";
    private static final String funcName = "GetDarksite";

    public DarksiteWebService(String url, String namespace) {
        super(url, namespace);
    }

    /**
     * The URL comes from FRAData by service name; that lookup returns an empty string when the
     * name is unknown or the lookup throws.
     */
    public DarksiteWebService() {
        super(FRAData.getInstance().getWebServiceByName("DarksiteWebService"), serviceNamespace);
    }

    /** Get darksite informations **/
    public DarksiteEvent getDarksiteEvent() {
        // build parameters
        String parameters =
                "<hash>" + "<DARKSITE_HASH>" + "</hash>" +
                "<server>" + FRAServer.getServerAsString() + "</server>" +
                "<lcid>" + FRAStrings.getLCIDString("FRALCID") + "</lcid>";

        // SOAP call
        String result = super.call(funcName, parameters);

        // A response without a GetDarksiteResult element yields an event with empty strings and
        // active false.
        DarksiteEventParser parser = new DarksiteEventParser();
        parser.parse(result);

        // receive item
        return parser.item;
    }
}
