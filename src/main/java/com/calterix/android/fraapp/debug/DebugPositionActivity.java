/*
 * Shows a debug map with the latest GPS, WIFI and iBeacon positions, and lets a tester jump to
 * each of them. onCreate connects three buttons to the zoom handlers. It also builds the map with
 * a level overlay and a DebugPositionsLayer, and colours the status labels once. All position data
 * is read from the FRALocationProvider singleton. That provider's scan frequency is raised on
 * resume and lowered on stop.
 */
package com.calterix.android.fraapp.debug;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.general.TitleBarButtonProvider;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.location.FRALocation;
import com.calterix.android.fraapp.location.FRALocationProvider;
import com.calterix.android.fraapp.map.MapAnnotationView;
import com.calterix.android.fraapp.map.MapLevelOverlay;
import com.calterix.android.fraapp.map.MapLevelView;
import com.calterix.android.fraapp.map.MapMyLocationOverlay;
import com.calterix.android.fraapp.map.MapTools;
import com.calterix.android.fraapp.map_v2.MapPOILayer;
import com.calterix.android.fraapp.pois.POITools;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;

import java.util.ArrayList;
import java.util.Collections;

public class DebugPositionActivity extends BaseActivity {

	public MapView mapView;
	private MapPOILayer poiLayer;
	private MapAnnotationView mapAnnotationController;
	private MapMyLocationOverlay mapMyLocationOverlay;
	private MapLevelOverlay mapLevelsOverlay;
	private MapLevelView levelController;
	/**
	 * Overlay that draws the three provider positions and asks the map to redraw when the provider
	 * reports a change.
	 */
	private DebugPositionsLayer debugPositionsLayer;

	private TitleBarButtonProvider titleBarButtonProvider;
	
	TitleBarView viewTop;

	TextView statusBeacon;
	Button buttonBeacon;

	TextView statusWIFI;
	Button buttonWIFI;

	TextView statusGPS;
	Button buttonGPS;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		setContentView(R.layout.activity_debug_position);

		statusBeacon = (TextView) findViewById(R.id.statusBeacon);
		buttonBeacon = (Button) findViewById(R.id.buttonIBeacon);
		buttonBeacon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowIBeaconLocation();
			}
		});

		statusWIFI = (TextView) findViewById(R.id.statusWIFI);
		buttonWIFI = (Button) findViewById(R.id.buttonWIFI);
		buttonWIFI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowWIFILocation();
			}
		});

		statusGPS = (TextView) findViewById(R.id.statusGPS);
		buttonGPS = (Button) findViewById(R.id.buttonGPS);
		buttonGPS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowGPSLocation();
			}
		});

		this.mapAnnotationController = new MapAnnotationView(this);

		mapView = (MapView) findViewById(R.id.mapView);
		mapView.setSeverTileExtURL("&others=bede7e27-0e25-4b45-bfb6-537c1d635855:2");
		mapView.setMinZoomLevel(22);

		View viewTopLayout = findViewById(R.id.view_home_top);
		viewTop = new TitleBarView(viewTopLayout, this);
		viewTop.updateTitle("Position");

		titleBarButtonProvider = new TitleBarButtonProvider(viewTopLayout, this);
		viewTop.titleBarButtonProvider = titleBarButtonProvider;
		
		View view_levelCtrl = findViewById(R.id.levelCtrl);
		levelController = new MapLevelView(view_levelCtrl, this, mapView);
		// apply the levelController to the map
		mapLevelsOverlay = new MapLevelOverlay();
		mapLevelsOverlay.mapLevelController = levelController;
		mapView.getOverlays().add(mapLevelsOverlay);

		// Added after the level overlay, so it comes later in the map's overlay list.
		debugPositionsLayer = new DebugPositionsLayer(this);
		mapView.getOverlays().add(debugPositionsLayer);
		// Opens on the overview centre; the buttons later animate to zoom 19 on a chosen position.
		MapTools.zoomToOverviewMapCentre(mapView, 17);

		// Runs only here, so the labels show which sources had a fix when the screen opened. They
		// are not refreshed when new positions arrive.
		syncLabels();
	}


	private void syncLabels()
	{
		FRALocationProvider provider = FRALocationProvider.getInstance();
		syncLabel(statusGPS, provider.locationGPS);
		syncLabel(statusWIFI, provider.locationWIFI);
		syncLabel(statusBeacon, provider.locationBeacon);
	}

	/**
	 * A null location means the source has not reported yet. Any non-null value counts as
	 * available, even one with zero coordinates that zoomToPos would ignore.
	 */
	private void syncLabel(TextView label, FRALocation loc)
	{
		if (loc == null) {
			label.setText("no position yet");
			label.setTextColor(Color.RED);
		} else {
			label.setText("available");
			label.setTextColor(Color.DKGRAY);
		}
	}

	/**
	 * Each handler reads its provider field at click time and passes it to zoomToPos(FRALocation).
	 * A click without a usable fix therefore does nothing.
	 */
	private void onShowGPSLocation()
	{
		FRALocationProvider provider = FRALocationProvider.getInstance();
		FRALocation loc = provider.locationGPS;
		zoomToPos(loc);
	}
	private void onShowWIFILocation()
	{
		FRALocationProvider provider = FRALocationProvider.getInstance();
		FRALocation loc = provider.locationWIFI;
		zoomToPos(loc);
	}
	private void onShowIBeaconLocation()
	{
		FRALocationProvider provider = FRALocationProvider.getInstance();
		FRALocation loc = provider.locationBeacon;
		zoomToPos(loc);
	}

	///////////////////////////////////////////////////////////
	// ROOM SELECTION
	///////////////////////////////////////////////////////////

	private void setFocusPOIs(final ArrayList<NamedGeoPoint> rooms) {
		// Exceptions from getNearestPOI are swallowed, so a room without a match is skipped and
		// the remaining rooms are still processed.
		ArrayList<GeoItem> pois = new ArrayList<GeoItem>();
		for (NamedGeoPoint room : rooms) {
			try {
				GeoItem poi = POITools.getNearestPOI(room);
				pois.add(poi);
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Projects the room to screen pixels, including its level, and anchors the annotation for the
	 * nearest POI at that point.
	 */
	private void setSelectedItem(final NamedGeoPoint room) {
		android.graphics.Point annoPoint = mapView.getProjection()
				.toPixels(new GeoPoint(room.latitude.doubleValue(), room.longitude.doubleValue(), room.level));
		GeoItem poi = POITools.getNearestPOI(room);
		mapAnnotationController.setSelectedItem(poi, annoPoint, mapView);
	}

	///////////////////////////////////////////////////////////
	// MAP ROOM ZOOMING
	///////////////////////////////////////////////////////////

	public void zoomToPos(final GeoPoint geoPoint) {
		mapView.animateTo(geoPoint, 19);
		mapView.animateTo(geoPoint, 19);
	}

	public void zoomToPos(FRALocation location) {
		if (location == null)
			return;

		// Either coordinate being exactly 0.0 is taken as unset. A real position on the equator or
		// prime meridian is skipped as well.
		if (location.latitude == 0.0 || location.longitude == 0.0)
			return; // location not initialized yet...

		// The point is built from latitude and longitude only; the location's level is not passed
		// on.
		mapView.animateTo(new GeoPoint(location.latitude, location.longitude), 19);
		mapView.animateTo(new GeoPoint(location.latitude, location.longitude), 19);
	}

	private void zoomToPos(final ArrayList<GeoPoint> pois) {
		// Centres on the arithmetic mean of the points. For (50.0, 8.0) and (50.2, 8.6) the target
		// is (50.1, 8.3), without a level.
		double avrgLat = 0;
		double avrgLong = 0;
		for (GeoPoint poi : pois) {
			avrgLat += poi.getLatitude();
			avrgLong += poi.getLongitude();
		}

		avrgLat = avrgLat / pois.size();
		avrgLong = avrgLong / pois.size();

		mapView.animateTo(new GeoPoint(avrgLat, avrgLong), 19);
		mapView.animateTo(new GeoPoint(avrgLat, avrgLong), 19);
	}

	///////////////////////////////////////////////////////////
	// CATEGORY RETRIEVAL
	///////////////////////////////////////////////////////////

	private ArrayList<GeoItem> getCategories() {
		FRAData data = FRAData.getInstance();
		ArrayList<GeoItem> categories = new ArrayList<GeoItem>();
		// addAll copies references, so filling in NAME below changes the category objects held by
		// FRAData, not copies of them.
		categories.addAll(data.aoeCategories);
		// check if there is an empty category name
		for (GeoItem poiCategory : categories) {
			// A category with an empty NAME takes its ID as name. For example, ID "A12" with NAME
			// "" ends up with NAME "A12".
			if (poiCategory.getProperty("NAME").length() == 0) {
				String poiCatID = poiCategory.getProperty("ID");
				poiCategory.addProperty("NAME", poiCatID);
			}
		}

		// Sorts by the PRIORITY property; the direction depends on GeoItemComparator and its multi
		// factor, set here to 1.
		GeoItemComparator cmp = new GeoItemComparator();
		cmp.key = "PRIORITY";
		cmp.multi = 1;
		Collections.sort(categories, cmp);
		return categories;
	}

	public MapView getMapView() {
		return mapView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that come back without an intent are ignored.
		if (data == null)
			return;

		// Request code 1 with RESULT_OK carries a serialized NamedGeoPoint under RESULT. That
		// point goes to the my-location overlay, and the map zooms to it at its level.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			NamedGeoPoint geoPoint = (NamedGeoPoint) data.getSerializableExtra("RESULT");
			mapMyLocationOverlay.setNamedGeoPoint(geoPoint);
			zoomToPos(new GeoPoint(geoPoint.latitude.doubleValue(), geoPoint.longitude.doubleValue(), geoPoint.level));
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Raised on every resume but lowered in onStop rather than onPause, so it stays high while
		// the activity is paused but still visible.
		FRALocationProvider.getInstance().setScanFrequencyHigh();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FRALocationProvider.getInstance().setScanFrequencyLow();
	}
}
