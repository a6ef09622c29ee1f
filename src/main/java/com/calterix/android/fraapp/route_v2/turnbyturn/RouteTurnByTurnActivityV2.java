/*
 * Runs the turn-by-turn screen around a single map view, using a shared RouteProvider and the
 * start/destination points. It picks navigation mode when the start is the current location and
 * preview mode otherwise, and builds the top pager, the bottom panels and the route and POI
 * overlays. It registers itself for route changes and as the single delegate of the location
 * provider singleton, so location fixes flow through onLocationChanged into the map's own-location
 * marker. Mode switches go through applyMode, which toggles the bottom panels and forwards the
 * mode to the top controller. onDestroy releases the controllers and overlays and clears the
 * location delegate.
 */
package com.calterix.android.fraapp.route_v2.turnbyturn;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.general.BackButtonKind;
import com.calterix.android.fraapp.general.MapAnimateToCmd;
import com.calterix.android.fraapp.general.TitleBarViewWithTextButton;
import com.calterix.android.fraapp.general.TitleBarWithTextButtonDelegate;
import com.calterix.android.fraapp.location.FRALocation;
import com.calterix.android.fraapp.location.FRALocationProvider;
import com.calterix.android.fraapp.location.IReturnLocation;
import com.calterix.android.fraapp.map_v2.MapPOILayer;
import com.calterix.android.fraapp.map_v2.SubcategoryLoader;
import com.calterix.android.fraapp.mapwarnings.MapWarningsController;
import com.calterix.android.fraapp.route_v2.chooselocation.NamedGeoPointKind;
import com.calterix.android.fraapp.route_v2.data.RoutePosition;
import com.calterix.android.fraapp.route_v2.data.RouteStep;
import com.calterix.android.fraapp.route_v2.deprecated.RouteTurnByTurnDelegate;
import com.calterix.android.fraapp.route_v2.skyline.RouteSkylineController;
import com.calterix.android.fraapp.route_v2.start.RouteTurnByTurnPrevSyncOverlay;
import com.calterix.android.fraapp.splashscreen.BaseFragmentActivity;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapTrackingMode;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.MyLocation;

public class RouteTurnByTurnActivityV2 extends BaseFragmentActivity implements TitleBarWithTextButtonDelegate, RouteTurnByTurnDelegate, ISendRouteChanged, IReturnLocation
{
    TitleBarViewWithTextButton viewTop;
    private RouteTurnByTurnBottomController bottomController;
    private RouteTurnByTurnPreviewBottomController previewBottomController;
    private RouteTurnByTurnPrevButtonsController prevsButtonsController;
    private RouteTurnByTurnResumeController resumeController;
    private RouteTurnByTurnExitController exitController;
    private MapPOILayer poiLayer;

    private NamedGeoPoint start;
    private NamedGeoPoint dest;

    private MapView mapView;
    private RouteOverlay routeOverlay;

    private MapWarningsController mapWarnings;

    /**
     * initMode is fixed in onCreate from the start point. mode is the current mode that applyMode
     * compares against, and it is null until the first call.
     */
    private RouteTurnByTurnMode initMode;
    private RouteTurnByTurnMode mode;

    private RouteTurnByTurnSyncOverlay syncOverlay;
    private RouteTurnByTurnPrevSyncOverlay prevSyncOverlay;

    private RouteProvider routeProvider;

    private Activity activity;

    private MapMyLocationOverlay myLocationOverlay;
    private FRALocation lastLocation;

    private RouteTurnByTurnTopControllerV2 topController;

    private RouteSkylineController skylineController;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_route_turn_by_turn_v2);

        // Item loading starts here; the same loader is later handed to the POI layer.
        SubcategoryLoader loader = new SubcategoryLoader();
        loader.startLoadItems();

        this.mapWarnings = new MapWarningsController(findViewById(R.id.mapWarningsController), this);

        activity = this;

        // Only the listener registration is guarded against a null provider; the controllers and
        // the route overlay receive the provider unchecked.
        routeProvider = (RouteProvider)getIntent().getExtras().getSerializable("ROUTEPROVIDER");
        if (routeProvider != null)
        {
            routeProvider.addListener(this);
        }

        start = (NamedGeoPoint)getIntent().getExtras().getSerializable("START");

        // Only a start of kind CURRENT_LOCATION opens in navigation mode; every other kind opens
        // in preview mode.
        if (start.kind == NamedGeoPointKind.CURRENT_LOCATION)
        {
            initMode = RouteTurnByTurnMode.Navigation;
        }
        else
        {
            initMode = RouteTurnByTurnMode.Preview;
        }

        dest = (NamedGeoPoint)getIntent().getExtras().getSerializable("DEST");

        mapView = (MapView) findViewById(R.id.mapView);

        // Top
        View containerViewTop = findViewById(R.id.view_home_top);
        viewTop = new TitleBarViewWithTextButton(containerViewTop, this);
        viewTop.setDropDownDelegate(null);
        viewTop.setDelegate(this);

        // Bottom
        View containerBotto = findViewById(R.id.bottom_controller);
        bottomController = new RouteTurnByTurnBottomController(containerBotto, mapView, routeProvider, dest);
        
        View containerPreviewBottomController = findViewById(R.id.preview_bottom_controller);
        previewBottomController = new RouteTurnByTurnPreviewBottomController(containerPreviewBottomController, mapView);
        
        View containerResumeController = findViewById(R.id.resume_controller);
        resumeController = new RouteTurnByTurnResumeController(containerResumeController, mapView);

        View containerExitController = findViewById(R.id.exit_controller);
        exitController = new RouteTurnByTurnExitController(containerExitController, mapView);
        // The exit panel starts invisible; it is handed to the navigation sync overlay further
        // down.
        exitController.setVisibility(View.INVISIBLE);

        routeOverlay = new RouteOverlay(mapView, routeProvider, true);
        
        viewTop.updateTitle(FRAStrings.getLCIDString("ROUTE.TITLE"));
        viewTop.setButtonLabel(FRAStrings.getLCIDString("ROUTE.BUTTON.EDIT"));
        viewTop.setBackButtonKind(BackButtonKind.Close);
        // The title bar is configured but hidden with GONE, so it takes no layout space.
        viewTop.setVisibility(View.GONE);

        mapView.setSeverTileExtURL("&others=bede7e27-0e25-4b45-bfb6-537c1d635855:0");

        mapView.setAnimationTimerMyLocation(300);

        topController = new RouteTurnByTurnTopControllerV2(activity, findViewById(R.id.view_pager), routeProvider);

        prevsButtonsController = new RouteTurnByTurnPrevButtonsController(activity, findViewById(R.id.preview_buttons_controller), topController);
        // This first call puts the panels into preview layout. When initMode is also Preview, the
        // later applyMode(initMode) returns at its equality check; when initMode is Navigation,
        // that later call switches the panels.
        applyMode(RouteTurnByTurnMode.Preview);

        FRALocation lastLoc = FRALocationProvider.getInstance().currentLocation;
        myLocationOverlay = new MapMyLocationOverlay(mapView);
        MapTools.replaceOverlay(mapView, "MyLocationOverlay", myLocationOverlay);

        // If the location provider already has a fix, the map starts animated to it; otherwise the
        // first position arrives through onLocationChanged.
        if (lastLoc != null)
        {
            mapView.animateToMyLocation(new MyLocation(lastLoc.latitude, lastLoc.longitude, lastLoc.level,
                    lastLoc.accuracy, true, lastLoc.heading));
        }

        // With tracking off, onRouteStepChanged moves the camera to each selected step; in
        // navigation mode the map follows both position and compass.
        if (initMode == RouteTurnByTurnMode.Preview)
        {
            mapView.setTrackingMode(MapTrackingMode.None);
        }
        else
        {
            mapView.setTrackingMode(MapTrackingMode.PositionAndCompass);
        }

        poiLayer = new MapPOILayer(loader);

        prevSyncOverlay = new RouteTurnByTurnPrevSyncOverlay(this, this.prevsButtonsController, this.topController);

        syncOverlay = new RouteTurnByTurnSyncOverlay(this,
                                                     routeProvider,
                                                     topController,
                                                     bottomController,
                                                     exitController);

        // Only one sync overlay goes on the map. Preview mode uses the preview overlay; navigation
        // mode uses the navigation overlay and also hides the preview buttons. Both overlays are
        // created either way, and onDestroy cleans up both.
        if (initMode == RouteTurnByTurnMode.Preview)
        {
            mapView.getOverlays().add(prevSyncOverlay);
        }
        else
        {
            mapView.getOverlays().add(syncOverlay);
            prevsButtonsController.setVisibilty(false);
        }

        mapView.getOverlays().add(poiLayer);

        mapView.getOverlays().add(routeOverlay);

        // The provider keeps a single delegate, so this activity replaces any earlier receiver of
        // location updates until onDestroy clears it.
        FRALocationProvider.getInstance().delegate = this;

        applyMode(initMode);

        keepScreenOn();

        skylineController = new RouteSkylineController(findViewById(R.id.skyline_controller));
        skylineController.applyText(null);

        // The skyline controller is attached to the navigation sync overlay 100 ms later on this
        // thread's looper. This also happens in preview mode, even though that overlay is then not
        // on the map.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                syncOverlay.setSkylineController(skylineController);
            }
        }, 100);

        // Scanning runs at high frequency while the screen is in use: it is set here and in
        // onResume, and lowered in onStop.
        FRALocationProvider.getInstance().setScanFrequencyHigh();
    }

    private void keepScreenOn()
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    private void allowScreenTurnOff()
    {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Returns without doing anything when the mode is unchanged. The panel changes run on the UI
     * thread, but mode is updated at once, so a repeated call made before the runnable runs is
     * still skipped. Navigation shows the bottom panel and makes the preview panel invisible;
     * Preview does the reverse; any other mode hides both. The top controller receives every new
     * mode.
     */
    public void applyMode(final RouteTurnByTurnMode newMode)
    {
        if (newMode == mode)
        {
            return;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                if (newMode == RouteTurnByTurnMode.Navigation)
                {
                    bottomController.setVisible(View.VISIBLE);
                    previewBottomController.setVisible(View.INVISIBLE);
                }
                else
                {
                    if (newMode == RouteTurnByTurnMode.Preview)
                    {
                        previewBottomController.setVisible(View.VISIBLE);
                        bottomController.setVisible(View.INVISIBLE);
                    }
                    else
                    {
                        bottomController.setHidden(true);
                        previewBottomController.setHidden(true);
                    }
                }

                topController.applyMode(newMode);
            }
        });
        
        mode = newMode;
    }


    @Override
    public void onOptions()
    {
        finish();
    }

    /**
     * fitBounds turns tracking off. Whenever tracking is off, including throughout preview mode,
     * the map animates to the step's end location at zoom 19. With tracking on, only the route
     * overlay's step changes.
     */
    @Override
    public void onRouteStepChanged(RouteStep routeStep, boolean fitBounds)
    {
        if (fitBounds)
        {
            mapView.setTrackingMode(MapTrackingMode.None);
        }
        routeOverlay.setRouteStep(routeStep);
        
        if (mapView.getTrackingMode() == MapTrackingMode.None)
        {
            RoutePosition routePosition = routeStep.endLocation;
            GeoPoint center = new GeoPoint(routePosition.latitude, routePosition.longitude, routePosition.level);
            
            new MapAnimateToCmd(mapView, center, 19).execute();
        }
    }

    /**
     * Only refreshes the own-location marker from the provider's latest fix, without animating the
     * camera as updateMyLocation does.
     */
    @Override
    public void onRouteChanged()
    {
        // Until a current location exists there is nothing to show.
        FRALocation lastFRALoc = FRALocationProvider.getInstance().currentLocation;
        if (lastFRALoc == null)
            return;
        mapView.setMyLocation(new MyLocation(lastFRALoc.latitude, lastFRALoc.longitude, lastFRALoc.level,
                lastFRALoc.accuracy, true, lastFRALoc.heading));
    }

    @Override
    public void onLocationChanged(FRALocation FRALocation) {
        updateMyLocation(FRALocation);
    }

    /**
     * mapView is set to null in onDestroy, so fixes arriving after that are ignored here. Each
     * accepted fix both moves the marker and animates the map to it.
     */
    private void updateMyLocation(FRALocation FRALocation)
    {
        if (FRALocation == null)
            return;

        if (mapView == null)
            return;

        MyLocation location = new MyLocation(FRALocation.latitude, FRALocation.longitude, FRALocation.level,
                FRALocation.accuracy, true, FRALocation.heading);

        mapView.setMyLocation(location);

        mapView.animateToMyLocation(location);
    }

    /**
     * Receivers are unregistered first, and the location delegate is cleared partway through, so
     * no further fixes reach this activity. Stopping the bottom controller's repeating task
     * removes its pending one-second callback, which would otherwise keep reposting itself.
     */
    @Override
    protected void onDestroy()
    {
        if (this.mapWarnings != null)
        {
            this.mapWarnings.unregisterReceiver();
        }

        this.mapView = null;

        this.viewTop.cleanUp();
        this.viewTop = null;

        this.mapWarnings.cleanUp();
        this.mapWarnings = null;

        this.exitController.cleanUp();
        this.exitController = null;

        this.resumeController.cleanUp();
        this.resumeController = null;

        this.previewBottomController.cleanUp();
        this.previewBottomController = null;

        this.prevsButtonsController.cleanUp();
        this.prevsButtonsController = null;

        if (this.bottomController != null)
        {
            this.bottomController.stopRepeatingTask();
            this.bottomController.cleanUp();
            this.bottomController = null;
        }

        FRALocationProvider.getInstance().delegate = null;

        this.topController.cleanUp();
        this.topController = null;

        if (this.prevSyncOverlay != null)
        {
            this.prevSyncOverlay.cleanUp();
            this.prevSyncOverlay = null;
        }

        if (this.syncOverlay != null)
        {
            this.syncOverlay.cleanUp();
            this.syncOverlay = null;
        }

        if (this.routeOverlay != null)
        {
            this.routeOverlay.cleanUp();
            this.routeOverlay = null;
        }

        if (this.myLocationOverlay != null)
        {
            this.myLocationOverlay.cleanUp();
            this.myLocationOverlay = null;
        }

        this.activity = null;

        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        FRALocationProvider.getInstance().setScanFrequencyHigh();
    }

    /**
     * Scanning drops to low frequency whenever the activity stops and is raised again in onResume.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        FRALocationProvider.getInstance().setScanFrequencyLow();
    }
}
