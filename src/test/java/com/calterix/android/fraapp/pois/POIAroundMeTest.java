package com.calterix.android.fraapp.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.listitems.POIItem;
import com.calterix.android.fraapp.route_v2.chooselocation.ChooseLocationActivity;
import com.calterix.android.fraapp.tabs.NavControllerFragment;
import com.calterix.android.fraapp.tabs.TabID;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.host.Airport;
import stubs.host.ShadowReceiverContext;

/**
 * The menu's "Around me": a place is chosen, and the POIs of the area of the POI nearest to it are
 * listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class POIAroundMeTest {

	@Before
	public void newInstallation() throws Exception {
		System.setProperty("robolectric.createActivityContexts", "true");
		Airport.start();
		FRAData.setInstance(new FRAData());
		FRAData.getInstance().loaded = false;
	}

	@After
	public void sharedContexts() {
		System.clearProperty("robolectric.createActivityContexts");
	}

	private static List<String> texts(View view, List<String> texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), texts);
		return texts;
	}

	private static TabsNavFragment top(TabsActivity activity) {
		ArrayList<TabsNavFragment> stack = activity.getFragmentForTabID(TabID.Home);
		return stack.get(stack.size() - 1);
	}

	/** The menu's entry, then the place the chooser hands back. */
	private static List<String> aroundMe(NamedGeoPoint place) throws InterruptedException {
		TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
		long end = System.currentTimeMillis() + 20000;
		do {
			if (System.currentTimeMillis() > end)
				fail("the bundle was not loaded");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (!FRAData.getInstance().isLoaded());

		for (Fragment fragment : tabs.getSupportFragmentManager().getFragments())
			if (fragment instanceof NavControllerFragment && fragment.getArguments().getSerializable(NavControllerFragment.TABID) == TabID.Home)
				fragment.getView().findViewById(R.id.menuButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = (ListView) top(tabs).getView().findViewById(R.id.listView);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if (texts(row, new ArrayList<String>()).contains("Around me"))
				menu.performItemClick(row, i, 0);
		}
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(tabs).getNextStartedActivity();
		assertEquals(POIAroundMeActivity.class.getName(), started.getComponent().getClassName());
		POIAroundMeActivity aroundMe = Robolectric.buildActivity(POIAroundMeActivity.class, started).setup().get();
		Intent chooser = shadowOf(aroundMe).getNextStartedActivity();
		assertEquals(ChooseLocationActivity.class.getName(), chooser.getComponent().getClassName());
		shadowOf(aroundMe).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("RESULT", place));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(aroundMe.isFinishing());

		TabsNavFragment list = top(tabs);
		assertTrue(list instanceof POICollectionFragment);
		ListView rows = (ListView) list.getView().findViewById(R.id.listView);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (row instanceof POIItem)
				names.add(texts(row, new ArrayList<String>()).get(1)); // after the row's map label
		}
		return names;
	}

	private static NamedGeoPoint place(double latitude, double longitude, int level) {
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
