/*
 * Draws a position marker for a point supplied through setNamedGeoPoint: a translucent 30 dp halo
 * with an outline, and an 8 dp solid dot with a white outline on top. It draws only when a point
 * is set and that point's level equals the level the map currently shows. The point's latitude and
 * longitude are projected to pixels on each draw.
 */
package com.calterix.android.fraapp.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;

public class MapMyLocationOverlay extends Overlay
{
	private NamedGeoPoint namedGeoPoint;

    public void setNamedGeoPoint(NamedGeoPoint namedGeoPoint)
    {
        this.namedGeoPoint = namedGeoPoint;
    }

	@Override
	public void onDraw(Canvas canvas, MapView mapView, boolean shadow)
	{      
        if (namedGeoPoint == null)
            return;

        // not this level
        if (namedGeoPoint.level != mapView.getLevel())
            return;

        GeoPoint geoPoint = new GeoPoint(namedGeoPoint.latitude, namedGeoPoint.longitude);
        // Projected on every draw, so the marker follows panning and zooming.
        Point myPos =  mapView.getProjection().toPixels(geoPoint);

        // The halo is drawn before the dot so the dot stays on top; both radii scale with screen
        // density.
        drawPositionCloud(canvas,myPos,MapResolutionTools.transformDPToPixel(30));
        drawPositionPoint(canvas,myPos,MapResolutionTools.transformDPToPixel(8));
	}

	protected void drawPositionCloud(Canvas canvas,Point point,float radius)
	{
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// A fill alpha of 100 out of 255 keeps the map visible through the halo.
		paint.setARGB(100, 0, 0, 91);
		paint.setStyle(Paint.Style.FILL);
		
		RectF rect = new RectF(point.x-radius, point.y-radius, point.x+radius, point.y+radius);
		// A full 0 to 360 degree sweep with the centre included fills the whole circle; the second
		// pass without the centre strokes only its rim.
		canvas.drawArc (rect,0,360,true,paint);
		
		// The same paint is reused in stroke mode for a 1 px opaque outline.
		paint.setARGB(255, 80, 100, 170);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		canvas.drawArc (rect,0,360,false,paint);
	}
	
	protected void drawPositionPoint(Canvas canvas,Point point,float radius)
	{
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setARGB(255, 0, 0, 91);
		paint.setStyle(Paint.Style.FILL);
		
		RectF rect = new RectF(point.x-radius, point.y-radius, point.x+radius, point.y+radius);
		canvas.drawArc (rect,0,360,true,paint);
		
		// The white rim separates the dot from the halo beneath it.
		paint.setARGB(255, 255, 255, 255);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		canvas.drawArc (rect,0,360,false,paint);
	}

	@Override
	public void onDrawFinished(Canvas canvas, MapView mapView, boolean shadow) {
	}

}
