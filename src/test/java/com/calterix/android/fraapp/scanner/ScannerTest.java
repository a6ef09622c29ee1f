/*
 * Drives the scanner end to end under Robolectric. openScanner launches the app, taps the Scanner
 * tile, grants the camera through the activity's permission callback and returns the started
 * ScannerActivity. surfaceCreated then fires the preview surface's callbacks, and frame draws a
 * ZXing-encoded code into a synthetic NV21 preview buffer and hands it to the camera's preview
 * callback. Every test calls these three in that order and then waits for the result: a flight
 * page, a started map or route activity, or an alert found by its title.
 */
package com.calterix.android.fraapp.scanner;

import static com.calterix.android.fraapp.Screens.awaitStarted;
import static com.calterix.android.fraapp.Screens.openTile;
import static com.calterix.android.fraapp.Screens.started;
import static com.calterix.android.fraapp.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.Airport.await;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.Screens;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.flights.Flight;
import com.calterix.android.fraapp.flights.FlightDetailsFragment;
import com.calterix.android.fraapp.map_v2.MapV2Activity;
import com.calterix.android.fraapp.route_v2.start.RouteActivityV2;
import com.calterix.android.fraapp.scanner.decode.IDecoderActivity;
import com.calterix.android.fraapp.tabs.TabID;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.Airport;
import stubs.host.ShadowReceiverContext;

/**
 * The scanner, opened from its Home page tile once the camera may be used; codes reach it as
 * preview frames of Android's camera, as Robolectric's camera delivers them. Each test starts as
 * a new installation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class ScannerTest {

	/**
	 * The launched TabsActivity, kept so tests can read its started intents and the Home tab's top
	 * fragment after the scanner acts.
	 */
	private TabsActivity app;

	/**
	 * Resets the app to a new installation before every test, so no test sees what an earlier one
	 * left behind.
	 */
	@Rule
	public final TestRule newInstallation = new Screens.NewInstallation().forgettingRevisions();

	/** The tile asks for the camera; the user allows it and the scanner opens. */
	private ScannerActivity openScanner() throws Exception {
		app = Airport.launch();
		openTile(app, "Scanner", null);
		// The tile asks for the camera with request code 5, and the same code is passed back below
		// so the activity takes the answer as its own.
		assertEquals(5, shadowOf(app).getLastRequestedPermission().requestCode);
		// Under Robolectric, the permission request shows up as a started activity carrying the
		// system's request-permissions action.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
		// The permission is granted on the application first, so a check made inside the callback
		// finds it granted; then the user's answer is delivered as the system dialog would deliver
		// it.
		shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		app.onRequestPermissionsResult(5, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
		return started(app, ScannerActivity.class);
	}

	/** The preview surface comes up, as the device's window does. */
	public static void surfaceCreated(IDecoderActivity scanner) {
		SurfaceView preview = (SurfaceView) ((android.app.Activity) scanner).findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
		// The callback list is copied before the loop, so a callback that adds or removes
		// callbacks while it handles surfaceCreated cannot break the iteration.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
			callback.surfaceCreated(holder);
	}

	/**
	 * The camera's next preview frame (NV21) shows the code in black on white at its centre.
	 */
	public static void frame(IDecoderActivity scanner, BarcodeFormat format, String text) throws Exception {
		// The camera is read by reflection from a private field of the scanner's camera manager;
		// the buffer must match its preview size.
		Camera camera = ReflectionHelpers.getField(scanner.getCameraManager(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full luma plane of width*height bytes followed by an interleaved chroma plane
		// half that size, so 1.5 bytes per pixel; for example, 640x480 gives 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Luma 255 everywhere makes the picture white.
		Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
		// Chroma 128 is neutral, so the frame has no colour cast.
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		// The requested size is 200x200, but the loops below use the matrix's own width and
		// height, so a code that comes out at another size still fits.
		BitMatrix code = new MultiFormatWriter().encode(text, format, 200, 200);
		// Centres the code; for example, a 640x480 preview and a 200x200 matrix give left 220 and
		// top 140.
		int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				if (code.get(x, y))
					frame[(top + y) * size.width + left + x] = 0;
		// Delivers the buffer to the preview callback the scanner registered, as a real camera
		// frame would arrive.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private static String dayOfYear() {
		// A boarding pass carries its flight date as a three-digit day of the year; using today's
		// day keeps the flight among today's departures, so day 36 becomes 036.
		return String.format("%03d", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
	}

	@Test
	public void aBoardingPassOpensItsDepartureOfToday() throws Exception {
		ScannerActivity scanner = openScanner();
		surfaceCreated(scanner);

		// AZTEC is the symbology of the boarding pass; carrier LH with flight number 0400 should
		// appear as LH 400.
		frame(scanner, BarcodeFormat.AZTEC, "M1DOE/JOHN            EABC123 FRAJFKLH 0400 " + dayOfYear() + "Y001A0001 100");

		// Both conditions must hold: the flight page is on top of the Home tab and the scanner is
		// finishing.
		await("the flight's page, the scanner closed", () -> top(app, TabID.Home) instanceof FlightDetailsFragment && scanner.isFinishing());
		// The page receives the flight as the serializable argument FLIGHT.
		Flight flight = (Flight) top(app, TabID.Home).getArguments().getSerializable("FLIGHT");
		assertEquals("LH 400", flight.fln);
	}

	@Test
	public void aLocationCodeOpensTheMapAtItsSpot() throws Exception {
		ScannerActivity scanner = openScanner();
		surfaceCreated(scanner);

		frame(scanner, BarcodeFormat.QR_CODE, "https://airport-app.example/qr/gate-b20");

		Intent map = awaitStarted(app);
		assertEquals(MapV2Activity.class.getName(), map.getComponent().getClassName());
		NamedGeoPoint spot = (NamedGeoPoint) map.getSerializableExtra("STARTPOINT");
		// The spot for this link is checked as latitude, longitude and level together.
		assertEquals(Arrays.asList(50.0512, 8.5731, 2), Arrays.asList(spot.latitude, spot.longitude, spot.level));
	}

	@Test
	public void aNavigationCodeWithoutAPositionShowsTheRouteFromTheScannedStart() throws Exception {
		ScannerActivity scanner = openScanner();
		surfaceCreated(scanner);

		frame(scanner, BarcodeFormat.QR_CODE, "{\"s\":\"50.0502|8.5700|1|Car park Q9\",\"d\":\"50.0512|8.5731|2|Gate B20\"}");

		Intent started = awaitStarted(app);
		assertEquals(RouteActivityV2.class.getName(), started.getComponent().getClassName());
		// The started intent is built into the route activity here, since Robolectric only records
		// it and does not start it.
		RouteActivityV2 route = Robolectric.buildActivity(RouteActivityV2.class, started).setup().get();
		TextView info = (TextView) route.findViewById(R.id.labelRouteInfo1);
		// Polls for up to 20 s, advancing the main looper 20 ms at a time, until the route info
		// label has text.
		for (long end = System.currentTimeMillis() + 20000; info.length() == 0 && System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// The start and destination names come from the code's s and d entries; the third text is
		// the route's length and walking time.
		assertEquals(Arrays.asList("Car park Q9", "Gate B20", "301 m / 5 min"),
				Arrays.asList(text(route, R.id.textStart), text(route, R.id.textDest), info.getText().toString()));
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aCodeOfNoKindIsRefusedAndOkScansAgain() throws Exception {
		ScannerActivity scanner = openScanner();
		surfaceCreated(scanner);

		frame(scanner, BarcodeFormat.QR_CODE, "4006381333931");

		// by title: the start's survey may ask in between
		await("the alert", () -> alert("Unknown code") != null);
		AlertDialog alert = alert("Unknown code");
		assertEquals("The app does not know this code.", shadowOf(alert).getMessage().toString());
		// An unknown code starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());

		// OK: the camera again, and a boarding pass of a flight that isn't in today's list
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The work queued by the dismissal runs here, before the next frame arrives.
		shadowOf(Looper.getMainLooper()).idle();
		// Flight 0999 is not among the sample departures, so this scan should bring up the second
		// alert.
		frame(scanner, BarcodeFormat.AZTEC, "M1DOE/JOHN            EABC123 FRAJFKLH 0999 " + dayOfYear() + "Y001A0001 100");
		await("the second alert", () -> alert("Flight not found") != null);
		assertEquals("This flight is not among today's departures.", shadowOf(alert("Flight not found")).getMessage().toString());
	}

	@Test
	public void aBoardingPassWithAFlightNumberSuffixIsRefused() throws Exception {
		ScannerActivity scanner = openScanner();
		surfaceCreated(scanner);

		// the flight number's operational suffix "A" follows its digits
		frame(scanner, BarcodeFormat.AZTEC, "M1DOE/JOHN            EABC123 FRAJFKLH 0400A" + dayOfYear() + "Y001A0001 100");

		// The suffixed flight number is not matched to LH 400, so the scanner reports the flight
		// as not found.
		await("the alert", () -> alert("Flight not found") != null);
	}

	/**
	 * Returns the first shown AlertDialog whose title equals the given text, or null if there is
	 * none; String.valueOf turns a null title into "null", so the comparison never throws.
	 */
	private static AlertDialog alert(String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
				return (AlertDialog) dialog;
		return null;
	}
}
