/*
 * Lets the user pick a start and a destination on a map and request a route between them. The
 * points come from the launching intent or, failing that, from saved settings. Every change is
 * written back to settings, whether it comes from a picker result, from the start/dest view or
 * from the intent. The title bar button calls onOptions, which starts a LoadRouteThread with this
 * activity as delegate. The thread reports back through onCalculationSuccess, which moves to the
 * UI thread, dismisses the progress dialog and then either shows an error or opens
 * RouteOverviewActivity with the route and both points.
 */
package com.calterix.android.fraapp.route_v2.deprecated;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.general.MapAnimateToCmd;
import com.calterix.android.fraapp.general.TitleBarViewWithTextButton;
import com.calterix.android.fraapp.general.TitleBarWithTextButtonDelegate;
import com.calterix.android.fraapp.map.MapResolutionTools;
import com.calterix.android.fraapp.route_v2.data.LoadRouteThread;
import com.calterix.android.fraapp.route_v2.data.Route;
import com.calterix.android.fraapp.route_v2.data.RouteBounds;
import com.calterix.android.fraapp.route_v2.data.RouteCalculateDelegate;
import com.calterix.android.fraapp.route_v2.data.RoutePosition;
import com.calterix.android.fraapp.route_v2.data.RouteStep;
import com.calterix.android.fraapp.route_v2.start.RouteStartDestDelegate;
import com.calterix.android.fraapp.route_v2.start.RouteStartDestOverlay;
import com.calterix.android.fraapp.route_v2.start.RouteStartDestView;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;

public class RouteActivity extends BaseActivity implements TitleBarWithTextButtonDelegate, RouteCalculateDelegate, RouteStartDestDelegate {

    // References to the used views
    MapView mapView = null;
    TitleBarViewWithTextButton viewTop;
    RouteStartDestView viewNavigation;
    /**
     * Overlay that draws the start and dest markers; onActivityResult edits its points in place,
     * while onStartDestChanged swaps in a new instance.
     */
    private RouteStartDestOverlay startDestOverlay;
    /**
     * Current start and destination; either may be null, as the checks in onCreate allow, and
     * onOptions resyncs both from viewNavigation before calculating.
     */
    public NamedGeoPoint selectedStart;
    public NamedGeoPoint selectedDest;
    /**
     * Shown by onOptions and dismissed by onCalculationSuccess once the route thread reports back.
     */
    private ProgressDialog dialog;
    /**
     * Unregistered in onDestroy only when it has been set.
     */
    private BroadcastReceiver closeRouteReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set content view
        setContentView(R.layout.activity_route);

        // Intent extras take priority over saved settings; a point passed in is also saved, so a
        // later launch without extras restores it.
        Intent intent = getIntent();
        selectedStart = (NamedGeoPoint) intent.getSerializableExtra("START");
        selectedDest = (NamedGeoPoint) intent.getSerializableExtra("DEST");

        // Get start and dest point
        if(selectedStart == null) {
            selectedStart = NamedGeoPoint.createPoint(FRASettings.getString(this, FRASettings.SETTINGS_SELECTED_START, ""));
        }
        else {
            FRASettings.setString(this, FRASettings.SETTINGS_SELECTED_START, selectedStart.toString());
        }

        if(selectedDest == null) {
            selectedDest = NamedGeoPoint.createPoint(FRASettings.getString(this, FRASettings.SETTINGS_SELECTED_DEST, ""));
        }
        else {
            FRASettings.setString(this, FRASettings.SETTINGS_SELECTED_DEST, selectedDest.toString());
        }

        // Create controllers
        View v = findViewById(R.id.view_home_top);
        viewTop = new TitleBarViewWithTextButton(v, this);
        viewTop.setDropDownDelegate(null); // No dropdown
        viewTop.setDelegate(this);

        viewTop.updateTitle(FRAStrings.getLCIDString("ROUTE.TITLE"));
        viewTop.setButtonLabel(FRAStrings.getLCIDString("ROUTE.BUTTON.CALC"));

        View x = findViewById(R.id.view_start_dest_controller);
        viewNavigation = new RouteStartDestView(x, this);

        // Only non-null points are copied into the view; otherwise it keeps its own start or dest,
        // and the overlay below is built from the view's values rather than from the fields.
        if (selectedStart != null) {
            viewNavigation.start = selectedStart;
            viewNavigation.updateLabels();
        }

        if (selectedDest != null) {
            viewNavigation.dest = selectedDest;
            viewNavigation.updateLabels();
        }

        // Create overlay
        startDestOverlay = new RouteStartDestOverlay(this, viewNavigation.start, viewNavigation.dest, true);

        // Configure map
        mapView = (MapView)findViewById(R.id.mapView);
        MapResolutionTools.applyResolution(mapView.getContext());

        //  Set custom url
        mapView.setSeverTileExtURL("&others=cee0e0ab-eca1-496b-8bd7-28c9f934586f:2");

        // Add overlay
        mapView.getOverlays().add(startDestOverlay);

        // Zoom to initial position
        GeoPoint target = new GeoPoint( 50.050465, 8.571884, 3);
        // Animates to a fixed initial position at zoom 15, independent of the selected points.
        MapAnimateToCmd cmd = new MapAnimateToCmd(mapView, target, 15);
        cmd.execute();
    }
    /**
     * Puts start into northeast and dest into southwest; a corner is null when its point is null.
     */
    private RouteBounds getZoomBounds() {
        RouteBounds bounds = new RouteBounds();
        bounds.northeast = toRoutePosition(selectedStart);
        bounds.southwest = toRoutePosition(selectedDest);

        return bounds;
    }
    /**
     * Copies latitude, longitude and level, and returns null for a null input instead of throwing.
     */
    private RoutePosition toRoutePosition(NamedGeoPoint inPos) {
        if (inPos == null) return null;
        RoutePosition outPos = new RoutePosition();
        outPos.latitude = inPos.latitude;
        outPos.longitude = inPos.longitude;
        outPos.level = inPos.level;

        return outPos;
    }
    @Override
    // Called from selecting start or dest
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are ignored. Request code 0 is the start picker, which returns its
        // point under RESULT; 1 is the destination picker, which returns it under CHOOSE_POI.
        if (data == null) return;
        if (requestCode == 0) { // Start
            if (Activity.RESULT_OK == resultCode) {
                NamedGeoPoint result = (NamedGeoPoint) data.getSerializableExtra("RESULT");
                selectedStart = result;
                viewNavigation.setStart(selectedStart);
                // The overlay's point is updated in place, and the setting is saved so the choice
                // survives a restart.
                startDestOverlay.start = new GeoPoint(result.latitude, result.longitude, result.level);

                FRASettings.setString(this, FRASettings.SETTINGS_SELECTED_START, result.toString());
            }
        } else if (requestCode==1) { // Dest
            if (Activity.RESULT_OK == resultCode) {
                NamedGeoPoint result = (NamedGeoPoint) data.getSerializableExtra("CHOOSE_POI");
                selectedDest = result;
                viewNavigation.setDest(selectedDest);
                startDestOverlay.dest = new GeoPoint(result.latitude, result.longitude, result.level);

                FRASettings.setString(this, FRASettings.SETTINGS_SELECTED_DEST, result.toString());
            }
        }
    }
    @Override
    public void onOptions() {
        // The dialog stays up until onCalculationSuccess dismisses it. The view's points are
        // copied into the fields first because onCalculationSuccess reads selectedDest when
        // filling the step texts.
        dialog = ProgressDialog.show(this, "", FRAStrings.getLCIDString("ROUTE.CALCULATING"));

        // 1. Make sure to keep dest and start
        selectedDest = viewNavigation.dest;
        selectedStart = viewNavigation.start;

        // 2. Calculate route
        LoadRouteThread cat = new LoadRouteThread();
        cat.setStart(viewNavigation.start);
        cat.setDest(viewNavigation.dest );
        cat.setName("Calculate Route");
        cat.setDelegate(this);
        cat.start();
    }
    @Override
    /**
     * Method called by loadroute thread after calculation is finished
     */
    public void onCalculationSuccess(final Route route) {
        // Everything here touches views and starts activities, so it is posted to the UI thread;
        // any exception from dismiss is swallowed so the result handling below still runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.dismiss();
                } catch(Exception e) {

                }
                // 1. Handle errors
                if (route == null || route.valid == null || !route.valid) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RouteActivity.this);
                    builder.setPositiveButton(FRAStrings.getLCIDString("ERR.ROUTE.ABBR.OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.setTitle(FRAStrings.getLCIDString("ROUTE.CALCFAILED.TITLE"));

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else {

                    // 2. Create intent and set route as extra
                    if(route != null && route.steps != null) {
                        // Each step's [NAME] placeholder is filled with the destination's display
                        // name before the route is passed on; for example, 'Walk to [NAME]'
                        // becomes 'Walk to Gate A' when displayName is 'Gate A'. A valid route
                        // with null steps opens nothing.
                        for (RouteStep step : route.steps) {
                            step.instructions = step.instructions.replace("[NAME]", selectedDest.displayName);
                        }

                        Intent intent = new Intent(getApplicationContext(), RouteOverviewActivity.class);
                        intent.putExtra("ROUTE", route);
                        intent.putExtra("START", viewNavigation.start);
                        intent.putExtra("DEST", viewNavigation.dest);

                        // 3. Start Route Activity
                        startActivity(intent);
                    }
                }
            }
        });
    }
    @Override
    public void onStartDestChanged() {
        // Create overlay
        mapView.getOverlays().remove(startDestOverlay);
        startDestOverlay = new RouteStartDestOverlay(this, viewNavigation.start, viewNavigation.dest, true);

        if(viewNavigation.start != null) {
            FRASettings.setString(this, FRASettings.SETTINGS_SELECTED_START, viewNavigation.start.toString());
        }
        else {
            FRASettings.setString(this, FRASettings.SETTINGS_SELECTED_START, "");
        }

        if(viewNavigation.dest != null) {
            FRASettings.setString(this, FRASettings.SETTINGS_SELECTED_DEST, viewNavigation.dest.toString());
        }
        else {
            FRASettings.setString(this, FRASettings.SETTINGS_SELECTED_DEST, "");
        }

        // Add overlay
        mapView.getOverlays().add(startDestOverlay);
        mapView.redraw();
    }

    @Override
    protected void onDestroy() {
        // The receiver is only unregistered when one was set, because unregistering a receiver
        // that was never registered throws.
        if(closeRouteReceiver != null) {
            unregisterReceiver(closeRouteReceiver);
        }
        super.onDestroy();
    }
}
