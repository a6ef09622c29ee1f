/*
 * Opens "Around me" from the menu of a first start and answers its location chooser directly with
 * a given place. It then returns the names listed in the POI collection that ends up on top of the
 * Home tab. The single test checks that a place next to the Bistro yields the alphabetical POIs of
 * the Bistro's area.
 */
package com.calterix.android.fraapp.pois;

import static com.calterix.android.fraapp.Screens.firstStart;
import static com.calterix.android.fraapp.Screens.list;
import static com.calterix.android.fraapp.Screens.menuEntry;
import static com.calterix.android.fraapp.Screens.started;
import static com.calterix.android.fraapp.Screens.texts;
import static com.calterix.android.fraapp.Screens.top;
import static com.calterix.android.fraapp.Screens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calterix.android.fraapp.Screens;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.listitems.POIItem;
import com.calterix.android.fraapp.route_v2.chooselocation.ChooseLocationActivity;
import com.calterix.android.fraapp.tabs.TabID;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.host.ShadowReceiverContext;

/**
 * The menu's "Around me": a place is chosen, and the POIs of the area of the POI nearest to it are
 * listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class POIAroundMeTest {

	@Rule
	public final TestRule newInstallation = new Screens.NewInstallation();

	/** The menu's entry, then the place the chooser hands back. */
	private static List<String> aroundMe(NamedGeoPoint place) throws Exception {
		TabsActivity tabs = firstStart();
		menuEntry(tabs, "Around me");
		// The menu entry starts POIAroundMeActivity, and that activity at once starts the location
		// chooser.
		POIAroundMeActivity aroundMe = started(tabs, POIAroundMeActivity.class);
		Intent chooser = shadowOf(aroundMe).getNextStartedActivity();
		assertEquals(ChooseLocationActivity.class.getName(), chooser.getComponent().getClassName());
		// The chooser itself never runs. Its answer is delivered as a result whose "RESULT" extra
		// holds the place.
		shadowOf(aroundMe).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("RESULT", place));
		shadowOf(Looper.getMainLooper()).idle();
		// Once it has the place, Around me finishes, and its list appears on the Home tab.
		assertTrue(aroundMe.isFinishing());

		TabsNavFragment page = top(tabs, TabID.Home);
		assertTrue(page instanceof POICollectionFragment);
		List<String> names = new ArrayList<String>();
		// Only POIItem rows are counted. In each of them the second text is the POI name, because
		// the first is the map label.
		for (View row : views(list(page)))
			if (row instanceof POIItem)
				names.add(texts(row).get(1)); // after the row's map label
		return names;
	}

	private static NamedGeoPoint place(double latitude, double longitude, int level) {
		// Only the coordinates and level are set. The name stays at its default, since the area is
		// found from the position.
		NamedGeoPoint point = new NamedGeoPoint();
		point.latitude = latitude;
		point.longitude = longitude;
		point.level = level;
		return point;
	}

	@Test
	public void aroundMeListsThePoisOfTheAreaOfTheNearestPoi() throws Exception {
		// next to the Bistro: level 1, area B, airside, A to Z
		assertEquals(Arrays.asList("Baggage Service", "Bakery", "Bistro", "Duty Free", "Perfumery"),
				aroundMe(place(50.05088, 8.57085, 1)));
	}
}
