/*
 * Integer 2D point with static planar distance helpers.
 */
package com.calterix.android.fraapp.data;

import com.calterix.android.fraapp.route_v2.data.RoutePos3D;

public class FRAPos2D {
	public int x, y;
	
	/**
	 * Euclidean distance computed in float, so (0,0) and (3,4) give 5. The RoutePos3D overload
	 * ignores z.
	 */
	public static double distance(FRAPos2D p1, FRAPos2D p2)
	{
		float x = (float) (p1.x - p2.x);
		float y = (float) (p1.y - p2.y);
		
		return Math.sqrt(x * x + y * y);
	}
	
	public static double distance(RoutePos3D p1, RoutePos3D p2)
	{
		float x = p1.x - p2.x;
		float y = p1.y - p2.y;
		
		return Math.sqrt(x * x + y * y);
	}
}
