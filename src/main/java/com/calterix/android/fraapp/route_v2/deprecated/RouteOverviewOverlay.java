/*
 * Draws a straight 7 dp blue line between a start and a destination point, regardless of map level
 * or route geometry.
 */
package com.calterix.android.fraapp.route_v2.deprecated;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.map.MapResolutionTools;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.maps.Projection;

public class RouteOverviewOverlay extends Overlay {

    public NamedGeoPoint dest;
    public NamedGeoPoint start;

    /**
     * Both points must be non-null when onDraw runs, since each is converted to a GeoPoint on
     * every draw; reassigning the public fields takes effect on the next draw.
     */
    public RouteOverviewOverlay(NamedGeoPoint start, NamedGeoPoint dest) {
        this.start = start;
        this.dest = dest;
    }

    @Override
    public void onDraw(Canvas canvas, MapView mapView, boolean shadow) {
        Projection proj = mapView.getProjection();
        Point pixelStart = proj.toPixels(toGeoPoint(start));
        Point pixelDest = proj.toPixels(toGeoPoint(dest));
        Paint paint = new Paint();
        paint.setARGB(255, 79, 99, 168);
        paint.setStrokeWidth(MapResolutionTools.transformDPToPixel(7));
        canvas.drawLine(pixelStart.x, pixelStart.y, pixelDest.x, pixelDest.y, paint );
    }

    private GeoPoint toGeoPoint(NamedGeoPoint namedGeoPoint) {
        return new GeoPoint(namedGeoPoint.latitude, namedGeoPoint.longitude, namedGeoPoint.level);
    }

    @Override
    public void onDrawFinished(Canvas arg0, MapView arg1, boolean arg2) {

    }
}
