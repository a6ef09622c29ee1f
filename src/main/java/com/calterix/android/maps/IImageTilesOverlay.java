/*
 * A tile layer the map view draws at a given scale and projection; it can be detached and handed
 * offline maps.
 */
package com.calterix.android.maps;

import android.graphics.Canvas;

interface IImageTilesOverlay {
	void draw(Canvas canvas, MapView mapView, double scale, RelProjection proj);

	void onDetach(MapView mapView);

	void setOfflineMaps(OfflineMaps offlineMaps);
}
