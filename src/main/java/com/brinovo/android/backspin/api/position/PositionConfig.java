/*
 * Wraps a PositionConfigInternal and exposes its settings as public getters and setters, each of
 * which forwards straight to the wrapped object without storing or checking anything itself. The
 * wrapper holds a reference rather than a copy, so every setter changes the very object passed to
 * the constructor, and any other holder of that object sees the change. Most setters return this
 * so calls can be chained. setUseAdaptiveCalculation, setPositionPublishInterval,
 * setUseBarrierCheck and the deprecated setPositionUpdateInterval return void and end a chain.
 */
package com.brinovo.android.backspin.api.position;

import com.brinovo.android.backspin.position.config.PositionConfigInternal;

public class PositionConfig {

    /**
     * Sole state of this class, and the target of every call below; it is never replaced after
     * construction.
     */
    private PositionConfigInternal mPositionConfigInternal;

    /**
     * The argument is not checked, so passing null builds an object whose first getter or setter
     * throws a NullPointerException.
     */
    public PositionConfig(PositionConfigInternal positionConfigInternal) {
        mPositionConfigInternal = positionConfigInternal;
    }

    public boolean isUsingAdaptiveCalculation() {
        return mPositionConfigInternal.isUsingAdaptiveCalculation();
    }

    /**
     * enables adaptive position calculation/update speed adjustment.
     */
    public void setUseAdaptiveCalculation(boolean adaptiveCalculation) {
        // Returns void, unlike most setters here, so it cannot appear in the middle of a chained
        // call.
        mPositionConfigInternal.setUseAdaptiveCalculation(adaptiveCalculation);
    }

    public int getPositionCalculationInterval() {
        return mPositionConfigInternal.getPositionCalculationInterval();
    }

    /**
     * Change the frequency (in milliseconds) the position is calculated for.
     *
     * @param interval in milliseconds
     */
    public PositionConfig setPositionCalculationInterval(int interval) {
        // Returns this so further settings can be chained, for example
        // config.setPositionCalculationInterval(500).setRssiThreshold(-90).
        mPositionConfigInternal.setPositionCalculationInterval(interval);
        return this;
    }

    public int getPositionPublishInterval() {
        return mPositionConfigInternal.getPositionPublishInterval();
    }

    /**
     * Change the frequency (in milliseconds) the position is published for.
     *
     * @param interval in milliseconds
     */
    public void setPositionPublishInterval(int interval) {
        // Returns void and so ends any chain; the publish interval is stored apart from the
        // calculation interval set above.
        mPositionConfigInternal.setPositionPublishInterval(interval);
    }

    /**
     * Old name for the calculation interval; it forwards to setPositionCalculationInterval, so
     * both names write the same value.
     */
    @Deprecated
    public void setPositionUpdateInterval(int interval) {
        setPositionCalculationInterval(interval);
    }
    /**
     * Reads the same value as getPositionCalculationInterval; there is no separate update
     * interval.
     */
    @Deprecated
    public int getPositionUpdateInterval() {
        return getPositionCalculationInterval();
    }

    public int getRssiThreshold() {
        return mPositionConfigInternal.getRssiThreshold();
    }

    /**
     * Sets the rssi threshold below which devices are hidden.
     *
     * @param mRssiThreshold the rssi threshold
     */
    public PositionConfig setRssiThreshold(int mRssiThreshold) {
        // The value reaches the internal config unchanged; no range or sign check happens here.
        mPositionConfigInternal.setRssiThreshold(mRssiThreshold);
        return this;
    }

    public boolean isUsingSensibleRssiFilter() {
        return mPositionConfigInternal.isUsingSensibleRssiFilter();
    }

    /**
     * discards beacons with an rssi value worse than sensibleRssiThresholdFactor * lowest rssi seen by any beacon
     */
    public PositionConfig setUseSensibleRssiFilter(boolean mUseSensibleRssiFilter) {
        // Only switches the filter on or off; the factor it uses is set separately through
        // setSensibleRssiThresholdFactor.
        mPositionConfigInternal.setUseSensibleRssiFilter(mUseSensibleRssiFilter);
        return this;
    }

    public double getSensibleRssiThresholdFactor() {
        return mPositionConfigInternal.getSensibleRssiThresholdFactor();
    }

    /**
     * Stores the factor without validation; a setting made while the filter flag is false is still
     * kept in the internal config.
     */
    public PositionConfig setSensibleRssiThresholdFactor(double mSensibleRssiThresholdFactor) {
        mPositionConfigInternal.setSensibleRssiThresholdFactor(mSensibleRssiThresholdFactor);
        return this;
    }

    /**
     * Only sets the flag; the percentage is set separately through setRatioRssiFilterPercentage.
     */
    public PositionConfig setUseRatioRssiFilter(boolean mUseRatioRssiFilter) {
        mPositionConfigInternal.setUseRatioRssiFilter(mUseRatioRssiFilter);
        return this;
    }

    /**
     * Named isUse rather than isUsing, unlike the other flag getters, so searches for the isUsing
     * prefix miss it.
     */
    public boolean isUseRatioRssiFilter() {
        return mPositionConfigInternal.isUseRatioRssiFilter();
    }

    public PositionConfig setRatioRssiFilterPercentage(double ratioRssiFilterPercentage) {
        mPositionConfigInternal.setRatioRssiFilterPercentage(ratioRssiFilterPercentage);
        return this;
    }

    public double getRatioRssiFilterPercentage() {
        return mPositionConfigInternal.getRatioRssiFilterPercentage();
    }

    public int getNumberOfBestBeacons() {
        return mPositionConfigInternal.getNumberOfBestBeacons();
    }

    /**
     * Any int, including zero or a negative number, is passed through as is.
     */
    public PositionConfig setNumberOfBestBeacons(int numberOfBestBeacons) {
        mPositionConfigInternal.setNumberOfBestBeacons(numberOfBestBeacons);
        return this;
    }

    public boolean isUsingPositionAveraging() {
        return mPositionConfigInternal.isUsingPositionAveraging();
    }

    public PositionConfig setUsePositionAveraging(boolean mUsePositionAveraging) {
        mPositionConfigInternal.setUsePositionAveraging(mUsePositionAveraging);
        return this;
    }

    public int getPositionAveragingHistorySize() {
        return mPositionConfigInternal.getPositionAveragingHistorySize();
    }

    /**
     * Like the other int setters, this passes the value through without checking it.
     */
    public PositionConfig setPositionAveragingHistorySize(int mPositionAveragingHistorySize) {
        mPositionConfigInternal.setPositionAveragingHistorySize(mPositionAveragingHistorySize);
        return this;
    }

    public boolean isUsingCircularLateration() {
        return mPositionConfigInternal.isUsingCircularLateration();
    }

    public PositionConfig setUseCircularLateration(boolean mUseCircularLateration) {
        mPositionConfigInternal.setUseCircularLateration(mUseCircularLateration);
        return this;
    }

    public int getCircularLaterationMaxIterations() {
        return mPositionConfigInternal.getCircularLaterationMaxIterations();
    }

    /**
     * Only the iteration limit is stored here; whether lateration runs at all is switched by
     * setUseCircularLateration.
     */
    public PositionConfig setCircularLaterationMaxIterations(int mCircularLaterationMaxIterations) {
        mPositionConfigInternal.setCircularLaterationMaxIterations(mCircularLaterationMaxIterations);
        return this;
    }

    public boolean isUsingDistanceFilter() {
        return mPositionConfigInternal.isUsingDistanceFilter();
    }

    public PositionConfig setUseDistanceFilter(boolean useDistanceFilter) {
        mPositionConfigInternal.setUseDistanceFilter(useDistanceFilter);
        return this;
    }

    public double getDistanceFilterMetersPerSecond() {
        return mPositionConfigInternal.getDistanceFilterMetersPerSecond();
    }

    /**
     * Takes a speed in meters per second; the flag set by setUseDistanceFilter is separate and
     * stays unchanged.
     */
    public PositionConfig setDistanceFilterMetersPerSecond(double distanceFilterMetersPerSecond) {
        mPositionConfigInternal.setDistanceFilterMetersPerSecond(distanceFilterMetersPerSecond);
        return this;
    }

    public boolean isUsingKalmanFilter() {
        return mPositionConfigInternal.isUsingKalmanFilter();
    }

    public PositionConfig setUseKalmanFilter(boolean useKalmanFilter) {
        mPositionConfigInternal.setUseKalmanFilter(useKalmanFilter);
        return this;
    }

    public boolean isUsingMovementDetection() {
        return mPositionConfigInternal.isUsingMovementDetection();
    }

    public PositionConfig setUseMovementDetection(boolean useMovementDetection) {
        mPositionConfigInternal.setUseMovementDetection(useMovementDetection);
        return this;
    }

    public int getMovementDetectionDelay() {
        return mPositionConfigInternal.getMovementDetectionDelay();
    }

    /**
     * The parameter name suggests a flag, but the value is the delay itself and is forwarded
     * unchanged.
     */
    public PositionConfig setMovementDetectionDelay(int useMovementDetectionDelay) {
        mPositionConfigInternal.setMovementDetectionDelay(useMovementDetectionDelay);
        return this;
    }

    public boolean isUsingSensorFloorDetection() {
        return mPositionConfigInternal.isUsingSensorFloorDetection();
    }

    public PositionConfig setUseSensorFloorDetection(boolean useSensorFloorDetection) {
        mPositionConfigInternal.setUseSensorFloorDetection(useSensorFloorDetection);
        return this;
    }

    public boolean isUsingBarrierCheck() {
        return mPositionConfigInternal.isUsingBarrierCheck();
    }

    /**
     * Returns void, so unlike the neighbouring setters it cannot be followed by another call in a
     * chain.
     */
    public void setUseBarrierCheck(boolean useBarrierCheck) {
        mPositionConfigInternal.setUseBarrierCheck(useBarrierCheck);
    }
}
