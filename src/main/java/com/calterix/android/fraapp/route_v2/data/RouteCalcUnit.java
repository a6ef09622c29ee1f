/*
 * Interpolates an integer between startVal and endVal by a fraction and appends a unit for
 * display.
 */
package com.calterix.android.fraapp.route_v2.data;

import java.io.Serializable;

public class RouteCalcUnit implements Serializable {

	
	public RouteCalcUnit(){
		unit = "";
		startVal = 0;
		endVal = 0;
	}
	
	public String getDisplayValue(float percent){
		
		return ""+getVal(percent)+unit;
	}
	
	public int getVal(float percent){
		int diffval = endVal-startVal;
		if(diffval==0) return startVal;
		
		if(percent<0) percent = 0;
		if(percent>1) percent = 1;
		
		// Percent is clamped to 0..1 and the offset truncated: 10 to 20 at 0.55 gives 15.
		return startVal+((int)(diffval*percent));
		
	}
	
	public String unit;
	public int startVal;
	public int endVal;
}
