/*
 * Robolectric tests that launch the tab activity against the local airport services and open
 * content pages the way the app does, through menu entries or by handing a bundle item or command
 * id to OpenExecuter. They then compare row texts, titles, loaded web addresses and started
 * intents with the sample bundle. The helpers share one flow: open or menuEntry puts a page on
 * top, idling the main looper lets posted work run, and page or rows flatten the list into one
 * string per row. Pages that OpenExecuter starts as separate activities are built from their
 * recorded intent by started.
 */
package com.calterix.android.fraapp.general;

import static com.calterix.android.fraapp.Screens.list;
import static com.calterix.android.fraapp.Screens.menuEntry;
import static com.calterix.android.fraapp.Screens.tap;
import static com.calterix.android.fraapp.Screens.texts;
import static com.calterix.android.fraapp.Screens.top;
import static com.calterix.android.fraapp.Screens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.Airport.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.Screens;
import com.calterix.android.fraapp.airlines.IKAirlineDetailsFragment;
import com.calterix.android.fraapp.airlines.IKAirlinesFragment;
import com.calterix.android.fraapp.contacts.ContactDetailsFragment;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.home.HomeFragment;
import com.calterix.android.fraapp.listitems.SpacingItem;
import com.calterix.android.fraapp.news.NewsDetailsFragment;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.fraapp.travelinfo.TravelActivity;
import com.calterix.android.fraapp.travelinfo.TravelDetailsFragment;
import com.calterix.android.geoitems.GeoItem;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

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
 * The content pages of the running app, opened the way the app opens them (menu entries,
 * OpenExecuter for an item of the sample bundle), with the bundle's texts, hours and links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class ContentPagesTest {

	@Rule
	public final TestRule newInstallation = new Screens.NewInstallation().forgettingRevisions();

	/** The texts of each row of the list (spacings left out). */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Each row's texts become one bracketed, comma-separated string, so a row with a label and
		// a value reads like "[Opening hours, Daily 5-22 h\n]" and a row without texts reads "[]".
		for (View row : views(list))
			if (!(row instanceof SpacingItem))
				rows.add(texts(row).toString());
		return rows;
	}

	/**
	 * Flattens the list that Screens.list finds in the page, using the same row format as rows.
	 */
	private static List<String> page(TabsNavFragment page) {
		return rows(list(page));
	}

	/**
	 * Linear search over the bundle list by its NAME property, so the first item with that name
	 * wins; a missing name fails the test with the name rather than with a later null.
	 */
	private static GeoItem item(List<GeoItem> items, String name) {
		for (GeoItem item : items)
			if (item.getProperty("NAME").equals(name))
				return item;
		throw new AssertionError("no " + name + " in the bundle");
	}

	/**
	 * Running the posted main-looper work after execute lets the page switch finish before top
	 * reads the topmost page; otherwise top could still return the page that was shown before.
	 */
	private static TabsNavFragment open(TabsActivity activity, Object what) {
		OpenExecuter.execute(what, false);
		shadowOf(Looper.getMainLooper()).idle();
		return top(activity);
	}

	/** The activity OpenExecuter started, created from its intent. */
	private static Activity started(TabsActivity activity) {
		// Robolectric only records the intent an activity starts, so the next recorded one is
		// popped here and its component class is built and taken through setup by hand.
		Intent next = shadowOf(activity).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		} catch (ClassNotFoundException e) {
			// An unknown component class fails the test instead of being thrown as a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	private static String loadedUrl(TabsNavFragment page) {
		// Reads what the shadow of the page's web view last loaded, which is how pages that show a
		// site in the app are checked.
		return shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void theMenusAirlinesEntryListsTheAirlinesByNameAndOpensOne() throws Exception {
		TabsActivity activity = Airport.launch();
		TabsNavFragment list = menuEntry(activity, "Airlines");

		assertTrue(list instanceof IKAirlinesFragment);
		// Every airline row is followed by an empty "[]" row, and a row holds the Map label, the
		// name and, for some airlines, a terminal; the list is in name order.
		assertEquals(Arrays.asList("[Map, Adria Airways]", "[]", "[Map, Air France]", "[]", "[Map, British Airways]", "[]", "[Map, Condor]", "[]",
				"[Map, Lufthansa, Terminal 1]", "[]", "[Map, Turkish Airlines]", "[]", "[Map, United Airlines]", "[]"), page(list));
		// Tapping by text opens the airline's details on the same activity, so top now returns the
		// details page.
		tap(list, "Condor");
		TabsNavFragment airline = top(activity);
		assertTrue(airline instanceof IKAirlineDetailsFragment);
		// title with its code, check-in texts, then its contact's mails and phones (four digits or
		// fewer left out)
		assertEquals(Arrays.asList("[Condor (DE)]", "[Check-in, Hall B, counters 401 to 420]",
				"[Check-in the day before, From 6 pm the day before]", "[E-mail, service@condor.example]",
				"[baggage@condor.example]", "[Phone, +49 69 0000003]", "[+49 69 0000004]"), page(airline).subList(0, 7));
	}

	@Test
	public void theParkingPageShowsTerminalsHoursAndPricesAndBooksOnTheReservationPage() throws Exception {
		TabsActivity activity = Airport.launch();
		// The parking item is taken from the loaded bundle's parking list and opened as a page in
		// the tabs.
		TabsNavFragment parking = open(activity, item(FRAData.getInstance().ikParking, "Car park P3"));

		assertEquals("Car park P3", parking.getTitle());
		// terminals joined, one line per day range of the hours and per price
		assertEquals(Arrays.asList("[Car park P3]", "[Long-term parking by the motorway.]", "[Location, Terminal 1,2 ]",
				"[Opening hours, Mo-Fr 0-24 h\nSa Su 6-22 h\n]", "[Prices, 1 hour 4 EUR\n1 week 69 EUR\n]", "[Contact]",
				"[Book a space]"), page(parking).subList(0, 7));
		// Booking opens the reservation site in an in-app web page, which becomes the new top
		// page.
		tap(parking, "Book a space");
		assertEquals("https://www.airport.example/parking/book", loadedUrl(top(activity)));

		// the contact link opens the parking's contact
		activity.onBackPressed();
		// The back press is applied only after the looper has run, so the tap below reaches the
		// parking page again.
		shadowOf(Looper.getMainLooper()).idle();
		tap(top(activity), "Contact");
		assertTrue(top(activity) instanceof ContactDetailsFragment);
		// The first row of the parking's contact is its phone.
		assertEquals("[Phone, +49 69 0000001]", page(top(activity)).get(0));
	}

	@Test
	public void theServicePageShowsItsHoursAndContactAndBooksOnItsOwnPage() throws Exception {
		TabsActivity activity = Airport.launch();
		TabsNavFragment service = open(activity, item(FRAData.getInstance().ikServices, "Baggage wrapping"));

		// Unlike the contact page, the service page shows its contact's label and number in a
		// single text.
		assertEquals(Arrays.asList("[Baggage wrapping]", "[Your suitcase wrapped in foil.]", "[Opening hours, Daily 5-22 h\n]",
				"[Contact    +49 69 0000001]", "[Book now]"), page(service).subList(0, 5));
		tap(service, "Book now");
		assertEquals("https://www.airport.example/services/wrapping", loadedUrl(top(activity)));
	}

	@Test
	public void theContactPageListsPhonesMailsAndWebsiteAndAPhoneOpensTheDialer() throws Exception {
		TabsActivity activity = Airport.launch();
		// The contact page lists phones and mails under one label each: only the first row of each
		// group carries "Phone" or "E-mail".
		TabsNavFragment contact = open(activity, item(FRAData.getInstance().ikContacts, "Condor service centre"));

		assertEquals(Arrays.asList("[Condor service centre]", "[Bookings, baggage and seats.]", "[Phone, +49 69 0000003]",
				"[+49 69 0000004]", "[E-mail, service@condor.example]", "[baggage@condor.example]", "[Terminal 1, hall B]",
				"[Website: https://www.condor.example]"), page(contact).subList(0, 8));
		// The tapped number is the second phone, which has no label of its own.
		tap(contact, "+49 69 0000004");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent strips the spaces from the shown number, unlike the hotlines list
		// further down, which keeps them.
		assertEquals("tel:+49690000004", dial.getDataString());
	}

	@Test
	public void aTurnOfTheScreenOnTheContactPageMakesTheTabsAgain() throws Exception {
		// The controller is kept so that recreate can be called later; the bundle is awaited by
		// hand because this test does not go through Airport.launch.
		ActivityController<TabsActivity> tabs = Robolectric.buildActivity(TabsActivity.class).setup();
		await("the bundle", () -> FRAData.getInstance().isLoaded());
		open(tabs.get(), item(FRAData.getInstance().ikContacts, "Condor service centre"));

		// the system makes the activity and its pages again from their saved state
		tabs.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// After being recreated, the activity shows the home page rather than the contact page
		// that was open before the turn.
		assertTrue(top(tabs.get()) instanceof HomeFragment);
	}

	@Test
	public void theContactPagesWebsiteRowOpensTheSite() throws Exception {
		TabsActivity activity = Airport.launch();
		TabsNavFragment contact = open(activity, item(FRAData.getInstance().ikContacts, "Condor service centre"));

		tap(contact, "Website: https://www.condor.example");
		// The website row hands the address to the system as a view intent instead of loading it
		// in the app.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.condor.example", view.getDataString());
	}

	@Test
	public void theAirportPageShowsItsCodesAndTheLocalTimeOfItsSummerOffset() throws Exception {
		TabsActivity activity = Airport.launch();
		// Airports open as a separate activity, so the page is built from the started intent
		// below.
		OpenExecuter.execute(item(FRAData.getInstance().ikAirports, "Zurich"), false);
		// The clock is read before the page computes its local time and again after, so the test
		// accepts either minute if the time rolls over in between.
		long before = System.currentTimeMillis();
		Activity airport = started(activity);
		List<String> rows = rows((ListView) airport.findViewById(R.id.listView));

		// Row 0 is left out; rows 1 to 6 are the name and the airport's fields.
		assertEquals(Arrays.asList("[Zurich]", "[IATA code, ZRH]", "[ICAO code, LSZH]", "[Country, Switzerland]",
				"[Currency, CHF]", "[Continent, Europe]"), rows.subList(1, 7));
		// today lies in the item's summer period: UTC+2
		DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
		// The time is formatted in UTC and shifted by two hours, which gives UTC+2 local time; for
		// example, a clock reading of 10:59:59 UTC allows either 12:59 or, after a rollover,
		// 13:00.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		List<String> times = Arrays.asList("[Local time, " + format.format(new Date(before + 2 * 3600000)) + "]",
				"[Local time, " + format.format(new Date(System.currentTimeMillis() + 2 * 3600000)) + "]");
		// The actual row is the failure message, so a wrong time shows what the page printed.
		assertTrue(rows.get(7), times.contains(rows.get(7)));
		assertEquals("[Switzerland's largest airport.]", rows.get(8));
	}

	@Test
	public void informationAndGlossaryItemsOpenTheirPages() throws Exception {
		TabsActivity activity = Airport.launch();
		TabsNavFragment information = open(activity, item(FRAData.getInstance().ikInformation, "Wi-Fi"));
		// Row 0 is left out; the next two rows are the information page's title and text.
		assertEquals(Arrays.asList("[Free Wi-Fi]", "[Unlimited free Wi-Fi in all terminals.]"), page(information).subList(1, 3));

		// Glossary entries, unlike information items, open as a separate activity.
		OpenExecuter.execute(item(FRAData.getInstance().ikGlossaries, "Boarding pass"), false);
		Activity glossary = started(activity);
		assertEquals(Arrays.asList("[Boarding pass]", "[The document that lets you board your flight.]"),
				rows((ListView) glossary.findViewById(R.id.listView)).subList(1, 3));
	}

	@Test
	public void theWaitingTimesEntryListsTheControlPointsPerTerminal() throws Exception {
		TabsActivity activity = Airport.launch();
		TabsNavFragment waitingTimes = menuEntry(activity, "Waiting times");
		// The waiting times load asynchronously, and the first three rows come before the terminal
		// groups, so more than three rows means the data has arrived.
		await("the waiting times", () -> page(waitingTimes).size() > 3);

		// terminal 1 in the service's order (its control points have no SORT), terminal 2 by SORT
		List<String> rows = page(waitingTimes);
		assertEquals(Arrays.asList("[Terminal 1]",
				"[A, 5-10 min, Terminal 1, Gate Abflug A, Level 2\n2]", "[]",
				"[B, 10-15 min, Terminal 1, Gate Abflug B, Level 2\n3]", "[]",
				"[Z, < 5 min, Terminal 1, Gate Abflug Z, Level 3\n2]", "[]",
				"[Terminal 2]",
				"[E, < 5 min, Terminal 2, Gate Abflug E, Level 2\n1]", "[]",
				"[D, 15-20 min, Terminal 2, Gate Abflug D, Level 2\n2]", "[]"), rows.subList(3, rows.size()));
	}

	@Test
	public void waitingTimesCutOffInAnEntryAskToRetry() throws Exception {
		TabsActivity activity = Airport.launch();
		// the answer ends after the id of its only entry
		Airport.services.createContext("/WaitingTimes/QueryWaitingTimes.aspx", exchange -> {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// DataOutputStream writes shorts big-endian and strings with a two-byte length before
			// them, inside a gzip stream; the answer is cut off after the entry's id, with nothing
			// after it.
			DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes));
			out.writeShort(1);
			out.writeUTF("203001011000");
			out.writeShort(1);
			out.writeShort(1);
			out.writeUTF("CP-A");
			// Closing writes the gzip trailer into the buffer, which must happen before its size
			// is sent as the content length.
			out.close();
			exchange.sendResponseHeaders(200, bytes.size());
			exchange.getResponseBody().write(bytes.toByteArray());
			exchange.close();
		});
		// The handler is removed in finally so it does not outlive this test, even when the await
		// times out.
		try {
			menuEntry(activity, "Waiting times");
			// The await ends only when the latest dialog carries the retry message, not just when
			// any dialog is showing.
			await("the retry question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "The waiting times could not be loaded.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		} finally {
			Airport.services.removeContext("/WaitingTimes/QueryWaitingTimes.aspx");
		}
	}

	@Test
	public void theHotlinesAndSocialCommandsListTheirEntriesByPriority() throws Exception {
		TabsActivity activity = Airport.launch();
		// Hotlines open as a separate activity, listed by priority, each row followed by an empty
		// row.
		OpenExecuter.execute(OpenExecuter.CommandID_Hotlines, false);
		Activity hotlines = started(activity);
		ListView list = (ListView) hotlines.findViewById(R.id.listView);

		assertEquals(Arrays.asList("[Airport information, +49 69 0000001]", "[]", "[Lost and found, +49 69 0000000]", "[]"), rows(list));
		tap(list, "Lost and found");
		// The hotline's dial data keeps the spaces of the shown number.
		assertEquals("tel:+49 69 0000000", shadowOf(hotlines).getNextStartedActivity().getDataString());

		// The social links open in their own activity as well.
		OpenExecuter.execute(OpenExecuter.CommandID_Social, false);
		Activity social = started(activity);
		list = (ListView) social.findViewById(R.id.listView);
		// links with PRIORITY 00 are hidden
		assertEquals(Arrays.asList("[News feed]", "[]", "[Videos]", "[]"), rows(list));
		tap(list, "Videos");
		// The intent is taken from the social activity, since that activity started it.
		Intent view = shadowOf(social).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://video.airport.example/", view.getDataString());
	}

	/** The row of the page's list that shows the text. */
	private static View row(TabsNavFragment page, String text) {
		// The adapter builds a fresh view for the row's position, since a null view is passed, so
		// its click listeners can be used without the row being laid out.
		ListView list = list(page);
		return list.getAdapter().getView(Screens.row(list, text), null, list);
	}

	@Test
	public void theHomePagesTravelAndPassengerRowsOpenTheirNotices() throws Exception {
		TabsActivity activity = Airport.launch();
		// The travel icon of the home row opens the notice's details in the tabs.
		row(top(activity), "Construction works at Terminal 1").findViewById(R.id.imageTravel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top(activity) instanceof TravelDetailsFragment);
		assertEquals(Arrays.asList("[Construction works at Terminal 1]", "[Please allow extra time to reach gates A and B.]"),
				page(top(activity)).subList(1, 3));

		// Back returns to the home page; the looper runs first so the next row is looked up there.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		row(top(activity), "Liquids in hand luggage").findViewById(R.id.imageTravel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The passenger notice's page has the same layout: title row, then its text.
		assertEquals(Arrays.asList("[Liquids in hand luggage]", "[Up to 100 ml per container in one clear bag.]"),
				page(top(activity)).subList(1, 3));
	}

	@Test
	public void theImprintEntryOpensItsPageInTheApp() throws Exception {
		TabsNavFragment imprint = menuEntry(Airport.launch(), "Imprint");

		assertEquals("Imprint", imprint.getTitle());
		// The imprint loads its site in the app's web view instead of starting a browser.
		assertEquals("https://www.airport.example/imprint", loadedUrl(imprint));
	}

	@Test
	public void theArticlesEntryListsEveryArticleByNameAndOpensOne() throws Exception {
		TabsActivity activity = Airport.launch();
		// The articles list opens as a separate activity, built below from its intent.
		menuEntry(activity, "All articles");
		Activity articles = started(activity);
		ListView list = (ListView) articles.findViewById(R.id.listView);

		assertEquals(Arrays.asList("[Map, More seats at gate B]", "[Map, More sun this winter]", "[Map, New lounge opened]",
				"[Map, Travelling with children]"), rows(list));
		// Tapping an article opens its details on the tab activity, not in the articles activity.
		tap(list, "New lounge opened");
		assertTrue(top(activity) instanceof NewsDetailsFragment);
	}

	@Test
	public void theTravelInformationScreenListsTheVisibleNoticesNewestFirst() throws Exception {
		// Launching loads the bundle that the travel screen reads.
		Airport.launch();
		// declared in the manifest, started by its intent
		Activity travel = Robolectric.buildActivity(TravelActivity.class).setup().get();

		// Only visible notices are listed, the newest first, each followed by an empty row.
		assertEquals(Arrays.asList("[Strike at the railway]", "[]", "[Construction works at Terminal 1]", "[]"),
				rows((ListView) travel.findViewById(R.id.listView)));
	}
}
