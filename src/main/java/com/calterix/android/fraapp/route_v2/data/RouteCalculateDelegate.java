/*
 * Callback handed a route after it has been calculated.
 */
package com.calterix.android.fraapp.route_v2.data;

public interface RouteCalculateDelegate {
	
	public void onCalculationSuccess(Route r);
}
