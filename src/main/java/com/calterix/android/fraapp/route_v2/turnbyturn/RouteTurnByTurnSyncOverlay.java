/*
 * Keeps the turn-by-turn screen in step with the user's position by doing its work inside the
 * map's draw pass. Each onDraw reads the shared location provider, updates the skyline text, picks
 * the screen mode and the 3D label, and then, when there is a position and the map is tracking,
 * updates the exit button, the step distance and the shown route part, or requests a new route
 * when no step is close. Route requests run on a LoadRouteThread with this overlay as delegate.
 * The result is posted to the activity's UI thread and stored in the shared RouteProvider. The
 * skyline controller is optional and is set after construction.
 */
package com.calterix.android.fraapp.route_v2.turnbyturn;

import android.graphics.Canvas;
import android.view.View;

import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.location.FRALocation;
import com.calterix.android.fraapp.location.FRALocationProvider;
import com.calterix.android.fraapp.route_v2.data.LoadRouteThread;
import com.calterix.android.fraapp.route_v2.data.Route;
import com.calterix.android.fraapp.route_v2.data.RouteCalculateDelegate;
import com.calterix.android.fraapp.route_v2.data.RouteStep;
import com.calterix.android.fraapp.route_v2.data.RouteTools;
import com.calterix.android.fraapp.route_v2.data.SkylineInfo;
import com.calterix.android.fraapp.route_v2.skyline.RouteSkylineController;
import com.calterix.android.fraapp.route_v2.skyline.SkylineHelper;
import com.calterix.android.maps.MapTrackingMode;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;

import java.util.Date;

class RouteTurnByTurnSyncOverlay extends Overlay implements RouteCalculateDelegate {

    public final static int disttanceForRouteRecalc = 40;

    private RouteTurnByTurnTopControllerV2 topController;
    private RouteTurnByTurnBottomController bottomController;
    private RouteTurnByTurnActivityV2 turnByTurnActivity;
    private RouteProvider routeProvider;
    private RouteSkylineController skylineController;
    private SkylineHelper skylineHelper;

    private RouteTurnByTurnExitController exitController;

    /**
     * Time in milliseconds of the last route request; starting at 0 means the first request is
     * never held back.
     */
    double lastRecalcTS = 0;

    public RouteTurnByTurnSyncOverlay(RouteTurnByTurnActivityV2 turnByTurnActivity,
                                      RouteProvider routeProvider,
                                      RouteTurnByTurnTopControllerV2 topController,
                                      RouteTurnByTurnBottomController bottomController,
                                      RouteTurnByTurnExitController exitController) {

        this.topController = topController;
        this.bottomController = bottomController;
        this.turnByTurnActivity = turnByTurnActivity;

        this.routeProvider = routeProvider;
        this.exitController = exitController;
        this.skylineHelper = new SkylineHelper();
    }

    @Override
    public void onDraw(Canvas canvas, MapView mapView, boolean shadow) {

        FRALocationProvider locationProvider = FRALocationProvider.getInstance();
        FRALocation currentLocation = locationProvider.currentLocation;

        {//update skyline title text

            syncSkylineText(currentLocation, mapView);
        }

        {
            // No fix, or a fix not on site, gives Preview; on site, any tracking mode other than
            // None gives Navigation and None gives Free.
            if(currentLocation == null || !currentLocation.isOnSite()){
                turnByTurnActivity.applyMode(RouteTurnByTurnMode.Preview);
            }
            else {
                if(mapView.getTrackingMode() != MapTrackingMode.None){
                    turnByTurnActivity.applyMode(RouteTurnByTurnMode.Navigation);
                }
                else {
                    turnByTurnActivity.applyMode(RouteTurnByTurnMode.Free);
                }
            }
            // The label offers the opposite of the map's current state and is re-applied every
            // frame, so it follows 3D changes made anywhere.
            boolean display3DButton = !mapView.isUse3D();
            bottomController.setDisplay3DButton(display3DButton);
        }

        // Everything below needs a position, so a missing fix stops after the mode and label
        // updates.
        if(currentLocation == null){
            return;
        }

        updateNavigationExitButton(currentLocation, mapView);

        if(mapView.getTrackingMode() != MapTrackingMode.None) {
            updateDistances(currentLocation);
        }

        //animate to route step.
        if(mapView.getTrackingMode() != MapTrackingMode.None && animateToRouteStep(currentLocation)){
            //animation to route step was done.
            return;
        }


        // Reached only when no step is within 40 of the position, because animateToRouteStep
        // returns true for any nearest step at 40 or less; so a new route is requested only away
        // from the route, and recalcWay limits this to one request per 10 seconds.
        if(mapView.getTrackingMode() != MapTrackingMode.None) {
            recalcWay(currentLocation);
        }
    }


    private void updateNavigationExitButton(FRALocation location, MapView mapView){

        if (mapView.getTrackingMode() == MapTrackingMode.None) {
            exitController.setVisibility(View.INVISIBLE);
        }
        else {

            Route route = routeProvider.route;
            // Exit is offered only on the final step: with 5 steps, a nearest step at index 4
            // shows it, while any other index or no nearest step hides it.
            RouteStep currentStep = route.getNearestRouteStep(location.latitude, location.longitude, location.level);
            if(currentStep == null){
                exitController.setVisibility(View.INVISIBLE);
                return;
            }

            boolean isCurrentTheLastStep = route.steps.indexOf(currentStep) == route.steps.size() - 1;

            if(!isCurrentTheLastStep){
                exitController.setVisibility(View.INVISIBLE);
            }
            else {
                exitController.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Updates the remaining time and distance of the nearest step while the user is within 40 of
     * it, and returns whether it did so.
     */
    private boolean updateDistances(FRALocation location){

        Route route = routeProvider.route;
        RouteStep step = route.getNearestRouteStep(location.latitude, location.longitude, location.level);
        if(step == null){
            return false;
        }

        double distToStep = step.getDistanceTo(location.latitude, location.longitude, location.level);

        if (distToStep > 40){
            return false;
        }

        // Both the distance and the duration unit are read at the user's relative position along
        // the step.
        float relPos = step.getRelPosAt(location.latitude, location.longitude, location.level);
        int nextStepDistanceInMeter = step.distanceUnit.getVal(relPos);

        int durationInSeconds = step.durationUnit.getVal(relPos);
        route.currentDuration = durationInSeconds;

        // Only the nearest step keeps a distance, so a step left behind stops showing its old
        // value.
        for(RouteStep s : route.steps){//reset all remaining distances.
            if(s != step){
                s.currentDistance = null;
            }
        }

        // The shown distance is the unit's value here minus its end value: 120 here and 20 at the
        // end gives toDisplayDistance(100).
        step.currentDistance = RouteTools.toDisplayDistance(nextStepDistanceInMeter - step.distanceUnit.endVal);

        return true;
    }

    private void syncSkylineText(FRALocation location, MapView mapView){

        // Nothing to update until setSkylineController has been called.
        if(skylineController == null){
            return;
        }

        SkylineInfo info = null;
        // Skyline info is looked up only when on site and tracking; in every other case it stays
        // null.
        if(location != null &&
                location.isOnSite() &&
                mapView.getTrackingMode() != MapTrackingMode.None){
            Route route = routeProvider.route;
            info = skylineHelper.getInfoAt(route, location.latitude, location.longitude, location.level);
        }

        // The beacon time-out flag on the location provider is true exactly when there is
        // non-empty skyline text.
        if(info == null || info.text.length() == 0) {
            FRALocationProvider.getInstance().setBeaconTimeOutSkyline(false);
        }
        else {
            FRALocationProvider.getInstance().setBeaconTimeOutSkyline(true);
        }

        // applyText also receives null when no text applies.
        skylineController.applyText(info);
    }

    private void recalcWay(FRALocation location){

        // Date.getTime is in milliseconds, so 10000 is the 10 second minimum; the timestamp is
        // saved before the thread starts, so every request, successful or not, starts a new wait.
        double now = new Date().getTime();
        if(now - lastRecalcTS < 10000){//last recalc is too short a time away. 10 seconds are min
            return;
        }
        lastRecalcTS = now;

        // Set start to current position
        NamedGeoPoint start = new NamedGeoPoint();
        // The new route starts at the current position and level and keeps the current route's
        // destination.
        start.latitude = location.latitude;
        start.longitude = location.longitude;
        start.level = location.level;
        start.displayName = "AUTO";

        LoadRouteThread thread = new LoadRouteThread();

        thread.setStart(start);
        thread.setDest(routeProvider.route.dest);
        thread.setName("Calculate Route");
        // The result comes back to this overlay through onCalculationSuccess.
        thread.setDelegate(this);
        thread.start();
    }

    private boolean animateToRouteStep(FRALocation location){

        Route route = routeProvider.route;
        RouteStep step = route.getNearestRouteStep(location.latitude, location.longitude, location.level);
        if(step == null){
            return false;
        }

        double distToStep = step.getDistanceTo(location.latitude, location.longitude, location.level);

        if(distToStep > 40){
            return false;
        }

        topController.animateToRoutePart(step);
        return true;
    }

    @Override
    public void onDrawFinished(Canvas canvas, MapView mapView, boolean shadow) {
    }

    // RouteCalculateDelegate
    @Override
    public void onCalculationSuccess(Route r) {
        final Route route = r;

        if(turnByTurnActivity != null){
            // The route is swapped on the UI thread, and only while the activity reference is
            // still set, which cleanUp ends.
            turnByTurnActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Invalid results are dropped and the old route stays in use.
                    if(!route.valid){
                        return;
                    }

                    //fix instructions for new route.
                    for(RouteStep step : route.steps) {
                        // The [NAME] placeholder in each step's instructions and template is
                        // filled with the destination's display name, with the localized POINAME
                        // string removed from it.
                        String poiName = route.dest.displayName.replace(FRAStrings.getLCIDString("CHOOSELOCATIONMAP.POINAME"), "");
                        step.instructions = step.instructions.replace("[NAME]", poiName);
                        step.instructionsTemplate = step.instructionsTemplate.replace("[NAME]", poiName);
                    }

                    // sendRouteChanged lets listeners registered on the provider, such as the top
                    // controller, rebuild from the new route.
                    routeProvider.route = route;
                    routeProvider.sendRouteChanged();
                }
            });
        }
    }

    /**
     * Optional; without it syncSkylineText returns at once.
     */
    public void setSkylineController(RouteSkylineController controller){
        this.skylineController = controller;
    }

    public void cleanUp() {
        turnByTurnActivity = null;
        topController = null;
        topController = null;
        bottomController = null;
        turnByTurnActivity = null;
        routeProvider = null;
        skylineController = null;
        skylineHelper = null;
        exitController = null;
    }
}
