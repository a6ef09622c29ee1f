/*
 * Route screen states; setState shows or hides the bottom panels per state.
 */
package com.calterix.android.fraapp.route_v2.start;

public enum RouteControllerState {

    NoRoute,
    Calculating,
    RouteExists,
    Undef

}
