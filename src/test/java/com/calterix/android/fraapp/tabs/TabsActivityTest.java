/*
 * Robolectric tests drive TabsActivity from a new installation through the first start, a restart
 * from the cache, the tab buttons, the menu, the back key, deep links, scrolling to the top, and a
 * start with no reachable server. Most tests call firstStart so the bundle is loaded, then either
 * act on that activity or build a second one. After each action they idle the main looper so
 * posted work and fragment transactions run before the assertions. The static texts helper
 * collects visible texts in layout order, and the assertions compare them as lists or strings. The
 * FRAData singleton is shared state, and a test replaces it to act as a new process.
 */
package com.calterix.android.fraapp.tabs;

import static com.calterix.android.fraapp.Screens.firstStart;
import static com.calterix.android.fraapp.Screens.list;
import static com.calterix.android.fraapp.Screens.menu;
import static com.calterix.android.fraapp.Screens.startApp;
import static com.calterix.android.fraapp.Screens.tabFrame;
import static com.calterix.android.fraapp.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.Screens;
import com.calterix.android.fraapp.airlines.IKAirlineDetailsFragment;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.flights.FlightsFragment;
import com.calterix.android.fraapp.home.HomeFragment;
import com.calterix.android.fraapp.menu.MenuFragment;
import com.calterix.android.fraapp.news.NewsDetailsFragment;
import com.calterix.android.fraapp.route_v2.start.RouteActivityV2;
import com.calterix.android.fraapp.services.IKServiceDetailsFragment;
import com.calterix.android.fraapp.waitingtimes.WaitingTimesFragment;
import com.calterix.android.maps.MapsConfig;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.host.Airport;
import stubs.host.ShadowReceiverContext;

/**
 * Start-up of the launcher activity against the stand-ins with the sample data; each test starts
 * as a new installation (no cache, nothing loaded).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class TabsActivityTest {

	@Rule
	public final TestRule newInstallation = new Screens.NewInstallation();

	/** The texts of the text views that are shown, empty ones too. */
	private static List<String> texts(View view, List<String> texts) {
		// Only views whose isShown is true count, so texts in hidden sections are skipped while
		// empty shown texts still add an empty entry; buttons and edit fields are TextViews too,
		// so their labels and contents are collected.
		if (view instanceof TextView && view.isShown())
			texts.add(((TextView) view).getText().toString());
		// Children are visited in index order, depth first, so the list follows the layout order
		// that the exact-list assertions rely on.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), texts);
		// The list passed in is the one filled and returned, so callers pass a fresh ArrayList and
		// use the result inline.
		return texts;
	}

	@Test
	public void firstStartShowsTheHomePageOnceTheBundleIsLoadedAndARestartShowsItFromTheCache() throws Exception {
		TabsActivity first = firstStart();
		// Idling runs the posted fragment work, so the Home fragment has a view before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		View firstHome = first.getFragmentForTabID(TabID.Home).get(0).getView();
		// The title is looked up from the root view, not from the fragment's own view, because it
		// sits outside the fragment.
		assertEquals("[Home]", texts(firstHome.getRootView().findViewById(R.id.textTitle), new ArrayList<String>()).toString());
		// Exact list: all four tab labels in this order, and no other shown text inside the tab
		// bar.
		assertEquals("[Home, Flights, Watchlist, Shop]", texts(first.findViewById(R.id.tabButtons), new ArrayList<String>()).toString());
		List<String> firstRows = texts(firstHome, new ArrayList<String>());
		assertTrue(firstRows.toString(), firstRows.containsAll(Arrays.asList("Travel information", "Construction works at Terminal 1")));
		// Kept so the restart can prove it got the same bundle without downloading it.
		int revision = FRAData.getInstance().revision;

		// a new process: nothing loaded, the cache read while the activity is created
		FRAData.setInstance(new FRAData());
		FRAData.getInstance().loaded = false;
		ActivityController<TabsActivity> restart = Robolectric.buildActivity(TabsActivity.class).create();
		// Checked right after create(), before start or resume, so an equal revision shows the
		// cache was read while the activity was being created.
		assertEquals(revision, FRAData.getInstance().revision);
		TabsActivity activity = restart.start().postCreate(null).resume().visible().get();
		shadowOf(Looper.getMainLooper()).idle();

		View home = activity.getFragmentForTabID(TabID.Home).get(0).getView();
		assertEquals("[Home]", texts(home.getRootView().findViewById(R.id.textTitle), new ArrayList<String>()).toString());
		List<String> rows = texts(home, new ArrayList<String>());
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Travel information", "Construction works at Terminal 1")));
		// Only the English row may appear, so the restart must not show the other language's
		// version of the same entry.
		assertFalse(rows.toString(), rows.contains("Bauarbeiten am Terminal 1"));
	}

	@Test
	public void aTabButtonShowsItsPage() throws Exception {
		TabsActivity activity = firstStart();

		activity.findViewById(R.id.button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(TabID.Flights, activity.getActiveTabID());
		// Zero-based pager index: Flights, the second tab, is page 1.
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
		assertTrue(top(activity, TabID.Flights) instanceof FlightsFragment);
	}

	@Test
	public void theMenuListsTheBundlesMenuItemsByPriorityAndAnEntryOpensItsScreen() throws Exception {
		TabsActivity activity = firstStart();

		TabsNavFragment menu = menu(activity);
		assertTrue(menu instanceof MenuFragment);
		List<String> entries = texts(menu.getView(), new ArrayList<String>());
		// The first shown text is skipped, and only the four entries after it are compared, in
		// order; entries after the fifth are not checked.
		assertEquals(entries.toString(), Arrays.asList("Home", "Airport map", "Departures", "Arrivals"),
				entries.subList(1, 5));

		ListView list = (ListView) menu.getView().findViewById(R.id.listView);
		// Only laid-out children are scanned, and the position passed is the adapter position, the
		// first visible position plus the child index; if no child shows Departures, nothing is
		// clicked and the Flights assertion fails.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i), new ArrayList<String>()).contains("Departures"))
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TabID.Flights, activity.getActiveTabID());
		// The Home tab's stack still holds one fragment, so the entry switched tabs instead of
		// pushing a screen onto Home.
		assertEquals(1, activity.getFragmentForTabID(TabID.Home).size());
	}

	@Test
	public void backOnAnEmptyStackShowsTheExitDialog() throws Exception {
		TabsActivity activity = firstStart();

		// true means the key was consumed; with nothing to pop, the activity shows a dialog and
		// does not finish.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Leave the app?", shadowOf(dialog).getTitle().toString());
		assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Stay", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void aDeepLinkOnAColdStartLandsOnItsPage() throws Exception {
		firstStart();

		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fraapp://waitingtimes"));
		// setup() runs create, start, postCreate, resume and visible, so the link is handled the
		// way a cold start would handle it, using the bundle cached by firstStart.
		TabsActivity activity = Robolectric.buildActivity(TabsActivity.class, link).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(top(activity, TabID.Home) instanceof WaitingTimesFragment);
		assertEquals("[Waiting times]", texts(tabFrame(activity, TabID.Home).getView().findViewById(R.id.textTitle), new ArrayList<String>()).toString());

		// the debug screen's links name items of the bundle: a place to route to, content by its path
		activity.handleDeeplink(new Intent(Intent.ACTION_VIEW, Uri.parse("fraapp://route/d=air-serbia")));
		// A route link pushes no fragment; it starts RouteActivityV2, which Robolectric records as
		// the next started activity.
		Intent route = shadowOf(activity).getNextStartedActivity();
		assertEquals(RouteActivityV2.class.getName(), route.getComponent().getClassName());
		// The slug in d=air-serbia has to resolve to a place in the bundle, and that place is
		// passed in the DEST extra under its display name.
		assertEquals("Air Serbia", ((NamedGeoPoint) route.getSerializableExtra("DEST")).displayName);
		// Each pair holds a content path and the fragment class it must put on top of Home; all
		// links go to the same activity, so each pushes onto the one before.
		for (Object[] content : new Object[][] {
				{ "article/de/b2b/airlines---touristik/airlines-news/Sonne-hoch-3", NewsDetailsFragment.class },
				{ "airline/de/jp", IKAirlineDetailsFragment.class },
				{ "service/en/airport-tours/birthday-tour-for-children", IKServiceDetailsFragment.class } }) {
			activity.handleDeeplink(new Intent(Intent.ACTION_VIEW, Uri.parse("fraapp://aem/content/airport-content/" + content[0])));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(content[1], top(activity, TabID.Home).getClass());
		}
	}

	@Test
	public void aRouteLinkToAPlaceNotInTheDataStartsTheAppOnItsHomePage() throws Exception {
		firstStart();

		// A place missing from the data must not stop the start: the link is dropped and Home is
		// shown.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fraapp://route/d=no-such-place"));
		TabsActivity activity = Robolectric.buildActivity(TabsActivity.class, link).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(top(activity, TabID.Home) instanceof HomeFragment);
	}

	@Test
	public void tappingTheActiveTabScrollsItsPageToTheTop() throws Exception {
		firstStart();
		// the next start builds Home from the loaded bundle
		TabsActivity activity = startApp();
		ListView list = list(top(activity, TabID.Home));
		// Selecting the last item moves the list away from the top.
		list.setSelection(list.getCount() - 1);
		// the next frame lays the list out
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// This precondition gives the final zero check its meaning; if the list had not scrolled,
		// it would prove nothing.
		assertTrue(list.getFirstVisiblePosition() > 0);

		// button1 is the Home tab, the one already active.
		activity.findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		assertEquals(TabID.Home, activity.getActiveTabID());
		// The check is on the list captured before the tap, so it shows this same list was
		// scrolled back.
		assertEquals(0, list.getFirstVisiblePosition());
	}

	@Test
	public void aStartWithTheContentServerUnreachableAndNoCacheRunsWithoutData() throws Exception {
		// Port 0 asks for a free port; once the socket is closed, nothing listens there and every
		// connection to the server URL fails.
		ServerSocket socket = new ServerSocket(0);
		MapsConfig.setServerURL("http://127.0.0.1:" + socket.getLocalPort());
		socket.close();
		// Threads alive before the start are excluded, so only a loader thread created by this
		// start can match.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		TabsActivity activity = startApp();

		Thread loader = null;
		long end = System.currentTimeMillis() + 10000;
		// The loop ends when the new flights loader is found in TIMED_WAITING, which means it
		// pauses between failed attempts; a loader that never pauses runs into the 10 second limit
		// and fails the test.
		while (loader == null || loader.getState() != Thread.State.TIMED_WAITING) {
			if (System.currentTimeMillis() > end)
				fail("the flights loader retries without a pause");
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread.getName().equals("SearchFlightsLoader::Loading Flights") && !before.contains(thread))
					loader = thread;
			// Idling each round lets main-thread callbacks from the failed loads run while the
			// test waits.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// With no server and no cache, nothing is loaded, yet the activity keeps running and shows
		// Home.
		assertFalse(FRAData.getInstance().isLoaded());
		assertFalse(activity.isFinishing());
		assertTrue(top(activity, TabID.Home) instanceof HomeFragment);
	}
}
