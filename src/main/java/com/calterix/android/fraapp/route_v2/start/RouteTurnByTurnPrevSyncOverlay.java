/*
 * Keeps the turn-by-turn previous and next buttons in step with the route. On every map draw it
 * posts a task that enables each button by whether the top controller has a following or preceding
 * route part. Going through runOnUiThread puts the button updates on the UI thread, whatever
 * thread calls onDraw.
 */
package com.calterix.android.fraapp.route_v2.start;

import android.app.Activity;
import android.graphics.Canvas;

import com.calterix.android.fraapp.route_v2.turnbyturn.RouteTurnByTurnPrevButtonsController;
import com.calterix.android.fraapp.route_v2.turnbyturn.RouteTurnByTurnTopControllerV2;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;

public class RouteTurnByTurnPrevSyncOverlay extends Overlay {

    private Activity activity;
    private RouteTurnByTurnPrevButtonsController prevButtonController;
    private RouteTurnByTurnTopControllerV2 topController;

    public RouteTurnByTurnPrevSyncOverlay(Activity activity, RouteTurnByTurnPrevButtonsController prevButtonController, RouteTurnByTurnTopControllerV2 topController) {
        this.activity = activity;
        this.prevButtonController = prevButtonController;
        this.topController = topController;
    }

    @Override
    public void onDraw(Canvas canvas, MapView mapView, boolean shadow) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the task because cleanUp may clear the controllers after the task
                // was posted but before it runs.
                if (prevButtonController != null && topController != null) {
                    prevButtonController.setEnableNext(topController.hasNextRoutePart());
                    prevButtonController.setEnablePrev(topController.hasPrevRoutePart());
                }
            }
        });

    }

    /**
     * Drops all three references so the overlay no longer holds the activity or the controllers.
     */
    public void cleanUp() {
        activity = null;
        topController = null;
        prevButtonController = null;
    }

    @Override
    public void onDrawFinished(Canvas canvas, MapView mapView, boolean shadow) {

    }

}
