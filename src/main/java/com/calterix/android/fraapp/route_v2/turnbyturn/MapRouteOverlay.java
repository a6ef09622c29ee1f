/*
 * Declares an empty public class with no fields or methods.
 */
package com.calterix.android.fraapp.route_v2.turnbyturn;

public class MapRouteOverlay {
}
