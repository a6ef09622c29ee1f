package com.calterix.android.fraapp.route_v2.deprecated;

import com.calterix.android.fraapp.data.NamedGeoPoint;

// Delegate needed to choose the dest
public interface RouteChooseDestDelegate {
	/**
	 * Receives the destination the user picked.
	 */
	public void onDestination(NamedGeoPoint dest);
}
