/*
 * Holds the tunable numbers that the movement and altitude sensors read, each set to its DEFAULT_
 * constant by the constructor and changeable through setters that accept any value.
 * SensorModule.addConfig builds one instance per key and shares it with every sensor of that key,
 * and the sensors call the getters on each event, so a change applies from the next event.
 */
package com.brinovo.android.backspin.sensor.config;

public class SensorConfigInternal {

    /**
     * Minimum absolute projected acceleration for MovementSensor to treat an event as a peak.
     */
    public static final float DEFAULT_MOVEMENT_THRESHOLD = 0.6f;
    /**
     * A sign flip adds to the peak score only if it comes less than this many milliseconds after
     * the previous peak.
     */
    public static final int DEFAULT_MOVEMENT_MAX_MS_TIME_BETWEEN_SIGNUM_CHANGE = 1500;
    /**
     * The peak score must exceed this strictly to switch to moving; with peak factor 10, a flip at
     * 2 m/s² adds 2 / 9.81 * 10 ≈ 2.04, so two such flips (≈ 4.08) pass the default of 3.
     */
    public static final int DEFAULT_MOVEMENT_NUMBER_OF_CORRECT_PEAKS_REQUIRED = 3;
    public static final int DEFAULT_MOVEMENT_PEAK_FACTOR = 10;

    /**
     * Smoothing weight of the gravity estimate on the accelerometer-only path: the old estimate
     * keeps 80% and each new reading adds 20%.
     */
    public static final float DEFAULT_MOVEMENT_LOW_PASS_FILTER_ALPHA = 0.8f;
    public static final float DEFAULT_ORIENTATION_LOW_PASS_FILTER_ALPHA = 0.8f;
    /**
     * Metres per floor: getCurrentFloor truncates relative altitude divided by this, so 7.5 m
     * gives 2 floors above the ground floor.
     */
    public static final float DEFAULT_ALTITUDE_FLOOR_HEIGHT = 3.0f;
    /**
     * Reference pressure in hPa passed with the filtered pressure to SensorManager.getAltitude;
     * 1013.25 is the standard atmosphere.
     */
    public static final float DEFAULT_ALTITUDE_PRESSURE_SEA_LEVEL = 1013.25f;
    /**
     * Milliseconds without a peak after which movement is set to false and the peak score reset.
     */
    public static final int DEFAULT_MOVEMENT_TIME_WITHOUT_CORRECT_PEAK_TILL_STOP = 750;
    /**
     * Altitude samples older than this many milliseconds before the newest event are dropped,
     * giving a 30 s history by default.
     */
    public static final int DEFAULT_ALTITUDE_MAX_VALUE_AGE_MS = 30000;

    private float mMovementThreshold;
    private int mMovementMaxMsTimeBetweenSignumChange;
    private int mMovementNumberOfCorrectPeaksRequired;
    private int mMovementPeakFactor;

    private float mMovementLowPassFilterAlpha;
    private float mOrientationLowPassFilterAlpha;
    private float mAltitudeFloorHeight;
    private float mAltitudePressureSeaLevel;
    private int mMovementTimeWithoutCorrectPeakTillStop;
    private int mAltitudeMaxValueAgeMs;

    public SensorConfigInternal() {
        mMovementThreshold = DEFAULT_MOVEMENT_THRESHOLD;
        mMovementMaxMsTimeBetweenSignumChange = DEFAULT_MOVEMENT_MAX_MS_TIME_BETWEEN_SIGNUM_CHANGE;
        mMovementNumberOfCorrectPeaksRequired = DEFAULT_MOVEMENT_NUMBER_OF_CORRECT_PEAKS_REQUIRED;
        mMovementPeakFactor = DEFAULT_MOVEMENT_PEAK_FACTOR;

        mMovementLowPassFilterAlpha = DEFAULT_MOVEMENT_LOW_PASS_FILTER_ALPHA;
        mOrientationLowPassFilterAlpha = DEFAULT_ORIENTATION_LOW_PASS_FILTER_ALPHA;
        mAltitudeFloorHeight = DEFAULT_ALTITUDE_FLOOR_HEIGHT;
        mAltitudePressureSeaLevel = DEFAULT_ALTITUDE_PRESSURE_SEA_LEVEL;
        mMovementTimeWithoutCorrectPeakTillStop = DEFAULT_MOVEMENT_TIME_WITHOUT_CORRECT_PEAK_TILL_STOP;
        mAltitudeMaxValueAgeMs = DEFAULT_ALTITUDE_MAX_VALUE_AGE_MS;
    }

    public float getMovementThreshold() {
        return mMovementThreshold;
    }

    public void setMovementThreshold(float mMovementThreshold) {
        this.mMovementThreshold = mMovementThreshold;
    }

    public int getMovementMaxMsTimeBetweenSignumChange() {
        return mMovementMaxMsTimeBetweenSignumChange;
    }

    public void setMovementMaxMsTimeBetweenSignumChange(int mMovementMaxMsTimeBetweenSignumChange) {
        this.mMovementMaxMsTimeBetweenSignumChange = mMovementMaxMsTimeBetweenSignumChange;
    }

    public int getMovementNumberOfCorrectPeaksRequired() {
        return mMovementNumberOfCorrectPeaksRequired;
    }

    public void setMovementNumberOfCorrectPeaksRequired(int mMovementNumberOfCorrectPeaksRequired) {
        this.mMovementNumberOfCorrectPeaksRequired = mMovementNumberOfCorrectPeaksRequired;
    }

    public int getMovementPeakFactor() {
        return mMovementPeakFactor;
    }

    public void setMovementPeakFactor(int mMovementPeakFactor) {
        this.mMovementPeakFactor = mMovementPeakFactor;
    }

    public float getMovementLowPassFilterAlpha() {
        return mMovementLowPassFilterAlpha;
    }

    public void setMovementLowPassFilterAlpha(float mMovementLowPassFilterAlpha) {
        this.mMovementLowPassFilterAlpha = mMovementLowPassFilterAlpha;
    }

    public float getOrientationLowPassFilterAlpha() {
        return mOrientationLowPassFilterAlpha;
    }

    public void setOrientationLowPassFilterAlpha(float mOrientationLowPassFilterAlpha) {
        this.mOrientationLowPassFilterAlpha = mOrientationLowPassFilterAlpha;
    }

    public float getAltitudeFloorHeight() {
        return mAltitudeFloorHeight;
    }

    public void setAltitudeFloorHeight(float mAltitudeFloorHeight) {
        this.mAltitudeFloorHeight = mAltitudeFloorHeight;
    }

    public float getAltitudePressureSeaLevel() {
        return mAltitudePressureSeaLevel;
    }

    public void setAltitudePressureSeaLevel(float mAltitudePressureSeaLevel) {
        this.mAltitudePressureSeaLevel = mAltitudePressureSeaLevel;
    }

    public int getMovementTimeWithoutCorrectPeakTillStop() {
        return mMovementTimeWithoutCorrectPeakTillStop;
    }

    public void setMovementTimeWithoutCorrectPeakTillStop(int mMovementTimeWithoutCorrectPeakTillStop) {
        this.mMovementTimeWithoutCorrectPeakTillStop = mMovementTimeWithoutCorrectPeakTillStop;
    }

    public int getAltitudeMaxValueAgeMs() {
        return mAltitudeMaxValueAgeMs;
    }

    public void setAltitudeMaxValueAgeMs(int mAltitudeMaxValueAgeMs) {
        this.mAltitudeMaxValueAgeMs = mAltitudeMaxValueAgeMs;
    }
}
