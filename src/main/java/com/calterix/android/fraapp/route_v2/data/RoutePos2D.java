/*
 * Plain mutable point holding float x and y.
 */
package com.calterix.android.fraapp.route_v2.data;

public class RoutePos2D {
	
	
	public RoutePos2D(){
		super();
	}
	
	public float x;
	
	public float y;
}
