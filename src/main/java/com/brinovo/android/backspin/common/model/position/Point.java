/*
 * Holds a mutable planar x/y pair, such as the one LatLng.getPoint2D gets from MapUtil, with
 * distance handed to MapUtil and equality by value.
 */
package com.brinovo.android.backspin.common.model.position;

import com.brinovo.android.backspin.common.utils.MapUtil;

import java.io.Serializable;

/**
 * Representation of an 2D point.
 */
public class Point implements Serializable {

    protected double mX;
    protected double mY;

    public Point(double x, double y) {
        mX = x;
        mY = y;
    }

    /**
     * Delegates to MapUtil.distanceBetweenPoints, so the unit of the result is whatever that
     * helper returns.
     */
    public double distanceTo(Point other) {
        return MapUtil.distanceBetweenPoints(this, other);
    }

    @Override
    public String toString() {
        return mX + "-" + mY;
    }

    public double getX() {
        return mX;
    }

    /**
     * The setters change values that equals and hashCode read, so a Point mutated while held in a
     * HashSet or used as a HashMap key can no longer be found there.
     */
    public void setX(double x) {
        mX = x;
    }

    public double getY() {
        return mY;
    }

    public void setY(double y) {
        mY = y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Point point = (Point) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
        // which keeps equals in line with the doubleToLongBits hash below.
        if (Double.compare(point.mX, mX) != 0) {
            return false;
        }
        return Double.compare(point.mY, mY) == 0;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(mX);
        // Folds the 64-bit pattern into 32 bits by XORing its upper and lower halves.
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mY);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

}
