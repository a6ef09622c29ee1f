/*
 * Tests run GeoItemProvider against a local content server that serves tiles.txt at a chosen
 * revision, with MapsConfig pointing at it. load starts a provider, idles the main looper until
 * the Outcome callback records a result, then cancels the provider. The cached tile file and its
 * preferences belong to the activity's context and stay in place across providers in one test, so
 * later providers see what earlier loads wrote. OnLoaded, OnError and OnCancel become the strings
 * "loaded", "error" and "cancel".
 */
package com.calterix.android.geoitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.calterix.android.maps.MapsConfig;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.content.ContentService;

/**
 * The app's data bundle as FRADataLoader asks for it: loaded from the content stand-in, cached
 * per revision, and checked the way the provider checks its tile files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoItemProviderTest {
	/**
	 * Passed to each provider and expected back from every item's getKind; it is also part of the
	 * preferences name under which the tile file's path is stored.
	 */
	private static final String KIND = "POIS[BUNDLE]";

	private ContentService content;
	private Activity activity;

	/** How one load ended. */
	private static class Outcome implements IGeoItemProviderCallback {
		/**
		 * volatile makes the polling loop in load see a write made from any thread; a null value
		 * means no callback has come yet.
		 */
		volatile String result;
		/**
		 * Set only by OnLoaded, so it stays null after an error or a cancel.
		 */
		ArrayList<GeoItem> items;

		public void OnLoaded(GeoItemProvider provider, ArrayList<GeoItem> items) {
			this.items = items;
			result = "loaded";
		}

		public void OnError(GeoItemProvider provider) {
			result = "error";
		}

		public void OnCancel(GeoItemProvider provider) {
			result = "cancel";
		}

		public void onFinished(GeoItemProvider provider) {
		}
	}

	@Before
	public void startContent() throws Exception {
		// Revision 7 is the one the first test expects after its first load.
		content = serve(7);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopContent() {
		// Stops whichever server the test last started, since tests replace the content field with
		// a new one.
		content.stop();
	}

	private static ContentService serve(int revision) throws Exception {
		File tiles = new File(GeoItemProviderTest.class.getResource("/stubs/content/tiles.txt").toURI());
		ContentService service = new ContentService(tiles, revision).start();
		// The first test checks that every WEBSERVICE item's PRODURL starts with this value, which
		// shows the variable is filled into the bundle.
		service.setVariable("SERVICES", "https://127.0.0.1:1");
		MapsConfig.setServerURL(service.getURL());
		return service;
	}

	private GeoItemProvider provider(Outcome outcome, boolean onlyLoadingUpdates) {
		GeoItemProvider provider = new GeoItemProvider(activity, "YOUR_LIVE_LOCATION_ID", KIND, new int[] { 1, 15 }, outcome);
		provider.setUseCompression(true);
		// With updates only, a load whose revision matches the cached one ends in OnCancel, as the
		// tests assert.
		provider.setOnlyLoadingUpdates(onlyLoadingUpdates);
		return provider;
	}

	private static String load(GeoItemProvider provider, Outcome outcome) throws InterruptedException {
		provider.start();
		long end = System.currentTimeMillis() + 20000;
		// Idling each round lets callbacks posted to the main looper run; without a callback
		// within 20 seconds the test fails.
		while (outcome.result == null) {
			if (System.currentTimeMillis() > end)
				fail("no callback");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Cancelling ends the worker, so the same provider can be started again, which the last
		// test does.
		provider.cancel();
		return outcome.result;
	}

	private static Set<String> kinds(ArrayList<GeoItem> items) {
		Set<String> kinds = new HashSet<String>();
		for (GeoItem item : items)
			kinds.add(item.getProperty("KIND"));
		return kinds;
	}

	@Test
	public void bundleIsLoadedCachedPerRevisionAndDownloadedAgainOnlyForANewRevision() throws Exception {
		Outcome first = new Outcome();
		GeoItemProvider provider = provider(first, false);
		assertEquals("loaded", load(provider, first));
		assertEquals(7, provider.getLoadedRevision());
		assertTrue(kinds(first.items).containsAll(java.util.Arrays.asList("LOCATION", "WEBSERVICE", "MEPLAN_LOCALIZATION", "IKAIRLINE")));
		Set<Integer> levels = new HashSet<Integer>();
		for (GeoItem item : first.items) {
			assertEquals(KIND, item.getKind());
			if (item.getProperty("KIND").equals("LOCATION"))
				levels.add(((GeoPosItem) item).getPos().getLevel());
			if (item.getProperty("KIND").equals("WEBSERVICE"))
				assertTrue(item.getProperty("PRODURL").startsWith("https://127.0.0.1:1/"));
		}
		assertEquals(2, levels.size());

		// The next start reads the cached bundle, with the server gone.
		content.stop();
		GeoItemProvider second = provider(new Outcome(), false);
		// The second provider is built after the server has stopped, so the local file and the
		// same item count can only come from the cache written by the first load.
		assertTrue(second.hasLocalFile());
		assertEquals(first.items.size(), second.loadFromLocalData().size());

		// An update check with the same revision loads nothing; a new revision is downloaded.
		content = serve(7);
		Outcome same = new Outcome();
		// Revision 7 again, with updates only: nothing is downloaded and the load ends in
		// "cancel".
		assertEquals("cancel", load(provider(same, true), same));
		// Moving the server to revision 8 makes the next update check download the bundle again,
		// with the same number of items.
		content.setRevision(8);
		Outcome newer = new Outcome();
		GeoItemProvider update = provider(newer, true);
		assertEquals("loaded", load(update, newer));
		assertEquals(8, update.getLoadedRevision());
		assertEquals(first.items.size(), newer.items.size());
	}

	@Test
	public void truncatedTileFileIsRejectedAndDownloadedAgain() throws Exception {
		Outcome first = new Outcome();
		assertEquals("loaded", load(provider(first, false), first));

		File tile = new File(activity.getSharedPreferences("com.calterix.android.geoitems" + KIND, Context.MODE_PRIVATE)
				.getString("FILENAME", ""));
		RandomAccessFile file = new RandomAccessFile(tile, "rw");
		// Cutting the cached file to half its length makes it fail the provider's check on the
		// next load.
		file.setLength(file.length() / 2);
		file.close();

		Outcome truncated = new Outcome();
		// A truncated file ends the load in "error" and is deleted, so the next load finds no
		// local file and downloads again.
		assertEquals("error", load(provider(truncated, false), truncated));
		assertFalse(tile.exists());

		Outcome again = new Outcome();
		assertEquals("loaded", load(provider(again, false), again));
		assertNotNull(again.items);
		assertEquals(first.items.size(), again.items.size());
	}

	@Test
	public void aProviderStartedAgainAfterItsLoadChecksForUpdates() throws Exception {
		Outcome outcome = new Outcome();
		GeoItemProvider provider = provider(outcome, false);
		assertEquals("loaded", load(provider, outcome));

		// load() ended the worker; the same provider, started again, checks for a new revision
		provider.setOnlyLoadingUpdates(true);
		// Cleared so the loop waits for the second start's own callback instead of returning the
		// first result at once.
		outcome.result = null;
		assertEquals("cancel", load(provider, outcome));
	}
}
