/*
 * Limits how far a position may jump from the last accepted one, based on the wall-clock time
 * since then and an allowed speed in meters per second. The first call only stores its input as
 * the reference. Later inputs within reach are returned unchanged, and the adaptation state is
 * reset. Inputs out of reach are replaced by a point moved from the reference toward the input by
 * the reachable distance. The output always becomes the new reference for the next call.
 */
package com.brinovo.android.backspin.position.arthas.medivh;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.utils.DateUtil;
import com.brinovo.android.backspin.common.utils.MapUtil;

public final class DistanceFilter {

	/**
	 * Counts consecutive calls that exceeded the reachable distance; it is reset to zero on the
	 * first call within reach.
	 */
	private int filterCounter;
	/**
	 * Running mean, in meters, of the jump distances over the current streak of out-of-reach
	 * calls.
	 */
	private double averageDifference;
	private double maxSpeed;
	private double currentSpeed;
	private LatLng lastPosition;
	private long lastTimestamp;

	/**
	 * The threshold serves both as the fixed cap and as the starting value of the adaptable speed.
	 */
	public DistanceFilter(double threshold) {
		this.maxSpeed = threshold;
		this.currentSpeed = threshold;
	}

	public final LatLng filter(LatLng currentPosition) {

		// check if there is reference data
		if (lastPosition == null) {
			setHistory(currentPosition, currentTime());
			Logger.Position.d("skipping distance filter because there is no history data available");
			return currentPosition;
		}

		// check if new position is in the possible range
		double metersToTimestamp = currentPosition.distanceTo(lastPosition);
		double secondsToTimestamp = DateUtil.getTimeSpanBetweenTimestamps(lastTimestamp,
		                                                                  currentTime()) / 1000d;

		Logger.Position.d("new position is " + metersToTimestamp + "m away from the previous one; " +
		                  secondsToTimestamp + "s passed since then");

		// For example, 2 s elapsed at 1.5 m/s allows jumps of up to 3 m.
		if (metersToTimestamp <= secondsToTimestamp * currentSpeed) {
			// distance is still ok
			setHistory(new LatLng(currentPosition.getLatitude(), currentPosition.getLongitude()),
			           currentTime());
			filterCounter = 0;
			averageDifference = 0;
			currentSpeed = maxSpeed;
			Logger.Position.d("distance is smaller than " + secondsToTimestamp * currentSpeed +
			                  "m; (" + currentSpeed + "m/s); returning the filters input position");
			return currentPosition;
		}

		// distance exceeds the max. allowed speed
		// lets calculate an amended position with bearing
		filterCounter++;
		// Incremental mean: jumps of 10 m then 20 m give 10, then 15.
		averageDifference += (metersToTimestamp - averageDifference) / filterCounter;
		Logger.Position.d("distanceFilterCounter: " + filterCounter + "; averageDifference: " +
		                  averageDifference);
		// For example, with maxSpeed 2 this needs three or more overruns in a row and a mean above
		// 3.
		if (filterCounter >= 3 && averageDifference > maxSpeed * 1.5) {
			// set the best resulting speed
			currentSpeed = averageDifference;
			Logger.Position.d("adapting sensible distance filter to " + currentSpeed + "m/s");
		}

		double r = secondsToTimestamp * currentSpeed;
		double bearing = MapUtil.getBearingBetweenLatLng(lastPosition, currentPosition);
		Logger.Position.d("calculating filtered position with bearing= " + bearing +
		                  "; distance= " + r);
		// The result lies on the line toward the input, exactly r meters from the previous
		// reference.
		LatLng interPoint = MapUtil.computeOffset(lastPosition, bearing, r);
		setHistory(interPoint, currentTime());
		return interPoint;
	}

	private void setHistory(LatLng lastPosition, long lastTimestamp) {
		this.lastPosition = lastPosition;
		this.lastTimestamp = lastTimestamp;
	}

	private static long currentTime() {
		return System.currentTimeMillis();
	}
}
