/*
 * Names the two kinds a MapPOI can have: a plain POI or a gate.
 */
package com.calterix.android.fraapp.map_v2;

public enum MapPOIKind {
	MapPOIKind_POI,
	MapPOIKind_GATE
}
