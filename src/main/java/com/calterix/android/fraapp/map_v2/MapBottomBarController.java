/*
 * Wires the map screen's bottom bar. The location button sends a tracking path, cycles the map's
 * tracking mode and updates its own icon to match. The navigation button calls
 * RouteTools.showRouteModalV2 with null.
 */
package com.calterix.android.fraapp.map_v2;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.general.TrackingTools;
import com.calterix.android.fraapp.route_v2.data.RouteTools;
import com.calterix.android.maps.MapTrackingMode;
import com.calterix.android.maps.MapView;

public class MapBottomBarController {
	private Activity activity;
	private View root;
	private MapView mapView;
	private ImageView myLocation, navi;
	
	public MapBottomBarController(Activity activity, View main, MapView mapView) {
		
		this.root = main;
		this.activity = activity;
		this.mapView  = mapView;
		myLocation = (ImageView) main.findViewById(R.id.pos);
		navi       = (ImageView) root.findViewById(R.id.navi);
		
		myLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
            	onMyLocation();
            	return;
            }
        });
		
		navi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
            	RouteTools.showRouteModalV2(null);
            	return;
            }
        });
		
	}
	
	private void onMyLocation() {
		String map = TrackingTools.getInstance().getArea();
		// The path is the current area from TrackingTools followed by a fixed suffix.
		TrackingTools.getInstance().sendCustomTrackingPath(map + "/K_Karte" + "/MyLocation");
		
		// The mode cycles Position, then PositionAndCompass, then None, then back to Position. Any
		// other mode also goes to Position.
		MapTrackingMode mode = mapView.getTrackingMode();
		if (mode == MapTrackingMode.Position) {
			mapView.setTrackingMode(MapTrackingMode.PositionAndCompass);
		} else if (mode == MapTrackingMode.PositionAndCompass) {
			mapView.setTrackingMode(MapTrackingMode.None);
		} else {
			mapView.setTrackingMode(MapTrackingMode.Position);
		}
		
		// The mode is read back from the map instead of a local value, so the icon shows what the
		// map actually holds.
		applyTrackingMode(mapView.getTrackingMode());
	}
	
	/**
	 * Public so callers can sync the icon when the mode changes elsewhere. Any mode other than
	 * Position or PositionAndCompass shows the no-location icon.
	 */
	public void applyTrackingMode(final MapTrackingMode trackingMode) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				
				if (trackingMode == MapTrackingMode.Position) {
					myLocation.setImageResource(R.drawable.map_location);
				} else if (trackingMode == MapTrackingMode.PositionAndCompass) {
					myLocation.setImageResource(R.drawable.map_compass);
				} else {
					myLocation.setImageResource(R.drawable.map_nolocation);
				}
				
			}
		});
	}
	
	public void cleanUp() {
		mapView = null;
		activity = null;
	}
}
