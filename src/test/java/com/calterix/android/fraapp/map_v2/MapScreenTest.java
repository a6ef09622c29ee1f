package com.calterix.android.fraapp.map_v2;

import static com.calterix.android.fraapp.Screens.firstStart;
import static com.calterix.android.fraapp.Screens.list;
import static com.calterix.android.fraapp.Screens.menuEntry;
import static com.calterix.android.fraapp.Screens.startedIntents;
import static com.calterix.android.fraapp.Screens.texts;
import static com.calterix.android.fraapp.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brinovo.android.backspin.api.BackspinSdk;
import com.brinovo.android.backspin.api.fingerprint.BeaconScanSimulator;
import com.brinovo.android.backspin.common.model.Beacon;
import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.scan.ScanModule;
import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.Screens;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.listitems.LevelItem;
import com.calterix.android.fraapp.location.FRALocation;
import com.calterix.android.fraapp.location.FRALocationProvider;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapLevel;
import com.calterix.android.maps.MapTrackingMode;
import com.calterix.android.maps.MyLocation;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.host.ShadowReceiverContext;

/**
 * The airport map, opened the way the app opens it (a POI's page, its MAP button, the map
 * fragment starting MapV2Activity), drawn frame by frame from the sample bundle and the content
 * stand-in's floor plan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScreenTest {

	private ActivityController<MapV2Activity> mapScreen;
	private Canvas canvas;
	private Bitmap screen;

	@Rule
	public final TestRule newInstallation = new Screens.NewInstallation();

	@Before
	public void noMapYet() {
		// a new process: no map activity yet
		MapV2Activity.instance = null;
	}

	@After
	public void endOfProcess() throws Exception {
		// the end of the process: the map view lets go of its tile cache and drawing resources
		if (mapScreen != null)
			mapScreen.pause().stop().destroy();
		if (BackspinSdk.isInitialized()) {
			// the end of the process: the SDK and the app's provider of it go
			BackspinSdk.finish();
			Field instance = FRALocationProvider.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	static GeoPosItem location(String name) {
		for (GeoItem item : FRAData.getInstance().locations)
			if (item.getProperty("NAME").equals(name))
				return (GeoPosItem) item;
		throw new AssertionError("no location " + name);
	}

	/** The started map activity as the system makes it: the first intent creates it. */
	private MapV2Activity startedMap(TabsActivity tabs) {
		List<Intent> maps = startedIntents(tabs, MapV2Activity.class);
		assertFalse("the map was started", maps.isEmpty());
		// Robolectric hands the intents out last first; later ones reach the single instance
		mapScreen = Robolectric.buildActivity(MapV2Activity.class, maps.get(maps.size() - 1)).setup();
		MapV2Activity map = mapScreen.get();
		screen = Bitmap.createBitmap(map.mapView.getWidth(), map.mapView.getHeight(), Bitmap.Config.ARGB_8888);
		canvas = new Canvas(screen);
		return map;
	}

	/** A POI's page, then its MAP button. */
	private MapV2Activity openAt(String name) throws Exception {
		TabsActivity tabs = firstStart();
		OpenExecuter.execute(location(name), false);
		shadowOf(Looper.getMainLooper()).idle();
		tap(list(top(tabs)), "MAP");
		MapV2Activity map = startedMap(tabs);
		GeoPosItem poi = location(name);
		assertTrue("the map shows " + name, drawUntil(map, () -> annotation(map).contains(name)
				&& map.mapView.getZoomLevel() == 21
				&& map.mapView.getMapCenter().getDistanceInMeters(new GeoPoint(poi.getPos().getLatitude(), poi.getPos().getLongitude())) < 0.5));
		// setSelectedItem zooms to the point twice and the map takes one animation each 1.2 s of
		// the wall clock: the second one runs before the test goes on
		long second = System.currentTimeMillis() + 1300;
		assertTrue(drawUntil(map, () -> System.currentTimeMillis() > second));
		return map;
	}

	/** Taps the row whose table item holds the object. */
	static void tap(ListView list, Object obj) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (obj.equals(((TableItem) list.getAdapter().getItem(i)).obj)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row holds " + obj);
	}

	/**
	 * Draws frames, as the map's drawing thread does, until the condition holds or 20 s have
	 * passed; the map's animations run on the wall clock, its handlers on the main looper's.
	 */
	private boolean drawUntil(MapV2Activity map, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			map.mapView.onMyDraw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Whether the last frame has the colour (give or take the scaling's blur) at the point. */
	private boolean shows(MapV2Activity map, double latitude, double longitude, int colour) {
		Point p = map.mapView.getProjection().toPixels(new GeoPoint(latitude, longitude));
		if (p.x < 0 || p.y < 0 || p.x >= screen.getWidth() || p.y >= screen.getHeight())
			return false;
		int pixel = screen.getPixel(p.x, p.y);
		return Math.abs(Color.red(pixel) - Color.red(colour)) < 8 && Math.abs(Color.green(pixel) - Color.green(colour)) < 8
				&& Math.abs(Color.blue(pixel) - Color.blue(colour)) < 8;
	}

	/** The texts of the annotation popups on the map. */
	private static List<String> annotation(MapV2Activity map) {
		List<String> texts = new ArrayList<String>();
		ViewGroup parent = (ViewGroup) map.mapView.getParent();
		for (int i = 0; i < parent.getChildCount(); i++)
			if (parent.getChildAt(i).findViewById(R.id.buttonRoute) != null && parent.getChildAt(i).getVisibility() == View.VISIBLE)
				texts.addAll(texts(parent.getChildAt(i)));
		return texts;
	}

	@Test
	public void theMapFromTheMenuDrawsTheFloorOfItsLevelAtOnce() throws Exception {
		TabsActivity tabs = firstStart();
		menuEntry(tabs, "Airport map");
		MapV2Activity map = startedMap(tabs);

		// the overview of T1 on level 0 (its row "2"): the floor, not a blank view
		assertEquals(0, map.mapView.getLevel());
		assertTrue(drawUntil(map, () -> shows(map, 50.0504, 8.5719, 0xdcd2be)));
		// each row of the level control shows a floor of the building
		assertTrue(drawUntil(map, () -> map.mapView.getBuilding() != null));
		List<Object> levels = map.mapView.getBuilding().getLevels().stream().map(MapLevel::getLevel).collect(Collectors.toList());
		List<Object> rows = Screens.views((ListView) map.findViewById(R.id.listViewCtrl)).stream()
				.map(row -> ((LevelItem) row).getTableItem().obj).collect(Collectors.toList());
		assertFalse(rows.isEmpty());
		assertTrue(levels + " " + rows, levels.containsAll(rows));
	}

	@Test
	public void aPoisMapButtonShowsItOnTheMapOnItsLevel() throws Exception {
		// centred on it at zoom 21 with its annotation (openAt), on its level
		MapV2Activity map = openAt("Bistro");

		assertEquals(1, map.mapView.getLevel());
		assertEquals("Bistro", annotation(map).get(0));
	}

	@Test
	public void aPoiChosenInTheMapsSearchMovesTheOpenMapToIt() throws Exception {
		MapV2Activity map = openAt("Bistro");

		map.findViewById(R.id.relativeLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tap((ListView) map.findViewById(R.id.listView), location("Pharmacy"));

		// the new map fragment hands the point to the map that is open
		assertEquals(map, MapV2Activity.getInstance());
		assertTrue(drawUntil(map, () -> annotation(map).contains("Pharmacy") && map.mapView.getLevel() == 2
				&& map.mapView.getMapCenter().getDistanceInMeters(new GeoPoint(50.0503, 8.5718)) < 0.5));
	}

	@Test
	public void aLevelRowSwitchesTheFloorPlan() throws Exception {
		MapV2Activity map = openAt("Baggage Service");
		// the map view's building, from the content server's buildings layer
		assertTrue(drawUntil(map, () -> map.mapView.getBuilding() != null));
		assertEquals(Arrays.asList("Station", "Parking", "Service level", "Concourse", "Arrivals", "Departures"), map.mapView.getBuilding().getLevels().stream()
				.map(MapLevel::getName).collect(Collectors.toList()));
		// inside the level 1 hall, away from the POI's caption
		double lat = 50.05075, lon = 8.57200;
		assertTrue(drawUntil(map, () -> shows(map, lat, lon, 0x5078b4)));

		// T1's row "4" is level 2
		tap((ListView) map.findViewById(R.id.listViewCtrl), 2);

		assertEquals(2, map.mapView.getLevel());
		assertTrue(drawUntil(map, () -> shows(map, lat, lon, 0xbedcbe)));
	}

	@Test
	public void aCategoryChosenInTheFilterPinsItsPoisOfTheLevel() throws Exception {
		MapV2Activity map = openAt("Bistro");
		map.findViewById(R.id.filterImage).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ListView options = (ListView) map.findViewById(R.id.listViewOptions);
		MapCategoryOverlay pins = (MapCategoryOverlay) map.mapView.getOverlays().stream()
				.filter(o -> o instanceof MapCategoryOverlay).findFirst().get();
		assertTrue(pins.currentPOIs.isEmpty());
		tap(options, "00000000-0000-4000-8000-0000000a0001");

		// the restaurants of level 1 in view: the Bistro, not the Bakery farther off nor level 2's
		assertTrue(drawUntil(map, () -> Arrays.asList(location("Bistro")).equals(pins.currentPOIs)));
	}

	@Test
	public void aTapOnAPoiTheLayerDrewOpensItsAnnotation() throws Exception {
		MapV2Activity map = openAt("Baggage Service");
		Point poi = map.mapView.getProjection().toPixels(new GeoPoint(50.0507, 8.5720));

		tapMap(map, 5, 5);
		assertTrue(drawUntil(map, () -> annotation(map).isEmpty()));

		tapMap(map, poi.x, poi.y);
		assertTrue(drawUntil(map, () -> annotation(map).contains("Baggage Service")));
	}

	@Test
	public void theMyLocationMarkerAndTheLevelFollowAWalkSeenByTheBeacons() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		MapV2Activity map = openAt("Bistro");
		// the system grants the location permission the map asked for: positioning starts
		map.onRequestPermissionsResult(1, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue("venue loaded", drawUntil(map, () -> ScanModule.getInstance() != null && ScanModule.getInstance().isStarted()));
		// the my-location button: the map follows the position
		map.findViewById(R.id.pos).performClick();
		assertEquals(MapTrackingMode.Position, map.mapView.getTrackingMode());

		// from the west end of level 1 to the east end of level 2, through the stairs in the middle
		final boolean[] walked = { false };
		ScanModule.getInstance().setScanEntryFaker(new BeaconScanSimulator(BackspinSdk.Data.getBeacons(), Arrays.asList(
				new IndoorLocation(new LatLng(50.0498, 8.5705), 1), new IndoorLocation(new LatLng(50.0498, 8.5720), 1),
				new IndoorLocation(new LatLng(50.0498, 8.5720), 2), new IndoorLocation(new LatLng(50.0498, 8.5735), 2)),
				() -> walked[0] = true) {
			/** A recorded walk: the simulator's signal model without its random noise. */
			@Override
			protected int simulatedRssiForBeacon(Beacon beacon, IndoorLocation at) {
				double distance = new LatLng(beacon.getLatitude(), beacon.getLongitude()).distanceTo(at.getLatLng())
						* Math.max(1, SIMULATION_LEVEL_HEIGHT * Math.abs(beacon.getLevelNumber() - at.getLevel()));
				double rssi = rssiForDistance(distance);
				return distance >= 100 ? Integer.MIN_VALUE : (int) Math.round(Double.isNaN(rssi) ? TX_POWER : rssi);
			}
		});
		GeoPoint start = new GeoPoint(50.0498, 8.5705), end = new GeoPoint(50.0498, 8.5735);

		List<MyLocation> seen = new ArrayList<MyLocation>();
		assertTrue("walked", drawUntil(map, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			MyLocation now = map.mapView.getMyLocation();
			if (now != null && (seen.isEmpty() || seen.get(seen.size() - 1) != now))
				seen.add(now);
			return walked[0];
		}));
		MyLocation first = seen.get(0);
		assertEquals(1, first.getLevel());
		assertTrue(within(first, start));
		assertTrue("the marker moved", seen.size() > 1);
		// the marker (the content server's blue ball, or its arrow with a heading) and the map's
		// level end at the far end on level 2, where the app's position is
		assertTrue("at the end", drawUntil(map, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			MyLocation now = map.mapView.getMyLocation();
			return now.getLevel() == 2 && map.mapView.getLevel() == 2 && within(now, end)
					&& (shows(map, now.getLatitude(), now.getLongitude(), 0x1e64dc) || shows(map, now.getLatitude(), now.getLongitude(), 0x1e3c96));
		}));
		FRALocation current = FRALocationProvider.getInstance().currentLocation;
		assertEquals(2, current.level);
		assertTrue(within(new GeoPoint(current.latitude, current.longitude), end));
	}

	/** Within 10 m, on a walk 200 m long past beacons 100 m apart. */
	private static boolean within(GeoPoint position, GeoPoint point) {
		return new GeoPoint(position.getLatitude(), position.getLongitude()).getDistanceInMeters(point) < 10;
	}

	private static void tapMap(MapV2Activity map, int x, int y) {
		long now = SystemClock.uptimeMillis();
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
