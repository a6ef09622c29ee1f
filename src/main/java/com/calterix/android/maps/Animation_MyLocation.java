/*
 * Animates the arrival of a new location fix. Each nextStep interpolates the shown position,
 * accuracy and orientation from the map's current my-location toward the new fix, then hands a
 * fresh MyLocation to the map. With any tracking mode active it also moves the map centre onto the
 * new position and zooms toward a default scale. In position-and-compass tracking it also rotates
 * the map to the fix's orientation. The duration comes from the map's my-location timer setting,
 * and done is set once the fraction reaches 1.
 */
package com.calterix.android.maps;

class Animation_MyLocation implements IMapAnimation {

	private boolean done = false;

	// location values
	private final RelPoint locationStartPos;
	private final RelPoint locationEndPos;
	private final double locationStartAccuracy;
	private final double locationEndAccuracy;
	private final MyLocation locationEnd;
	private final boolean levelValid;
	private double locationStartOrientationInDegrees;
	private double locationEndOrientationInDegrees;

	// map values
	private final RelPoint mapStartPos;
	private final RelPoint mapEndPos;
	private final double mapStartScale;
	private double mapEndScale;
	private final double mapStartRotationInDegrees;
	private final double mapEndRotationInDegrees;

	private final MapView mapView;

	private final Animation_Timer animationTimer;

	public Animation_MyLocation(MapView mapView, MyLocation location) {
		this.locationEnd = location;

		// Start values come from the map's current my-location, so that must already be set when
		// this object is constructed.
		this.locationStartPos = MapTileSystem.latLongToRelPoint(mapView.getMyLocation().getLatitude(), mapView.getMyLocation().getLongitude());
		this.locationEndPos = MapTileSystem.latLongToRelPoint(location.getLatitude(), location.getLongitude());

		this.levelValid = location.isLevelValid();

		this.mapStartPos = mapView.centre;
		// The map target is the same point as the new location, so in tracking mode the marker
		// ends up centred.
		this.mapEndPos = MapTileSystem.latLongToRelPoint(location.getLatitude(), location.getLongitude());
		this.mapStartScale = mapView.scale;

		// default end scale, unless the map is already zoomed in further
		this.mapEndScale = Math.pow(0.5, 18.5);
		// Keeping the smaller value means this animation never zooms out. E.g. a current scale of
		// 1e-6 stays 1e-6 instead of moving to 0.5^18.5, which is about 2.7e-6.
		if (mapView.scale < this.mapEndScale) {
			this.mapEndScale = mapView.scale;
		}

		// initialize timer
		this.animationTimer = new Animation_Timer(mapView);

		this.locationStartAccuracy = mapView.getMyLocation().getAccuracy();
		this.locationEndAccuracy = location.getAccuracy();

		this.mapView = mapView;

		// map rotation
		this.mapStartRotationInDegrees = mapView.rotationInDegrees;
		// The map rotation target is the negated orientation plus 90 degrees; e.g. an orientation
		// of 30 gives a rotation of 60.
		this.mapEndRotationInDegrees = -location.getOrientationInDegrees() + 90;
		this.locationStartOrientationInDegrees = mapView.getMyLocation().getOrientationInDegrees();
		this.locationEndOrientationInDegrees = location.getOrientationInDegrees();
		// replace missing orientations
		if (Double.isNaN(this.locationStartOrientationInDegrees) == true) {
			// A NaN here would turn every interpolated orientation into NaN, so 0 is used instead.
			// applyMyLocation still reports NaN whenever the new fix says it has no orientation.
			this.locationStartOrientationInDegrees = 0;
		}
		if (Double.isNaN(this.locationEndOrientationInDegrees) == true) {
			this.locationEndOrientationInDegrees = 0;
		}
	}

	public void start() {
		animationTimer.start(mapView.getAnimationTimerMyLocation());
	}

	/**
	 * Builds the MyLocation for fraction value. The position is interpolated in RelPoint space and
	 * converted back to latitude and longitude. Accuracy and orientation are interpolated as well.
	 * Level and level validity are taken unchanged from the new fix.
	 */
	protected void applyMyLocation(double value) {
		double accuracy = Animation_Tools.getRelValue(locationStartAccuracy, locationEndAccuracy, value);
		double orientation = Animation_Tools.getRelInDegreesValue(this.locationStartOrientationInDegrees, this.locationEndOrientationInDegrees, value);
		if (this.locationEnd.hasOrientationInDegrees() == false) {
			orientation = Double.NaN;
		}

		RelPoint rel = Animation_Tools.getRelValue(this.locationStartPos, this.locationEndPos, value);
		GeoPoint point = MapTileSystem.relPointToLatLong(rel);
		MyLocation myLocation = new MyLocation(point.getLatitude(), point.getLongitude(), this.locationEnd.getLevel(), accuracy, this.levelValid, orientation);

		mapView.setMyLocation(myLocation);
	}

	public void nextStep() {
		double timePassed = animationTimer.getTimePassed();

		applyMyLocation(timePassed);

		// Centre and scale follow only when a tracking mode is active; with None the view stays
		// where it is while the marker moves.
		if (mapView.trackingMode != MapTrackingMode.None) {
			mapView.centre = Animation_Tools.getRelValue(this.mapStartPos, this.mapEndPos, timePassed);
			mapView.setScale(Animation_Tools.getRelValue(this.mapStartScale, this.mapEndScale, timePassed));
		}

		// Rotation also needs an orientation on the new fix, because mapEndRotationInDegrees was
		// computed from the raw orientation, which the NaN replacement above does not cover.
		if (mapView.trackingMode == MapTrackingMode.PositionAndCompass && this.locationEnd.hasOrientationInDegrees() == true) {
			mapView.rotationInDegrees = Animation_Tools.getRelInDegreesValue(this.mapStartRotationInDegrees, this.mapEndRotationInDegrees, timePassed);
		}

		// map done?
		if (timePassed >= 1) {
			// end animation
			done = true;
			return;
		}
	}

	public boolean isDone() {
		return this.done;
	}

}
