/*
 * Tests add a flight, articles and a service to the watchlist through the app's own screens, then
 * read the Watchlist tab, whose contents come from the service for the device. newProcess clears
 * the static device id field, FRAData and the Watchlist singleton, and runs before each test and
 * in the middle of one. secondStart works on the cached bundle: a first start, then a new process,
 * then startApp. The helpers find rows by text, tap them, and wait for asynchronous answers; rows
 * drops separators and spacings and renders each row as its class name and texts, which must match
 * FLIGHT_AND_ARTICLE exactly.
 */
package com.calterix.android.fraapp.watchlist;

import static com.calterix.android.fraapp.Screens.firstStart;
import static com.calterix.android.fraapp.Screens.startApp;
import static com.calterix.android.fraapp.Screens.texts;
import static com.calterix.android.fraapp.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.Airport.await;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.Screens;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAMac;
import com.calterix.android.fraapp.flights.FlightDetailsFragment;
import com.calterix.android.fraapp.listitems.SeparatorItem;
import com.calterix.android.fraapp.listitems.SeparatorWhiteItem;
import com.calterix.android.fraapp.listitems.SpacingWatchlistItem;
import com.calterix.android.fraapp.news.NewsDetailsFragment;
import com.calterix.android.fraapp.services.IKServiceDetailsFragment;
import com.calterix.android.fraapp.tabs.TabID;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.ShadowReceiverContext;

/**
 * The watchlist of the running app against the watchlist stand-in, which keeps each device's list;
 * each test starts as a new installation (a new device id).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class WatchlistJobsTest {

	/**
	 * The expected rows in order: the edit header, the Flights section with LH 1020, then the
	 * Articles section with the lounge article.
	 */
	private static final List<String> FLIGHT_AND_ARTICLE = Arrays.asList(
			"WatchlistEditItem [Done, Edit, My watchlist]",
			"HomeSectionWatchlistItem [More, Flights]",
			"HomeFlightItemsWatchlist [Map, London Heathrow, delayed, LH 1020, 11:05h, 11:25]",
			"HomeSectionWatchlistItem [More, Articles]",
			"NewsItem [Map, New lounge opened]");

	@Rule
	public final TestRule newInstallation = new Screens.NewInstallation().forgettingRevisions();

	@Before
	public void newDevice() {
		// This also runs between tests in the same JVM, so a Watchlist or FRAData left in memory
		// by an earlier test cannot carry over.
		newProcess();
	}

	/** What a new process of the app starts with: no data, device id or watchlist in memory. */
	private static void newProcess() {
		ReflectionHelpers.setStaticField(FRAMac.class, "it_mac", null);
		FRAData.setInstance(new FRAData());
		FRAData.getInstance().loaded = false;
		// A new Watchlist starts empty, so whatever the tab shows afterwards must be fetched from
		// the service.
		Watchlist.instance = new Watchlist();
	}

	/** A first start downloads the bundle; the second, a new process, starts from its cache. */
	private static TabsActivity secondStart() throws Exception {
		firstStart();
		// Cached files stay, and only what the first start left in memory is dropped.
		newProcess();
		return startApp();
	}

	/** The rows of the list (separators and spacings left out): view class and texts. */
	private static List<String> rows(ListView list) {
		return Screens.rows(list, SeparatorItem.class, SeparatorWhiteItem.class, SpacingWatchlistItem.class);
	}

	/** The first row of the list that shows the text, as a text or a part of one. */
	private static int row(ListView list, String text) {
		// The match is made on the joined texts of the row, so part of one text is enough; the
		// string is the message Screens.row uses when no row matches.
		return Screens.row(list, row -> texts(row).toString().contains(text), "shows " + text);
	}

	private static void tap(ListView list, String text) {
		Screens.tap(list, row(list, text));
	}

	/** Taps the tab bar's button. */
	private static void tab(TabsActivity activity, int button) {
		// The id is resolved inside the tab bar, so a view with the same id elsewhere cannot be
		// clicked by mistake.
		activity.findViewById(R.id.tabButtons).findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the page's add button and waits until the service's answer has flipped it. */
	private static void addToWatchlist(TabsNavFragment page) throws Exception {
		final ListView list = (ListView) page.getView().findViewById(R.id.listView);
		// The tap sends the request to the service; the button text flips only once the answer
		// comes back, so the wait polls for it.
		tap(list, "Add to watchlist");
		await("the page's remove button", () -> rows(list).toString().contains("Remove from watchlist"));
	}

	/** LH 1020 from the Flights tab's departures, the article "New lounge opened" from the search. */
	private static void addFlightAndArticle(TabsActivity activity) throws Exception {
		tab(activity, R.id.button2);
		// Switches the Flights page to departures; the list fills asynchronously, which is why the
		// next step waits.
		top(activity, TabID.Flights).getView().findViewById(R.id.button_departures).performClick();
		final ListView departures = (ListView) top(activity, TabID.Flights).getView().findViewById(R.id.refreshListView);
		await("the departures", () -> rows(departures).toString().contains("LH 1020"));
		tap(departures, "LH 1020");
		TabsNavFragment flight = top(activity, TabID.Flights);
		assertTrue(flight instanceof FlightDetailsFragment);
		addToWatchlist(flight);

		tab(activity, R.id.button1);
		ListView home = (ListView) activity.getFragmentForTabID(TabID.Home).get(0).getView().findViewById(R.id.listView);
		// Row 0 of Home's list, built fresh with a null convertView, opens the search, as the
		// lookups after it expect.
		home.performItemClick(home.getAdapter().getView(0, null, home), 0, 0);
		final ListView results = (ListView) activity.findViewById(R.id.searchViewLayout).findViewById(R.id.listView);
		// The results list has no adapter until the search has been set up, so typing earlier
		// could be lost.
		await("the search's empty list", () -> results.getAdapter() != null);
		((EditText) activity.findViewById(R.id.view_full_search).findViewById(R.id.editTextSearch)).setText("lounge");
		await("the search results", () -> rows(results).toString().contains("New lounge opened"));
		tap(results, "New lounge opened");
		// The article opens on top of Home's stack, the tab from which the search was started.
		TabsNavFragment article = top(activity, TabID.Home);
		assertTrue(article instanceof NewsDetailsFragment);
		addToWatchlist(article);
	}

	private static ListView watchlistTab(TabsActivity activity) {
		// button3 is the Watchlist tab, and its list uses the id listItems, not listView.
		tab(activity, R.id.button3);
		return (ListView) top(activity, TabID.Watchlist).getView().findViewById(R.id.listItems);
	}

	@Test
	public void aFlightAndAnArticleAddedOnTheirPagesAreListedInTheirSections() throws Exception {
		TabsActivity activity = secondStart();
		addFlightAndArticle(activity);
		// and an article of the menu's page "Good to know"
		Screens.tap(Screens.menu(activity), "Good to know");
		Screens.tap(top(activity, TabID.Home), "More seats at gate B");
		TabsNavFragment article = top(activity, TabID.Home);
		assertTrue(article instanceof NewsDetailsFragment);
		addToWatchlist(article);

		// A copy is needed because Arrays.asList gives a fixed-size list whose add throws, and the
		// constant is shared by the other tests.
		List<String> both = new ArrayList<String>(FLIGHT_AND_ARTICLE);
		both.add("NewsItem [Map, More seats at gate B]");
		// The menu's article is added after the lounge article, inside the same Articles section.
		assertEquals(both, rows(watchlistTab(activity)));
	}

	@Test
	public void aServiceAddedOnItsPageIsListed() throws Exception {
		TabsActivity activity = secondStart();
		activity.handleDeeplink(new Intent(Intent.ACTION_VIEW,
				Uri.parse("fraapp://aem/content/airport-content/service/en/airport-tours/birthday-tour-for-children")));
		shadowOf(Looper.getMainLooper()).idle();
		TabsNavFragment service = top(activity, TabID.Home);
		assertTrue(service instanceof IKServiceDetailsFragment);
		addToWatchlist(service);

		List<String> rows = rows(watchlistTab(activity));
		// Only membership is checked here, not the full order of the rows.
		assertTrue(rows.toString(), rows.contains("IKServiceItem [Map, Birthday tour for children]"));
	}

	@Test
	public void editModeRemovesAnItemAndARestartReloadsTheRestFromTheService() throws Exception {
		TabsActivity activity = secondStart();
		addFlightAndArticle(activity);
		final ListView list = watchlistTab(activity);
		assertEquals(FLIGHT_AND_ARTICLE, rows(list));

		// Tapping the header turns on edit mode, which shows each row's remove button, as the next
		// assertion checks.
		tap(list, "My watchlist");
		View article = list.getAdapter().getView(row(list, "New lounge opened"), null, list);
		assertEquals(View.VISIBLE, article.findViewById(R.id.remove).getVisibility());
		// Clicking remove on a freshly built view of that row is enough, because its listener acts
		// on the adapter's data and not on the view.
		article.findViewById(R.id.remove).performClick();
		await("the article removed", () -> !rows(list).toString().contains("New lounge opened"));
		// The header's imageButton2 is clicked and the looper idled before the rows are compared
		// again.
		list.getAdapter().getView(row(list, "My watchlist"), null, list).findViewById(R.id.imageButton2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With the article gone, the Articles section header goes too, which leaves only the edit
		// header, the Flights header and the flight.
		assertEquals(FLIGHT_AND_ARTICLE.subList(0, 3), rows(list));

		newProcess();
		// The device id and the watchlist are no longer in memory, so the three rows after
		// startApp can only come from the service's list for this device.
		final ListView reloaded = watchlistTab(startApp());
		// Waits for exactly three rows, because the list from the service arrives after the tab is
		// shown.
		await("the list from the service", () -> rows(reloaded).size() == 3);
		assertEquals(FLIGHT_AND_ARTICLE.subList(0, 3), rows(reloaded));
	}
}
