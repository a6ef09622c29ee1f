/*
 * Shows a route on a map above a swipeable strip of turn-by-turn steps. onCreate reads the route
 * and its start and destination points from the launching intent, sets up the title bar, adds a
 * route overlay and a start/destination overlay to the map, and finally creates
 * RouteTurnByTurnTopController over the route. That controller calls onRouteStepChanged whenever
 * the shown step changes, and the activity then highlights the step on the route overlay and moves
 * the map to the step's bounds.
 */
package com.calterix.android.fraapp.route_v2.deprecated;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.general.BackButtonKind;
import com.calterix.android.fraapp.general.MapAnimateToCmd;
import com.calterix.android.fraapp.general.TitleBarViewWithTextButton;
import com.calterix.android.fraapp.general.TitleBarWithTextButtonDelegate;
import com.calterix.android.fraapp.map.MapTools;
import com.calterix.android.fraapp.route_v2.data.Route;
import com.calterix.android.fraapp.route_v2.data.RouteBounds;
import com.calterix.android.fraapp.route_v2.data.RouteStep;
import com.calterix.android.fraapp.route_v2.start.RouteStartDestOverlay;
import com.calterix.android.fraapp.splashscreen.BaseFragmentActivity;
import com.calterix.android.maps.MapView;

public class RouteTurnByTurnActivity extends BaseFragmentActivity
                                     implements TitleBarWithTextButtonDelegate,
                                                RouteTurnByTurnDelegate
{

	TitleBarViewWithTextButton viewTop;
	MapView mapView;

	private Activity activity;
	private Route route;
	private RouteStartDestOverlay startDestOverlay;
	private RouteOverlay routeOverlay;
	private NamedGeoPoint start;
	private NamedGeoPoint dest;	
	private RouteTurnByTurnTopController topController;	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_turn_by_turn);
		// Passed to the controller, which casts it to RouteTurnByTurnDelegate and
		// FragmentActivity, so this activity has to stay both.
		this.activity = this;		
		
		// The intent must carry extras; a missing ROUTE leaves route null, and the controller
		// constructor then fails on route.steps.
		route = (Route) this.getIntent().getExtras().getSerializable("ROUTE");
		start = (NamedGeoPoint) this.getIntent().getExtras().getSerializable("START");
		dest = (NamedGeoPoint) this.getIntent().getExtras().getSerializable("DEST");		
		
		View viewHomeTop = findViewById(R.id.view_home_top);
		viewTop = new TitleBarViewWithTextButton(viewHomeTop, this);
		viewTop.setDropDownDelegate(null);		
		viewTop.setDelegate(this);

		routeOverlay = new RouteOverlay();
		startDestOverlay = new RouteStartDestOverlay(this, start, dest, false);
						
		viewTop.updateTitle(FRAStrings.getLCIDString("ROUTE.TITLE"));
		viewTop.setButtonLabel(FRAStrings.getLCIDString("ROUTE.BUTTON.EDIT"));
		viewTop.setBackButtonKind(BackButtonKind.Close);
		
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.setSeverTileExtURL("&others=bede7e27-0e25-4b45-bfb6-537c1d635855:0");				
		mapView.getOverlays().add(routeOverlay);
		mapView.getOverlays().add(startDestOverlay);		
		
		// Starting view only: creating the controller below reports the first step at once, which
		// moves the map to that step.
		MapTools.zoomToOverviewMapCentre(mapView, 14);
		
		View viewPagerContainer = findViewById(R.id.view_pager);
		// Must come last, because the constructor immediately calls onRouteStepChanged, which
		// needs routeOverlay and mapView.
		topController = new RouteTurnByTurnTopController(activity, viewPagerContainer, route);
	
	}


	/**
	 * The title bar's text button closes the activity.
	 */
	@Override
	public void onOptions() {
		finish();
	}

	@Override
	public void onRouteStepChanged(RouteStep step, boolean animate) {
		routeOverlay.setRouteStep(step);
		RouteBounds bounds = step.createBounds();
		MapAnimateToCmd cmd = new MapAnimateToCmd(mapView, bounds.getCentre(), bounds.getZoomLevel());
		cmd.execute();
	}
}
