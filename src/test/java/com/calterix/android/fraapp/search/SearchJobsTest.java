package com.calterix.android.fraapp.search;

import static com.calterix.android.fraapp.Screens.firstStart;
import static com.calterix.android.fraapp.Screens.tap;
import static com.calterix.android.fraapp.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.Airport.await;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.Screens;
import com.calterix.android.fraapp.airlines.IKAirlineDetailsFragment;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.listitems.SeparatorItem;
import com.calterix.android.fraapp.tabs.TabID;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.geoitems.GeoItem;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.ShadowReceiverContext;

/**
 * The full-text search the Home page's search row opens, against the search stand-in with its
 * sample corpus (stubs/search/corpus.json) and the sample flights; each test starts as a new
 * installation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class SearchJobsTest {

	@Rule
	public final TestRule newInstallation = new Screens.NewInstallation().forgettingRevisions();

	/** The rows of the result list (separators left out): view class and texts. */
	private static List<String> rows(ListView list) {
		return Screens.rows(list, SeparatorItem.class);
	}

	/** Starts the app, waits for the bundle and taps the Home page's search row. */
	private static TabsActivity searchScreen() throws Exception {
		TabsActivity activity = firstStart();
		ListView home = (ListView) activity.getFragmentForTabID(TabID.Home).get(0).getView().findViewById(R.id.listView);
		home.performItemClick(home.getAdapter().getView(0, null, home), 0, 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.view_full_search).getVisibility());
		// the field's first focus searches for the empty term
		await("the empty list", () -> results(activity).getAdapter() != null);
		return activity;
	}

	private static ListView results(TabsActivity activity) {
		return (ListView) activity.findViewById(R.id.searchViewLayout).findViewById(R.id.listView);
	}

	/** Types the term and waits for the answer (the web search row comes last with any result). */
	private static List<String> search(TabsActivity activity, String term) throws Exception {
		((EditText) activity.findViewById(R.id.view_full_search).findViewById(R.id.editTextSearch)).setText(term);
		final ListView list = results(activity);
		await("results for " + term, () -> rows(list).toString().contains("AdditionalResultsWebViewItem"));
		return rows(list);
	}

	/** Points the bundle's search service item at a port nothing listens on. */
	private static void searchServiceUnreachable() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		for (GeoItem service : FRAData.getInstance().webServices)
			if (service.getProperty("NAME").equals("AOESearchWebService"))
				service.addProperty("PRODURL", "https://127.0.0.1:" + port + "/Search");
	}

	@Test
	public void aTypedTermFindsFlightsAirlinesPlacesAndArticlesInSections() throws Exception {
		List<String> rows = search(searchScreen(), "lufthansa");

		// the airline's flights by scheduled time, departures first; then the other sections
		assertEquals(Arrays.asList(
				"SearchSectionItem [Departures]",
				"FlightItemItem [New York, LH 400 / Terminal 1, gate B20, gate open, 10:30h, 10:30]",
				"FlightItemItem [London Heathrow, LH 1020 / Terminal 1, gate B22, delayed, 11:05h, 11:25]",
				"FlightItemItem [Wien, LH 1234 / Terminal 1, gate A20, cancelled, 13:00h]",
				"SearchSectionItem [Arrivals]",
				"FlightItemItem [New York, LH 401 / Terminal 1, hall B, landed, 10:00h, 09:50]",
				"SearchSectionItem [Airlines]",
				"AirportItem [Map, Lufthansa]",
				"SearchSectionItem [Places]",
				"POIItem [Map, Lounge Senator, Terminal 1, Level 2]",
				"SearchSectionItem [Articles]",
				"NewsItem [Map, New lounge opened]",
				"HomeSeperatorItem []",
				"AdditionalResultsWebViewItem [More results on the website]"), rows);
	}

	@Test
	public void showMoreExtendsASection() throws Exception {
		TabsActivity activity = searchScreen();
		List<String> rows = search(activity, "terminal");
		int places = rows.indexOf("SearchSectionItem [Places]");
		assertEquals(Arrays.asList("POIItem [Map, Baggage Service, Terminal 1, Gate B, Level 1]",
				"POIItem [Map, Bistro, Terminal 1, Gate B, Level 1]",
				"POIItem [Map, Coffee Bar, Terminal 1, Gate B, Level 2]",
				"ShowMoreItem [Show more]",
				"SearchSectionItem [Articles]"), rows.subList(places + 1, places + 6));

		tap(results(activity), "Show more");

		rows = rows(results(activity));
		places = rows.indexOf("SearchSectionItem [Places]");
		List<String> names = new ArrayList<String>();
		for (String row : rows.subList(places + 1, rows.indexOf("SearchSectionItem [Articles]")))
			names.add(row.split(", ")[1]);
		// all seven places, A to Z; the other sections as before
		assertEquals(Arrays.asList("Baggage Service", "Bistro", "Coffee Bar", "Duty Free", "Information",
				"Lounge Senator", "Pharmacy"), names);
		assertEquals("AirportItem [Map, United Airlines]", rows.get(places - 1));
	}

	@Test
	public void anOutdatedSearchFinishingLateLeavesShowMoreOnTheShownResults() throws Exception {
		TabsActivity activity = searchScreen();
		search(activity, "terminal");
		// a search with an earlier id finishes after the shown one
		Object controller = ReflectionHelpers.getField(activity.getFragmentForTabID(TabID.Home).get(0), "fulltextSearchController");
		new SearchThread((ISearchResult) ReflectionHelpers.getField(controller, "searchResult"), "lufthansa", SearchKind.SearchKind_All, 1).run();
		shadowOf(Looper.getMainLooper()).idle();

		tap(results(activity), "Show more");

		List<String> rows = rows(results(activity));
		// the places of "terminal" to the last one
		assertEquals("Pharmacy", rows.get(rows.indexOf("SearchSectionItem [Articles]") - 1).split(", ")[1]);
	}

	@Test
	public void aResultOpensItsPage() throws Exception {
		TabsActivity activity = searchScreen();
		search(activity, "lufthansa");

		tap(results(activity), "Lufthansa");

		TabsNavFragment page = top(activity, TabID.Home);
		assertTrue(String.valueOf(page), page instanceof IKAirlineDetailsFragment);
		assertEquals("Lufthansa", ((GeoItem) ReflectionHelpers.getField(page, "item")).getProperty("NAME"));
		// the search, part of the Home page, gives way to the page
		View search = activity.findViewById(R.id.view_full_search);
		assertTrue(search == null || !search.isShown());
	}

	@Test
	public void withTheSearchServiceUnreachableTheLocalSearchAnswers() throws Exception {
		TabsActivity activity = searchScreen();
		searchServiceUnreachable();

		// names in the bundle (the corpus of the service knows no more for this term)
		assertEquals(Arrays.asList(
				"SearchSectionItem [Places]",
				"POIItem [Map, Lounge Senator, Terminal 1, Level 2]",
				"SearchSectionItem [Articles]",
				"NewsItem [Map, New lounge opened]",
				"HomeSeperatorItem []",
				"AdditionalResultsWebViewItem [More results on the website]"), search(activity, "lounge"));
	}

	@Test
	public void anEmptyTermListsNothing() throws Exception {
		TabsActivity activity = searchScreen();
		searchServiceUnreachable();
		search(activity, "lounge");

		// the field's clear button empties the term; the local search would list every item for it
		activity.findViewById(R.id.view_full_search).findViewById(R.id.closeImage).performClick();
		final ListView list = results(activity);
		await("an empty list", () -> list.getAdapter().getCount() == 0);
		assertEquals("", ((EditText) activity.findViewById(R.id.view_full_search).findViewById(R.id.editTextSearch)).getText().toString());
	}
}
