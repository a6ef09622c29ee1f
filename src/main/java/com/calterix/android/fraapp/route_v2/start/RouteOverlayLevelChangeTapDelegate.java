/*
 * Callback for a tapped level change; RouteActivityV2 switches the map to that level.
 */
package com.calterix.android.fraapp.route_v2.start;

public interface RouteOverlayLevelChangeTapDelegate {

    public void onLevelChangedTapped(int level);

}
