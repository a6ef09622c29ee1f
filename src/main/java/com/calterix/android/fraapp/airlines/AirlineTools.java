/*
 * Returns the LOGO property of a geo item, or an empty string when the item has no such property.
 */
package com.calterix.android.fraapp.airlines;

import com.calterix.android.geoitems.GeoItem;

public class AirlineTools {


    public static String getLogo(GeoItem poi) {
        String logoURL = "";
        if (poi.hasProperty("LOGO")) {
            logoURL = poi.getProperty("LOGO");
        }

        return logoURL;
    }
}
