/*
 * Overlay that finds where the map view's current location falls on screen, and provides two
 * circle painters for it. onDraw asks getPixelPos for a position and stops when there is none.
 * getPixelPos rejects a missing location, a location on another level, and any point off the
 * canvas. It converts through toPixels, which maps latitude and longitude to relative tile
 * coordinates and then to screen pixels without perspective. drawPositionCloud paints a
 * translucent disc with a solid outline, and drawPositionPoint paints a solid disc with a white
 * outline; both centre on pos and use their diameter argument as the radius.
 */
package com.calterix.android.fraapp.map_v2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapTileSystem;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.MyLocation;
import com.calterix.android.maps.Overlay;
import com.calterix.android.maps.RelPoint;

public class MapMyLocationOverlayV2 extends Overlay 
{
	public MapMyLocationOverlayV2() 
	{
	}
	
	@Override
	public void onDraw(Canvas c, MapView mapView, boolean shadow) 
	{		
		// A missing, other-level or off-screen location ends the pass here.
		PointF pos =  getPixelPos(c, mapView);
		if (pos == null)
			return;
		
		mapView.getProjection();
	}
	
	@Override
	public void onDrawFinished(Canvas canvas, MapView mapView, boolean shadow) 
	{
		
	}
		
	protected PointF getPixelPos(Canvas c, MapView mapView)
	{
		// Have current position?
		MyLocation location  = mapView.getMyLocation();
		if (location == null)
			return null;
		
		// Is displayed in this level?
		if (location.isLevelValid() && location.getLevel() != mapView.getLevel())
			return null;
		
		// Is displayed on the screen at the moment?
		PointF pos = toPixels(mapView, location);
		// The bounds are inclusive: x equal to the canvas width, or y equal to its height, still
		// counts as on screen.
		if (pos.x < 0)
			return null;
		if (pos.x > c.getWidth())
			return null;
		if (pos.y < 0)
			return null;
		if (pos.y > c.getHeight())
			return null;
		
		// Is displayed on the screen and can be drawn
		return pos;
	}
	
	protected PointF toPixels(MapView mapView, GeoPoint geoPos)
	{
		RelPoint p = MapTileSystem.latLongToRelPoint(geoPos.getLatitude(), geoPos.getLongitude());  
    	PointF mapPos = mapView.getRelProjection().relPointToScreenWithoutPerspective(p.x, p.y);
		return mapPos;
	}
		
	/**
	 * The rectangle spans diameter on each side of pos, so diameter 10 gives a 20-pixel circle.
	 * The fill alpha of 100 out of 255 lets the map show through, and the second pass strokes the
	 * same circle opaquely.
	 */
	protected void drawPositionCloud(Canvas c, Point pos, float diameter)
	{
		Paint pnt = new Paint();

		pnt.setFlags(Paint.ANTI_ALIAS_FLAG);
		pnt.setARGB(100, 0, 0, 91);
		pnt.setStyle(Style.FILL);
		
		RectF roundRect = new RectF(pos.x - diameter, pos.y - diameter, pos.x + diameter, pos.y + diameter);
		
		c.drawArc(roundRect, 0, 360, true, pnt);

		pnt.setARGB(255, 80, 100, 170);
		pnt.setStyle(Style.STROKE);
		pnt.setStrokeWidth(1.0f);

		c.drawArc(roundRect, 0, 360, true, pnt);
	}
		
	protected void drawPositionPoint(Canvas c, Point pos, float diameter)
	{
		Paint pnt = new Paint();

		pnt.setFlags(Paint.ANTI_ALIAS_FLAG);
		pnt.setARGB(255, 0, 0, 91);
		pnt.setStyle(Style.FILL);
		
		RectF roundRect = new RectF(pos.x - diameter, pos.y - diameter, pos.x + diameter, pos.y + diameter);
		
		c.drawArc(roundRect, 0, 360, true, pnt);

		pnt.setARGB(255, 255, 255, 255);
		
		pnt.setStyle(Style.STROKE);
		pnt.setStrokeWidth(1.0f);

		c.drawArc(roundRect, 0, 360, true, pnt);
	}
}
