/*
 * Localizes the resume button and, on a click, puts the map back into PositionAndCompass tracking.
 * The sync overlay treats any tracking mode other than None as following the user, so this click
 * also returns the screen to Navigation mode while the location is on site.
 */
package com.calterix.android.fraapp.route_v2.turnbyturn;

import android.view.View;
import android.widget.Button;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.maps.MapTrackingMode;
import com.calterix.android.maps.MapView;

class RouteTurnByTurnResumeController {

    private View view;
    private MapView mapView;

    Button resume;

    public RouteTurnByTurnResumeController(View view, MapView mapView) {
        this.view = view;
        this.mapView = mapView;

        resume = view.findViewById(R.id.buttonResume);
        resume.setText(FRAStrings.getLCIDString("NAVIGATION.RESUME"));
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteTurnByTurnResumeController.this.mapView.setTrackingMode(MapTrackingMode.PositionAndCompass);
            }
        });
    }

    public void cleanUp(){
        mapView = null;
        view = null;
    }

}
