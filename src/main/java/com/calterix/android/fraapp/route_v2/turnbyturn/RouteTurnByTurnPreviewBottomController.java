/*
 * Runs the bottom bar of the route preview: a close button that records a tracking path and
 * finishes the hosting activity, a localized preview label, and a 2D/3D toggle. The flag
 * display3DButton means the button currently offers 3D. A click moves the map toward the offered
 * mode and flips the label. The sync overlay also calls setDisplay3DButton on every map draw with
 * the inverse of the map's 3D state, so the label keeps offering whichever mode is not in use.
 */
package com.calterix.android.fraapp.route_v2.turnbyturn;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TrackingTools;
import com.calterix.android.maps.MapView;

public class RouteTurnByTurnPreviewBottomController {

    private View view;
    private MapView mapView;
    private Button close;
    private TextView preview;
    private Button button3d;

    private boolean display3DButton = true;

    public RouteTurnByTurnPreviewBottomController(View view, MapView mapView) {
        this.view = view;
        this.mapView = mapView;

        close = view.findViewById(R.id.bottomClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String area = TrackingTools.getInstance().getArea();
                TrackingTools.getInstance().sendCustomTrackingPath(area + "/K_Karte/End");
                ((Activity) RouteTurnByTurnPreviewBottomController.this.view.getContext()).finish();
            }
        });

        button3d = (Button)this.view.findViewById(R.id.bottom3D);
        button3d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Tracking
                String area = TrackingTools.getInstance().getArea();
                if(display3DButton) {
                    TrackingTools.getInstance().sendCustomTrackingPath(area + "/K_Karte/3D");
                }
                else {
                    TrackingTools.getInstance().sendCustomTrackingPath(area + "/K_Karte/2D");
                }

                // Example: while the label reads 3D the flag is true, so the map animates into 3D
                // and setDisplay3DButton(false) turns the label to 2D; the next click does the
                // reverse.
                boolean use3D = display3DButton;
                mapView.animUse3D(use3D);

                setDisplay3DButton(!RouteTurnByTurnPreviewBottomController.this.display3DButton);

            }
        });

        preview = (TextView)this.view.findViewById(R.id.label_preview);
        preview.setText(FRAStrings.getLCIDString("NAVIGATION.PREVIEW"));
    }

    public void setDisplay3DButton(boolean show3DButton){
        // The early return keeps the text from being reset when the overlay sends the same value
        // on every draw.
        if(this.display3DButton == show3DButton){
            return;
        }

        this.display3DButton = show3DButton;

        if(show3DButton){
            button3d.setText("3D");
        }
        else {
            button3d.setText("2D");
        }
    }

    /**
     * hidden true uses INVISIBLE, so the bar keeps its layout space; setVisible takes a raw
     * visibility constant instead.
     */
    public void setHidden(boolean hidden){
        if(!hidden){
            view.setVisibility(View.VISIBLE);
        }
        else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void setVisible(int visibility) {
        view.setVisibility(visibility);
    }

    public void cleanUp(){
        view = null;
        mapView = null;
    }
}
