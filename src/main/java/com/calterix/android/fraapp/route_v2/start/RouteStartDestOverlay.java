package com.calterix.android.fraapp.route_v2.start;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.maps.Projection;

public class RouteStartDestOverlay extends Overlay {

    public GeoPoint dest;
    public GeoPoint start;

    private Bitmap imageStart;
    private Bitmap imageDest;

    /**
     * When drawAlways is true, the markers are drawn on every level. When false, they are drawn
     * only on the map's current level.
     */
    private Boolean drawAlways;

    public RouteStartDestOverlay(Context context, NamedGeoPoint start, NamedGeoPoint dest, Boolean alwaysDraw){
        super();

        drawAlways = alwaysDraw;

        // A null start or dest leaves that field null, so its marker is never drawn.
        if(start != null)
            this.start = new GeoPoint(start.latitude, start.longitude, start.level);

        if(dest != null)
            this.dest = new GeoPoint(dest.latitude, dest.longitude, dest.level);

        // Load images
        imageStart = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_position_blue);
        imageDest = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ziel_blue);
    }

    /**
     * Resize a given bitmap to the new given sizes.
     * @param bitmap The bitmap
     * @param newWidth Desired width.
     * @param newHeight Desired height.
     * @return Returns the new sized bitmap.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {

        // The passed bitmap is recycled, so callers must not use it afterwards. Width and height
        // must be non-zero. Example: 64x64 to 32x32 scales by 0.5 on both axes.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Measure size
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // Create matrix
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // Resize bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);

        // Free original bitmap
        bitmap.recycle();

        return resizedBitmap;
    }

    @Override
    public void onDraw(Canvas canvas, MapView mapView, boolean shadow) {

        int currentLevel = mapView.getLevel();
        Projection proj = mapView.getProjection();

        // Get the position map position of the start/dest point.
        Point start_pos;

        // Draw dest
        if (this.dest != null && (drawAlways || this.dest.getLevel() == currentLevel)) {

            // The dest marker is drawn before the start marker. Where both overlap, the start icon
            // ends up on top.
            Point dest_pos = proj.toPixels(this.dest);

            // Draw dest image
            drawDestImage(canvas, dest_pos, imageDest);
        }

        // Draw start
        if (start != null && (drawAlways || start.getLevel() == currentLevel)) {

            start_pos = proj.toPixels(start);

            // Draw start image
            drawStartImage(canvas, start_pos, imageStart);
        }
    }

    /**
     * Draws the given bitmap as the destination image on the overview map.
     * @param canvas The canvas to draw on.
     * @param dest_pos The position of the route destination.
     * @param image The image of the icon.
     */
    private void drawDestImage(Canvas canvas, Point dest_pos, Bitmap image){

        int dest_width = image.getWidth();
        int dest_height = image.getHeight();

        Rect dest_rect = new Rect(
                dest_pos.x - dest_width,
                dest_pos.y - dest_height,
                dest_pos.x + dest_width,
                dest_pos.y + dest_height);

        Paint dest_paint = new Paint();

        // Draw image onto canvas
        canvas.drawBitmap(image, dest_pos.x - dest_width / 2, dest_pos.y - dest_height, dest_paint);
    }
    /**
     * Draws the given bitmap as the start image on the overview map.
     * @param canvas The canvas to draw on.
     * @param start_pos The position of the route start.
     * @param image The image of the icon.
     */
    private void drawStartImage(Canvas canvas, Point start_pos, Bitmap image){

        int dest_width = image.getWidth();
        int dest_height = image.getHeight();

        Rect dest_rect = new Rect(
                start_pos.x - dest_width,
                start_pos.y - dest_height,
                start_pos.x + dest_width,
                start_pos.y + dest_height);

        Paint dest_paint = new Paint();

        // Draw image onto canvas
        canvas.drawBitmap(image, start_pos.x - dest_width / 2, start_pos.y - dest_height / 2, dest_paint);
    }

    @Override
    public void onDrawFinished(Canvas canvas, MapView mapView, boolean shadow) {
        // Nothing to do here.
    }
}
