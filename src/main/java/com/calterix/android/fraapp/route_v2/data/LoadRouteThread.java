/*
 * Calculates a route off the caller's thread: start, destination and delegate must be set before
 * start(), then run fetches the route, stamps both endpoints on it and notifies the delegate.
 */
package com.calterix.android.fraapp.route_v2.data;

import com.calterix.android.fraapp.data.NamedGeoPoint;

public class LoadRouteThread extends Thread{

	private NamedGeoPoint start;
	private NamedGeoPoint dest;
	private RouteCalculateDelegate delegate;
	
	
	public void run(){
		RoutesWebService s = new RoutesWebService();
		Route r = s.calcRoute(start, dest);
		// A null route reaches no delegate, so nothing is reported.
		if(r!=null){
			r.start = start;
			r.dest = dest;
			if(delegate!=null)
				delegate.onCalculationSuccess(r);
		}
	}
	
	public void setStart(NamedGeoPoint p){
		start = p;
	}
	public void setDest(NamedGeoPoint p){
		dest = p;
	}
	public void setDelegate(RouteCalculateDelegate d){
		delegate = d;
	}
}
