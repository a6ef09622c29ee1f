package com.brinovo.android.backspin.position.arthas;

import com.brinovo.android.backspin.position.model.Position;
import com.brinovo.android.backspin.scan.model.BeaconScanResult;

import java.util.List;

/**
 * One instance per config name. PositionModule stops the old one before replacing it and calls
 * calculate only while started.
 */
public interface PositionCalculator {
    /**
     * Start the calculator
     */
    void start();

    /**
     * Stop the calculator
     */
    void stop();

    /**
     * The main calculation logic.
     * This function will be called with the current scan results as argument.
     *
     * @return the estimated position, or null if no position should be published
     */
    Position calculate(final List<BeaconScanResult> scanResults);
}
