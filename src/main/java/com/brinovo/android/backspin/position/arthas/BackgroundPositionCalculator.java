/*
 * Simpler calculator used while the scan module is in background mode. It applies the same RSSI
 * filter selection, a floor estimate with no stabilization, the position estimate with optional
 * circular lateration, accuracy estimation, an optional Kalman filter and a fixed publish
 * throttle. There is no averaging, distance filter, smoothing or movement adaptation, and start
 * and stop do nothing, so no device sensors are used. Published positions carry no display
 * accuracy.
 */
package com.brinovo.android.backspin.position.arthas;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.position.PositionModule;
import com.brinovo.android.backspin.position.arthas.arthas.AccuracyCalculator;
import com.brinovo.android.backspin.position.arthas.illidan.FloorSelector;
import com.brinovo.android.backspin.position.arthas.lichking.FixedThresholdTrigger;
import com.brinovo.android.backspin.position.arthas.lichking.Trigger;
import com.brinovo.android.backspin.position.arthas.lothar.LogScaleFilter;
import com.brinovo.android.backspin.position.arthas.lothar.RelativeFilter;
import com.brinovo.android.backspin.position.arthas.lothar.ScanFilter;
import com.brinovo.android.backspin.position.arthas.lothar.ThresholdFilter;
import com.brinovo.android.backspin.position.arthas.orgrimmmar.PlainAveragePositionCalculator;
import com.brinovo.android.backspin.position.arthas.orgrimmmar.WeightedAveragePositionCalculator;
import com.brinovo.android.backspin.position.arthas.thrall.KalmanFilter;
import com.brinovo.android.backspin.position.arthas.uther.CircularLaterationLocator;
import com.brinovo.android.backspin.position.config.PositionConfigInternal;
import com.brinovo.android.backspin.position.model.Position;
import com.brinovo.android.backspin.scan.model.BeaconScanResult;

import java.util.List;

public final class BackgroundPositionCalculator implements PositionCalculator {
    /**
     * Used to look up the config in PositionModule and stamped on each Position.
     */
    private String configName;

    // definition of functional classes, which are used during position estimation

    private ScanFilter rssiFilter;
    private FloorSelector floorEstimator;
    private com.brinovo.android.backspin.position.arthas.orgrimmmar.PositionCalculator positionEstimator;
    private CircularLaterationLocator circularLateration;
    private AccuracyCalculator accuracyEstimator;
    private Trigger publishThrottle;
    private KalmanFilter kalmanFilter;

    /**
     * Looks up through the singleton on each call, so it throws if the module is gone or the name
     * was removed.
     */
    private PositionConfigInternal config() {
        return PositionModule.getInstance().getConfig(configName);
    }

    public BackgroundPositionCalculator(final String configName) {
        this.configName = configName;

        // create instance of functional classes

        // based on config variables create different instances of functional classes
        if (config().isUseRatioRssiFilter()) {
            // Same priority as in the adaptive calculator: ratio first, then sensible, then the
            // plain threshold.
            this.rssiFilter = new LogScaleFilter(config().getRatioRssiFilterPercentage());
        } else if (config().isUsingSensibleRssiFilter()) {
            this.rssiFilter = new RelativeFilter(config().getSensibleRssiThresholdFactor());
        } else {
            this.rssiFilter = new ThresholdFilter(config().getRssiThreshold());
        }

        this.floorEstimator = new FloorSelector();
        // With lateration on, the plain average is only the starting point that lateration
        // refines.
        this.positionEstimator = config().isUsingCircularLateration() ? new PlainAveragePositionCalculator(config().getNumberOfBestBeacons()) : new WeightedAveragePositionCalculator(config().getNumberOfBestBeacons());
        this.circularLateration = new CircularLaterationLocator(config().getCircularLaterationMaxIterations(), config().getNumberOfBestBeacons());
        this.accuracyEstimator = new AccuracyCalculator(config().getNumberOfBestBeacons());
        this.kalmanFilter = new KalmanFilter(config().getDistanceFilterMetersPerSecond());
        // A fixed trigger, since nothing retunes the interval here. It keeps the value read at
        // construction.
        this.publishThrottle = new FixedThresholdTrigger(config().getPositionPublishInterval());
    }

    /**
     * Nothing to start, because this calculator uses no sensor-backed parts.
     */
    @Override
    public final void start() {
        // nop
    }

    @Override
    public final void stop() {
        // nop
    }

    @Override
    public final Position calculate(List<BeaconScanResult> scanResults) {
        Logger.Position.d("starting background calculation with " + scanResults.size() + " scan results");
        // Read once per call, so both optional steps see the same config.
        final PositionConfigInternal config = config();

        // apply rssi filter
        scanResults = rssiFilter.filter(scanResults);

        Logger.Position.d("after rssi filter " + scanResults.size() + " results remain");

        // if no beacons are present, return null, no observations can be made
        if (scanResults.isEmpty()) {
            // PositionModule then publishes nothing and keeps its previous latest position.
            return null;
        }

        // apply floor estimation
        final Integer floor = floorEstimator.estimateFloor(scanResults);

        // Without a stabilizer, the floor from the selector is used directly.
        Logger.Position.d("detected floor: " + floor);

        // estimate position
        LatLng latLng = positionEstimator.calculate(scanResults, floor);

        Logger.Position.d("first position estimation is " + latLng);

        // adjust position with circular lateration algorithm
        if (config.isUsingCircularLateration()) {
            // The first estimate is handed in as the starting point for the lateration.
            latLng = circularLateration.locate(scanResults, floor, latLng);
            Logger.Position.d("after circular lateration the position changed to " + latLng);
        }

        // calculate the accuracy
        final double accuracy = accuracyEstimator.calculate(scanResults, floor);
        // Computed from the filtered results and floor, and passed to the Kalman filter below.
        Logger.Position.d("calculated accuracy: " + accuracy);

        // filter with kalman filter
        if (config.isUsingKalmanFilter()) {
            latLng = kalmanFilter.filter(latLng, accuracy);
            Logger.Position.d("after kalman filter position changed to " + latLng);
        }

        // check if position should be published
        if (publishThrottle.tick()) {
            // Display accuracy is null because no movement data is available in background mode.
            return new Position(configName, latLng, floor, System.currentTimeMillis(), accuracy, null);
        }
        return null;
    }
}
