package com.calterix.android.fraapp.location;

/**
 * Receives the position updates of FRALocationProvider (one delegate at a time).
 */
public interface IReturnLocation {
    void onLocationChanged(FRALocation location);
}
