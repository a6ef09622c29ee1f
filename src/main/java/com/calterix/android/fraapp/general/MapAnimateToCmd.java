/*
 * Moves a MapView to a point and zoom level, retrying through an Android Handler until animateTo
 * reports success. execute tries once; on failure it posts a delayed message to itself, and
 * handleMessage calls execute again, so retries go on with no limit. Handler(this) binds to the
 * calling thread's Looper, so execute must run on a thread that has one.
 */
package com.calterix.android.fraapp.general;

import android.os.Handler;
import android.os.Message;

import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;

/**
 * Wrapper command for MapView.animateTo
 */
public class MapAnimateToCmd implements Handler.Callback {
	
	private final MapView mapView;
	private final GeoPoint geoPoint;
	private final int zoomLevel;
	private Handler handlerExecute;

	public MapAnimateToCmd(MapView mapView, final GeoPoint geoPoint, final int zoomLevel) {
		this.mapView = mapView;
		this.geoPoint = geoPoint;
		this.zoomLevel = zoomLevel;
	}

	/**
	 * Retries every 20 ms until the map accepts the animation.
	 */
	public void execute() {

		// A null point still goes on to animateTo below; the invalidate only requests a redraw
		// first.
		if (geoPoint==null) {
			mapView.postInvalidate();
		}
		
		if (mapView.animateTo(geoPoint, zoomLevel)) {
			return;
		}

		// NOT READY - WAIT SOME MILLISECONDS
		handlerExecute = new Handler(this);
		handlerExecute.sendEmptyMessageDelayed(0, 20);
	}

	@Override
	public boolean handleMessage(Message msg) {
		execute();
		return true;
	}

}
