/*
 * Shows a route summary before navigation starts. It reads a route and its start and destination
 * points from the launching intent and draws them on the map. It centres the map between the two
 * points and fills in a description built from a template. The centre and the zoom both come from
 * one bounds object built from start and destination. The title bar's delegate callback hands the
 * route on to the turn-by-turn screen and closes this one.
 */
package com.calterix.android.fraapp.route_v2.turnbyturn;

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
import com.calterix.android.fraapp.route_v2.deprecated.RouteOverviewOverlay;
import com.calterix.android.fraapp.route_v2.start.RouteStartDestOverlay;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;

public class RouteOverviewActivityV2 extends BaseActivity implements TitleBarWithTextButtonDelegate
{
    TitleBarViewWithTextButton viewTop;
    MapView mapView;

    private Route route;
    private NamedGeoPoint start;
    private NamedGeoPoint dest;

    private TextView labelRoute1;
    private TextView labelRoute2;

    private RouteOverviewOverlay overviewOverlay;
    private RouteStartDestOverlay startDestOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_overview);

        // The intent must carry extras under ROUTE, START and DEST, because getExtras() is used
        // without a check; onCreate and onOptions both depend on these three fields.
        route = (Route)getIntent().getExtras().getSerializable("ROUTE");
        start = (NamedGeoPoint)getIntent().getExtras().getSerializable("START");
        dest = (NamedGeoPoint)getIntent().getExtras().getSerializable("DEST");

        View containerViewTop = findViewById(R.id.view_home_top);
        viewTop = new TitleBarViewWithTextButton(containerViewTop, this);
        viewTop.setDropDownDelegate(null);
        viewTop.setDelegate(this);

        labelRoute1 = findViewById(R.id.labelRoute1);
        labelRoute2 = findViewById(R.id.labelRoute2);

        viewTop.updateTitle(FRAStrings.getLCIDString("ROUTE.TITLE"));
        viewTop.setButtonLabel(FRAStrings.getLCIDString("ROUTE.BUTTON.START"));

        overviewOverlay = new RouteOverviewOverlay(start, dest);
        startDestOverlay = new RouteStartDestOverlay(this, start, dest, true);

        mapView = (MapView) findViewById(R.id.mapView);
        mapView.setSeverTileExtURL("&others=bede7e27-0e25-4b45-bfb6-537c1d635855:0");
        mapView.getOverlays().add(overviewOverlay);

        mapView.getOverlays().add(startDestOverlay);

        // Only latitude and longitude are kept from the bounds centre; the level is replaced by
        // the overview map level, and the zoom comes from the same start/destination bounds.
        GeoPoint center = getZoomBounds().getCentre();
        center = new GeoPoint(center.getLatitude(), center.getLongitude(), MapTools.MAPLEVEL_OVERVIEW);
        new MapAnimateToCmd(mapView, center, getZoomLevel()).execute();

        labelRoute1.setText(FRAStrings.getLCIDString("ROUTE.OVERVIEW.HEADLINE"));

        // The template may hold [TIME], [DIST], [DEST] and [SKYLINE]. [TIME] and [DIST] are filled
        // only when the route supplies text, so a missing value leaves its placeholder in the
        // label. [SKYLINE] becomes an empty string when the route does not use it.
        String text = FRAStrings.getLCIDString( "ROUTE.OVERVIEW.TEXT");
        String skyline = "";
        if (route.useSkyline) {
            skyline = FRAStrings.getLCIDString("ROUTE.OVERVIEW.SKYLINE");
        }
        if (route.duration.text != null) {
            text = text.replace("[TIME]", route.duration.text);
        }
        if (route.distance.text != null)
        {
            text = text.replace("[DIST]", route.distance.text);
        }
        text = text.replace("[DEST]", getLocationText(new GeoPoint(dest.latitude, dest.longitude, dest.level)));
        text = text.replace("[SKYLINE]", skyline);
        labelRoute2.setText(text);
    }

    /**
     * Scans every known location on the point's level and keeps the closest one, starting from a
     * 1,000,000 m ceiling, so anything farther away is never picked. Each location is cast to
     * GeoPosItem. Only a strictly larger distance is skipped, so a later item at an equal distance
     * replaces the earlier one. If the winner has a non-empty TERMINAL property, the result is the
     * localized terminal label, a space and that value with every "T" removed; for example, T1
     * gives the label plus " 1". Otherwise the result is empty.
     */
    private CharSequence getLocationText(GeoPoint point)
    {
        float minDistance = 1000000;
        GeoPosItem nearItem = null;

        for (GeoItem i : FRAData.getInstance().locations)
        {
            GeoPosItem gposItem = (GeoPosItem)i;
            if (gposItem.getPos().getLevel() == point.getLevel())
            {
                float dist = (float)gposItem.getPos().getDistanceInMeters(
                        new com.calterix.android.geoitems.GeoPoint(point.getLatitude(), point.getLongitude(), point.getLevel()));

                if (dist > minDistance)
                {
                    continue;
                }
                else
                {
                    minDistance = dist;
                    nearItem = gposItem;
                }
            }
        }

        if (nearItem == null)
        {
            return "";
        }
        else
        if (nearItem.getProperty("TERMINAL") != null && nearItem.getProperty("TERMINAL").length() != 0)
        {
            return FRAStrings.getLCIDString("POIS.TERMINAL") + " " + nearItem.getProperty("TERMINAL").replace("T", "");
        }
        return "";
    }

    private int getZoomLevel()
    {
        RouteBounds bounds = getZoomBounds();
        return bounds.getZoomLevel();
    }

    /**
     * Start always becomes the northeast corner and destination the southwest corner; both the map
     * centre and the zoom level are derived from this pair.
     */
    private RouteBounds getZoomBounds()
    {
        RouteBounds bounds = new RouteBounds();
        bounds.northeast = toRoutePosition(start);
        bounds.southwest = toRoutePosition(dest);
        return bounds;
    }

    private RoutePosition toRoutePosition(NamedGeoPoint start)
    {
        RoutePosition point = new RoutePosition();
        point.latitude = start.latitude;
        point.longitude = start.longitude;
        point.level = start.level;
        return point;
    }

    /**
     * Wraps the route in a new RouteProvider, which the turn-by-turn screen uses to share the
     * route and route-change notifications. Passes it along with the same START and DEST points,
     * then finishes this activity so it does not stay behind the navigation screen.
     */
    @Override
    public void onOptions()
    {
        Intent intent = new Intent(getApplicationContext(), RouteTurnByTurnActivityV2.class);
        RouteProvider provider = new RouteProvider();
        provider.route = route;
        intent.putExtra("ROUTEPROVIDER", provider);
        intent.putExtra("START", start);
        intent.putExtra("DEST", dest);
        startActivity(intent);
        finish();
    }
}
