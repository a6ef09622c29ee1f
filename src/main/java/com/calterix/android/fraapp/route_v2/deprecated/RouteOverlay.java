/*
 * Draws one route step on the map as a thick blue polyline that ends in an arrowhead. setRouteStep
 * chooses the step, and onDraw does nothing until one is set or when the map shows a different
 * level than the step's first point. onDraw projects the polyline to pixels and hands them to
 * addArrow. addArrow sizes its stroke with getDistanceInPixels and points the arrow along the last
 * segment longer than 2 pixels.
 */
package com.calterix.android.fraapp.route_v2.deprecated;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;

import com.calterix.android.fraapp.data.FRAPos2D;
import com.calterix.android.fraapp.map.MapResolutionTools;
import com.calterix.android.fraapp.route_v2.data.RoutePosition;
import com.calterix.android.fraapp.route_v2.data.RouteStep;
import com.calterix.android.maps.GeoMath;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapTileSystem;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.maps.Projection;
import com.calterix.android.maps.RelPoint;

import java.util.ArrayList;

public class RouteOverlay extends Overlay {

	/**
	 * Step to draw; while it is null, onDraw draws nothing.
	 */
	private RouteStep step;

	@Override
	public void onDraw(Canvas canvas, MapView mapView, boolean shadow) {
		if (step == null) return;

		RoutePosition firstP = step.polyline.get(0);

		// The whole step is drawn or skipped based only on the level of its first point.
		if (mapView.getLevel() != firstP.level) return;

		//(0) Update pixel points
		Projection proj = mapView.getProjection();
		ArrayList<FRAPos2D> pixelPoints = new ArrayList<FRAPos2D>();
		for (RoutePosition p : step.polyline) {
			Point x = proj.toPixels(new GeoPoint(p.latitude, p.longitude));
			FRAPos2D r = new FRAPos2D();
			r.x = x.x;
			r.y = x.y;
			pixelPoints.add(r);
		}

		//(1) Create blue path
		Paint paint = new Paint();
		paint.setARGB(255, 79, 99, 168);
		paint.setStrokeWidth(MapResolutionTools.transformDPToPixel(7));

		//(2) Add Lines
		FRAPos2D cur = pixelPoints.get(0);
		// Segments join consecutive projected points, so n points give n-1 lines; a single point
		// draws no line but still gets an arrow.
		for (int i=1; i<pixelPoints.size(); i++) {
			FRAPos2D next = pixelPoints.get(i);
			canvas.drawLine(cur.x, cur.y, next.x, next.y, paint);
			cur = next;
		}

		//(3) Draw Arrow
		addArrow(canvas, mapView, pixelPoints);
	}
	private void addArrow(Canvas canvas, MapView mapView, ArrayList<FRAPos2D> pixelPoints) {
		// The stroke size comes from how many screen pixels 2 map pixels span, clamped to at least
		// 5 and then divided by 1.5; at the floor of 5 this gives about 3.33 before the dp
		// conversion.
		double s = getDistanceInPixels(mapView, 2, 5);

		s = s / 1.5;

		float arrowLength = MapResolutionTools.transformDPToPixel((float)s);

		//(1) Paint route with big stroke
		Paint paint = new Paint();
		paint.setARGB(255, 79, 99, 168);
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(MapResolutionTools.transformDPToPixel(arrowLength + 2)/1);

		//(0) Find end points
		FRAPos2D lP = pixelPoints.get(pixelPoints.size()-1);
		FRAPos2D cP = lP;
		// Walks back from the last point until a segment longer than 2 pixels is found. If none
		// is, the loop ends on the first segment; with only one point, lP and cP stay equal, so
		// phi is atan2(0,0), which is 0.
		for (int i=pixelPoints.size()-1; i>0; i--) {
			lP = pixelPoints.get(i);
			cP = pixelPoints.get(i-1);

			double dist = FRAPos2D.distance(lP, cP);
			if (dist > 2) break; // Skip points lying too close together
		}

		// Get phihat
		float deltaX = lP.x - cP.x;
		float deltaY = lP.y - cP.y;

		double phi = Math.atan2(deltaY, deltaX);
		float pivotX = (float) lP.x;
		float pivotY = (float) lP.y;

		Path path = new Path();

        // The arrowhead is a triangle of fixed 25 pixel radius around the last point, with the tip
        // along phi and the two base corners at phi+90 and phi+270 degrees. For phi 0 (heading
        // right), the tip lands at (x+25, y) and the corners at (x, y+25) and (x, y-25); the
        // paint's default fill style closes and fills the shape.
        double angleSter = phi;
		path.moveTo(pivotX + (float)(25 * Math.cos(angleSter)), pivotY + (float)(25 *  Math.sin(angleSter)));
		angleSter += Math.PI / 2;
		path.lineTo(pivotX + (float) (25 * Math.cos(angleSter)), pivotY + (float) (25 * Math.sin(angleSter)));
		angleSter += Math.PI;
		path.lineTo(pivotX +  (float) (25 * Math.cos(angleSter)), pivotY +  (float) (25 * Math.sin(angleSter)));

		canvas.drawPath(path, paint);
	}
	/**
	 * Returns the screen distance covered by latPixels map pixels at the current map centre. The
	 * centre is shifted by latPixels on both axes, both points are projected without perspective,
	 * and their distance is divided by sqrt 2 to get a single axis. The result is never below
	 * maxM: a diagonal of 14.14 gives 10, while a value of 4 is raised to maxM.
	 */
	protected double getDistanceInPixels(MapView mapView, float latPixels, double maxM) {
        GeoPoint centre = mapView.getMapCenter();
        double latitude = centre.getLatitude();
        double longitude = centre.getLongitude();

        centre = MapTileSystem.pixelPosToLatLong(latitude, longitude, latPixels, latPixels);

        RelPoint relPoint = MapTileSystem.latLongToRelPoint(centre.getLatitude(), centre.getLongitude());
        RelPoint relRefPoint = MapTileSystem.latLongToRelPoint(latitude, longitude);
        PointF ref = mapView.getRelProjection().relPointToScreenWithoutPerspective(relRefPoint.x, relRefPoint.y);
        PointF poi = mapView.getRelProjection().relPointToScreenWithoutPerspective(relPoint.x, relPoint.y);

        double distInPixel = GeoMath.distance(poi, ref);

        // The offset is diagonal, scale it down to a single axis
        distInPixel = distInPixel / Math.sqrt(2);

        if (distInPixel < maxM) {
            distInPixel = maxM;
        }

        return distInPixel;
    }
	
	@Override
	public void onDrawFinished(Canvas arg0, MapView arg1, boolean arg2) {
		
	}
	public void setRouteStep(RouteStep step) {
		this.step = step;
	}
	/**
	 * Projects a geo point to screen coordinates through the relative projection without
	 * perspective, the same path that getDistanceInPixels uses.
	 */
	protected PointF toPixels(MapView mapView, com.calterix.android.maps.GeoPoint center) {
        RelPoint relPoint = MapTileSystem.latLongToRelPoint(center.getLatitude(), center.getLongitude());
        PointF pixel = mapView.getRelProjection().relPointToScreenWithoutPerspective(relPoint.x, relPoint.y);

        return pixel;
    }
}
