/*
 * Exercises the Flights tab of the running app against local flight, flight-query and flight-plan
 * services: arrival and departure lists, a flight's page, the flight-plan search, deep links and
 * pushes. Helpers read a ListView's TableItem rows and the texts of freshly built row views, and
 * drive the UI with clicks followed by idling the main looper. Loads run on a fragment's
 * threadLoading thread, so tests either poll with await or join that thread and then idle the
 * looper to deliver the result. Tests that change the shared services or served flights put them
 * back in finally blocks.
 */
package com.calterix.android.fraapp.flights;

import static com.calterix.android.fraapp.Screens.started;
import static com.calterix.android.fraapp.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.Airport.await;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.app.AlertDialog;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.Screens;
import com.calterix.android.fraapp.allflights.AllFlights_DetailsFragment;
import com.calterix.android.fraapp.allflights.AllFlights_ResultFragment;
import com.calterix.android.fraapp.allflights.FlightPlanItem;
import com.calterix.android.fraapp.listitems.FlightItemItem;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemKind;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.fraapp.tabs.TabID;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;

import com.calterix.android.geoitems.GeoItem;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.flights.FlightPlanService;
import stubs.flights.FlightsService;
import stubs.host.Airport;
import stubs.host.ShadowReceiverContext;
import stubs.net.Soap;

/**
 * The Flights tab of the running app against the flights stand-in with the sample flight list
 * (stubs/flights/flights.json); each test starts as a new installation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class FlightsTabTest {

	// each test starts the app twice (Airport.launch): on the very first start the flight lists
	// load before there is a bundle naming the flight service
	@Rule
	public final TestRule newInstallation = new Screens.NewInstallation().forgettingRevisions();

	private static List<TableItem> rows(ListView list) {
		// Keeps only TableItem entries, in adapter order.
		List<TableItem> rows = new ArrayList<TableItem>();
		ListAdapter adapter = list.getAdapter();
		// With no adapter yet the loop does not run and the result is empty, so awaits can poll
		// before the list is filled.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof TableItem)
				rows.add((TableItem) adapter.getItem(i));
		return rows;
	}

	private static List<String> flightNumbers(ListView list) {
		// Collects only the numbers of Flight rows and leaves out rows of every other kind.
		List<String> numbers = new ArrayList<String>();
		for (TableItem row : rows(list))
			if (row.itemKind == TableItemKind.Flight)
				numbers.add(((Flight) row.obj).fln);
		return numbers;
	}

	/** The texts of all text views, hidden or empty ones too. */
	private static List<String> texts(View view, List<String> texts) {
		// Walks the views depth-first, so texts come in layout order; any TextView subclass, such
		// as a Button, is included.
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), texts);
		return texts;
	}

	/** Opens the Flights tab and waits for its first list, the arrivals. */
	private static ListView flightsTab(TabsActivity activity) throws Exception {
		activity.findViewById(R.id.button2).performClick();
		// Idling runs the fragment transaction, so top returns the Flights fragment.
		shadowOf(Looper.getMainLooper()).idle();
		FlightsFragment flights = (FlightsFragment) top(activity, TabID.Flights);
		final ListView list = (ListView) flights.getView().findViewById(R.id.refreshListView);
		// The tab shows arrivals first, so any flight row means the first load has ended.
		await("the arrivals", () -> !flightNumbers(list).isEmpty());
		return list;
	}

	private static void switchTo(TabsActivity activity, int button, final ListView list, final String first) throws Exception {
		top(activity, TabID.Flights).getView().findViewById(button).performClick();
		// Waits for first at index 0 rather than for any rows, because the list still shows the
		// previous kind until the new load replaces it.
		await(first + " first in the list", () -> flightNumbers(list).indexOf(first) == 0);
	}

	@Test
	public void theFlightsTabListsDeparturesAndSwitchesToArrivals() throws Exception {
		TabsActivity activity = Airport.launch();
		ListView list = flightsTab(activity);

		switchTo(activity, R.id.button_departures, list, "LH 400");
		// The departures in the order the tab lists them; openLH1020 relies on this order for its
		// position.
		assertEquals(Arrays.asList("LH 400", "LH 1020", "AF 1019", "EK 44", "LH 1234"), flightNumbers(list));
		assertTrue(top(activity, TabID.Flights).getView().findViewById(R.id.button_departures).isSelected());

		switchTo(activity, R.id.button_arrivals, list, "LH 401");
		assertEquals(Arrays.asList("LH 401", "BA 902", "AF 1018", "TK 1589"), flightNumbers(list));
	}

	/** Taps LH 1020 in the departures and waits for its page to load the flight again. */
	private static TabsNavFragment openLH1020(TabsActivity activity, ListView list) throws Exception {
		// LH 1020 is at index 2 among the TableItems but second among the flight numbers, so one
		// non-flight row comes before the flights; the assert catches a changed order before the
		// tap.
		int position = 2;
		assertEquals("LH 1020", ((Flight) rows(list).get(position).obj).fln);
		// A freshly built row view is passed as the tapped view.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, 0);
		shadowOf(Looper.getMainLooper()).idle();

		TabsNavFragment details = top(activity, TabID.Flights);
		assertTrue(details instanceof FlightDetailsFragment);
		// the page reloads the flight from QueryFlight.aspx; a flight the service no longer lists
		// would close it
		((Thread) ReflectionHelpers.getField(details, "threadLoading")).join(20000);
		shadowOf(Looper.getMainLooper()).idle();
		// The same instance is on top, so the reload kept this page instead of closing or
		// replacing it.
		assertTrue(top(activity, TabID.Flights) == details);
		return details;
	}

	private static List<String> values(ListView page) {
		// Only KeyValue rows count, so index 0 is the first value shown and not a header.
		List<String> values = new ArrayList<String>();
		for (TableItem item : rows(page))
			if (item.itemKind == TableItemKind.KeyValue)
				values.add(item.getString(TableItemProperty.KeyValue_Value));
		return values;
	}

	@Test
	public void aFlightAnswerOfAnotherSerializeIdKeepsTheFlightsPage() throws Exception {
		TabsActivity activity = Airport.launch();
		ListView list = flightsTab(activity);
		switchTo(activity, R.id.button_departures, list, "LH 400");
		// The flight query now answers with a list encoded with 4 and 4; the checks in openLH1020
		// that the page stays on top are this test's assertions.
		Airport.services.createContext("/Flights/QueryFlight.aspx", exchange -> {
			byte[] reply = FlightsService.encode(Airport.flights, 4, 4);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		try {
			openLH1020(activity, list);
		} finally {
			// Removed in finally, so a failed open does not leave this handler for the next test.
			Airport.services.removeContext("/Flights/QueryFlight.aspx");
		}
	}

	@Test
	public void flightsLoadedWhileAFlightsPageIsOnTopAreListedOnReturn() throws Exception {
		TabsActivity activity = Airport.launch();
		ListView list = flightsTab(activity);
		FlightsFragment flights = (FlightsFragment) top(activity, TabID.Flights);

		// a flight opened, and a reload whose answer comes once the flight's page is on top
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		flights.getView().findViewById(R.id.button_arrivals).performClick();
		((Thread) ReflectionHelpers.getField(flights, "threadLoading")).join(20000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top(activity, TabID.Flights) instanceof FlightDetailsFragment);

		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// A FlightItemItem at row 0 shows that, after going back, the list holds the flights that
		// loaded while it was hidden.
		assertTrue(list.getAdapter().getView(0, null, list) instanceof FlightItemItem);
	}

	@Test
	public void aFlightOpensItsDetailsWithTimesGateAndStatus() throws Exception {
		TabsActivity activity = Airport.launch();
		ListView list = flightsTab(activity);
		switchTo(activity, R.id.button_departures, list, "LH 400");

		TabsNavFragment details = openLH1020(activity, list);
		assertEquals("Frankfurt - London Heathrow", details.getTitle());
		// Drains every started activity, because opening a flight must not start the notification
		// screen.
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
			assertFalse(started.toString(), started.getComponent() != null
					&& started.getComponent().getClassName().equals(FlightNotificationActivity.class.getName()));

		ListView page = (ListView) details.getView().findViewById(R.id.listView);
		List<String> values = values(page);
		assertTrue(values.toString(), values.contains("LH 1020"));
		// times with the date, the month by name in English
		String today = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date()).toUpperCase();
		// Index 0 is the flight number, so indexes 1 and 2 hold the scheduled and expected times.
		assertEquals("11:05h at " + today, values.get(1));
		assertEquals("11:25h at " + today, values.get(2));
		assertTrue(values.toString(), values.stream().anyMatch(v -> v.startsWith("B22")));
		// each value under its label in words, the check-in counters in the format's words
		List<String> labels = new ArrayList<String>();
		for (TableItem item : rows(page))
			if (item.itemKind == TableItemKind.KeyValue)
				labels.add(item.getString(TableItemProperty.KeyValue_Key) + ": " + item.getString(TableItemProperty.KeyValue_Value));
		assertEquals(Arrays.asList("Flight number: LH 1020", "Scheduled: 11:05h at " + today, "Expected: 11:25h at " + today,
				"Aircraft: A320", "Registration: D-AIZA"), labels.subList(0, 5));
		// The check-in value must read as a counter range in words, not as raw counter data.
		assertTrue(labels.toString(), labels.contains("Check-in: Counters 301-330"));
		assertTrue(labels.toString(), labels.stream().anyMatch(l -> l.startsWith("Gate: B22")));
		// Finds the first Flight row, whose built view must show the destination, the state and
		// the expected time.
		int flightRow = 0;
		while (rows(page).get(flightRow).itemKind != TableItemKind.Flight)
			flightRow++;
		List<String> status = texts(page.getAdapter().getView(flightRow, null, page), new ArrayList<String>());
		assertTrue(status.toString(), status.containsAll(Arrays.asList("London Heathrow", "delayed", "11:25")));
	}

	/** Taps the first row of the list whose item is the one asked for. */
	private static void tap(ListView list, Predicate<TableItem> which) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built before the predicate runs, so the clicked view belongs to the
			// matched row.
			View row = list.getAdapter().getView(i, null, list);
			// Every item is cast to TableItem, so the list must hold nothing else.
			if (which.test((TableItem) list.getAdapter().getItem(i))) {
				list.performItemClick(row, i, 0);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no row matched, so a wrong predicate fails the test instead of doing
		// nothing.
		fail("no such row");
	}

	/**
	 * Lets the list's load end that showing the Flights page starts, as between a user's taps (its
	 * result, posted before a chooser opens, would land on the detached list).
	 */
	private static void settle(FlightsFragment flights) throws Exception {
		// The first idle lets the Flights page start its load, the join waits for it, and the
		// second idle delivers its result before the next tap.
		shadowOf(Looper.getMainLooper()).idle();
		((Thread) ReflectionHelpers.getField(flights, "threadLoading")).join(20000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The Flights tab's third button, the search form from Frankfurt to the airport on the day,
	 * then Search; returns the result page.
	 */
	private static TabsNavFragment searchFlightPlan(TabsActivity activity, String airport, int year, int month, int day) throws Exception {
		flightsTab(activity);
		FlightsFragment flights = (FlightsFragment) top(activity, TabID.Flights);
		View form = flights.getView();
		form.findViewById(R.id.button_plan).performClick();
		settle(flights);
		// The plan button must reveal the search form in the same fragment.
		assertEquals(View.VISIBLE, form.findViewById(R.id.allFlightsView).getVisibility());
		// the form keeps the last search for the process: cleared, it is a search to Frankfurt
		form.findViewById(R.id.buttonCancel).performClick();
		// Inverting the cleared search makes Frankfurt the departure airport, so the airport
		// chosen next becomes the destination.
		form.findViewById(R.id.imageViewInvert).performClick();
		// layout3 opens the airport chooser, where the row is matched by the GeoItem's NAME
		// property.
		form.findViewById(R.id.layout3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tap((ListView) top(activity, TabID.Flights).getView().findViewById(R.id.listView),
				row -> row.obj instanceof GeoItem && airport.equals(((GeoItem) row.obj).getProperty("NAME")));
		settle(flights);
		// layout5 opens the date page; DatePicker months count from 0, so callers pass Calendar
		// constants.
		form.findViewById(R.id.layout5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View date = top(activity, TabID.Flights).getView();
		((DatePicker) date.findViewById(R.id.datePicker)).updateDate(year, month, day);
		date.findViewById(R.id.buttonDateAccept).performClick();
		settle(flights);
		// The chosen airport must show as the destination before the search starts.
		assertEquals(airport, ((TextView) form.findViewById(R.id.valueTo)).getText().toString());
		form.findViewById(R.id.buttonSearch).performClick();
		// The search answers off the test thread, so this waits until the result page replaces the
		// form on top.
		await("the search result", () -> top(activity, TabID.Flights) instanceof AllFlights_ResultFragment);
		return top(activity, TabID.Flights);
	}

	@Test
	public void theFlightPlanSearchFindsFlightsByDestinationAndDay() throws Exception {
		TabsActivity activity = Airport.launch();
		// Monday 4 January 2027: LH 1020 flies Monday to Friday, BA 903 on weekends only
		ListView result = (ListView) searchFlightPlan(activity, "London Heathrow", 2027, Calendar.JANUARY, 4).getView().findViewById(R.id.listView);
		List<String> found = new ArrayList<String>();
		for (TableItem row : rows(result))
			if (row.obj instanceof FlightPlanItem)
				found.add(((FlightPlanItem) row.obj).fln);
		// Only the plan entry that flies on that weekday is listed.
		assertEquals(Arrays.asList("LH 1020"), found);
		// its row: the times and the duration in the plan's formats
		int planRow = 0;
		// Skips rows of other kinds up to the first FlightPlanItem.
		while (!(rows(result).get(planRow).obj instanceof FlightPlanItem))
			planRow++;
		List<String> planTexts = texts(result.getAdapter().getView(planRow, null, result), new ArrayList<String>());
		assertTrue(planTexts.toString(), planTexts.containsAll(Arrays.asList("Dep. 11:05", "Arr. 11:50", "Duration 1:45")));

		// its details: the plan entry's days and times
		tap(result, row -> row.obj instanceof FlightPlanItem);
		TabsNavFragment details = top(activity, TabID.Flights);
		assertTrue(details instanceof AllFlights_DetailsFragment);
		List<String> values = new ArrayList<String>();
		for (TableItem row : rows((ListView) details.getView().findViewById(R.id.listView)))
			if (row.itemKind == TableItemKind.KeyValue)
				values.add(row.getString(TableItemProperty.KeyValue_Value));
		// The details show the plan's times and its operating days in the plan's own spelling.
		assertTrue(values.toString(), values.containsAll(Arrays.asList("11:05", "11:50", "Mo Di Mi Do Fr")));

		// watching it asks for one of its operating days
		tap((ListView) details.getView().findViewById(R.id.listView), row -> "ADDTOFAV".equals(row.obj));
		DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
		assertTrue(picker.isAdded() && picker.getDialog().isShowing());
		for (Calendar day : picker.getSelectableDays()) {
			int weekday = day.get(Calendar.DAY_OF_WEEK);
			// No selectable day may fall on a Saturday or Sunday, the days the entry does not fly.
			assertTrue(day.getTime().toString(), weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY);
		}
	}

	@Test
	public void aFlightPlanSearchWithNoMatchSaysSo() throws Exception {
		TabsActivity activity = Airport.launch();
		// after the end of the plan's period
		ListView result = (ListView) searchFlightPlan(activity, "London Heathrow", 2027, Calendar.JUNE, 7).getView().findViewById(R.id.listView);
		List<TableItem> rows = rows(result);
		// A single InfoItem row with the no-match text replaces the result list.
		assertEquals(1, rows.size());
		assertEquals(TableItemKind.InfoItem, rows.get(0).itemKind);
		assertTrue(texts(result.getAdapter().getView(0, null, result), new ArrayList<String>()).contains("No flights found"));
	}

	@Test
	public void aFlightPlanAnswerCutOffInAnItemEndsTheSearch() throws Exception {
		TabsActivity activity = Airport.launch();
		// The shared server's plan handler is replaced by a SOAP reply whose FlightPlanItem is
		// never closed.
		Airport.services.removeContext("/FlightPlan");
		Airport.services.createContext("/FlightPlan", exchange -> Soap.reply(exchange, "GetFlightPlan", "http://webservices.example/",
				"<FlightPlanItem><FLN>LH 1020</FLN>"));
		try {
			// The cut-off answer leaves no rows at all, neither a partial item nor an info row.
			assertTrue(rows((ListView) searchFlightPlan(activity, "London Heathrow", 2027, Calendar.JANUARY, 4)
					.getView().findViewById(R.id.listView)).isEmpty());
		} finally {
			// Restored from flightplan.json in finally, so later tests get the full plan back.
			Airport.services.removeContext("/FlightPlan");
			Airport.services.createContext("/FlightPlan", new FlightPlanService(FlightPlanService.load(new InputStreamReader(
					Airport.class.getResourceAsStream("/stubs/flights/flightplan.json"), StandardCharsets.UTF_8))));
		}
	}

	@Test
	public void aDeparturesDeepLinkOpensThatFlight() throws Exception {
		TabsActivity activity = Airport.launch();
		// The link holds today's date as yyyyMMdd followed by the flight number in lower case
		// without the space.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		activity.handleDeeplink(new Intent(Intent.ACTION_VIEW, Uri.parse("fraapp://departures/d" + today + "lh1020.html")));

		await("the flight's page", () -> top(activity, TabID.Flights) instanceof FlightDetailsFragment);
		assertEquals(TabID.Flights, activity.getActiveTabID());
		// The opened page's private flight field, read by reflection, must be the linked flight.
		assertEquals("LH 1020", ((Flight) ReflectionHelpers.getField(top(activity, TabID.Flights), "flight")).fln);
	}

	@Test
	public void aFlightPushShowsItsMessageAndTheOpenFlightReloads() throws Exception {
		TabsActivity activity = Airport.launch();
		ListView list = flightsTab(activity);
		switchTo(activity, R.id.button_departures, list, "LH 400");
		ListView page = (ListView) openLH1020(activity, list).getView().findViewById(R.id.listView);
		// Cleared so that started below finds the activity the push starts, not an earlier one.
		shadowOf(activity).clearNextStartedActivities();

		// the airport starts boarding and pushes
		Flight served = Airport.flights.stream().filter(f -> f.fln.equals("LH 1020")).findFirst().get();
		String state = served.state, overview = served.overviewState;
		served.state = served.overviewState = "boarding";
		try {
			// A push shaped as the messaging receiver gets it, limited to the app's package, with
			// the text in the message extra.
			Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName());
			push.putExtra("message", "LH 1020 London<br>Now boarding");
			activity.sendBroadcast(push);
			shadowOf(Looper.getMainLooper()).idle();

			started(activity, FlightNotificationActivity.class);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			// The dialog shows the message's <br> as a line break.
			assertEquals("LH 1020 London\nNow boarding", shadowOf(dialog).getMessage().toString());

			await("the new state on the open page", () -> {
				// Checks only the first Flight row and returns there; the page's reload must show
				// boarding in it.
				for (int i = 0; i < page.getAdapter().getCount(); i++)
					if (((TableItem) page.getAdapter().getItem(i)).itemKind == TableItemKind.Flight)
						return texts(page.getAdapter().getView(i, null, page), new ArrayList<String>()).contains("boarding");
				return false;
			});
		} finally {
			served.state = state;
			served.overviewState = overview;
		}
	}
}
