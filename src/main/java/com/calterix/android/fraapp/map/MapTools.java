/*
 * Static entry points for the map screen. The showMap overloads build a MapV2Fragment from a name,
 * a single point or a list of points, and push it through the TabsActivity instance. The zoom
 * helpers animate a MapView to a point and zoom level with MapAnimateToCmd.
 */
package com.calterix.android.fraapp.map;

import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.general.MapAnimateToCmd;
import com.calterix.android.fraapp.map_v2.MapV2Fragment;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;

import java.util.ArrayList;

public class MapTools
{

    /**
     * Same value as MapLevelView.OverviewLevel.
     */
    public static int MAPLEVEL_OVERVIEW = 3;// the overview level of p1

    public static void showMap(String name)
    {

        // create fragment and show it
        TabsNavFragment newMapFragment = MapV2Fragment.newInstance(name);
        // TabsActivity.getInstance() must return a live activity when this runs.
        TabsActivity.getInstance().pushMapFragment(newMapFragment);
    }

    public static void zoomToOverviewMapCentre(final MapView map, int zoomLevel)
    {

        // Fixed centre for the overview; only the zoom level varies between calls.
        GeoPoint geoLocation =
                new GeoPoint(50.050465, 8.571884);
        MapAnimateToCmd cmd = new MapAnimateToCmd(map, geoLocation, zoomLevel);
        cmd.execute();

    }

    public static void zoomToPoint(final MapView map, final GeoPoint geoLocation,int zoomLevel)
    {
    	MapAnimateToCmd cmd = new MapAnimateToCmd(map, geoLocation, zoomLevel);
        cmd.execute();
    }

    public static void showMap(NamedGeoPoint namedGeoPoint)
    {

        // create fragment and show it
        TabsNavFragment newMapFragment = MapV2Fragment.newInstance(namedGeoPoint);
        TabsActivity.getInstance().pushMapFragment(newMapFragment);
    }

	public static void showMap(ArrayList<NamedGeoPoint> ngpList) {
		// create fragment and show it
        TabsNavFragment newMapFragment = MapV2Fragment.newInstance(ngpList);
        TabsActivity.getInstance().pushMapFragment(newMapFragment);
		
	}
}
