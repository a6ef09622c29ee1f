/*
 * Replaces a map overlay in place. It finds the first overlay whose layer name matches, ignoring
 * case, and puts the new one at that index so drawing order is kept. With no match the list is
 * unchanged and the new overlay is not added.
 */
package com.calterix.android.fraapp.route_v2.turnbyturn;

import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;

public class MapTools {

	public static void replaceOverlay(final MapView mapView, final String layerName, final Overlay overlay) {
		Overlay toReplace = null;
		for (final Overlay element : mapView.getOverlays()) {
			if (element.getLayerName().equalsIgnoreCase(layerName)) {
				toReplace = element;
				break;
			}
		}

		if (toReplace == null) {
			return;
		}

		final int toRepayceIndex = mapView.getOverlays().indexOf(toReplace);
		mapView.getOverlays().remove(toRepayceIndex);
		mapView.getOverlays().add(toRepayceIndex, overlay);
	}
}
