/*
 * Drives the navigation bottom panel: a close button that finishes the hosting activity, a 2D/3D
 * toggle for the map, the destination name, and a walking-time label read from the shared
 * RouteProvider. The label is refreshed once at construction and then once per second. The refresh
 * loop starts in the constructor and keeps reposting itself on the constructing thread's looper
 * until stopRepeatingTask is called.
 */
package com.calterix.android.fraapp.route_v2.turnbyturn;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.route_v2.data.Route;
import com.calterix.android.maps.MapView;

public class RouteTurnByTurnBottomController
{
    private View view;
    private Button close;
    private Button button3d;
    /**
     * true means the next press of the toggle switches the map to 3D.
     */
    private boolean display3DButton = true;
    private MapView mapView;
    private RouteProvider routeProvider;
    private NamedGeoPoint dest;
    private TextView labelDest;
    private TextView labelTime;
    private Handler mHandler;
    private int mInterval = 1000;

    public RouteTurnByTurnBottomController(View view, MapView mapView, RouteProvider routeProvider, NamedGeoPoint dest)
    {
        this.view = view;
        this.mapView = mapView;
        this.routeProvider = routeProvider;
        this.dest = dest;
        setViews();

        labelDest.setText(dest.displayName);
        updateWalkingTime();

        mHandler = new Handler();
        startRepeatingTask();
    }

    /**
     * Reposting in finally keeps the loop alive even if an update throws; only removeCallbacks in
     * stopRepeatingTask ends it.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try
            {
                updateWalkingTime();
            }
            finally
            {
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    private void startRepeatingTask() {
        // The first run happens synchronously; each later run follows mInterval (1000 ms) after
        // the previous one.
        mStatusChecker.run();
    }

    /**
     * replace changes every occurrence, so once [TIME] holds the current duration the second
     * replace finds nothing. For example, currentDuration 7 gives 7 even when the total duration
     * is known; only a negative currentDuration lets duration.value fill the placeholder. With
     * neither value, the placeholder stays in the text. route.duration must not be null.
     */
    private void updateWalkingTime()
    {
        Route route = routeProvider.route;
        if (route == null)
        {
            return;
        }

        String text = FRAStrings.getLCIDString( "ROUTE.WALKINGTIME");
        if (route.currentDuration >= 0)
        {
            text = text.replace("[TIME]", route.currentDuration + "");
        }

        if (route.duration.text != null)
        {
            text = text.replace("[TIME]", route.duration.value + "");
        }

        labelTime.setText(text);
    }

    private void setViews()
    {
        close = (Button) view.findViewById(R.id.bottomClose);

        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((Activity)view.getContext()).finish();
            }
        });

        button3d = (Button) view.findViewById(R.id.bottom3D);

        button3d.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes the current flag to the map and then flips it. Starting from true, the
                // map goes 3D and the button reads 2D; the next press passes false, and the label
                // goes back to 3D.
                mapView.animUse3D(display3DButton);
                setDisplay3DButton(!display3DButton);
            }
        });

        labelDest = (TextView) view.findViewById(R.id.labelDest);
        labelTime = (TextView) view.findViewById(R.id.labelTime);
    }

    public void setDisplay3DButton(boolean newVal)
    {
        if (display3DButton == newVal)
        {
            return;
        }

        display3DButton = newVal;
        if (display3DButton)
        {
            button3d.setText("3D");
        }
        else
        {
            button3d.setText("2D");
        }
    }

    public void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }

    public void setHidden(boolean hide)
    {
        if (!hide)
        {
            view.setVisibility(View.VISIBLE);
        }
        else
        {
            view.setVisibility(View.INVISIBLE);
        }
    }


    public void setVisible(int visibility)
    {
        view.setVisibility(visibility);
    }

    /**
     * After this, view-based calls such as setHidden, setVisible and the close button's handler
     * fail on the null view. The repeating task must be stopped separately, because clearing these
     * fields does not stop it.
     */
    public void cleanUp()
    {
        this.view = null;

        this.mapView = null;
    }
}
