package com.brinovo.android.backspin.position.arthas;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.position.PositionModule;
import com.brinovo.android.backspin.position.arthas.arthas.AccuracyCalculator;
import com.brinovo.android.backspin.position.arthas.illidan.jaina;
import com.brinovo.android.backspin.position.arthas.jaina.arthas;
import com.brinovo.android.backspin.position.arthas.lichking.muradin;
import com.brinovo.android.backspin.position.arthas.rexxar.durotar;
import com.brinovo.android.backspin.position.config.PositionConfigInternal;
import com.brinovo.android.backspin.position.model.Position;
import com.brinovo.android.backspin.scan.model.BeaconScanResult;
import com.brinovo.android.backspin.sensor.SensorModule;
import com.brinovo.android.backspin.sensor.abstracts.BaseSensor;
import com.brinovo.android.backspin.sensor.abstracts.SensorObserver;
import com.brinovo.android.backspin.sensor.implementations.WalkingSensorAccelerationPeak;

import java.util.List;

/**
 * Runs one position calculation per call for the named configuration. Each step can be switched by
 * that configuration, and every early exit returns null instead of a Position.
 */
public final class PositionCalculator implements jaina_2, SensorObserver {

    private String configName;
    private arthas calculationTimer;
    private durotar movementDetector;
    private com.brinovo.android.backspin.position.arthas.illidan.durotar floorDetector;
    private com.brinovo.android.backspin.position.arthas.lothar.durotar rssiFilter;
    private com.brinovo.android.backspin.position.arthas.illidan.arthas floorEstimator;
    private com.brinovo.android.backspin.position.arthas.orgrimmmar.durotar initialEstimator;
    private com.brinovo.android.backspin.position.arthas.uther.arthas circularLaterator;
    private com.brinovo.android.backspin.position.arthas.stormwind.arthas positionAverager;
    private com.brinovo.android.backspin.position.arthas.medivh.arthas distanceFilter;
    private AccuracyCalculator accuracyCalculator;
    private com.brinovo.android.backspin.position.arthas.muradin.arthas barrierCheck;
    private com.brinovo.android.backspin.position.arthas.thrall.arthas kalmanFilter;
    private com.brinovo.android.backspin.position.arthas.kiljaeden.arthas confidenceEstimator;
    private muradin publishGate;
    private boolean walking;

    /**
     * The strategies are chosen once here. The per-step switches in arthas(List) reread config()
     * on every call, but the choices made here stay fixed for the lifetime of this instance.
     */
    public PositionCalculator(String configName) {
        this.configName = configName;
        this.calculationTimer = new arthas(config().getPositionCalculationInterval());
        this.movementDetector = config().isUsingMovementDetection()
                ? new com.brinovo.android.backspin.position.arthas.rexxar.arthas(config().getMovementDetectionDelay())
                : new com.brinovo.android.backspin.position.arthas.rexxar.muradin();
        this.floorDetector = config().isUsingSensorFloorDetection()
                ? new jaina()
                : new com.brinovo.android.backspin.position.arthas.illidan.muradin();
        // If both flags are set, the ratio filter wins over the sensible filter. The fixed RSSI
        // threshold is used only when neither flag is set.
        this.rssiFilter = config().isUseRatioRssiFilter()
                ? new com.brinovo.android.backspin.position.arthas.lothar.arthas(config().getRatioRssiFilterPercentage())
                : config().isUsingSensibleRssiFilter()
                    ? new com.brinovo.android.backspin.position.arthas.lothar.muradin(config().getSensibleRssiThresholdFactor())
                    : new com.brinovo.android.backspin.position.arthas.lothar.jaina(config().getRssiThreshold());
        this.floorEstimator = new com.brinovo.android.backspin.position.arthas.illidan.arthas();
        this.initialEstimator = config().isUsingCircularLateration()
                ? new com.brinovo.android.backspin.position.arthas.orgrimmmar.arthas(config().getNumberOfBestBeacons())
                : new com.brinovo.android.backspin.position.arthas.orgrimmmar.muradin(config().getNumberOfBestBeacons());
        this.circularLaterator = new com.brinovo.android.backspin.position.arthas.uther.arthas(
                config().getCircularLaterationMaxIterations(), config().getNumberOfBestBeacons());
        this.positionAverager = new com.brinovo.android.backspin.position.arthas.stormwind.arthas(
                config().getPositionAveragingHistorySize());
        this.distanceFilter = new com.brinovo.android.backspin.position.arthas.medivh.arthas(
                config().getDistanceFilterMetersPerSecond());
        this.accuracyCalculator = new AccuracyCalculator(config().getNumberOfBestBeacons());
        this.kalmanFilter = new com.brinovo.android.backspin.position.arthas.thrall.arthas(
                config().getDistanceFilterMetersPerSecond());
        this.barrierCheck = new com.brinovo.android.backspin.position.arthas.muradin.arthas();
        this.confidenceEstimator = new com.brinovo.android.backspin.position.arthas.kiljaeden.arthas();
        this.publishGate = new com.brinovo.android.backspin.position.arthas.lichking.durotar(
                config().getPositionPublishInterval());
    }

    @Override
    public void arthas() {
        // Seeds walking from the sensor state returned at registration, so confidence has a value
        // before the first sensor update arrives.
        this.walking = SensorModule.getInstance().registerObserver(this).isWalking();
        movementDetector.durotar();
        floorDetector.arthas();
    }

    @Override
    public void durotar() {
        // Undoes arthas() in the same order.
        SensorModule.getInstance().unregisterObserver(this);
        movementDetector.muradin();
        floorDetector.durotar();
    }

    /**
     * Returns null when the calculation timer check, the movement check or the publish gate fails,
     * or when no scan result survives the RSSI filter.
     */
    @Override
    public Position arthas(List<BeaconScanResult> scanResults) {
        PositionConfigInternal config = config();
        if (!this.calculationTimer.arthas()) {
            return null;
        }
        Logger.Position.d("starting calculation with " + scanResults.size() + " scan results");
        if (!this.movementDetector.arthas()) {
            Logger.Position.d("skipping calculation because no movement was detected");
            return null;
        }
        scanResults = this.rssiFilter.arthas(scanResults);
        Logger.Position.d("after rssi filter " + scanResults.size() + " results remain");
        // Every later step needs at least one scan result, so the calculation stops here.
        if (scanResults.isEmpty()) {
            return null;
        }
        // The first floor guess comes from the scan results alone, and floorDetector may then
        // replace it.
        Integer floor = floorEstimator.arthas(scanResults);
        Logger.Position.d("detected floor: " + floor);
        // floor must not be null after this step, because accuracyCalculator.calculate takes an
        // int and unboxing null throws.
        floor = floorDetector.arthas(scanResults, floor);
        Logger.Position.d("verified floor: " + floor);
        LatLng position = initialEstimator.arthas(scanResults, floor);
        Logger.Position.d("first position estimation is " + position);
        if (config.isUsingCircularLateration()) {
            // Refines the initial estimate. When lateration is disabled, the initial estimate is
            // passed on unchanged.
            position = circularLaterator.arthas(scanResults, floor, position);
        }
        if (config.isUsingPositionAveraging()) {
            position = this.positionAverager.arthas(position);
        }
        if (config.isUsingDistanceFilter()) {
            position = this.distanceFilter.arthas(position);
        }
        // Accuracy is computed before the Kalman step because that step takes it as input.
        double accuracy = this.accuracyCalculator.calculate(scanResults, floor);
        Logger.Position.d("calculated accuracy: " + accuracy);
        if (config.isUsingKalmanFilter()) {
            position = this.kalmanFilter.arthas(position, accuracy);
        }
        if (config.isUsingBarrierCheck()) {
            position = this.barrierCheck.arthas(position, floor);
        }
        // Every step still runs even when publishGate then rejects the result, so the result is
        // computed and then dropped.
        Double confidence = this.confidenceEstimator.arthas(position, this.walking);
        if (!this.publishGate.arthas()) {
            return null;
        }
        // The timestamp is taken when the Position is built, not when the scans were made.
        return new Position(this.configName, position, floor,
                System.currentTimeMillis(), accuracy, confidence);
    }

    /**
     * Looked up on every call, not cached.
     */
    private PositionConfigInternal config() {
        return PositionModule.getInstance().getConfig(this.configName);
    }

    @Override
    public void notifySensorUpdate(BaseSensor sensor) {
        // Only WalkingSensorAccelerationPeak updates may reach this observer; any other sensor
        // type throws ClassCastException here.
        this.walking = ((WalkingSensorAccelerationPeak) sensor).isWalking();
    }
}
