/*
 * Drives the debug screens through the running app, starting each test as a new installation
 * through firstStart. Each test opens a screen from the Home tab's menu and checks what it does:
 * switching the flight server, sending a test event to the tag server, or drawing the GPS position
 * on a map. Positions go straight into the location provider's shared instance, which the @After
 * method clears.
 */
package com.calterix.android.fraapp.debug;

import static com.calterix.android.fraapp.Screens.firstStart;
import static com.calterix.android.fraapp.Screens.menuEntry;
import static com.calterix.android.fraapp.Screens.started;
import static com.calterix.android.fraapp.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.Screens;
import com.calterix.android.fraapp.data.FRAServer;
import com.calterix.android.fraapp.location.FRALocationProvider;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.maps.MapView;
import com.ralnoro.mkt.mobile.sdk.SASCollector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.host.Airport;
import stubs.host.ShadowReceiverContext;

/**
 * The debug screens, reached as the app reaches them: the menu's debug entries, shown because the
 * bundle's FRAVERSION item sets DEBUGMENU and DEBUGPOSITION.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class DebugScreensTest {

	private TabsActivity tabs;

	@Rule
	public final TestRule newInstallation = new Screens.NewInstallation();

	@Before
	public void startWithTheBundle() throws Exception {
		tabs = firstStart();
	}

	@After
	public void noFix() {
		// no fix of this test for the next
		FRALocationProvider.getInstance().locationGPS = null;
		FRALocationProvider.getInstance().currentLocation = null;
		FRALocationProvider.getInstance().delegate = null;
	}

	/** Opens the menu of the Home tab, taps the entry and launches the screen it starts. */
	private <T extends Activity> T openFromMenu(String entry, Class<T> screen) {
		menuEntry(tabs, entry);
		return started(tabs, screen);
	}

	@Test
	public void theDebugMenuSwitchesToTheEvaluationFlightServer() {
		DebugActivity debug = openFromMenu("Debug-Info", DebugActivity.class);
		// A new installation starts on Live, and tapping the list entry must switch it to Debug.
		assertEquals("Live", FRAServer.getServerAsString());

		tap((ListView) debug.findViewById(R.id.listView), "Use Flight-Evaluation Server");

		assertEquals("Debug", FRAServer.getServerAsString());
	}

	@Test
	public void theTestPushScreenSendsItsEventToTheTagServer() throws Exception {
		// the marketing SDK as at the app's start, with INTERNET granted, pointed at the stand-in
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.INTERNET);
		// The SDK instance is shared by the process, so it is initialized only when an earlier
		// test has not already done it.
		if (!SASCollector.getInstance().isInitialized())
			SASCollector.getInstance().initialize(application);
		// Events go to the local tag server, and the await below inspects the events it received.
		SASCollector.getInstance().setTagServer(Airport.tagServer.getURL());

		DebugActivity debug = openFromMenu("Debug-Info", DebugActivity.class);
		tap((ListView) debug.findViewById(R.id.listView), "Test PUSH");
		TestPushActivity push = started(debug, TestPushActivity.class);
		((EditText) push.findViewById(R.id.eventIdField)).setText("gate_change_test");
		push.findViewById(R.id.triggerEventButton).performClick();

		// Polls the received events until one has the typed event type and DEU as its language
		// detail.
		Airport.await("the test event at the tag server", () -> Airport.tagServer.getEvents().stream()
				.anyMatch(event -> "gate_change_test".equals(event.eventType) && "DEU".equals(event.details.get("language"))));
	}

	/** A GPS fix as Android hands it to the app's location provider. */
	private static void gpsFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The accuracy is in metres, the unit Location uses.
		fix.setAccuracy(8);
		FRALocationProvider.getInstance().onLocationChanged(fix);
		// Runs what the provider posted to the main thread, so screens see the new position before
		// this method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the map until the GPS marker's colour is at the point, or gives up after 20 s. */
	private static boolean showsGpsMarker(MapView map, double latitude, double longitude) throws InterruptedException {
		// The bitmap has the map's laid-out size, so a point inside the visible area projects to a
		// pixel inside the bitmap.
		Bitmap screen = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			map.onMyDraw(new Canvas(screen));
			shadowOf(Looper.getMainLooper()).idle();
			// Projected again on every pass, after the draw, so the point matches the map as it
			// was just drawn.
			Point p = map.getProjection().toPixels(latitude, longitude);
			// The bounds check keeps getPixel, which throws outside the bitmap, from being called
			// for an off-screen point; masking with 0xffffff drops alpha so only the RGB colour is
			// compared.
			if (p.x >= 0 && p.y >= 0 && p.x < screen.getWidth() && p.y < screen.getHeight()
					&& (screen.getPixel(p.x, p.y) & 0xffffff) == 0x33aecc)
				return true;
			// Pauses between tries so work running off the test thread can progress before the
			// next draw.
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w400dp-h1000dp")
	public void theDebugPositionScreenShowsTheLivePosition() throws Exception {
		// The position is given before the screen opens, so its GPS status already reads
		// available.
		gpsFix(50.0506, 8.5722);
		DebugPositionActivity screen = openFromMenu("Debug-Position", DebugPositionActivity.class);
		assertEquals("available", ((TextView) screen.findViewById(R.id.statusGPS)).getText().toString());
		assertTrue("the fix before", showsGpsMarker(screen.getMapView(), 50.0506, 8.5722));

		// A second position must move the marker to the new point while the screen stays open.
		gpsFix(50.0503, 8.5716);
		assertTrue("the fix after", showsGpsMarker(screen.getMapView(), 50.0503, 8.5716));
	}
}
