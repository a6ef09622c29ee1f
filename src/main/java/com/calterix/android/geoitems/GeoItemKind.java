package com.calterix.android.geoitems;

/**
 * The predefined item categories of the GeoItemProvider.
 */
public enum GeoItemKind {
	POIs, Buildings
}
