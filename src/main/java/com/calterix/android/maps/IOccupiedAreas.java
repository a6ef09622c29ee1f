/*
 * Accepts a POIOccupiedAreas object through its single setter.
 */
package com.calterix.android.maps;

interface IOccupiedAreas {
	void setOccupiedAreas(POIOccupiedAreas areas);
}
