package com.calterix.android.fraapp.route_v2.chooselocation;

// describes the kind of a point
public enum NamedGeoPointKind
{
	/**
	 * Used when the user picks "my location" from the list.
	 */
	CURRENT_LOCATION, 	// the current location of the user
	FIXED;				// some fixed place

}
