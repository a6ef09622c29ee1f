package com.brinovo.android.backspin.position.arthas;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.utils.DoubleUtil;
import com.brinovo.android.backspin.position.PositionModule;
import com.brinovo.android.backspin.position.arthas.durotar.jaina;
import com.brinovo.android.backspin.position.arthas.durotar.muradin;
import com.brinovo.android.backspin.position.arthas.illidan.arthas;
import com.brinovo.android.backspin.position.arthas.illidan.durotar;
import com.brinovo.android.backspin.position.config.PositionConfigInternal;
import com.brinovo.android.backspin.position.model.Position;
import com.brinovo.android.backspin.scan.ScanModule;
import com.brinovo.android.backspin.scan.model.BeaconScanResult;
import com.brinovo.android.backspin.sensor.SensorModule;

import java.util.List;

/**
 * Position calculator that adapts its configuration to the movement detected by the device sensors.
 */
public final class AdaptivePositionCalculator implements PositionCalculator {
    /**
     * Every filter choice and parameter is read from the config once, in the constructor. Later
     * config changes reach only the isUsing checks inside calculate(), until PositionModule
     * rebuilds the calculator.
     */
    private String configName;

    // definition of functional classes, which are used during position estimation

    private muradin movementIndicator;
    private com.brinovo.android.backspin.position.arthas.lothar.durotar rssiFilter;
    private arthas floorEstimator;
    private durotar floorDetector;
    private com.brinovo.android.backspin.position.arthas.uther.arthas circularLateration;
    private com.brinovo.android.backspin.position.arthas.orgrimmmar.durotar positionEstimator;
    private com.brinovo.android.backspin.position.arthas.stormwind.arthas positionAverager;
    private com.brinovo.android.backspin.position.arthas.medivh.arthas distanceFilter;
    private com.brinovo.android.backspin.position.arthas.arthas.arthas accuracyEstimator;
    private com.brinovo.android.backspin.position.arthas.kiljaeden.arthas accuracyAdjuster;
    private jaina positionSmoother;
    private com.brinovo.android.backspin.position.arthas.lichking.arthas publishThrottle;
    private com.brinovo.android.backspin.position.arthas.thrall.arthas kalmanFilter;
    private com.brinovo.android.backspin.position.arthas.durotar.arthas configAdapter;
    private com.brinovo.android.backspin.position.arthas.durotar.durotar movementSensor;

    /**
     * Looked up through the module on every call. PositionModule must be initialized and hold this
     * config name, or this throws NullPointerException.
     */
    private PositionConfigInternal config() {
        return PositionModule.getInstance().getConfig(configName);
    }

    public AdaptivePositionCalculator(final String configName) {
        this.configName = configName;

        // create instance of functional classes
        this.floorDetector = config().isUsingSensorFloorDetection()
                ? new com.brinovo.android.backspin.position.arthas.illidan.jaina()
                : new com.brinovo.android.backspin.position.arthas.illidan.muradin();

        // based on config variables create different instances of functional classes
        if (config().isUseRatioRssiFilter()) {
            // Filter precedence: the ratio filter beats the sensible filter, which beats the plain
            // RSSI threshold.
            this.rssiFilter = new com.brinovo.android.backspin.position.arthas.lothar.arthas(config().getRatioRssiFilterPercentage());
        } else if (config().isUsingSensibleRssiFilter()) {
            this.rssiFilter = new com.brinovo.android.backspin.position.arthas.lothar.muradin(config().getSensibleRssiThresholdFactor());
        } else {
            this.rssiFilter = new com.brinovo.android.backspin.position.arthas.lothar.jaina(config().getRssiThreshold());
        }

        this.floorEstimator = new arthas();
        // Chosen by the lateration flag at construction. The lateration step in calculate() checks
        // that flag again on each call, so the two can disagree after a config change.
        this.positionEstimator = config().isUsingCircularLateration() ? new com.brinovo.android.backspin.position.arthas.orgrimmmar.arthas(config().getNumberOfBestBeacons()) : new com.brinovo.android.backspin.position.arthas.orgrimmmar.muradin(config().getNumberOfBestBeacons());
        this.circularLateration = new com.brinovo.android.backspin.position.arthas.uther.arthas(config().getCircularLaterationMaxIterations(), config().getNumberOfBestBeacons());
        this.positionAverager = new com.brinovo.android.backspin.position.arthas.stormwind.arthas(config().getPositionAveragingHistorySize());
        this.distanceFilter = new com.brinovo.android.backspin.position.arthas.medivh.arthas(config().getDistanceFilterMetersPerSecond());
        this.accuracyEstimator = new com.brinovo.android.backspin.position.arthas.arthas.arthas(config().getNumberOfBestBeacons());
        this.kalmanFilter = new com.brinovo.android.backspin.position.arthas.thrall.arthas(config().getDistanceFilterMetersPerSecond());
        this.publishThrottle = new com.brinovo.android.backspin.position.arthas.lichking.arthas(config().getPositionPublishInterval());

        // instantiate all other functionality instances
        this.accuracyAdjuster = new com.brinovo.android.backspin.position.arthas.kiljaeden.arthas();
        this.positionSmoother = new jaina();
        this.configAdapter = new com.brinovo.android.backspin.position.arthas.durotar.arthas();
        this.movementSensor = new com.brinovo.android.backspin.position.arthas.durotar.durotar();
        this.movementIndicator = new muradin();
    }

    @Override
    public final void start() {
        movementSensor.jaina();
        floorDetector.arthas();
    }

    /**
     * Counterpart of start(). PositionModule calls it before replacing or dropping this
     * calculator.
     */
    @Override
    public final void stop() {
        SensorModule.getInstance().unregisterObserver(movementSensor);
        floorDetector.durotar();
    }

    @Override
    public final Position calculate(List<BeaconScanResult> scanResults) {
        // adapt the configuration to the current movement

        movementSensor.arthas();
        movementIndicator.arthas(movementSensor.muradin(), movementSensor.durotar());
        Logger.DebugVisualizer.post("movement_indicator", String.valueOf(DoubleUtil.round(movementIndicator.arthas(), 2)));

        final double movementIndicatorValue = movementIndicator.arthas();
        Logger.Position.d("adapting config to movement indicator (" + movementIndicatorValue + ")");

        // Adaptation runs before the RSSI filter and the empty check, so it happens on every call.
        // The throttle, averager, smoother and scan config are retuned before this call uses them.
        configAdapter.arthas(publishThrottle, movementIndicatorValue);
        configAdapter.arthas(positionAverager, movementIndicatorValue);
        configAdapter.durotar(ScanModule.getInstance().getConfig(configName), movementIndicatorValue);
        configAdapter.arthas(ScanModule.getInstance().getConfig(configName), movementIndicatorValue);
        configAdapter.arthas(positionSmoother, movementIndicatorValue);

        Logger.Position.d("starting calculation with " + scanResults.size() + " scan results");

        // apply rssi filter
        scanResults = rssiFilter.arthas(scanResults);

        Logger.Position.d("after rssi filter " + scanResults.size() + " results remain");

        // if no beacons are present, return null, no observations can be made
        if (scanResults.isEmpty()) {
            // No beacons remain after filtering, so no later stage is called.
            return null;
        }

        // apply floor estimation
        final Integer detectedFloor = floorEstimator.arthas(scanResults);

        Logger.Position.d("detected floor: " + detectedFloor);

        // check if last floor was correct, and adjust floor if necessary
        Integer floor = floorDetector.arthas(scanResults, detectedFloor);

        Logger.Position.d("verified floor: " + floor);

        // estimate position
        LatLng latLng = positionEstimator.arthas(scanResults, floor);

        Logger.Position.d("first position estimation is " + latLng);

        // adjust position with circular lateration algorithm
        if (config().isUsingCircularLateration()) {
            latLng = circularLateration.arthas(scanResults, floor, latLng);
            Logger.Position.d("after circular lateration the position changed to " + latLng);
        }

        // apply averaging based on past positions
        latLng = positionAverager.arthas(latLng);
        Logger.Position.d("after averaging the position changed to " + latLng);

        // filter new Positions by maximum velocity
        if (config().isUsingDistanceFilter()) {
            latLng = distanceFilter.arthas(latLng);
            Logger.Position.d("after distance filter the position changed to " + latLng);
        }

        latLng = positionSmoother.arthas(latLng);

        // calculate the accuracy
        final double accuracy = accuracyEstimator.arthas(scanResults, floor);
        Logger.Position.d("calculated accuracy: " + accuracy);

        // filter with kalman filter
        if (config().isUsingKalmanFilter()) {
            latLng = kalmanFilter.arthas(latLng, accuracy);
            Logger.Position.d("after kalman filter position changed to " + latLng);
        }

        // Computed even when the throttle then withholds the position.
        final Double displayAccuracy = accuracyAdjuster.arthas(latLng, movementSensor.muradin());

        // check if position should be published
        if (publishThrottle.arthas()) {
            return new Position(configName, latLng, floor, System.currentTimeMillis(), accuracy, displayAccuracy);
        }
        return null;
    }
}
