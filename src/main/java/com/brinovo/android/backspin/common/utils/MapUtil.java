/*
 * Projects latitude/longitude onto a Web Mercator pixel plane 256·2^zoom pixels wide (zoom 18 by
 * default) and back. It also measures pixel and great-circle distances, bearings and offsets on a
 * sphere of EARTH_RADIUS metres. Intersection and projection tests work in that pixel plane, with
 * checkForLineIntersection using LatLng.getPoint2D. All methods are stateless, and pixel values
 * are comparable only at one zoom.
 */
package com.brinovo.android.backspin.common.utils;

import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.model.position.Point;

public class MapUtil {

    public static final float MERCATOR_ZOOM_LEVEL = 18.0f;
    public static final double EARTH_RADIUS = 6378137.0;

    public static Point convertLatLngTo2D(final LatLng latLng) {
        return convertLatLngTo2D(latLng, MapUtil.MERCATOR_ZOOM_LEVEL);
    }

    /**
     * 40.74366543152521 is 256/(2π) and 0.01745329252 is π/180, so x = 256·2^zoom·(lon+180)/360.
     * At zoom 0, longitude 0 and latitude 0 both map to 128, the centre of a 256-pixel world, and
     * y grows southward.
     */
    public static Point convertLatLngTo2D(final LatLng latLng, final float zoom) {

        // convert lat lng to x y coordinates
        final double x = Math.pow(2, zoom) * 40.74366543152521 * (latLng.getLongitude() * 0.01745329252 + Math.PI);
        final double y = Math.pow(2, zoom) * 40.74366543152521 * (Math.PI - Math.log(Math.tan(latLng.getLatitude() * 0.01745329252 / 2 + Math.PI / 4)));

        return new Point(x, y);
    }

    public static LatLng convert2DToLatLng(final Point point) {
        return convert2DToLatLng(point, MapUtil.MERCATOR_ZOOM_LEVEL);
    }

    /**
     * Inverts convertLatLngTo2D for the same zoom: x = 128·2^zoom gives a longitude of about 0,
     * and y = 128·2^zoom gives latitude 0, since exp(0) = 1 and 2·atan(1) − π/2 = 0.
     */
    public static LatLng convert2DToLatLng(final Point point, final float zoom) {

        // convert x y coordinates to lat lng
        final double longitude = ((point.getX() * Math.PI) / (Math.pow(2, zoom) * 128D * 0.01745329252)) - 179.9999999994152D;
        final double latitude = (Math.atan(Math.exp(Math.PI - (point.getY() * Math.PI) / (Math.pow(2, zoom) * 128D))) * 2D - Math.PI / 2D) / 0.01745329252;

        return new LatLng(latitude, longitude);
    }

    /**
     * Euclidean distance in pixels, meaningful only for Points projected at the same zoom.
     */
    public static double distanceBetweenPoints(final Point firstPoint, final Point secondPoint) {
        return Math.sqrt(Math.pow((firstPoint.getX() - secondPoint.getX()), 2d) + Math.pow((firstPoint.getY() - secondPoint.getY()), 2d));
    }

    public static double getMetersPerPixel(final double latitude) {
        return getMetersPerPixel(latitude, MERCATOR_ZOOM_LEVEL);
    }

    /**
     * Ground size of one pixel is cos(latitude) times the equator length divided by the world
     * width in pixels; at zoom 18 this is about 0.597 m at the equator and half that at 60°.
     */
    public static double getMetersPerPixel(final double latitude, final float zoom) {

        final double totalPixels = Math.pow(2d, zoom) * 256d;

        return Math.cos(latitude * (Math.PI / 180D)) * (2d * Math.PI * MapUtil.EARTH_RADIUS / totalPixels);
    }

    /**
     * Sums the absolute degree differences as a cheap closeness measure; the result is not a
     * distance in metres.
     */
    public static double differenceBetweenLatLng(final LatLng origin, final LatLng destination) {
        return Math.abs(origin.getLatitude() - destination.getLatitude()) + Math.abs(origin.getLongitude() - destination.getLongitude());
    }

    /**
     * Bounds are inclusive and compared directly, so minLongitude must not exceed maxLongitude for
     * any coordinate to match.
     */
    public static boolean isLatLngInBounds(final LatLng coordinate, final double minLatitude, final double minLongitude, final double maxLatitude, final double maxLongitude) {
        return coordinate.getLatitude() >= minLatitude && coordinate.getLatitude() <= maxLatitude &&
                coordinate.getLongitude() >= minLongitude && coordinate.getLongitude() <= maxLongitude;
    }

    /**
     * Haversine great-circle distance in metres; one degree of latitude gives about 111,319 m with
     * this radius.
     */
    public static double distanceBetweenLatLng(final LatLng origin, final LatLng destination) {

        final double latDiff = Math.toRadians(destination.getLatitude() - origin.getLatitude());
        final double lngDiff = Math.toRadians(destination.getLongitude() - origin.getLongitude());
        final double angle = Math.sin(latDiff / 2d) * Math.sin(latDiff / 2d) +
                Math.cos(Math.toRadians(origin.getLatitude())) * Math.cos(Math.toRadians(destination.getLatitude())) *
                        Math.sin(lngDiff / 2d) * Math.sin(lngDiff / 2d);
        final double angleTwo = 2d * Math.atan2(Math.sqrt(angle), Math.sqrt(1d - angle));

        return angleTwo * MapUtil.EARTH_RADIUS;
    }

    /**
     * Initial great-circle bearing in degrees, 0 north and 90 east, wrapped into [-180, 180).
     * Heading due east along the equator gives y = sin Δλ and x = 0, hence 90.
     */
    public static double getBearingBetweenLatLng(final LatLng source, final LatLng destination) {
        final double phi1 = Math.toRadians(source.getLatitude());
        final double lambda1 = Math.toRadians(source.getLongitude());
        final double phi2 = Math.toRadians(destination.getLatitude());
        final double lambda2 = Math.toRadians(destination.getLongitude());
        final double y = Math.sin(lambda2 - lambda1) * Math.cos(phi2);
        final double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(lambda2 - lambda1);

        return wrap(Math.toDegrees(Math.atan2(y, x)), -180.0d, 180.0d);
    }

    /**
     * Returns first minus second normalised into (-180, 180]: 170 and -170 differ by 340, which is
     * reduced to -20, while -170 and 170 give 20.
     */
    public static double getClockWiseBearingDifference(final double firstBearing, final double secondBearing) {
        double bearingDiff = firstBearing - secondBearing;

        final double bearingDiffShort = Math.abs(bearingDiff);

        if (bearingDiffShort > 180.0d) {
            if (firstBearing > secondBearing)
                bearingDiff = bearingDiffShort - 360.0d;
            else
                bearingDiff = 360.0d - bearingDiffShort;
        } else {
            if (bearingDiffShort == 180.0d)
                bearingDiff = bearingDiffShort; // always use positive 180 degrees
        }

        return bearingDiff;
    }

    /**
     * Values already in [min, max) pass unchanged. Otherwise the range is shifted to start at 0,
     * reduced with mod and shifted back, so wrap(190, -180, 180) gives -170.
     */
    public static double wrap(final double n, final double min, final double max) {
        return n >= min && n < max ? n : mod(n - min, max - min) + min;
    }

    /**
     * Unlike Java's %, whose sign follows x, this result lies in [0, m) for positive m: mod(-10,
     * 360) gives 350.
     */
    public static double mod(final double x, final double m) {
        return (x % m + m) % m;
    }

    /**
     * Finds the point reached from a start along a heading in degrees clockwise from north, for a
     * distance in metres on the spherical Earth. The longitude is not wrapped, so it can leave
     * [-180, 180].
     */
    public static LatLng computeOffset(final LatLng from, final double heading, final double distance) {
        final double angularDistance = distance / MapUtil.EARTH_RADIUS;
        final double trueCourse = Math.toRadians(heading);

        final double lat1 = Math.toRadians(from.getLatitude());
        final double lon1 = Math.toRadians(from.getLongitude());

        final double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angularDistance) + Math.cos(lat1) * Math.sin(angularDistance) * Math.cos(trueCourse));

        final double dlon = Math.atan2(Math.sin(trueCourse) * Math.sin(angularDistance) * Math.cos(lat1), Math.cos(angularDistance) - Math.sin(lat1) * Math.sin(lat2));

        final double lon2 = lon1 + dlon;

        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lon2));
    }

    public static boolean checkForLineIntersection(final LatLng firstLineStartPosition, final LatLng firstLineEndPosition, final LatLng secondLineStartPosition, final LatLng secondLineEndPosition) {

        final Point firstLineStartPoint = firstLineStartPosition.getPoint2D();
        final Point firstLineEndPoint = firstLineEndPosition.getPoint2D();
        final Point secondLineStartPoint = secondLineStartPosition.getPoint2D();
        final Point secondLineEndPoint = secondLineEndPosition.getPoint2D();

        // This is the cross product of the two direction vectors; zero means parallel or collinear
        // segments, which are reported as not intersecting even when they overlap.
        double denominator = ((firstLineEndPoint.getX() - firstLineStartPoint.getX()) * (secondLineEndPoint.getY() - secondLineStartPoint.getY())) - ((firstLineEndPoint.getY() - firstLineStartPoint.getY()) * (secondLineEndPoint.getX() - secondLineStartPoint.getX()));

        //  Make sure there is not a divide by zero error
        if (denominator == 0) {

            // The lines are parallel, if parallel then there isn't a single point
            return false;
        } else {
            // ua and ub are the fractions along each segment where the infinite lines meet. For
            // (0,0)-(2,2) against (0,2)-(2,0), the denominator is -8 and both fractions are 0.5.
            // Endpoints touching (0 or 1) count as intersecting.
            final double ua = (((secondLineStartPoint.getX() - firstLineStartPoint.getX()) * (secondLineEndPoint.getY() - secondLineStartPoint.getY())) - ((secondLineStartPoint.getY() - firstLineStartPoint.getY()) * (secondLineEndPoint.getX() - secondLineStartPoint.getX()))) / denominator;
            final double ub = (((secondLineStartPoint.getX() - firstLineStartPoint.getX()) * (firstLineEndPoint.getY() - firstLineStartPoint.getY())) - ((secondLineStartPoint.getY() - firstLineStartPoint.getY()) * (firstLineEndPoint.getX() - firstLineStartPoint.getX()))) / denominator;

            //  This makes sure the returned point is within the line segments
            return !(ua < 0 || ua > 1 || ub < 0 || ub > 1);
        }
    }

    /**
     * Projects pointOnBoundaryLine perpendicularly onto the infinite line through lineStart and
     * lineEnd, written as ax + by + c = 0. For the line (0,0)-(10,0) and point (3,5), the result
     * is (3,0). Identical endpoints make a and b zero and both coordinates NaN.
     */
    public static Point getLineIntersectionPoint(final Point pointOnBoundaryLine, final Point lineStart, final Point lineEnd) {
        final double a = lineEnd.getY() - lineStart.getY();
        final double b = -(lineEnd.getX() - lineStart.getX());
        final double c = (lineEnd.getX() * lineStart.getY() - lineEnd.getY() * lineStart.getX());
        final double temp = (b * pointOnBoundaryLine.getX() - a * pointOnBoundaryLine.getY());
        final double x = ((b * temp) - c * a)
                / (a * a + b * b);
        final double y = (a * (-b * pointOnBoundaryLine.getX() + a * pointOnBoundaryLine.getY()) - b * c) / (a * a + b * b);

        return new Point(x, y);
    }

    /**
     * Checks only that the point lies inside the segment's bounding box, edges inclusive, give or
     * take a hundredth of a pixel: getLineIntersectionPoint computes a point on an axis-parallel
     * line (whose box has no width) a few thousandths of a pixel off it. It does not test
     * collinearity.
     */
    public static boolean isPointOnLine(final Point targetPoint, final Point lineStartPoint, final Point lineEndPoint) {
        final double e = 0.01;
        return Math.min(lineStartPoint.getX(), lineEndPoint.getX()) - e <= targetPoint.getX() && targetPoint.getX() <= Math.max(lineStartPoint.getX(), lineEndPoint.getX()) + e &&
                Math.min(lineStartPoint.getY(), lineEndPoint.getY()) - e <= targetPoint.getY() && targetPoint.getY() <= Math.max(lineStartPoint.getY(), lineEndPoint.getY()) + e;
    }

    public static int rssiForDistance(final double distanceMeters, final double iBeaconTxPowerDBm) {
        // estimates the signal strength expected at the given distance from the beacon's tx power
        double signalStrengthAtDistance = Math.pow(distanceMeters, 0.1) * Math.abs(iBeaconTxPowerDBm);

        // A product of at most 1 is itself rounded and returned; otherwise the power curve gives a
        // negative RSSI: tx -59 at 1 m yields about -58.9, rounded to -59. Distances under 0.111 m
        // in that branch make the base negative, so Math.pow returns NaN, which Math.round maps to
        // 0.
        if (signalStrengthAtDistance <= 1)
            signalStrengthAtDistance = DoubleUtil.round(signalStrengthAtDistance, 0);
        else
            signalStrengthAtDistance = DoubleUtil.round(-(Math.abs(iBeaconTxPowerDBm) * Math.pow(((distanceMeters - 0.111) / 0.89976), 0.12971009793112392)), 0);

        return (int) signalStrengthAtDistance;
    }
}
