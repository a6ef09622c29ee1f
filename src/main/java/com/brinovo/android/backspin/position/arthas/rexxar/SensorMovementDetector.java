/*
 * Decides movement from walking-sensor updates, unless the scan module has a faker snapshot, whose
 * isMoving value then wins. start registers this detector and seeds the walking flag from the
 * sensor the registration returns. notifySensorUpdate records the time of each change from walking
 * to stopped. isMoving reports no movement only when three conditions all hold: at least 3 s since
 * start, the sensor says not walking, and stopHoldMillis elapsed since the last stop.
 */
package com.brinovo.android.backspin.position.arthas.rexxar;

import com.brinovo.android.backspin.scan.ScanModule;
import com.brinovo.android.backspin.sensor.SensorModule;
import com.brinovo.android.backspin.sensor.abstracts.BaseSensor;
import com.brinovo.android.backspin.sensor.abstracts.SensorObserver;
import com.brinovo.android.backspin.sensor.implementations.WalkingSensorAccelerationPeak;

public final class SensorMovementDetector implements MovementDetector, SensorObserver<WalkingSensorAccelerationPeak> {

	private int		stopHoldMillis;
	private boolean	walking;
	private long	lastStopTime;
	private long	startTime;

	public SensorMovementDetector(int holdMillis) {
		this.stopHoldMillis = holdMillis;
	}

	/* (non-Javadoc)
	 * @see com.brinovo.android.backspin.position.arthas.rexxar.MovementDetector#isMoving()
	 */
	@Override
	public final boolean isMoving() {
		// use updates from scan entry faker to simulate movement state
		if (ScanModule.getInstance().getScanEntryFaker() != null &&
		    ScanModule.getInstance().getScanEntryFaker().getCurrentSnapshot() != null) {
			return ScanModule.getInstance().getScanEntryFaker().getCurrentSnapshot().isMoving();
		}

		long now = System.currentTimeMillis();

		// With holdMillis 2000, a stop at t=10 s keeps reporting movement until t=12 s.
		if (now - startTime >= 3_000
                && !walking
                && now - lastStopTime >= stopHoldMillis) {
			return false;
		}

		return true;
	}

	/* (non-Javadoc)
	 * @see com.brinovo.android.backspin.position.arthas.rexxar.MovementDetector#start()
	 */
	@Override
	public final void start() {
		walking = SensorModule.getInstance().registerObserver(this).isWalking();
		startTime = System.currentTimeMillis();
	}

	/* (non-Javadoc)
	 * @see com.brinovo.android.backspin.position.arthas.rexxar.MovementDetector#stop()
	 */
	@Override
	public final void stop() {
		SensorModule.getInstance().unregisterObserver(this);
	}

	@Override
	public final void notifySensorUpdate(BaseSensor sensor) {
		WalkingSensorAccelerationPeak walkingSensor = (WalkingSensorAccelerationPeak) sensor;

		// Only the change from walking to not walking stamps the time, so repeated idle updates
		// don't extend the hold.
		if (walking && !walkingSensor.isWalking()) {
			lastStopTime = System.currentTimeMillis();
		}

		walking = walkingSensor.isWalking();
    }
}
