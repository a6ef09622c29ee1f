/*
 * Pairs a LatLng with its capture time in milliseconds for a rolling window of positions. Latitude
 * and longitude are read through the wrapped LatLng, so it must be non-null.
 */
package com.brinovo.android.backspin.position.arthas.kiljaeden;

import com.brinovo.android.backspin.common.model.position.LatLng;

final class LocationSample {

    private LatLng location;
    private long timestamp;

    public LocationSample(LatLng location, long timestamp) {
        this.location = location;
        this.timestamp = timestamp;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final double getLatitude() {
        return location.getLatitude();
    }

    public final double getLongitude() {
        return location.getLongitude();
    }
}
