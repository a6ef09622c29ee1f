/*
 * Rounds to a number of decimal places by scaling, applying Math.round, then scaling back: 3.14159
 * at 2 places becomes 314, then 3.14.
 */
package com.brinovo.android.backspin.common.utils;

public class DoubleUtil {

    public static Double round(Double value, int decimals) {
        return Math.round(value * Math.pow(10, decimals)) / Math.pow(10, decimals);
    }

    public static double round(double value, int place) {
        return round(Double.valueOf(value), place);
    }
}
