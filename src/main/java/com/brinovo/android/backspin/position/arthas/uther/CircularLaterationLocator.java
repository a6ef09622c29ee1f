package com.brinovo.android.backspin.position.arthas.uther;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.model.position.Point;
import com.brinovo.android.backspin.common.utils.MapUtil;
import com.brinovo.android.backspin.common.utils.collection.CollectionUtil;
import com.brinovo.android.backspin.common.utils.math.Matrix;
import com.brinovo.android.backspin.common.utils.math.MatrixMathematics;
import com.brinovo.android.backspin.common.utils.math.NoSquareException;
import com.brinovo.android.backspin.scan.model.BeaconScanResult;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * This is the actual Matrix mathematics circular lateration algorithm.
 */
public final class CircularLaterationLocator {

    private final int maxIterations;
    private final int beaconCount;

    /**
     * A maxIterations of 0 always returns the start coordinate. beaconCount caps how many of the
     * strongest same-level beacons are used.
     */
    public CircularLaterationLocator(int maxIterations, int beaconCount) {
        this.maxIterations = maxIterations;
        this.beaconCount = beaconCount;
    }

    /**
     * @param beaconScanResults    filtered list of beacons
     * @param level                level number that should be used
     * @param lastCenterCoordinate last calculated center coordinate
     * @return calculated position
     */
    public final LatLng locate(List<BeaconScanResult> beaconScanResults, int level, LatLng lastCenterCoordinate) {
        // FILTER DATA
        // filter
        List<BeaconScanResult> levelBeaconScanResults = new LinkedList<>();
        for (BeaconScanResult beaconScanResult : beaconScanResults) {
            if (beaconScanResult.getBeacon().getLevelNumber() == level) {
                levelBeaconScanResults.add(beaconScanResult);
            }
        }

        // sort
        Collections.sort(levelBeaconScanResults, BeaconScanResult.ESTIMATED_RSSI_COMPARATOR_DESCENDING);
        // Only the beaconCount strongest results by estimated RSSI enter the equations. A
        // beaconCount below 3 makes every call return the last coordinate.
        List<BeaconScanResult> bestResults = CollectionUtil.take(beaconCount, levelBeaconScanResults, new LinkedList<BeaconScanResult>());

        Logger.Position.d("using " + bestResults.size() + " beacons for circular lateration");

        // check data quality, need at least 3 beacons
        if (bestResults.size() < 3) {
            Logger.Position.d("not enough beacon data available, circular lateration needs at least 3");
            // Fewer than three ranges cannot fix a unique 2D point, so the previous coordinate is
            // returned unchanged. It is dereferenced only after this check.
            return lastCenterCoordinate;
        }

        // LOCALIZE
        Point estimation = lastCenterCoordinate.getPoint2D();
        // Iteration starts from the last coordinate in 2D point units, and each pass relinearises
        // around the newest estimate.
        Point lastEstimation = lastCenterCoordinate.getPoint2D();
        double lastStopCriterion = 0.0d;
        for (int i = 0; i < maxIterations; i++) {
            Matrix matrixA = buildDifferenceMatrix(bestResults, estimation);
            Matrix vectorB = buildRangeMatrix(bestResults, estimation);
            estimation = solve(matrixA, vectorB);

            // break condition
            double stopCriterion = Math.abs(estimation.getX() - lastEstimation.getX()) + Math.abs(estimation.getY() - lastEstimation.getY());
            // Stops when the Manhattan step between estimates is under 1 point, or when it changed
            // by at most 0.04 from the previous step, so the steps no longer shrink. On the first
            // pass the previous step counts as 0.
            if ((Math.abs(stopCriterion - lastStopCriterion) <= 0.04d) || (stopCriterion < 1)) {
                // i is zero-based, so a single pass logs 0 iterations.
                Logger.Position.d("circular lateration finished with " + i + " iterations");
                return MapUtil.convert2DToLatLng(estimation);
            } else {
                lastEstimation = estimation;
                lastStopCriterion = stopCriterion;
            }
        }
        // Without convergence, every iteration is discarded and the original coordinate is
        // returned, not the latest estimate.
        Logger.Position.d("too many iterations! returning start estimation");
        return lastCenterCoordinate;
    }

    /**
     * Calculates the difference matrix values (delta x, delta y) between beacon positions and
     * the latest position estimation X_{j}.
     *
     * @param rssiSignals       list of strongest signals (represents beacons)
     * @param estimationCenters current position estimation
     * @return n x 2 matrix, with entries A_{ij} = (delta x, delta y)
     */
    private static Matrix buildDifferenceMatrix(List<BeaconScanResult> rssiSignals, Point estimationCenters) {
        Matrix output = new Matrix(rssiSignals.size(), 2);
        for (int i = 0; i < rssiSignals.size(); i++) {
            BeaconScanResult beacon = rssiSignals.get(i);
            LatLng beaconCoordinate = new LatLng(beacon.getBeacon().getLatitude(), beacon.getBeacon().getLongitude());
            // Each row is the estimate minus the beacon. It pairs with the same beacon's entry in
            // buildRangeMatrix, so both builders must keep the same order.
            double differenceX = estimationCenters.getX() - beaconCoordinate.getPoint2D().getX();
            double differenceY = estimationCenters.getY() - beaconCoordinate.getPoint2D().getY();
            output.setValueAt(i, 0, differenceX);
            output.setValueAt(i, 1, differenceY);
        }

        return output;
    }

    /**
     * Calculates the vector B entries for matrix algorithm.
     *
     * @param rssiSignals       list of strongest signals (represents beacons)
     * @param estimationCenters current position estimation
     * @return n x 1 matrix
     */
    private static Matrix buildRangeMatrix(List<BeaconScanResult> rssiSignals, Point estimationCenters) {
        Matrix output = new Matrix(rssiSignals.size(), 1);
        // These depend only on the estimate, so they are computed once for all rows.
        double x2 = Math.pow(estimationCenters.getX(), 2);
        double y2 = Math.pow(estimationCenters.getY(), 2);
        for (int i = 0; i < rssiSignals.size(); i++) {
            BeaconScanResult beacon = rssiSignals.get(i);
            LatLng beaconCoordinate = new LatLng(beacon.getBeacon().getLatitude(), beacon.getBeacon().getLongitude());
            // Metres are converted to map units using metres per pixel at the beacon's latitude.
            // Example: estimate (10, 0), beacon (0, 0) and range 5 give zi = 0.5 * (25 + 100) =
            // 62.5, so the row reads 10*x + 0*y = 62.5.
            double zi = Math.pow((beacon.getDistance() / MapUtil.getMetersPerPixel(beaconCoordinate.getLatitude())), 2)
                    + x2 - Math.pow(beaconCoordinate.getPoint2D().getX(), 2)
                    + y2 - Math.pow(beaconCoordinate.getPoint2D().getY(), 2);
            zi *= 0.5d;
            output.setValueAt(i, 0, zi);
        }
        return output;
    }

    /**
     * Solving multi-lateration using matrix mathematics through the Moore-Penrose inverse.
     *
     * We calculate A^T*A, then invert the result, multiply by A^T and multiply the result by B from the right hand side.
     *
     * Therefore the equation is: (A^T*A)^-1*A^T*B.
     *
     * @param a n x 2 matrix (difference of x coordinates, difference of y coordinates)
     * @param b n x 1 (range data)
     * @return 2D point, that is the best estimation
     */
    private static Point solve(Matrix a, Matrix b) {
        long currentTime = System.currentTimeMillis();

        // A^T*A is 2 x 2 regardless of the beacon count, so the matrix being inverted stays small.
        Matrix matrixAt = MatrixMathematics.transpose(a);
        Matrix result1 = MatrixMathematics.multiply(matrixAt, a);
        try {
            result1 = MatrixMathematics.inverse(result1);
        } catch (NoSquareException e) {
            Logger.Position.w("no square exception when inverting matrix", e);
        }
        Matrix result2 = MatrixMathematics.multiply(result1, matrixAt);
        Matrix result = MatrixMathematics.multiply(result2, b);

        long finalTime = System.currentTimeMillis();
        Logger.Position.v("MatrixMathematicsCircularLaterator needed " + (finalTime - currentTime) + " ms for matrix operations");
        // Rows 0 and 1 of the 2 x 1 result are x and y.
        return new Point(result.getValueAt(0, 0), result.getValueAt(1, 0));
    }

}
