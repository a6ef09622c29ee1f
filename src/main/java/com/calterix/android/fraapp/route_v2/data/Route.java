/*
 * Holds one calculated route (summary properties, timestamps, addresses, bounds and an ordered
 * step list) with helpers that test whether all steps share one level, doubly link neighbouring
 * steps and pick the step nearest a point.
 */
package com.calterix.android.fraapp.route_v2.data;

import com.calterix.android.fraapp.data.NamedGeoPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Route  implements Serializable {
	public RouteProperty duration;
	public RouteProperty distance;
	public String copyRights;
	public Date startTS;
	public Date endTS;
	public String endAddress;
	public String startAddress;
	public String context;
	public Boolean valid;
	public Boolean useSkyline;
	public RouteBounds bounds;
	public RoutePosition startLocation;
	public RoutePosition endLocation;
	public NamedGeoPoint start;
	public NamedGeoPoint dest;
	public ArrayList<RouteStep> steps = new ArrayList<RouteStep>();
	
	
	public Route(){
		lastStationIDInit = false;
		currentDuration = -1;
		valid = false;
	}
	
	public boolean isSingleLevel(){
		
		// Throws on an empty step list, since the first step's level is read before the loop.
		int level = steps.get(0).getLevel();
		int s = steps.size();
		for(int i=0;i<s;i++){
			if(steps.get(i).getLevel()!=level) return false;
		}
		return true;
	}
	
	public void linkSteps(){
		int s = steps.size();
		RouteStep step1;
		RouteStep step2;
		// Starting at 1 links each adjacent pair once; the first step's prevStep and the last
		// step's nextStep stay as they were.
		for(int i=1;i<s;i++){
			step1 = steps.get(i-1);
			step2 = steps.get(i);
			step1.nextStep = step2;
			step2.prevStep = step1;
		}
	}
	
	public RouteStep getNearestRouteStep(double x, double y, int floorID){
		double minDist = 9999999;
		double distance;
		RouteStep nearest = null;
		
		for(RouteStep s:steps){
			distance = s.getDistanceTo(x, y, floorID);
			// With <= a later step wins ties; null comes back when steps is empty or no step is
			// within the starting bound.
			if(distance<=minDist){
				minDist = distance;
				nearest = s;
			}
		}
		return nearest;
	}
	
	
	public int currentDuration;
	public String lastStationID;
	public Boolean lastStationIDInit;
	
	
}
