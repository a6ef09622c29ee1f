package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.flights.Flight;
import com.calterix.android.fraapp.location.FRALocationProvider;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.maps.MapsConfig;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.backspin.BackspinService;
import stubs.content.ContentService;
import stubs.currency.CurrencyService;
import stubs.darksite.DarksiteService;
import stubs.feedback.FeedbackService;
import stubs.flights.FlightPlanService;
import stubs.flights.FlightsService;
import stubs.net.Tls;
import stubs.search.SearchService;
import stubs.signin.SignInService;
import stubs.survey.SurveyService;
import stubs.tagserver.TagService;
import stubs.voucher.VoucherService;
import stubs.waitingtimes.WaitingTimesService;
import stubs.watchlist.WatchlistService;

/**
 * Host part, not app code: starts the stand-ins once on 127.0.0.1 with the sample data of
 * stubs/data (content; the airport services of the bundle's WEBSERVICE items on one TLS server,
 * under the paths the bundle names; sign-in; tag server; positioning backend) and points the app's
 * settings at them.
 * They stay up as long as the class is loaded, since the app keeps threads polling them.
 */
public class Airport
{
	public static ContentService content;
	public static HttpsServer services;
	public static TagService tagServer;
	public static FeedbackService feedback = new FeedbackService();
	public static SurveyService survey;
	public static DarksiteService darksite = new DarksiteService();
	public static WatchlistService watchlist;
	public static SignInService signIn;
	/** The flights the flights stand-in answers from; a test may change one, as the airport would. */
	public static List<Flight> flights;
	public static BackspinService backspin;

	private static int revision = 1;

	/**
	 * Starts them on the first call. Each later call publishes the bundle under a new revision:
	 * the app's tile provider keeps the last revision it saw for the process, so that each start
	 * (each test) downloads the bundle again; and it points the app at the content server again.
	 * The data loads of the previous start are let finish before, so that none of them hands its
	 * bundle to the next start.
	 */
	public static synchronized void start() throws Exception
	{
		if (content != null) {
			// the data loads of the last start end first, as with the end of its process
			long end = System.currentTimeMillis() + 10000;
			do {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			} while (loading() && System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// above any revision a test published itself
			content.setRevision(content.getRevision() + 1);
			MapsConfig.setServerURL(content.getURL());
			FRASettings.setString(RuntimeEnvironment.getApplication(), FRALocationProvider.SETTINGS_BACKSPIN_URL, backspin.getURL());
			return;
		}
		SSLContext tls = Tls.selfSigned();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		flights = FlightsService.load(data("flights/flights.json"));
		List<java.util.Map<String, String>> plan = FlightPlanService.load(data("flights/flightplan.json"));
		services = Tls.serve(tls, exchange -> {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		services.createContext("/Flights/", new FlightsService(flights));
		services.createContext("/FlightPlan", new FlightPlanService(plan));
		services.createContext("/Watchlist", watchlist = new WatchlistService(flights, plan));
		services.createContext("/Search", new SearchService(SearchService.load(data("search/corpus.json")), flights));
		services.createContext("/WaitingTimes/", new WaitingTimesService(WaitingTimesService.load(data("waitingtimes/waitingtimes.json"))));
		services.createContext("/Currency", new CurrencyService(7.85));
		services.createContext("/Voucher", new VoucherService(data("voucher/vouchers.json")));
		services.createContext("/Feedback", feedback);
		services.createContext("/Darksite", darksite);
		services.createContext("/Survey", survey = new SurveyService("survey-2024", "https://127.0.0.1:" + services.getAddress().getPort() + "/survey.html"));
		signIn = new SignInService("fraapp", "fraapp-secret", "fraapp://oauth", SignInService.load(data("signin/users.json")));
		services.createContext("/signin/", signIn);
		File tiles = new File(Airport.class.getResource("/stubs/content/tiles.txt").toURI());
		content = new ContentService(tiles, revision).start();
		services.createContext("/RoutesService.asmx", new ContentService.Routes(new File(tiles.getParentFile(), "paths.txt")));
		content.setVariable("SERVICES", "https://127.0.0.1:" + services.getAddress().getPort());
		tagServer = new TagService(TagService.load(data("tagserver/places.json"))).start();
		MapsConfig.setServerURL(content.getURL());
		backspin = new BackspinService("stubs/backspin/").start();
		FRASettings.setString(RuntimeEnvironment.getApplication(), FRALocationProvider.SETTINGS_BACKSPIN_URL, backspin.getURL());
	}

	/**
	 * A first start of TabsActivity, which downloads the bundle, then the next start (a new
	 * process: a new FRAData), built from it; fails after 30 s without a bundle.
	 */
	public static TabsActivity launch() throws Exception
	{
		Robolectric.buildActivity(TabsActivity.class).setup();
		long end = System.currentTimeMillis() + 30000;
		while (!FRAData.getInstance().isLoaded()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the bundle was not loaded");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		FRAData.setInstance(new FRAData());
		FRAData.getInstance().loaded = false;
		TabsActivity activity = Robolectric.buildActivity(TabsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void await(String what, Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	private static boolean loading()
	{
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("GeoItemProvider: POIS-ENG[BUNDLE]") && thread.getState() == Thread.State.RUNNABLE)
				return true;
		return false;
	}

	private static Reader data(String name)
	{
		return new InputStreamReader(Airport.class.getResourceAsStream("/stubs/" + name), StandardCharsets.UTF_8);
	}
}
