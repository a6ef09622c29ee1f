package com.calterix.android.fraapp.route_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.position.model.Position;
import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.Screens;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.general.MapAnimateToCmd;
import com.calterix.android.fraapp.location.FRALocationProvider;
import com.calterix.android.fraapp.route_v2.chooselocation.ChooseLocationActivity;
import com.calterix.android.fraapp.route_v2.chooselocation.ChooseLocationMapActivity;
import com.calterix.android.fraapp.route_v2.start.RouteActivityV2;
import com.calterix.android.fraapp.route_v2.turnbyturn.RouteTurnByTurnActivityV2;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubs.host.ShadowReceiverContext;

/**
 * Routes to a POI, opened from a link to the app: the start chosen from the list or on the map,
 * CalcRoute answered by the routes stand-in over the sample airport's path network, and the
 * turn-by-turn view following the indoor position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class RouteJobTest {

	@Rule
	public final TestRule newInstallation = new Screens.NewInstallation();

	@After
	public void noPosition() {
		FRALocationProvider.getInstance().currentLocation = null;
		FRALocationProvider.getInstance().locationBeacon = null;
		FRALocationProvider.getInstance().delegate = null;
	}

	/** As Airport.await, but the main looper's clock moves on 20 ms each round. */
	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail(what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** The texts of the tree, without the hidden views' subtrees. */
	private static List<String> texts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView && ((TextView) view).length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), texts);
		return texts;
	}

	/** First start (downloads the bundle), then the app opened by a link to the route to a POI. */
	private static RouteActivityV2 routeTo(String aoeID) throws InterruptedException {
		Robolectric.buildActivity(TabsActivity.class).setup();
		await("the bundle was not loaded", () -> FRAData.getInstance().isLoaded());
		FRAData.setInstance(new FRAData());
		FRAData.getInstance().loaded = false;
		TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("fraapp://route/d=" + aoeID))).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return Robolectric.buildActivity(RouteActivityV2.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
	}

	/** The start icon: the location chooser it opens. */
	private static ChooseLocationActivity chooseStart(RouteActivityV2 route) {
		route.findViewById(R.id.startImage).performClick();
		return Robolectric.buildActivity(ChooseLocationActivity.class,
				shadowOf(route).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Taps the chooser's row that shows the text; the chooser's answer goes back to the route screen. */
	private static void tap(ChooseLocationActivity chooser, String text, RouteActivityV2 route) {
		Screens.tap((ListView) chooser.findViewById(R.id.listView), text);
		if (chooser.isFinishing())
			answer(chooser, route);
	}

	private static void answer(Activity from, Activity to) {
		ShadowActivity finished = shadowOf(from);
		shadowOf(to).receiveResult(from.getIntent(), finished.getResultCode(), finished.getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Robolectric gives the map's SurfaceView no surface: one frame drawn as the map's loop thread does. */
	private static void frame(Activity activity) {
		MapView map = (MapView) activity.findViewById(R.id.mapView);
		map.onMyDraw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean hasRoute(RouteActivityV2 route) {
		return route.findViewById(R.id.viewBottom).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aRouteFromAStartChosenFromTheListListsItsSteps() throws Exception {
		RouteActivityV2 route = routeTo("AOE-1008");
		ChooseLocationActivity chooser = chooseStart(route);
		((AutoCompleteTextView) chooser.findViewById(R.id.auto)).setText("Bistro");
		tap(chooser, "Bistro", route);

		await("no route", () -> hasRoute(route));
		assertEquals(Arrays.asList("Route", "Calculate", "129 m / 2 min", "Chapel", "Bistro"),
				texts(route.findViewById(android.R.id.content), new ArrayList<String>()));
		route.findViewById(R.id.startNavigation).performClick();
		Activity turnByTurn = Robolectric.buildActivity(RouteTurnByTurnActivityV2.class,
				shadowOf(route).getNextStartedActivity()).setup().get();
		assertEquals(Arrays.asList("Walk 107 m, then turn left", "Walk 22 m to Chapel"),
				texts(turnByTurn.findViewById(R.id.viewPager), new ArrayList<String>()));
	}

	/** The SDK's position update, as the indoor positioning delivers it to the app. */
	private static void walkTo(double lat, double lon, int level) {
		FRALocationProvider.getInstance().onPositionUpdate(new Position("default", new LatLng(lat, lon), level,
				System.currentTimeMillis(), 2.0, null));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theTurnByTurnViewAdvancesAsThePositionMoves() throws Exception {
		walkTo(50.0502, 8.5705, 1);
		RouteActivityV2 route = routeTo("AOE-1008");
		await("no route", () -> hasRoute(route));
		route.findViewById(R.id.startNavigation).performClick();
		RouteTurnByTurnActivityV2 turnByTurn = Robolectric.buildActivity(RouteTurnByTurnActivityV2.class,
				shadowOf(route).getNextStartedActivity()).setup().get();
		ViewPager steps = (ViewPager) turnByTurn.findViewById(R.id.viewPager);

		// halfway along the first step, then onto the last one
		walkTo(50.0502, 8.5712, 1);
		frame(turnByTurn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, steps.getCurrentItem());
		assertTrue(texts(steps, new ArrayList<String>()).contains("Walk 100m, then turn left"));

		walkTo(50.0503, 8.5724, 1);
		frame(turnByTurn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, steps.getCurrentItem());
		List<String> texts = texts(turnByTurn.findViewById(android.R.id.content), new ArrayList<String>());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Walk 25m to Chapel", "End navigation")));
	}

	@Test
	public void aStartPickedOnTheMapIsTheRoutesStartWhenAWayLeadsFromIt() throws Exception {
		RouteActivityV2 route = routeTo("AOE-1008");
		List<List<String>> texts = new ArrayList<List<String>>();
		for (GeoPoint point : Arrays.asList(new GeoPoint(50.0507, 8.5660, 1), new GeoPoint(50.0506, 8.5726, 2))) {
			ChooseLocationActivity chooser = chooseStart(route);
			tap(chooser, "Map", route);
			ChooseLocationMapActivity map = Robolectric.buildActivity(ChooseLocationMapActivity.class,
					shadowOf(chooser).getNextStartedActivityForResult().intent).setup().get();
			MapView mapView = (MapView) map.findViewById(R.id.mapView);
			// the map moved to the point, as a drag would move it
			new MapAnimateToCmd(mapView, point, 19).execute();
			await("the map did not move", () -> {
				frame(map);
				return mapView.getMapCenter().getDistanceInMeters(point) < 1;
			});
			map.findViewById(R.id.imageButton2).performClick();
			answer(map, chooser);
			answer(chooser, route);
			await("still calculating", () -> route.findViewById(R.id.calculating).getVisibility() != View.VISIBLE);
			texts.add(texts(route.findViewById(android.R.id.content), new ArrayList<String>()));
		}

		// no way leads from the car park to the terminal; from level 2 the escalator does
		assertEquals(Arrays.asList(
				Arrays.asList("Route", "Calculate", "Choose a start and a destination", "No route", "Chapel", "Point on the map"),
				Arrays.asList("Route", "Calculate", "78 m / 2 min", "Chapel", "Point on the map")), texts);
	}
}
