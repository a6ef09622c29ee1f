/*
 * Map overlay that draws one icon for each of the provider's beacon, WIFI and GPS positions on the
 * level currently shown. Each onDraw registers this layer as the provider's delegate and remembers
 * the map view, so later location callbacks can ask that view to redraw. Icon size is recomputed
 * on every draw as 22 dp converted to pixels.
 */
package com.calterix.android.fraapp.debug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.location.FRALocation;
import com.calterix.android.fraapp.location.FRALocationProvider;
import com.calterix.android.fraapp.location.IReturnLocation;
import com.calterix.android.fraapp.map.MapResolutionTools;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;

public class DebugPositionsLayer extends Overlay implements IReturnLocation {

    /**
     * Decoded once in the constructor and reused on every draw, one icon per location source.
     */
    private final Bitmap imageBeacon;
    private final Bitmap imageWIFI;
    private final Bitmap imageGPS;
    private MapView mapView;
    /**
     * Icon edge length in screen pixels for 22 dp, refreshed at the start of each onDraw.
     */
    private float pixel22;

    public DebugPositionsLayer(Context context) {
        imageBeacon = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_pos_ibeacon);
        imageWIFI = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_pos_wifi);
        imageGPS = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_pos_gps);
    }

    @Override
    public void onDraw(Canvas canvas, MapView mapView, boolean shadow) {
        this.mapView = mapView;
        FRALocationProvider lp = FRALocationProvider.getInstance();
        // Set on every draw, so while this layer is drawn the provider's single delegate field
        // points at it. Any other object that assigns itself there replaces it.
        lp.delegate = this;

        // Doing the scaling here isn't the fastest way; But this is only for debugging !!
        MapResolutionTools.applyResolution(mapView.getContext());
        pixel22 = toPixel(22);

        // Drawn in this order, so where positions overlap, GPS is on top, then WIFI, then beacon.
        drawPos(mapView, canvas, imageBeacon, lp.locationBeacon);
        drawPos(mapView, canvas, imageWIFI, lp.locationWIFI);
        drawPos(mapView, canvas, imageGPS, lp.locationGPS);
    }

    @Override
    public void onDrawFinished(Canvas canvas, MapView mapView, boolean shadow) {

    }

    protected float toPixel(final float dp) {
        // Convert density-independent pixels to screen pixels
        return MapResolutionTools.transformDPToPixel(dp);
    }

    private void drawPos(MapView mapView, Canvas canvas, Bitmap image, FRALocation loc) {
        if (loc == null)
            return;
        if (mapView.getLevel() != loc.level) // Do not show position on a different level
            return;
        drawPos(mapView, canvas, image, loc.latitude, loc.longitude);
    }

    private void drawPos(MapView mapView, Canvas canvas, Bitmap image, double lat, double lon) {

        // Converts latitude and longitude to screen pixel coordinates for the map's current view.
        Point geoPoint = mapView.getProjection().toPixels(lat, lon);

        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);

        // Centres a square of pixel22 on the point. If pixel22 is 44, halfIcon is 22 and a point
        // at (100, 200) gets the box (78, 178)-(122, 222). The whole bitmap is scaled into that
        // box, with filtering smoothing the scaling.
        float halfIcon = this.pixel22 * 0.5f;
        RectF dst = new RectF(geoPoint.x - halfIcon, geoPoint.y - halfIcon, geoPoint.x + halfIcon, geoPoint.y + halfIcon);
        canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), dst, paint);
    }

    /**
     * Relies on mapView having been set by onDraw. The redraw repaints all three icons from the
     * provider's current fields, not from loc.
     */
    @Override
    public void onLocationChanged(FRALocation loc) {
        //  called whenever the geo position is updated
        mapView.redraw();
    }
}
