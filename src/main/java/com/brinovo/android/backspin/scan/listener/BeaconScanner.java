package com.brinovo.android.backspin.scan.listener;

/**
 * A source of raw beacon scans, handed to the listener set here.
 */
public interface BeaconScanner {

    void start();

    void stop();

    void setScanListener(RawScanUpdateListener listener);

    void setBackgroundMode(boolean backgroundMode);

    boolean isInBackgroundMode();
}
