/*
 * Turns one list of beacon scan results into a Position, or null, by a fixed chain of steps driven
 * by the position config named by configName. The constructor picks the strategy objects once from
 * that config, while calculate() rereads the config on every call to decide which optional steps
 * run. start() registers this object with SensorModule and starts the movement detector and floor
 * stabilizer, and stop() reverses both. The walking flag is shared: the sensor callback writes it
 * and calculate() passes it to the confidence estimate.
 */
package com.brinovo.android.backspin.position.arthas;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.position.PositionModule;
import com.brinovo.android.backspin.position.arthas.arthas.AccuracyCalculator;
import com.brinovo.android.backspin.position.arthas.illidan.AltitudeFloorStabilizer;
import com.brinovo.android.backspin.position.arthas.illidan.FloorSelector;
import com.brinovo.android.backspin.position.arthas.illidan.FloorStabilizer;
import com.brinovo.android.backspin.position.arthas.illidan.PassThroughFloorStabilizer;
import com.brinovo.android.backspin.position.arthas.jaina.IntervalGate;
import com.brinovo.android.backspin.position.arthas.kiljaeden.MovementEstimator;
import com.brinovo.android.backspin.position.arthas.lichking.FixedThresholdTrigger;
import com.brinovo.android.backspin.position.arthas.lichking.Trigger;
import com.brinovo.android.backspin.position.arthas.lothar.LogScaleFilter;
import com.brinovo.android.backspin.position.arthas.lothar.RelativeFilter;
import com.brinovo.android.backspin.position.arthas.lothar.ScanFilter;
import com.brinovo.android.backspin.position.arthas.lothar.ThresholdFilter;
import com.brinovo.android.backspin.position.arthas.medivh.DistanceFilter;
import com.brinovo.android.backspin.position.arthas.muradin.BarrierFilter;
import com.brinovo.android.backspin.position.arthas.orgrimmmar.PlainAveragePositionCalculator;
import com.brinovo.android.backspin.position.arthas.orgrimmmar.WeightedAveragePositionCalculator;
import com.brinovo.android.backspin.position.arthas.rexxar.AlwaysMovingDetector;
import com.brinovo.android.backspin.position.arthas.rexxar.MovementDetector;
import com.brinovo.android.backspin.position.arthas.rexxar.SensorMovementDetector;
import com.brinovo.android.backspin.position.arthas.stormwind.WeightedAverageCalculator;
import com.brinovo.android.backspin.position.arthas.thrall.KalmanFilter;
import com.brinovo.android.backspin.position.arthas.uther.CircularLaterationLocator;
import com.brinovo.android.backspin.position.config.PositionConfigInternal;
import com.brinovo.android.backspin.position.model.Position;
import com.brinovo.android.backspin.scan.model.BeaconScanResult;
import com.brinovo.android.backspin.sensor.SensorModule;
import com.brinovo.android.backspin.sensor.abstracts.BaseSensor;
import com.brinovo.android.backspin.sensor.abstracts.SensorObserver;
import com.brinovo.android.backspin.sensor.implementations.WalkingSensorAccelerationPeak;

import java.util.List;

public final class DefaultPositionCalculator implements PositionCalculator, SensorObserver<WalkingSensorAccelerationPeak> {

    /**
     * Key for every config() lookup and stamped on each published Position, so config changes
     * stored under this name reach the per-call switches in calculate().
     */
    private String configName;
    private IntervalGate calculationTimer;
    private MovementDetector movementDetector;
    private FloorStabilizer floorDetector;
    private ScanFilter rssiFilter;
    private FloorSelector floorEstimator;
    /**
     * Fully qualified because the orgrimmmar PositionCalculator shares its simple name with the
     * PositionCalculator interface this class implements.
     */
    private com.brinovo.android.backspin.position.arthas.orgrimmmar.PositionCalculator initialEstimator;
    private CircularLaterationLocator circularLaterator;
    private WeightedAverageCalculator positionAverager;
    private DistanceFilter distanceFilter;
    private AccuracyCalculator accuracyCalculator;
    private BarrierFilter barrierCheck;
    private KalmanFilter kalmanFilter;
    private MovementEstimator confidenceEstimator;
    private Trigger publishGate;
    /**
     * Seeded by start() from the registration result and then overwritten by notifySensorUpdate,
     * so the confidence estimate has a value before the first sensor update.
     */
    private boolean walking;

    /**
     * The strategies are chosen once here. The per-step switches in calculate(List) reread config()
     * on every call, but the choices made here stay fixed for the lifetime of this instance.
     */
    public DefaultPositionCalculator(String configName) {
        // Has to be assigned first, since every config() call below looks up this name.
        this.configName = configName;
        this.calculationTimer = new IntervalGate(config().getPositionCalculationInterval());
        this.movementDetector = config().isUsingMovementDetection()
                ? new SensorMovementDetector(config().getMovementDetectionDelay())
                : new AlwaysMovingDetector();
        this.floorDetector = config().isUsingSensorFloorDetection()
                ? new AltitudeFloorStabilizer()
                : new PassThroughFloorStabilizer();
        // The ratio filter wins when both flags are on; for example, with isUseRatioRssiFilter and
        // isUsingSensibleRssiFilter both true, a LogScaleFilter is chosen, and ThresholdFilter
        // only when neither flag is set.
        this.rssiFilter = config().isUseRatioRssiFilter()
                ? new LogScaleFilter(config().getRatioRssiFilterPercentage())
                : config().isUsingSensibleRssiFilter()
                    ? new RelativeFilter(config().getSensibleRssiThresholdFactor())
                    : new ThresholdFilter(config().getRssiThreshold());
        this.floorEstimator = new FloorSelector();
        // With circular lateration on, the plain average only seeds circularLaterator.locate in
        // calculate(); otherwise the weighted average is the base estimate for the later steps.
        this.initialEstimator = config().isUsingCircularLateration()
                ? new PlainAveragePositionCalculator(config().getNumberOfBestBeacons())
                : new WeightedAveragePositionCalculator(config().getNumberOfBestBeacons());
        // Built even when lateration is off, because calculate() rereads isUsingCircularLateration
        // and may call it although the estimator chosen above stays fixed.
        this.circularLaterator = new CircularLaterationLocator(
                config().getCircularLaterationMaxIterations(), config().getNumberOfBestBeacons());
        this.positionAverager = new WeightedAverageCalculator(
                config().getPositionAveragingHistorySize());
        this.distanceFilter = new DistanceFilter(
                config().getDistanceFilterMetersPerSecond());
        this.accuracyCalculator = new AccuracyCalculator(config().getNumberOfBestBeacons());
        // Receives the same meters-per-second setting as the distance filter.
        this.kalmanFilter = new KalmanFilter(
                config().getDistanceFilterMetersPerSecond());
        this.barrierCheck = new BarrierFilter();
        this.confidenceEstimator = new MovementEstimator();
        this.publishGate = new FixedThresholdTrigger(
                config().getPositionPublishInterval());
    }

    @Override
    public void start() {
        this.walking = SensorModule.getInstance().registerObserver(this).isWalking();
        movementDetector.start();
        floorDetector.start();
    }

    @Override
    public void stop() {
        // Undoes start() in the same order.
        SensorModule.getInstance().unregisterObserver(this);
        movementDetector.stop();
        floorDetector.stop();
    }

    @Override
    public Position calculate(List<BeaconScanResult> scanResults) {
        // Read once so every switch in this run sees the same config.
        PositionConfigInternal config = config();
        // This gate is ticked on every call, before any logging or work; a false tick ends the
        // call with null.
        if (!this.calculationTimer.tick()) {
            return null;
        }
        Logger.Position.d("starting calculation with " + scanResults.size() + " scan results");
        // Returning here leaves every stateful filter below untouched for this scan.
        if (!this.movementDetector.isMoving()) {
            Logger.Position.d("skipping calculation because no movement was detected");
            return null;
        }
        scanResults = this.rssiFilter.filter(scanResults);
        Logger.Position.d("after rssi filter " + scanResults.size() + " results remain");
        // Guarantees the floor selector, estimators and accuracy calculator never receive an empty
        // list.
        if (scanResults.isEmpty()) {
            return null;
        }
        Integer floor = floorEstimator.estimateFloor(scanResults);
        Logger.Position.d("detected floor: " + floor);
        // The stabilized value, not the raw estimate, is the floor used by every later step and
        // published in the Position.
        floor = floorDetector.stabilize(scanResults, floor);
        Logger.Position.d("verified floor: " + floor);
        LatLng position = initialEstimator.calculate(scanResults, floor);
        Logger.Position.d("first position estimation is " + position);
        // Optional steps run in a fixed order (lateration, averaging, distance filter, Kalman,
        // barrier), each taking the previous output, so reordering changes the result.
        if (config.isUsingCircularLateration()) {
            position = circularLaterator.locate(scanResults, floor, position);
        }
        if (config.isUsingPositionAveraging()) {
            position = this.positionAverager.calculate(position);
        }
        if (config.isUsingDistanceFilter()) {
            position = this.distanceFilter.filter(position);
        }
        // Derived from the scan results and floor, not from the position, so it does not depend on
        // which optional steps ran; it also feeds the Kalman filter.
        double accuracy = this.accuracyCalculator.calculate(scanResults, floor);
        Logger.Position.d("calculated accuracy: " + accuracy);
        if (config.isUsingKalmanFilter()) {
            position = this.kalmanFilter.filter(position, accuracy);
        }
        if (config.isUsingBarrierCheck()) {
            position = this.barrierCheck.filter(position, floor);
        }
        // Computed before the publish gate, so the estimator and all filters above see every
        // position even when it is not published.
        Double confidence = this.confidenceEstimator.estimateDirection(position, this.walking);
        // Ticked only on calls that reach this point; a false tick drops the finished position but
        // keeps the filter state it produced.
        if (!this.publishGate.tick()) {
            return null;
        }
        // The timestamp is the wall-clock time of publishing, not of the scan.
        return new Position(this.configName, position, floor,
                System.currentTimeMillis(), accuracy, confidence);
    }

    /**
     * Looked up on every call rather than cached, which is what lets calculate() follow config
     * changes.
     */
    private PositionConfigInternal config() {
        return PositionModule.getInstance().getConfig(this.configName);
    }

    @Override
    public void notifySensorUpdate(BaseSensor sensor) {
        // The cast relies on SensorModule passing only the sensor of the type argument; any other
        // sensor would raise a ClassCastException here.
        this.walking = ((WalkingSensorAccelerationPeak) sensor).isWalking();
    }
}
