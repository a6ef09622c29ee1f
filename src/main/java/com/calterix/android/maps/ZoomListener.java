/*
 * Receives zoom button events for a MapView kept in a final field. Both callback bodies are empty.
 */
package com.calterix.android.maps;

import android.widget.ZoomButtonsController;

class ZoomListener implements ZoomButtonsController.OnZoomListener {
	
	final MapView mapView;
	
	public ZoomListener(MapView map) {
		
		this.mapView = map;
	}
	
	@Override
	public void onVisibilityChanged(boolean visible) {
	}

	@Override
	public void onZoom(boolean zoomIn) {
		
	}

}
