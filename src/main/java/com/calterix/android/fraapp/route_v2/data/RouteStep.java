/*
 * One leg of a route: its polyline, distance and duration, addresses, instruction text, travel
 * mode, timestamps and links to the neighbouring steps. For position queries the polyline is
 * projected into a local metric plane around startLocation. Each point is lifted to z = level * 3,
 * and consecutive points on the same level are joined into 3D segments. A GPS fix projected the
 * same way is then measured against those segments. The projected points and segments are built on
 * the first query and cached, so later edits to polyline or startLocation do not reach them.
 */
package com.calterix.android.fraapp.route_v2.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class RouteStep implements Serializable {
	
	public ArrayList<RoutePosition> polyline = new ArrayList<RoutePosition>();
	public RouteProperty distance = new RouteProperty();
	public RouteProperty duration = new RouteProperty();
	public RoutePosition endLocation = new RoutePosition();
	public String endAddress;
	public RoutePosition startLocation = new RoutePosition();
	public String startAddress;
	public String instructions;
	public String instructionsTemplate;
	public RouteCalcUnit durationUnit;
	public RouteCalcUnit distanceUnit;
	public RouteTravelMode travelMode;
	public String travelObjectName;
	
	public Date startTS;
	public Date endTS;

	public String currentDistance;
	
	//pointers to next and previous step
	public RouteStep prevStep;
	public RouteStep nextStep;
	
	public RouteStep()
	{
		instructions = "";
		instructionsTemplate = "";
		durationUnit = new RouteCalcUnit();
		distanceUnit = new RouteCalcUnit();
		travelObjectName = "";
	}
	/**
	 * Gives the level of the first polyline point only; an empty polyline throws
	 * IndexOutOfBoundsException.
	 */
	public int getLevel() {
		return polyline.get(0).level;
	}

	/**
	 * Both corners start at the first point, then each point widens latitude and longitude; the
	 * level stays that of the first point. An empty polyline throws.
	 */
	public RouteBounds createBounds() {
		RouteBounds result = new RouteBounds();
		RoutePosition firstPos = polyline.get(0);
		result.northeast.latitude = firstPos.latitude;
		result.northeast.longitude = firstPos.longitude;
		result.northeast.level = firstPos.level;
		result.southwest.latitude = firstPos.latitude;
		result.southwest.longitude = firstPos.longitude;
		result.southwest.level = firstPos.level;
		for (RoutePosition pos : this.polyline) {
			result.northeast.latitude = MAX(result.northeast.latitude, pos.latitude);
			result.northeast.longitude = MAX(result.northeast.longitude, pos.longitude);
			result.southwest.latitude = MIN(result.southwest.latitude, pos.latitude);
			result.southwest.longitude = MIN(result.southwest.longitude, pos.longitude);
		}
		return result;
	}
	private Double MAX(Double d1, Double d2) {
		return ((d1<d2)?d2:d1);
	}
	private Double MIN(Double d1, Double d2) {
		return ((d1<d2)?d1:d2);
	}
    private RouteLine3DCollection lines;
    private ArrayList<RoutePos3D> pos3DCollection;
	public double getDistanceTo(double gpsLatitude, double gpsLongitude, int level) {
		// 999999999 is returned as a very large distance when there is nothing to measure against.
		if (polyline.size() == 0) return 999999999;
		createLines();
		//create new location pos
        RoutePosition curPos = new RoutePosition();
        curPos.latitude = gpsLatitude;
        curPos.longitude = gpsLongitude;
        // Uses the same reference point as the polyline projection, so the fix and the segments
        // share one plane; a fix at startLocation lands at (5000, 5000).
        RoutePos2D routePos2D = RouteTileSytem.latLongToLocationPos(curPos, startLocation);
        RoutePos3D routePos3D = new RoutePos3D();
        routePos3D.x = routePos2D.x;
        routePos3D.y = routePos2D.y;
        // each level is 3 units apart on the z axis
        routePos3D.z = level * 3;
        //get distance
        return lines.getDistance(routePos3D);
	}
	private void createLines() {
		if (lines != null) return;
		createPos3DCollection();
		lines = new RouteLine3DCollection();
		// Pairs each point with the next; a polyline of one point gives no segments.
		for (int pos=0; pos < pos3DCollection.size()-1; ++pos) {
			RoutePos3D loc1 = pos3DCollection.get(pos);
			RoutePos3D loc2 = pos3DCollection.get(pos+1);
			if (loc1.z != loc2.z) continue; //lines only within the same level
			//create new line
			RouteLine3D line = new RouteLine3D(loc1,loc2);
			//add line to container
			lines.items.add(line);
		}
	}
	private void createPos3DCollection() {
		if (pos3DCollection != null) return;
		pos3DCollection = new ArrayList<RoutePos3D>();		
		// An empty polyline still caches an empty list, so the list is not rebuilt later even if
		// points are added.
		if (polyline.size() == 0) return;

		for (int i = 0; i < polyline.size(); ++i) {
			RoutePosition stepPos = polyline.get(i);
            RoutePos2D pos2D = RouteTileSytem.latLongToLocationPos(stepPos, startLocation);
            RoutePos3D pos3D = new RoutePos3D();
            pos3D.x = pos2D.x;
            pos3D.y = pos2D.y;
            // Level 2, for example, gives z = 6, matching the scaling used for query points.
            pos3D.z = stepPos.level * 3;
            pos3DCollection.add(pos3D);
		}
	}
	public float getRelPosAt(double latitude, double longitude, int level) {
		// Returns 1E09F when the polyline is empty, without building segments.
		if (polyline.size() == 0) return 1E09F;
		createLines();

		RoutePosition curPos = new RoutePosition();
        curPos.latitude = latitude;
        curPos.longitude = longitude;
        
        RoutePos2D routePos2D = RouteTileSytem.latLongToLocationPos(curPos, startLocation);
        RoutePos3D routePos3D = new RoutePos3D();
        routePos3D.x = routePos2D.x;
        routePos3D.y = routePos2D.y;
        routePos3D.z = level * 3;
        float pos = lines.getRelLengthAt(routePos3D, 1000000);
        return pos;
	}

}
