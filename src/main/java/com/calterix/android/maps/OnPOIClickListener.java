/*
 * Callback that receives the POIInfo of a point of interest on click.
 */
package com.calterix.android.maps;

public interface OnPOIClickListener {
	void onPOIClick(POIInfo poi);
}
