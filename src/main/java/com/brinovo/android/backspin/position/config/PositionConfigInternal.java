package com.brinovo.android.backspin.position.config;

/**
 * Internal configuration for the PositionManager.
 */
public class PositionConfigInternal {

    // positionUpdate behaviour
    /**
     * The interval in seconds between positionUpdate calculations.
     *
     * <p>
     * This positionUpdate calculation interval should be long enough to collect all available beacons,
     * even if there are a lot.
     */
    public static final int DEFAULT_POSITION_CALCULATION_INTERVAL = 2;

    /**
     * The interval between position publications.
     */
    public static final int DEFAULT_POSITION_PUBLISH_INTERVAL = 1;

    // beacon filter behaviour
    /** True to use ratio RSSI filter. */
    public static final boolean DEFAULT_USE_RATIO_RSSI_FILTER = false;

    /** Only beacons whose measured RSSI divided by expected av. RSSI is over this percentage value will be accepted. */
    public static final double DEFAULT_RATIO_RSSI_FILTER_PERCENTAGE = 0.10000000149011612;

    /** True to use sensible RSSI filter. */
    public static final boolean DEFAULT_USE_SENSIBLE_RSSI_FILTER = true;

    /**
     * Represents the factor for the maximum RSSI deterioration.
     */
    public static final double DEFAULT_SENSIBLE_RSSI_THRESHOLD_FACTOR = 1.100000023841858;

    /** Minimum RSSI value that should be accepted. */
    public static final int DEFAULT_RSSI_THRESHOLD = -100;

    /** True if barriers should be used for position checks and filtering data. */
    public static final boolean DEFAULT_USE_BARRIER_CHECK = true;

    /** True to use adaptive calculation. */
    public static final boolean DEFAULT_USE_ADAPTIVE_CALCULATION = false;

    // position behaviour
    /** True to use weight averaging. */
    public static final boolean DEFAULT_USE_POSITION_AVERAGING = true;

    /** The history size of weighted average filter for center coordinates. */
    public static final int DEFAULT_POSITION_AVERAGING_HISTORY_SIZE = 2;

    /** The number of the best beacons that will be used for calculating the position. */
    public static final int DEFAULT_NUMBER_OF_BEST_BEACONS = 4;

    /** True if circular lateration should be applied to position calculation. */
    public static final boolean DEFAULT_USE_CIRCULAR_LATERATION = false;

    /** The number of iterations for max. circular lateration operation. */
    public static final int DEFAULT_CIRCULAR_LATERATION_MAX_ITERATIONS = 6;

    /** True to use a distance filter. */
    public static final boolean DEFAULT_USE_DISTANCE_FILTER = false;

    /** The sensible max. distance in m/s that a user can move with. */
    public static final double DEFAULT_SENSIBLE_DISTANCE_FILTER_METERS_PER_SECOND = 1.7000000476837158;

    /** True to use a Kalman filter. */
    public static final boolean DEFAULT_USE_KALMAN_FILTER = true;

    // movement detection
    /** True to use movement detection. */
    public static final boolean DEFAULT_USE_MOVEMENT_DETECTION = false;

    /** The delay for movement detection. */
    public static final int DEFAULT_MOVEMENT_DETECTION_DELAY = 1000;

    // sensor magnetic variance floor detection
    public static final boolean DEFAULT_USE_SENSOR_FLOOR_DETECTION = false;

    /**
     * Each field is filled in the constructor from its DEFAULT_ constant and can be changed later
     * through a setter. No setter checks ranges or combinations.
     */
    private int mPositionCalculationInterval;
    private int mPositionPublishInterval;
    private boolean mUseRatioRssiFilter;
    /**
     * The default is the float 0.1f widened to double, so it sits slightly above 0.1 and is not
     * equal to the literal 0.1.
     */
    private double mRatioRssiFilterPercentage;
    private boolean mUseSensibleRssiFilter;
    /**
     * The default is the float 1.1f widened to double, about 1.1000000238 rather than exactly 1.1.
     */
    private double mSensibleRssiThresholdFactor;
    private int mRssiThreshold;
    private boolean mUsePositionAveraging;
    /**
     * Used as the history size of WeightedAverageCalculator, the default of 2 averages up to three
     * points: two past results plus the new input.
     */
    private int mPositionAveragingHistorySize;
    /**
     * Used as the beaconCount of CircularLaterationLocator, values below 3 make lateration always
     * return its previous coordinate. The default of 4 leaves one spare beacon.
     */
    private int mNumberOfBestBeacons;
    private boolean mUseCircularLateration;
    /**
     * Used as the maxIterations of CircularLaterationLocator, zero makes it return its start
     * coordinate every time.
     */
    private int mCircularLaterationMaxIterations;
    private boolean mUseDistanceFilter;
    /**
     * Read and written through getDistanceFilterMetersPerSecond and
     * setDistanceFilterMetersPerSecond, which drop the Sensible part of the name. The default is
     * the float 1.7f widened to double.
     */
    private double mSensibleDistanceFilterMetersPerSecond;
    private boolean mUseKalmanFilter;
    private boolean mUseMovementDetection;
    private int mMovementDetectionDelay;
    private boolean mUseSensorFloorDetection;
    private boolean mUseBarrierCheck;
    private boolean mUseAdaptiveCalculation;

    /**
     * Default constructor using default values.
     */
    public PositionConfigInternal() {
        // positionUpdate behaviour
        setPositionCalculationInterval(DEFAULT_POSITION_CALCULATION_INTERVAL);
        // The setter order here carries no dependency, since each setter writes only its own
        // field.
        setPositionPublishInterval(DEFAULT_POSITION_PUBLISH_INTERVAL);
        // beacon filter behaviour
        setUseRatioRssiFilter(DEFAULT_USE_RATIO_RSSI_FILTER);
        setRatioRssiFilterPercentage(DEFAULT_RATIO_RSSI_FILTER_PERCENTAGE);
        setUseSensibleRssiFilter(DEFAULT_USE_SENSIBLE_RSSI_FILTER);
        setSensibleRssiThresholdFactor(DEFAULT_SENSIBLE_RSSI_THRESHOLD_FACTOR);
        setRssiThreshold(DEFAULT_RSSI_THRESHOLD);
        // position behaviour
        setUseCircularLateration(DEFAULT_USE_CIRCULAR_LATERATION);
        setUsePositionAveraging(DEFAULT_USE_POSITION_AVERAGING);
        setPositionAveragingHistorySize(DEFAULT_POSITION_AVERAGING_HISTORY_SIZE);
        setNumberOfBestBeacons(DEFAULT_NUMBER_OF_BEST_BEACONS);
        setCircularLaterationMaxIterations(DEFAULT_CIRCULAR_LATERATION_MAX_ITERATIONS);
        setDistanceFilterMetersPerSecond(DEFAULT_SENSIBLE_DISTANCE_FILTER_METERS_PER_SECOND);
        setUseDistanceFilter(DEFAULT_USE_DISTANCE_FILTER);
        setUseKalmanFilter(DEFAULT_USE_KALMAN_FILTER);
        setUseMovementDetection(DEFAULT_USE_MOVEMENT_DETECTION);
        setMovementDetectionDelay(DEFAULT_MOVEMENT_DETECTION_DELAY);
        setUseSensorFloorDetection(DEFAULT_USE_SENSOR_FLOOR_DETECTION);
        setUseBarrierCheck(DEFAULT_USE_BARRIER_CHECK);
        setUseAdaptiveCalculation(DEFAULT_USE_ADAPTIVE_CALCULATION);
    }

    public int getPositionCalculationInterval() {
        return mPositionCalculationInterval;
    }

    /**
     * Documented in seconds by its default constant. Zero or negative values are stored unchanged.
     */
    public void setPositionCalculationInterval(int positionCalculationInterval) {
        mPositionCalculationInterval = positionCalculationInterval;
    }

    public int getPositionPublishInterval() {
        return mPositionPublishInterval;
    }

    public void setPositionPublishInterval(int positionPublishInterval) {
        mPositionPublishInterval = positionPublishInterval;
    }

    public int getRssiThreshold() {
        return mRssiThreshold;
    }

    public void setRssiThreshold(int rssiThreshold) {
        mRssiThreshold = rssiThreshold;
    }

    public boolean isUsingSensibleRssiFilter() {
        return mUseSensibleRssiFilter;
    }

    public void setUseSensibleRssiFilter(boolean useSensibleRssiFilter) {
        mUseSensibleRssiFilter = useSensibleRssiFilter;
    }

    public double getSensibleRssiThresholdFactor() {
        return mSensibleRssiThresholdFactor;
    }

    public void setSensibleRssiThresholdFactor(double sensibleRssiThresholdFactor) {
        mSensibleRssiThresholdFactor = sensibleRssiThresholdFactor;
    }

    public void setUseRatioRssiFilter(boolean useRatioRssiFilter) {
        mUseRatioRssiFilter = useRatioRssiFilter;
    }

    /**
     * Named isUseRatioRssiFilter, unlike the isUsing... getters of the other flags, so callers
     * must use this exact name.
     */
    public boolean isUseRatioRssiFilter() {
        return mUseRatioRssiFilter;
    }

    public void setRatioRssiFilterPercentage(double ratioRssiFilterPercentage) {
        mRatioRssiFilterPercentage = ratioRssiFilterPercentage;
    }

    public double getRatioRssiFilterPercentage() {
        return mRatioRssiFilterPercentage;
    }

    public int getNumberOfBestBeacons() {
        return mNumberOfBestBeacons;
    }

    public void setNumberOfBestBeacons(int numberOfBestBeacons) {
        mNumberOfBestBeacons = numberOfBestBeacons;
    }

    public boolean isUsingPositionAveraging() {
        return mUsePositionAveraging;
    }

    public void setUsePositionAveraging(boolean usePositionAveraging) {
        mUsePositionAveraging = usePositionAveraging;
    }

    public int getPositionAveragingHistorySize() {
        return mPositionAveragingHistorySize;
    }

    public void setPositionAveragingHistorySize(int positionAveragingHistorySize) {
        mPositionAveragingHistorySize = positionAveragingHistorySize;
    }

    public boolean isUsingCircularLateration() {
        return mUseCircularLateration;
    }

    public void setUseCircularLateration(boolean useCircularLateration) {
        mUseCircularLateration = useCircularLateration;
    }

    public int getCircularLaterationMaxIterations() {
        return mCircularLaterationMaxIterations;
    }

    public void setCircularLaterationMaxIterations(int circularLaterationMaxIterations) {
        mCircularLaterationMaxIterations = circularLaterationMaxIterations;
    }

    public boolean isUsingDistanceFilter() {
        return mUseDistanceFilter;
    }

    public void setUseDistanceFilter(boolean useDistanceFilter) {
        mUseDistanceFilter = useDistanceFilter;
    }

    public double getDistanceFilterMetersPerSecond() {
        return mSensibleDistanceFilterMetersPerSecond;
    }

    public void setDistanceFilterMetersPerSecond(double sensibleDistanceFilterMetersPerSecond) {
        mSensibleDistanceFilterMetersPerSecond = sensibleDistanceFilterMetersPerSecond;
    }

    public boolean isUsingKalmanFilter() {
        return mUseKalmanFilter;
    }

    public void setUseKalmanFilter(boolean useKalmanFilter) {
        mUseKalmanFilter = useKalmanFilter;
    }

    public boolean isUsingMovementDetection() {
        return mUseMovementDetection;
    }

    public void setUseMovementDetection(boolean useMovementDetection) {
        mUseMovementDetection = useMovementDetection;
    }

    public int getMovementDetectionDelay() {
        return mMovementDetectionDelay;
    }

    public void setMovementDetectionDelay(int movementDetectionDelay) {
        mMovementDetectionDelay = movementDetectionDelay;
    }

    public boolean isUsingSensorFloorDetection() {
        return mUseSensorFloorDetection;
    }

    public void setUseSensorFloorDetection(boolean useSensorFloorDetection) {
        mUseSensorFloorDetection = useSensorFloorDetection;
    }

    public boolean isUsingBarrierCheck() {
        return mUseBarrierCheck;
    }

    public void setUseBarrierCheck(boolean useBarrierCheck) {
        mUseBarrierCheck = useBarrierCheck;
    }

    public boolean isUsingAdaptiveCalculation() {
        return mUseAdaptiveCalculation;
    }

    public void setUseAdaptiveCalculation(boolean useAdaptiveCalculation) {
        mUseAdaptiveCalculation = useAdaptiveCalculation;
    }

}
