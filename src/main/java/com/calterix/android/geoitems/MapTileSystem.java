package com.calterix.android.geoitems;

import com.calterix.android.maps.Pos2D;

/**
 * The map tile system of the maps library, for the geo points of this package.
 */
class MapTileSystem extends com.calterix.android.maps.MapTileSystem {

	/**
	 * A position in meters relative to a reference point.
	 */
	static class LocationPos extends Pos2D {
		LocationPos(Pos2D pos) {
			super(pos.x, pos.y);
		}
	}

	public static LocationPos latLongToLocationPos(GeoPoint p, GeoPoint loc) {
		return new LocationPos(latLongToLocationPos(new com.calterix.android.maps.GeoPoint(p.latitude, p.longitude),
				new com.calterix.android.maps.GeoPoint(loc.latitude, loc.longitude)));
	}
}
