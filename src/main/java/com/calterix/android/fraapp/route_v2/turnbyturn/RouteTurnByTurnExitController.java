/*
 * Provides the exit button shown during turn-by-turn guidance: the constructor localizes its label
 * and makes a click finish the activity that hosts the view. The sync overlay shows or hides it
 * through setVisibility, and cleanUp drops the held references.
 */
package com.calterix.android.fraapp.route_v2.turnbyturn;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.maps.MapView;

public class RouteTurnByTurnExitController {

    private View view;
    private MapView mapView;

    Button exit;

    public RouteTurnByTurnExitController(View view, MapView mapView) {
        this.view = view;
        this.mapView = mapView;

        exit = view.findViewById(R.id.buttonExit);
        exit.setText(FRAStrings.getLCIDString("NAVIGATION.EXIT"));
        // The view's context is cast to Activity, so the view must have been inflated with an
        // Activity context.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) RouteTurnByTurnExitController.this.view.getContext()).finish();
            }
        });
    }

    public void setVisibility(int visibility){
        view.setVisibility(visibility);
    }

    public void cleanUp(){
        mapView = null;
        view = null;
    }
}
