/*
 * Treats its ordered segments as one polyline, giving a point's distance to the nearest segment
 * and its 0..1 position along the total length.
 */
package com.calterix.android.fraapp.route_v2.data;

import java.io.Serializable;
import java.util.ArrayList;

public class RouteLine3DCollection implements Serializable {
	
	
	public double getDistance(RoutePos3D pos){
		
		double minDist = 1000000000;
		double dist;
		for(RouteLine3D line:items){
			dist = line.distanceTo(pos);
			if(dist<minDist){
				minDist = dist;
			}
		}
		return minDist;
	}
	
	public float getRelLengthAt(RoutePos3D pos,int maxDist){
		double minDist = maxDist;
		double dist;
		double relLengthAt = 0;
		
		float length = 0;
		float reldist;
		
		for(RouteLine3D line:items){
			dist = line.distanceTo(pos);
			// The last segment within the best distance wins, and its fraction adds the lengths
			// before it; e.g. segments 10 and 30 long with the point halfway along the second give
			// (10+15)/40 = 0.625. If none lies within maxDist the result stays 0.
			if(dist<=minDist){
				minDist = dist;
				reldist = line.getRelPosition(pos);
				
				relLengthAt = (length + (reldist*line.getLength()))/getLength();
			}
			length += line.getLength();
		}
		
		return (float)relLengthAt;
	}
	
	public float getLength(){
		float len = 0;
		for(RouteLine3D line:items){
			len += line.getLength();
		}
		return len;
	}
	
	
	public RouteLine3DCollection(){
		items = new ArrayList<RouteLine3D>();
	}
	
	public ArrayList<RouteLine3D> items;
}
