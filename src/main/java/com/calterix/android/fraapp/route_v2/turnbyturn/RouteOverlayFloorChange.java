/*
 * Pairs a screen-pixel tap rectangle with the level number passed on when a tap lands inside it.
 */
package com.calterix.android.fraapp.route_v2.turnbyturn;

import android.graphics.Rect;

public class RouteOverlayFloorChange {

    public int level;
    public Rect rect;

    public RouteOverlayFloorChange(Rect rect2, int level) {
        rect = rect2;
        this.level = level;
    }
}
