/*
 * Holds a position steady against small jumps. The first position is stored, and later ones within
 * radius of it return the stored one. The stored point moves only on a larger jump, so slow drift
 * builds up until it exceeds radius.
 */
package com.brinovo.android.backspin.position.arthas.durotar;

import com.brinovo.android.backspin.common.model.position.LatLng;

public final class SmartRadiusFilter {

    private double radius;
    private LatLng lastPosition;

    public SmartRadiusFilter() {
        this.radius = 0.0;
    }

    public final LatLng filter(LatLng newPosition) {
        if (this.lastPosition == null) {
            this.lastPosition = newPosition;
            return newPosition;
        }
        if (this.lastPosition.distanceTo(newPosition) < this.radius) {
            return this.lastPosition;
        }
        this.lastPosition = newPosition;
        return newPosition;
    }

    public final void setRadius(double radius) {
        this.radius = radius;
    }
}
