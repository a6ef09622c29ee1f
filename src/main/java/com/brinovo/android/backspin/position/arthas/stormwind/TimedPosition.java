/*
 * Pairs a position with a millisecond timestamp; outside code can only read both values.
 */
package com.brinovo.android.backspin.position.arthas.stormwind;

import com.brinovo.android.backspin.common.model.position.LatLng;

/**
 * Class that associates a latLng with a timestamp.
 */
public final class TimedPosition {

    private LatLng position;
    private long timestamp;

    private TimedPosition(LatLng latLng, long timestamp) {
        this.position = latLng;
        this.timestamp = timestamp;
    }

    public TimedPosition(LatLng latLng) {
        // The timestamp is taken at construction, so it marks when the wrapper was made, not when
        // the position was measured.
        this(latLng, System.currentTimeMillis());
    }

    public final LatLng getPosition() {
        return position;
    }

    public final long getTimestamp() {
        return timestamp;
    }

}
