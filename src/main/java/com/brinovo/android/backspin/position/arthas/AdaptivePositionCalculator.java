/*
 * Turns one batch of beacon scan results into a position through a fixed chain. The chain runs an
 * RSSI filter, floor estimation and stabilization, and a first position estimate with optional
 * circular lateration. It then applies history averaging, an optional distance filter, radius
 * smoothing, accuracy estimation, an optional Kalman filter and a publish throttle. Before each
 * run, a movement score from the motion detector retunes the publish interval, averaging history,
 * smoothing radius, and this config's RSSI history and beacon timeout in ScanModule. Components
 * are built once from the config, but the lateration, distance and Kalman flags are re-read on
 * every call.
 */
package com.brinovo.android.backspin.position.arthas;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.utils.DoubleUtil;
import com.brinovo.android.backspin.position.PositionModule;
import com.brinovo.android.backspin.position.arthas.arthas.AccuracyCalculator;
import com.brinovo.android.backspin.position.arthas.durotar.AdaptiveTuner;
import com.brinovo.android.backspin.position.arthas.durotar.MovementDetector;
import com.brinovo.android.backspin.position.arthas.durotar.ScoreAccumulator;
import com.brinovo.android.backspin.position.arthas.durotar.SmartRadiusFilter;
import com.brinovo.android.backspin.position.arthas.illidan.AltitudeFloorStabilizer;
import com.brinovo.android.backspin.position.arthas.illidan.FloorSelector;
import com.brinovo.android.backspin.position.arthas.illidan.FloorStabilizer;
import com.brinovo.android.backspin.position.arthas.illidan.PassThroughFloorStabilizer;
import com.brinovo.android.backspin.position.arthas.kiljaeden.MovementEstimator;
import com.brinovo.android.backspin.position.arthas.lichking.MutableThresholdTrigger;
import com.brinovo.android.backspin.position.arthas.lothar.LogScaleFilter;
import com.brinovo.android.backspin.position.arthas.lothar.RelativeFilter;
import com.brinovo.android.backspin.position.arthas.lothar.ScanFilter;
import com.brinovo.android.backspin.position.arthas.lothar.ThresholdFilter;
import com.brinovo.android.backspin.position.arthas.medivh.DistanceFilter;
import com.brinovo.android.backspin.position.arthas.orgrimmmar.PlainAveragePositionCalculator;
import com.brinovo.android.backspin.position.arthas.orgrimmmar.WeightedAveragePositionCalculator;
import com.brinovo.android.backspin.position.arthas.stormwind.WeightedAverageCalculator;
import com.brinovo.android.backspin.position.arthas.thrall.KalmanFilter;
import com.brinovo.android.backspin.position.arthas.uther.CircularLaterationLocator;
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
     * Used to look up this config in PositionModule and ScanModule and stamped on each Position.
     */
    private String configName;

    // definition of functional classes, which are used during position estimation

    private ScoreAccumulator movementIndicator;
    private ScanFilter rssiFilter;
    private FloorSelector floorEstimator;
    private FloorStabilizer floorDetector;
    private CircularLaterationLocator circularLateration;
    private com.brinovo.android.backspin.position.arthas.orgrimmmar.PositionCalculator positionEstimator;
    private WeightedAverageCalculator positionAverager;
    private DistanceFilter distanceFilter;
    private AccuracyCalculator accuracyEstimator;
    private MovementEstimator accuracyAdjuster;
    private SmartRadiusFilter positionSmoother;
    private MutableThresholdTrigger publishThrottle;
    private KalmanFilter kalmanFilter;
    private AdaptiveTuner configAdapter;
    private MovementDetector movementSensor;

    /**
     * Goes through the singleton on every call, so it throws if the module is gone or the name was
     * removed.
     */
    private PositionConfigInternal config() {
        return PositionModule.getInstance().getConfig(configName);
    }

    /**
     * The floor stabilizer uses altitude sensors only when sensor floor detection is enabled, and
     * otherwise passes the detected floor through.
     */
    public AdaptivePositionCalculator(final String configName) {
        this.configName = configName;

        // create instance of functional classes
        this.floorDetector = config().isUsingSensorFloorDetection()
                ? new AltitudeFloorStabilizer()
                : new PassThroughFloorStabilizer();

        // based on config variables create different instances of functional classes
        if (config().isUseRatioRssiFilter()) {
            // The ratio filter wins when several RSSI filter flags are set. The plain threshold
            // filter is the fallback.
            this.rssiFilter = new LogScaleFilter(config().getRatioRssiFilterPercentage());
        } else if (config().isUsingSensibleRssiFilter()) {
            this.rssiFilter = new RelativeFilter(config().getSensibleRssiThresholdFactor());
        } else {
            this.rssiFilter = new ThresholdFilter(config().getRssiThreshold());
        }

        this.floorEstimator = new FloorSelector();
        // With lateration on, a plain average serves as the starting point that lateration
        // refines. Otherwise the weighted average is the final estimate. Both use the configured
        // number of best beacons.
        this.positionEstimator = config().isUsingCircularLateration() ? new PlainAveragePositionCalculator(config().getNumberOfBestBeacons()) : new WeightedAveragePositionCalculator(config().getNumberOfBestBeacons());
        this.circularLateration = new CircularLaterationLocator(config().getCircularLaterationMaxIterations(), config().getNumberOfBestBeacons());
        this.positionAverager = new WeightedAverageCalculator(config().getPositionAveragingHistorySize());
        this.distanceFilter = new DistanceFilter(config().getDistanceFilterMetersPerSecond());
        this.accuracyEstimator = new AccuracyCalculator(config().getNumberOfBestBeacons());
        // The Kalman filter takes the same meters-per-second setting as the distance filter.
        this.kalmanFilter = new KalmanFilter(config().getDistanceFilterMetersPerSecond());
        // A mutable trigger because configAdapter changes its interval on every calculation.
        this.publishThrottle = new MutableThresholdTrigger(config().getPositionPublishInterval());

        // instantiate all other functionality instances
        this.accuracyAdjuster = new MovementEstimator();
        this.positionSmoother = new SmartRadiusFilter();
        this.configAdapter = new AdaptiveTuner();
        this.movementSensor = new MovementDetector();
        this.movementIndicator = new ScoreAccumulator();
    }

    @Override
    public final void start() {
        // start and stop pair the movement sensor and floor stabilizer, since both depend on
        // device sensors.
        movementSensor.start();
        floorDetector.start();
    }

    @Override
    public final void stop() {
        // The movement detector is released by unregistering it from SensorModule.
        SensorModule.getInstance().unregisterObserver(movementSensor);
        floorDetector.stop();
    }

    @Override
    public final Position calculate(List<BeaconScanResult> scanResults) {
        // adapt the configuration to the current movement

        movementSensor.tick();
        // tick must come first so the score uses the current walking state and how many ticks that
        // state has lasted.
        movementIndicator.update(movementSensor.isWalking(), movementSensor.getSameStateCount());
        Logger.DebugVisualizer.post("movement_indicator", String.valueOf(DoubleUtil.round(movementIndicator.getScore(), 2)));

        final double movementIndicatorValue = movementIndicator.getScore();
        Logger.Position.d("adapting config to movement indicator (" + movementIndicatorValue + ")");

        // All five adjustments run before filtering, so they apply even if this round returns
        // null. The last two change this config's scan settings in ScanModule.
        configAdapter.applyPublishInterval(publishThrottle, movementIndicatorValue);
        configAdapter.applyPositionHistorySize(positionAverager, movementIndicatorValue);
        configAdapter.applyRssiHistorySize(ScanModule.getInstance().getConfig(configName), movementIndicatorValue);
        configAdapter.applyBeaconTimeout(ScanModule.getInstance().getConfig(configName), movementIndicatorValue);
        configAdapter.applySmartRadius(positionSmoother, movementIndicatorValue);

        Logger.Position.d("starting calculation with " + scanResults.size() + " scan results");

        // apply rssi filter
        scanResults = rssiFilter.filter(scanResults);

        Logger.Position.d("after rssi filter " + scanResults.size() + " results remain");

        // if no beacons are present, return null, no observations can be made
        if (scanResults.isEmpty()) {
            // PositionModule then publishes nothing and keeps its previous latest position.
            return null;
        }

        // apply floor estimation
        final Integer detectedFloor = floorEstimator.estimateFloor(scanResults);

        Logger.Position.d("detected floor: " + detectedFloor);

        // check if last floor was correct, and adjust floor if necessary
        Integer floor = floorDetector.stabilize(scanResults, detectedFloor);

        // The stabilized floor may differ from the detected one, and it is the one used from here
        // on.
        Logger.Position.d("verified floor: " + floor);

        // estimate position
        LatLng latLng = positionEstimator.calculate(scanResults, floor);

        Logger.Position.d("first position estimation is " + latLng);

        // adjust position with circular lateration algorithm
        if (config().isUsingCircularLateration()) {
            // The first estimate is handed in as the starting point for the lateration.
            latLng = circularLateration.locate(scanResults, floor, latLng);
            Logger.Position.d("after circular lateration the position changed to " + latLng);
        }

        // apply averaging based on past positions
        latLng = positionAverager.calculate(latLng);
        // Averaging always runs, with its history size set by configAdapter above.
        Logger.Position.d("after averaging the position changed to " + latLng);

        // filter new Positions by maximum velocity
        if (config().isUsingDistanceFilter()) {
            latLng = distanceFilter.filter(latLng);
            Logger.Position.d("after distance filter the position changed to " + latLng);
        }

        // Smoothing always runs, with its radius set by configAdapter above.
        latLng = positionSmoother.filter(latLng);

        // calculate the accuracy
        final double accuracy = accuracyEstimator.calculate(scanResults, floor);
        // Accuracy comes from the filtered scan results and floor, not from the smoothed position,
        // and is fed to the Kalman filter below.
        Logger.Position.d("calculated accuracy: " + accuracy);

        // filter with kalman filter
        if (config().isUsingKalmanFilter()) {
            latLng = kalmanFilter.filter(latLng, accuracy);
            Logger.Position.d("after kalman filter position changed to " + latLng);
        }

        // Display accuracy depends on the final position and the walking state, and is kept
        // separately from accuracy.
        final Double displayAccuracy = accuracyAdjuster.estimateDirection(latLng, movementSensor.isWalking());

        // check if position should be published
        if (publishThrottle.tick()) {
            // The throttle is ticked once per completed calculation, and only a firing tick
            // produces a Position stamped with the current time.
            return new Position(configName, latLng, floor, System.currentTimeMillis(), accuracy, displayAccuracy);
        }
        // The throttle held this round back.
        return null;
    }
}
