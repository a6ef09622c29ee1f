package com.calterix.android.fraapp.route_v2.start;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.GeoItemTools;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.general.TitleBarViewWithTextButton;
import com.calterix.android.fraapp.general.TrackingTools;
import com.calterix.android.fraapp.location.FRALocationProvider;
import com.calterix.android.fraapp.map.MapResolutionTools;
import com.calterix.android.fraapp.map.MapTools;
import com.calterix.android.fraapp.map_v2.MapPOILayer;
import com.calterix.android.fraapp.map_v2.SubcategoryLoader;
import com.calterix.android.fraapp.mapwarnings.MapWarningsController;
import com.calterix.android.fraapp.route_v2.data.LoadRouteThread;
import com.calterix.android.fraapp.route_v2.data.Route;
import com.calterix.android.fraapp.route_v2.data.RouteBounds;
import com.calterix.android.fraapp.route_v2.data.RouteCalculateDelegate;
import com.calterix.android.fraapp.route_v2.data.RoutePosition;
import com.calterix.android.fraapp.route_v2.data.RouteStep;
import com.calterix.android.fraapp.route_v2.turnbyturn.RouteOverlay;
import com.calterix.android.fraapp.route_v2.turnbyturn.RouteProvider;
import com.calterix.android.fraapp.route_v2.turnbyturn.RouteTurnByTurnActivityV2;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;

/**
 * This activity enables the user to calculate a route with the route planner.
 * The user can change the start and destination of the route and a new route will be calculated to this new start or dest point.
 * Finally, the user can start the turnByTurn navigation of the calculated route.
 */
public class RouteActivityV2 extends BaseActivity implements
        RouteCalculateDelegate,
        RouteStartDestDelegate,
        RouteOverlayLevelChangeTapDelegate {

    // MARK: -
    // MARK: Controls

    TitleBarViewWithTextButton viewTop;
    private View viewBottom;
    private View viewBottomCalculating;
    private TextView labelRouteInfo1;
    private TextView labelRouteInfo2;
    RouteStartDestView viewNavigation;
    private ImageButton buttonStartNavigation;

    MapView mapView;

    // MARK: -
    // MARK: Local variables

    // Could be null
    private Route currentRoute;

    // State variable
    private RouteControllerState state = RouteControllerState.NoRoute;

    // MapRendering
    private RouteProvider routeProvider;
    private MapPOILayer poiLayer;
    private RouteOverlay routeOverlay;

    // Progress indicator
    private ProgressDialog dialog;

    private MapWarningsController mapWarningsController;

    private RouteNoteController routeNote;

    // To save on later starts
    public NamedGeoPoint selectedStart;
    public NamedGeoPoint selectedDest;

    private BroadcastReceiver closeRouteReceiver;

    private boolean initialLoad = true;

    // Identifies the latest route calculation; only touched on the UI thread
    private int routeRequestId = 0;

    /**
     * Called when the activity is first created.
     * Initializes the overlays, the map, and all views.
     * Loads the start and dest param from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);

        SubcategoryLoader cLoader = new SubcategoryLoader();
        cLoader.startLoadItems();

        // Init data members
        View viewMapWarnings = (View) findViewById(R.id.mapWarningsController);
        mapWarningsController = new MapWarningsController(viewMapWarnings, this);

        // Controller labels
        routeNote = (RouteNoteController) findViewById(R.id.route_note_controller);
        labelRouteInfo1 = (TextView) findViewById(R.id.labelRouteInfo1);
        labelRouteInfo2 = (TextView) findViewById(R.id.labelRouteInfo2);

        // Start and dest via intent parameters
        Intent intent = getIntent();
        // A missing START or DEST extra comes back null. A missing start is then read from
        // settings, but a missing dest stays null here.
        selectedStart = (NamedGeoPoint) intent.getSerializableExtra("START");
        selectedDest = (NamedGeoPoint) intent.getSerializableExtra("DEST");

        // If called without start point, read start point from settings. And vice versa
        if (selectedStart == null) {
            String strSt = FRASettings.getString(this, FRASettings.SETTINGS_SELECTED_START,"");
            selectedStart = NamedGeoPoint.createPoint(strSt);
        } else {
            // An explicit START extra is written to settings, so a later start without the extra
            // reuses it.
            FRASettings.setString(this, FRASettings.SETTINGS_SELECTED_START, selectedStart.toString());
        }

        // Prepare Controls
        viewTop = new TitleBarViewWithTextButton(findViewById(R.id.view_home_top), this);
        viewTop.setDropDownDelegate(null);
        viewTop.updateTitle(FRAStrings.getLCIDString("ROUTE.TITLE"));
        viewTop.setButtonLabel(FRAStrings.getLCIDString("ROUTE.BUTTON.CALC"));

        viewNavigation = new RouteStartDestView(findViewById(R.id.view_start_dest_controller), this);
        // a given START replaces the view's own default; a saved one does not
        if (intent.hasExtra("START")) {
            viewNavigation.start = selectedStart;
            viewNavigation.updateLabels();
        }
        if (selectedDest != null) {
            viewNavigation.dest = selectedDest;
            viewNavigation.updateLabels();
        }

        buttonStartNavigation = (ImageButton) findViewById(R.id.startNavigation);

        // Init MapView
        mapView = (MapView) findViewById(R.id.mapView);
        MapResolutionTools.applyResolution(mapView.getContext());

        // Map rendering initiate
        routeProvider = new RouteProvider();
        // This provider is the one the overlay draws from. onStartNavigation also puts it into the
        // turn-by-turn intent.
        routeOverlay = new RouteOverlay(mapView, routeProvider, false);
        routeOverlay.delegate = this;

        poiLayer = new MapPOILayer(cLoader);
        mapView.getOverlays().add(poiLayer);
        mapView.getOverlays().add(routeOverlay);

        // Zoom to general overview of the map
        MapTools.zoomToOverviewMapCentre(mapView, 16);

        // View: Bottom
        viewBottom = (RelativeLayout) findViewById(R.id.viewBottom);
        viewBottomCalculating = (RelativeLayout) findViewById(R.id.calculating);
        TextView strCalculating = (TextView) findViewById(R.id.calculatingRoute);
        strCalculating.setText(FRAStrings.getLCIDString("ROUTE.CALCULATING"));

        // Register listeners
        buttonStartNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                String area = TrackingTools.getInstance().getArea();
                TrackingTools.getInstance().sendCustomTrackingPath(area + "/K_Karte/Navigation/Start");

                onStartNavigation();
            }
        });

        setState(RouteControllerState.NoRoute);

        // Finally, after the loading of the view is complete, calculate the route
        calcRoute();
    }

    // MARK: -
    // MARK: RouteController logic

    /**
     * Start the calculation of the route with the current start and dest points.
     */
    private void calcRoute(){

        // If start or dest point is missing return.
        if(viewNavigation.start == null)
            return;
        if(viewNavigation.dest == null)
            return;

        // Save points for next load of the activity
        selectedDest = viewNavigation.dest;
        selectedStart = viewNavigation.start;

        // Set route controller state
        setState(RouteControllerState.Calculating);

        // Init routeLoader
        LoadRouteThread routeLoader = new LoadRouteThread();
        routeLoader.setStart(viewNavigation.start);
        routeLoader.setDest(viewNavigation.dest);
        routeLoader.setName("Calculate Route");
        // Every call starts a new thread, and earlier ones are not stopped. Only the result of
        // the latest call becomes currentRoute.
        final int requestId = ++routeRequestId;
        routeLoader.setDelegate(new RouteCalculateDelegate() {
            @Override
            public void onCalculationSuccess(final Route route) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestId == routeRequestId)
                            RouteActivityV2.this.onCalculationSuccess(route);
                    }
                });
            }
        });

        // Start calculation
        routeLoader.start();
    }

    /**
     * After the start button of the turn by turn navigation has been pressed, this method
     * calls the turnByTurn activity with the current calculated route.
     */
    private void onStartNavigation(){

        // Nothing to navigate until a calculation result has been stored.
        if(currentRoute == null)
            return;

        Intent route = new Intent(getApplicationContext(), RouteTurnByTurnActivityV2.class);
        routeProvider.route = currentRoute;
        route.putExtra("ROUTEPROVIDER", routeProvider);
        route.putExtra("START", viewNavigation.start);
        route.putExtra("DEST", viewNavigation.dest);
        startActivity(route);

        // The turn-by-turn screen replaces this one, so going back from it does not return here.
        this.finish();
    }

    /**
     * Returns the bounds of the route to calculate the zoom level range of the mapView when zooming
     * to the route overview.
     */
    private RouteBounds getZoomBounds() {

        // The corners are taken as they are. Start becomes northeast and dest becomes southwest
        // without ordering by coordinates. Either corner is null if its point is missing.
        RouteBounds bounds = new RouteBounds();

        bounds.northeast = toRoutePosition(selectedStart);
        bounds.southwest = toRoutePosition(selectedDest);

        return bounds;
    }

    /**
     * Convert a NamedGeoPoint to a RoutePosition
     * @param point The NamedGeoPoint
     * @return The RoutePosition
     */
    private RoutePosition toRoutePosition(NamedGeoPoint point) {

        // A null point gives a null position.
        if (point != null) {

            RoutePosition pos = new RoutePosition();
            pos.latitude = point.latitude;
            pos.longitude = point.longitude;
            pos.level = point.level;

            return pos;
        }

        return null;
    }

    // MARK: -
    // MARK: Activity result method

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Replies without data, such as a cancelled picker, are ignored whatever the request code.
        if (data == null)
            return;

        // Switch by request code:
        switch (requestCode)
        {
            // Request code 0 returns a new start point in the RESULT extra.
            case 0:
            {
                // Returned with OK result?
                if (resultCode == RESULT_OK) {

                    // Retrieve start point
                    NamedGeoPoint start = (NamedGeoPoint)data.getSerializableExtra("RESULT");
                    // A RESULT_OK reply must carry RESULT, because start.toString() below is
                    // called without a null check.
                    selectedStart = start;
                    viewNavigation.setStart(start);

                    //
                    // Store start point in settings
                    //
                    FRASettings.setString(this, FRASettings.SETTINGS_SELECTED_START, start.toString());
                }
            }
            break;

            // Request code 1 returns a new dest point in the RESULT extra.
            case 1:
            {
                // Returned with OK result?
                if (resultCode == RESULT_OK) {

                    // Retrieve dest point
                    NamedGeoPoint dest = (NamedGeoPoint)data.getSerializableExtra("RESULT");
                    selectedDest = dest;
                    viewNavigation.setDest(dest);

                    //
                    // Store dest point in settings
                    //
                    FRASettings.setString(this, FRASettings.SETTINGS_SELECTED_DEST, dest.toString());
                }
            }
            break;
        }
    }

    // MARK: -
    // MARK: RouteCalculateDelegate

    /**
     * Implementation of the RouteCalculateDelegate interface method.
     * This is called when the route calculation has finished.
     * @param route The calculated route
     */
    @Override
    public void onCalculationSuccess(final Route route) {

        // Send the analytics navigation path
        String area = TrackingTools.getInstance().getArea();
        // Only the step texts are edited on the calling thread. Everything touching currentRoute
        // or views is posted to the UI thread below.
        TrackingTools.getInstance().sendCustomTrackingPath(area + "/K_Karte/Navigation");

        // Modify navigation instructions to replace the template [NAME] with the destination
        for(RouteStep s : route.steps){

            // Any occurrence of the localized CHOOSELOCATIONMAP.POINAME text is removed from the
            // dest name before it fills [NAME]. The result is the same for every step. route.steps
            // must be non-null here.
            String destName = route.dest.displayName.replace(FRAStrings.getLCIDString("CHOOSELOCATIONMAP.POINAME"), "");
            s.instructions = s.instructions.replace("[NAME]", destName);
            s.instructionsTemplate = s.instructionsTemplate.replace("[NAME]", destName);
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // currentRoute is stored even when the route is invalid.
                currentRoute = route;

                // Error occurred - display
                if (!currentRoute.valid) {

                    // Create ok button of the error dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(RouteActivityV2.this);
                    builder.setPositiveButton(FRAStrings.getLCIDString("ERR.ROUTE.ABBR.OK"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) { /* nothing to do */ }
                            });

                    // initialLoad is cleared by the first result. Only a failed first result
                    // shows no dialog.
                    if (!initialLoad) {
                        builder.setTitle(FRAStrings.getLCIDString("ROUTE.CALCFAILED.TITLE"));

                        AlertDialog alert = builder.create();

                        // Showing a dialog from a finishing activity's window can throw, so the
                        // dialog is skipped then.
                        if (!isFinishing())
                            alert.show();
                    }
                    else
                        initialLoad = false;

                    setState(RouteControllerState.NoRoute);
                    // The route note is visible only while there is no valid route.
                    routeNote.setVisibility(View.VISIBLE);

                }
                else {

                    initialLoad = false;

                    // Activity still active?
                    if (!isFinishing()) {

                        // Set new route to the provider - implicit rerouting
                        routeProvider.route = currentRoute;

                        // Set first step
                        if((currentRoute != null) && (currentRoute.steps != null)) {

                            // Initialize routeOverlay with first routestep. Further ones are kept
                            // in the routeProvider class
                            RouteStep actStep = currentRoute.steps.get(0);
                            // A valid route needs at least one step, since get(0) throws on an
                            // empty list.
                            routeOverlay.setRouteStep(actStep);
                        }

                        // Move map to the start point
                        mapView.animateTo(new GeoPoint(viewNavigation.start.latitude, viewNavigation.start.longitude, viewNavigation.start.level), 18);
                        // getRouteText reads currentRoute, which was set just above.
                        labelRouteInfo1.setText(getRouteText("[DIST] / [TIME]"));
                        labelRouteInfo2.setText(getRouteText("[DEST]"));

                        setState(RouteControllerState.RouteExists);
                        routeNote.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Fills [TIME], [DIST], [DEST] and [SKYLINE] from currentRoute. A placeholder whose text is
     * null stays literally in the result. Example: "[DIST] / [TIME]" with distance "350 m" and
     * duration "5 min" gives "350 m / 5 min". [SKYLINE] becomes empty unless useSkyline is set.
     */
    private String getRouteText(String info){

        String routeInfo = info;
        String skyline = "";

        if(currentRoute.useSkyline)
            skyline = FRAStrings.getLCIDString("ROUTE.OVERVIEW.SKYLINE");

        if(currentRoute.duration.text != null)
            routeInfo = routeInfo.replace("[TIME]", currentRoute.duration.text);

        if(currentRoute.distance.text != null)
            routeInfo = routeInfo.replace("[DIST]", currentRoute.distance.text);

        routeInfo = routeInfo.replace("[DEST]", getLocationText(currentRoute.dest));
        routeInfo = routeInfo.replace("[SKYLINE]", skyline);

        return routeInfo;
    }

    /**
     * Names the simulation start nearest to pos on the same level. It returns an empty string when
     * no start lies on that level within 1000000 m. Every item in simulationStarts must be a
     * GeoPosItem, or the cast throws.
     */
    private String getLocationText(NamedGeoPoint pos){

        //get nearest startpoint to locate the route dest item
        float shortestDistance = 1000000;
        GeoPosItem nearestGeoPos = null;

        for(GeoItem i : FRAData.getInstance().simulationStarts){

            GeoPosItem geo = (GeoPosItem)i;

            if(geo.getPos().getLevel() == pos.level){

                com.calterix.android.geoitems.GeoPoint compare = new com.calterix.android.geoitems.GeoPoint(pos.latitude, pos.longitude, pos.level);

                float dist = (float)geo.getPos().getDistanceInMeters(compare);
                // With <=, the later item in the list wins among equal distances.
                if(dist <= shortestDistance){

                    shortestDistance = dist;
                    nearestGeoPos = geo;
                }
            }
        }

        if(nearestGeoPos == null)
            return "";
        else
            return nearestGeoPos.getProperty("NAME") + " " + GeoItemTools.getLocationText(nearestGeoPos);
    }

    // MARK: -
    // MARK: RouteStartDestDelegate

    /**
     * Implementation of the RouteStartDestDelegate interface method.
     * Called from the RouteStartDestView controller when the start or dest point has changed.
     * A new route will be calculated with the changed points.
     */
    @Override
    public void onStartDestChanged() {

        // Store start and dest points in app settings.
        if (viewNavigation.start != null)
            FRASettings.setString(this, FRASettings.SETTINGS_SELECTED_START, viewNavigation.start.toString());
        else
            FRASettings.setString(this, FRASettings.SETTINGS_SELECTED_START,"");

        // A cleared point is saved as an empty string, which replaces the previously stored point.
        if (viewNavigation.dest != null)
            FRASettings.setString(this, FRASettings.SETTINGS_SELECTED_DEST, viewNavigation.dest.toString());
        else
            FRASettings.setString(this, FRASettings.SETTINGS_SELECTED_DEST,"");

        // Redraw maps
        mapView.redraw();

        // Execute pathfinding
        calcRoute();
    }

    // MARK: -
    // MARK: Application life cycle

    @Override
    protected void onDestroy() {

        // Unregister close receiver
        if (closeRouteReceiver != null)
            unregisterReceiver(closeRouteReceiver);

        // Clean up the map warnings controller
        mapWarningsController.cleanUp();
        // cleanUp runs before super.onDestroy while the controller's views still exist.
        mapWarningsController = null;

        super.onDestroy();
    }

    /**
     * A repeated state returns early and leaves visibility untouched. Undef has no branch: it only
     * stores the state and changes no view.
     */
    public void setState(RouteControllerState s){

        if(state == s)
            return;

        if(s == RouteControllerState.NoRoute){

            viewBottom.setVisibility(View.INVISIBLE);
            viewBottomCalculating.setVisibility(View.INVISIBLE);
        }
        else if(s == RouteControllerState.Calculating){

            viewBottom.setVisibility(View.INVISIBLE);
            viewBottomCalculating.setVisibility(View.VISIBLE);
        }
        else if(s == RouteControllerState.RouteExists){

            viewBottom.setVisibility(View.VISIBLE);
            viewBottomCalculating.setVisibility(View.INVISIBLE);
        }

        state = s;
    }

    @Override
    protected void onResume() {
        // Scanning runs at high frequency only while this screen is in front. onPause sets it back
        // to low.
        super.onResume();

        // Set scan frequency high
        FRALocationProvider.getInstance().setScanFrequencyHigh();
    }

    @Override
    protected void onPause() {

        // Set scan frequency low again
        FRALocationProvider.getInstance().setScanFrequencyLow();

        super.onPause();
    }

    @Override
    public void onLevelChangedTapped(final int level) {

        // Posted to the UI thread so that the overlay callback may arrive on any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mapView.setLevel(level);
                mapView.redraw();
            }
        });
    }
}
