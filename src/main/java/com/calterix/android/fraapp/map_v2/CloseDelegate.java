package com.calterix.android.fraapp.map_v2;

/**
 * This interface provides a callback for closing the map.
 */
interface CloseDelegate {
	/**
	 * This method is called when the map should be closed
	 */
	public void onCloseMap();
}
