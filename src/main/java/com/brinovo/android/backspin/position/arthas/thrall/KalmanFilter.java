package com.brinovo.android.backspin.position.arthas.thrall;

import com.brinovo.android.backspin.common.model.position.LatLng;

/**
 * Kalman filter implementation.
 */
public final class KalmanFilter {

    private double latitude;
    private double longitude;
    private double variance; // P matrix.  Negative means object uninitialised.  NB: units irrelevant, as long as same units used throughout
    private double noise; // noise value, twice the given metres per second
    private long timestamp;

    /**
     * Noise is stored doubled. With 1 m/s it is 2, so the variance grows by 4 for every elapsed
     * second (1000 ms * 4 / 1000).
     */
    public KalmanFilter(double qMetresPerSecond) {
        this.noise = 2 * qMetresPerSecond;
        this.variance = -1;
    }

    /**
     * Applies Kalman filter for a new position and a given accuracy.
     *
     * @param latLng center of position
     * @param accuracy meters of accuracy that should be set as noise
     * @return filtered position
     */
    public final LatLng filter(LatLng latLng, double accuracy) {
        if (this.variance < 0) {
            // if this.variance < 0, object is uninitialised, so initialise with current values
            this.latitude = latLng.getLatitude();
            this.longitude = latLng.getLongitude();
            // On the first call the position equals the measurement, so the update leaves it
            // unchanged and only shrinks the variance. For example, accuracy 3 gives 9, which then
            // becomes 4.5.
            this.variance = accuracy * accuracy;
            this.timestamp = System.currentTimeMillis();
        }
        long currentTime = System.currentTimeMillis();
        // accuracy is at least one meter
        if (accuracy < 1) {
            accuracy = 1;
        }
        // apply prediction step
        long timestampDiff = currentTime - timestamp;
        // If the clock moved backwards, prediction is skipped and the older timestamp is kept.
        if (timestampDiff > 0) {
            // time has moved on, so the predicted variance has grown
            this.variance += timestampDiff * noise * noise / 1000;
            this.timestamp = currentTime;
        }
        // apply measurement update
        double k = variance / (variance + accuracy * accuracy);
        latitude += k * (latLng.getLatitude() - latitude);
        longitude += k * (latLng.getLongitude() - longitude);
        this.variance = (1 - k) * variance;
        return new LatLng(this.latitude, this.longitude);
    }

}
