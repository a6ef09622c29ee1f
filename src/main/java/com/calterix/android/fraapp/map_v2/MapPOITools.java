/*
 * Reduces the map zoom to a coarse bucket: up to 14 gives 1, 15 to 16 gives 2, 17 to 18 gives 3,
 * and anything higher gives 4.
 */
package com.calterix.android.fraapp.map_v2;

import com.calterix.android.maps.MapView;

public class MapPOITools {

    public static int getMapZoom(MapView mapView) {
        int zoom = mapView.getZoomLevel();

        if (zoom <= 14) {
            return 1;
        }
        if (zoom <= 16) {
            return 2;
        }
        if (zoom <= 18) {
            return 3;
        }
        return 4;
    }
}
