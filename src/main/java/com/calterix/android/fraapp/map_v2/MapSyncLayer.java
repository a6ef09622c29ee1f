/*
 * An overlay that draws nothing. On every map draw it passes the map's current tracking mode to
 * the bottom bar, so the bar follows mode changes made on the map.
 */
package com.calterix.android.fraapp.map_v2;

import android.graphics.Canvas;

import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;

public class MapSyncLayer extends Overlay {

    private final MapBottomBarController bottomBar;

    public MapSyncLayer(MapBottomBarController bottomBar) {
        this.bottomBar = bottomBar;
    }

    @Override
    public void onDraw(Canvas canvas, MapView mapView, boolean shadow) {
        if (bottomBar != null) {
            bottomBar.applyTrackingMode(mapView.getTrackingMode());
        }
    }

    @Override
    public void onDrawFinished(Canvas canvas, MapView mapView, boolean shadow) {

    }
}
