/*
 * Checks what the Home tab shows and where its taps lead. Each test launches the app with
 * Airport.launch, acts on rows, tiles or buttons, and then reads the page on top of the Home tab
 * through top. Page lists are compared as the text rows that rows produces, and the expected lists
 * hold no row of the class passed as its second argument. Clicks performed straight on views post
 * their navigation to the main looper, so those tests idle it before reading the top page. The
 * teaserModulePage helper gives three tests the same path through the menu.
 */
package com.calterix.android.fraapp.home;

import static com.calterix.android.fraapp.Screens.list;
import static com.calterix.android.fraapp.Screens.menu;
import static com.calterix.android.fraapp.Screens.openTile;
import static com.calterix.android.fraapp.Screens.rows;
import static com.calterix.android.fraapp.Screens.tap;
import static com.calterix.android.fraapp.Screens.top;
import static com.calterix.android.fraapp.Screens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.Screens;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.pois.POICollectionFragment;
import com.calterix.android.fraapp.pois.POIDetailsFragment;
import com.calterix.android.fraapp.listitems.DescriptionItem;
import com.calterix.android.fraapp.listitems.FavButtonsItem;
import com.calterix.android.fraapp.listitems.SeparatorItem;
import com.calterix.android.fraapp.listitems.SpacingItem;
import com.calterix.android.fraapp.listitems.TeaserV2Item2x1;
import com.calterix.android.fraapp.menu.MenuFragment;
import com.calterix.android.fraapp.news.NewsDetailsFragment;
import com.calterix.android.fraapp.teasers.TeaserModuleFragment;
import com.calterix.android.fraapp.tabs.TabID;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.fraapp.waitingtimes.WaitingTimesFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.host.Airport;
import stubs.host.ShadowReceiverContext;

/**
 * The Home tab's root page, rendered by the launched TabsActivity from the sample bundle; each
 * test starts as a new installation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class HomePageTest {

	/**
	 * JUnit applies this rule around each test method of the class.
	 */
	@Rule
	public final TestRule newInstallation = new Screens.NewInstallation();

	@Test
	public void theHomePageListsTheBundlesSectionsInOrder() throws Exception {
		TabsActivity activity = Airport.launch();

		// Index 0 of the Home tab's fragment list is the page read here, and its rows come from
		// the view with id listView.
		View home = activity.getFragmentForTabID(TabID.Home).get(0).getView();
		List<String> rows = rows((ListView) home.findViewById(R.id.listView), SpacingItem.class);

		// English items only; guide items with PRIORITY 0 (Around me) left out, the rest in rows of
		// three by PRIORITY; the favourite buttons by PRIORITY; the teasers last by SORT, one image then two
		assertEquals(Arrays.asList(
				"SearchFieldItem []",
				"HomeSectionItem [More, Travel information]",
				"TravelInfoItem [Construction works at Terminal 1, Please allow extra time to reach gates A and B.]",
				"HomeSectionItem [More, Passenger information]",
				"PassengerInfoItem [Liquids in hand luggage, Up to 100 ml per container in one clear bag.]",
				"MostReadLineItem [Airport map, Waiting times, Departures]",
				"MostReadLineItem [Shopping, Restaurants, Services]",
				"MostReadLineItem [Tax refund, Parking assistant, Scanner]",
				"FavButtonsItem [Waiting times, Arrivals, Hotlines, Imprint, Scanner]",
				"TeaserV2Item1x1 [Duty free offers]",
				"TeaserV2Item2x1 [Park and fly, Parking rates]"), rows);
	}

	@Test
	public void theShoppingTileListsTheBundlesShops() throws Exception {
		TabsActivity activity = Airport.launch();
		openTile(activity, "Shopping", null);
		// Running the main looper's pending tasks lets the navigation the tile started finish
		// before top looks at the Home tab.
		shadowOf(Looper.getMainLooper()).idle();

		TabsNavFragment page = top(activity, TabID.Home);
		assertTrue(page instanceof POICollectionFragment);
		assertEquals("Places", page.getTitle());
		// the places of the shop category (UID.SHOPS), A to Z, with where they are
		assertEquals(Arrays.asList(
				"POIItem [Map, Bookshop, Terminal 1, Gate A, Level 1]",
				"POIItem [Map, Duty Free, Terminal 1, Gate B, Level 1]",
				"POIItem [Map, Electronics, Terminal 1, Gate B, Level 2]",
				"POIItem [Map, Fashion Store, Terminal 1, Gate A, Level 2]",
				"POIItem [Map, Perfumery, Terminal 1, Gate B, Level 1]",
				"POIItem [Map, Pharmacy, Terminal 1, Gate B, Level 2]"), rows(list(page), SeparatorItem.class));
	}

	/** Home, menu, the menu's teaser module "Good to know". */
	private static TabsNavFragment teaserModulePage(TabsActivity activity) {
		TabsNavFragment menu = menu(activity);
		assertTrue(menu instanceof MenuFragment);
		// Tapping the row titled "Good to know" pushes the module page onto the Home tab, which is
		// why top returns it next.
		tap(menu, "Good to know");
		return top(activity, TabID.Home);
	}

	@Test
	public void theMenusTeaserModulePageListsItsTeasersAToZ() throws Exception {
		TabsNavFragment page = teaserModulePage(Airport.launch());

		assertTrue(page instanceof TeaserModuleFragment);
		// the module's one teaser and its two references, by title (ORDER empty: A to Z)
		assertEquals(Arrays.asList(
				"TeaserListItem [More seats at gate B]", "SeparatorItem []",
				"TeaserListItem [New lounge opened]", "SeparatorItem []",
				"TeaserListItem [Parking rates]", "SeparatorItem []"), rows(list(page), SpacingItem.class));
	}

	@Test
	public void aTapOnANewsRowOpensTheArticle() throws Exception {
		TabsActivity activity = Airport.launch();
		// The page comes from the shared helper, and the tap names the row by its title.
		tap(teaserModulePage(activity), "New lounge opened");

		TabsNavFragment article = top(activity, TabID.Home);
		assertTrue(article instanceof NewsDetailsFragment);
		// pushed on the Home tab: the article's flag, headline and body
		List<String> rows = rows(list(article), SpacingItem.class);
		// subList(1, 4) takes rows 1, 2 and 3, so the first row and any row after the body are not
		// compared.
		assertEquals(Arrays.asList(
				"MutableNewsIcon [News]",
				"HeadLineItem [New lounge opened]",
				"DescriptionItem [The lounge in terminal 1 is now open.]"), rows.subList(1, 4));
	}

	@Test
	public void aFavouriteButtonOpensItsScreen() throws Exception {
		TabsActivity activity = Airport.launch();
		// Each FavButtonsItem row gets its first button clicked. The Home list has one such row,
		// [Waiting times, Arrivals, ...], so button1 is Waiting times, hence the
		// WaitingTimesFragment expected below.
		for (View row : views(list(top(activity, TabID.Home))))
			if (row instanceof FavButtonsItem)
				row.findViewById(R.id.button1).performClick();
		// The click only posts the navigation; idling runs it before the top page is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(top(activity, TabID.Home) instanceof WaitingTimesFragment);
	}

	@Test
	public void aTeaserTileOpensItsPage() throws Exception {
		TabsActivity activity = Airport.launch();
		// In the row TeaserV2Item2x1 [Park and fly, Parking rates], image2 is the second tile,
		// Parking rates, so the page pushed should load the parking-rates address.
		for (View row : views(list(top(activity, TabID.Home))))
			if (row instanceof TeaserV2Item2x1)
				row.findViewById(R.id.image2).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		TabsNavFragment page = top(activity, TabID.Home);
		assertTrue(page instanceof WebViewFragment);
		WebView web = (WebView) page.getView().findViewById(R.id.webView);
		// The shadow records the last URL handed to the WebView for loading, which is what is
		// compared.
		assertEquals("https://www.airport.example/parking-rates", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void anArticlesHtmlBodyShowsItsLinks() throws Exception {
		TabsActivity activity = Airport.launch();
		tap(teaserModulePage(activity), "More seats at gate B");

		// body stays null when the article has no DescriptionItem row, and the test then fails
		// with a NullPointerException at getText. With several such rows, the last one wins.
		TextView body = null;
		for (View row : views(list(top(activity, TabID.Home))))
			if (row instanceof DescriptionItem)
				body = (TextView) row.findViewById(R.id.textViewDescription);
		// markup gone, the apostrophe kept, the anchor a link to its address that reacts to taps
		assertEquals("The waiting area at gates B24 to B28 has been enlarged: see the gate map. Children's corner included.",
				body.getText().toString());
		// The text is cast to Spanned so that its spans can be inspected as well as its
		// characters.
		Spanned text = (Spanned) body.getText();
		URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
		// Exactly one URLSpan may cover the text, so only the single anchor became a link.
		assertEquals(1, links.length);
		assertEquals("https://www.airport.example/gates", links[0].getURL());
		// The span's start and end offsets cut the linked words out of the text.
		assertEquals("gate map", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
		// Without LinkMovementMethod the URLSpan would be drawn, but taps on it would not open
		// anything.
		assertTrue(body.getMovementMethod() instanceof LinkMovementMethod);
	}

	@Test
	public void aPlacesOpeningHoursShowOneLineAPart() throws Exception {
		TabsActivity activity = Airport.launch();
		// a place as the search and the map open it
		OpenExecuter.execute(FRAData.getInstance().locations.stream().filter(l -> l.getProperty("NAME").equals("Bistro")).findFirst().get(), false);
		// Opening the place posts its page; idling lets it reach the top of the Home tab.
		shadowOf(Looper.getMainLooper()).idle();

		TabsNavFragment page = top(activity, TabID.Home);
		assertTrue(page instanceof POIDetailsFragment);
		// the days in the app's own codes (TU, WE, TH as DI, MI, DO), each part on a line of its own
		String expected = "MO-DO 06:00-22:00" + System.lineSeparator() + "FR-SU 08:00-20:00";
		List<String> rows = rows(list(page), SpacingItem.class);
		// The whole row list is the failure message. contains only asks that the bracketed label
		// and the two-line text appear in one row, so what comes before them in that row is not
		// checked.
		assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.contains("[Opening hours, " + expected + "]")));
		// the page's labels and buttons in words
		for (String text : Arrays.asList("[Location, Terminal 1, Gate B, Level 1]", "[Show on the map]", "[Add to watchlist]"))
			assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.endsWith(text)));
	}
}
