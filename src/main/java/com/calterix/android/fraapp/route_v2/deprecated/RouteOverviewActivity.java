/*
 * Shows a calculated route as a summary before guidance starts. onCreate takes the route, start
 * and destination from the intent extras and draws a straight start-to-destination line plus the
 * markers. It then zooms to the two points and fills a localized text template with the duration,
 * the distance, the terminal near the destination and an optional skyline hint. The title bar
 * button hands the same three extras to RouteTurnByTurnActivity and closes this screen.
 */
package com.calterix.android.fraapp.route_v2.deprecated;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.general.MapAnimateToCmd;
import com.calterix.android.fraapp.general.TitleBarViewWithTextButton;
import com.calterix.android.fraapp.general.TitleBarWithTextButtonDelegate;
import com.calterix.android.fraapp.map.MapTools;
import com.calterix.android.fraapp.route_v2.data.Route;
import com.calterix.android.fraapp.route_v2.data.RouteBounds;
import com.calterix.android.fraapp.route_v2.data.RoutePosition;
import com.calterix.android.fraapp.route_v2.start.RouteStartDestOverlay;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;

public class RouteOverviewActivity extends BaseActivity implements TitleBarWithTextButtonDelegate {
    
    MapView mapView = null;
    private RouteOverviewOverlay overviewOverlay;
    private RouteStartDestOverlay startDestOverlay;
    TitleBarViewWithTextButton viewTop;
    private Route route;
    private NamedGeoPoint start;
    private NamedGeoPoint dest;

    private TextView labelRoute1;
    private TextView labelRoute2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_route_overview);

        // All three extras must be present, because route, start and dest are used below without
        // null checks.
        route = (Route) getIntent().getExtras().getSerializable("ROUTE");
        start = (NamedGeoPoint) getIntent().getExtras().getSerializable("START");
        dest = (NamedGeoPoint) getIntent().getExtras().getSerializable("DEST");
        
        // Create controllers
        View v = findViewById(R.id.view_home_top);
        viewTop = new TitleBarViewWithTextButton(v, this);
        viewTop.setDropDownDelegate(null);
        viewTop.setDelegate((TitleBarWithTextButtonDelegate) this);

        labelRoute1 = (TextView) findViewById(R.id.labelRoute1);
        labelRoute2 = (TextView) findViewById(R.id.labelRoute2);

        viewTop.updateTitle(FRAStrings.getLCIDString("ROUTE.TITLE"));
        viewTop.setButtonLabel(FRAStrings.getLCIDString("ROUTE.BUTTON.START"));

        // Create overlay
        overviewOverlay = new RouteOverviewOverlay(start, dest);
        startDestOverlay = new RouteStartDestOverlay(this, start, dest, true);

        // Configure map
        mapView = (MapView)findViewById(R.id.mapView);

        //  Set custom url
        mapView.setSeverTileExtURL("&others=bede7e27-0e25-4b45-bfb6-537c1d635855:0");

        mapView.getOverlays().add(overviewOverlay);
        mapView.getOverlays().add(startDestOverlay);

        // The camera centres on the middle of the start/dest bounds but at the overview map level,
        // whatever levels the points have; the zoom also comes from those bounds.
        GeoPoint target = getZoomBounds().getCentre();
        target = new GeoPoint(target.getLatitude(), target.getLongitude(), MapTools.MAPLEVEL_OVERVIEW);

        MapAnimateToCmd cmd = new MapAnimateToCmd(mapView, target, getZoomLevel());
        cmd.execute();

        labelRoute1.setText(FRAStrings.getLCIDString("ROUTE.OVERVIEW.HEADLINE"));

        String route2Text = FRAStrings.getLCIDString("ROUTE.OVERVIEW.TEXT");
        String skylineText = "";
        if (route.useSkyline) {
            skylineText = FRAStrings.getLCIDString("ROUTE.OVERVIEW.SKYLINE");
        }
        // [TIME] and [DIST] stay in the text when their value is null. [DEST] and [SKYLINE] are
        // always replaced, [SKYLINE] with an empty string when the route does not use the skyline.
        if (route.duration.text != null) {
            route2Text = route2Text.replace("[TIME]", route.duration.text);
        }
        if (route.distance.text != null) {
            route2Text = route2Text.replace("[DIST]", route.distance.text);
        }
        route2Text = route2Text.replace("[DEST]", getLocationText(new GeoPoint(dest.latitude, dest.longitude, dest.level)));
        route2Text = route2Text.replace("[SKYLINE]", skylineText);
        labelRoute2.setText(route2Text);
    }
    /**
     * Finds the location nearest to p on p's level by linear scan, assuming every location is a
     * GeoPosItem as the cast requires. Since items at an equal distance are not skipped, the last
     * of several equally near items wins. Returns an empty string when no location on that level
     * is within 1,000,000 m or the nearest one has no TERMINAL property. Otherwise it returns the
     * POIS.TERMINAL string, a space and TERMINAL with every 'T' removed, so 'T1' yields that
     * string followed by ' 1'.
     */
    private CharSequence getLocationText(GeoPoint p) {
        float minDist = 1000000;
        GeoPosItem minItem = null;

        for (GeoItem x : FRAData.getInstance().locations) {
            GeoPosItem pos = (GeoPosItem)x;
            if (pos.getPos().getLevel() != p.getLevel()) continue;

            float dist = (float) pos.getPos().getDistanceInMeters(new com.calterix.android.geoitems.GeoPoint(p.getLatitude(), p.getLongitude(), p.getLevel()));

            if (dist > minDist) continue;

            minItem = pos;
            minDist = dist;
        }

        if (minItem == null) return "";

        String extraInfo = "";
        if (minItem.getProperty("TERMINAL") != null && minItem.getProperty("TERMINAL").length() != 0) {
            extraInfo = FRAStrings.getLCIDString("POIS.TERMINAL") + " " + minItem.getProperty("TERMINAL").replace("T", "");
        }
        return extraInfo;
    }
    /**
     * The zoom comes from the bounds spanned by start and dest, which getZoomBounds rebuilds on
     * each call.
     */
    private int getZoomLevel() {
        RouteBounds bounds = getZoomBounds();
        return bounds.getZoomLevel();
    }
    /**
     * Start goes into northeast and dest into southwest.
     */
    private RouteBounds getZoomBounds() {
        RouteBounds bounds = new RouteBounds();
        bounds.northeast = toRoutePosition(start);
        bounds.southwest = toRoutePosition(dest);

        return bounds;
    }
    /**
     * There is no null check here, unlike RouteActivity's version, so a null point throws.
     */
    private RoutePosition toRoutePosition(NamedGeoPoint inPos) {
        RoutePosition outPos = new RoutePosition();
        outPos.latitude = inPos.latitude;
        outPos.longitude = inPos.longitude;
        outPos.level = inPos.level;

        return outPos;
    }
    // (x) Start listener
    @Override
    public void onOptions() {
        // finish removes this screen, so going back from guidance returns to the activity below it
        // instead of to the overview.
        Intent intent = new Intent(getApplicationContext(), RouteTurnByTurnActivity.class);
        intent.putExtra("ROUTE", route);
        intent.putExtra("START", start);
        intent.putExtra("DEST", dest);

        startActivity(intent);

        finish();
    }
}
