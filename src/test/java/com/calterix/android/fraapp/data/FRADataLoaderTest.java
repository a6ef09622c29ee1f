/*
 * Runs the data loader against a local content service that serves a generated bundle, and checks
 * which loads reach the delegate. The serve method gives each test a fresh service, an empty
 * FRAData in use and cleared revisions. Server loads end off the test thread, so await polls
 * isPOIsLoaded before anything is asserted. Local loads are asserted as soon as loadFromLocal
 * returns.
 */
package com.calterix.android.fraapp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.calterix.android.fraapp.Screens;
import com.calterix.android.maps.MapsConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.content.ContentService;
import stubs.host.Airport;

/**
 * The loader hands a bundle to the app only when it is newer than the data in use and holds more
 * than 100 items.
 */
@RunWith(RobolectricTestRunner.class)
public class FRADataLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ContentService content;
	private File bundle;
	private Activity activity;
	/**
	 * Set by the delegate of each loader(); it stays null when a load hands nothing over, which
	 * the null assertions rely on.
	 */
	private FRAData handedOver;

	private void writeBundle(int items) throws Exception {
		// The first item is a localization entry mapping TAB.HOME to Start, and every other item
		// is a LOCATION, so 101 items give one string and 100 locations; the uid pads i to twelve
		// digits to keep each uid distinct, so i = 7 ends in 000000000007.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<geoitems>\n");
		for (int i = 1; i <= items; i++) {
			xml.append(String.format("<item lat=\"0.0\" lon=\"0.0\" level=\"0\" uid=\"00000000-0000-4000-8000-%012d\" locationid=\"1\">", i));
			if (i == 1)
				xml.append("<property key=\"KIND\" val=\"MEPLAN_LOCALIZATION\" /><property key=\"NAME\" val=\"TAB.HOME\" /><property key=\"VALUE\" val=\"Start\" />");
			else
				xml.append("<property key=\"KIND\" val=\"LOCATION\" /><property key=\"NAME\" val=\"Gate ").append(i).append("\" />");
			xml.append("</item>\n");
		}
		xml.append("</geoitems>\n");
		Files.write(bundle.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	@Before
	public void serve() throws Exception {
		bundle = folder.newFile("bundle.xml");
		folder.newFile("floorplan.txt");
		File tiles = folder.newFile("tiles.txt");
		// The single tiles entry points POIS-ENG[BUNDLE] at bundle.xml, the file that writeBundle
		// rewrites in each test.
		Files.write(tiles.toPath(), "POIS-ENG[BUNDLE] 1 1 0 1 bundle.xml\n".getBytes(StandardCharsets.UTF_8));
		content = new ContentService(tiles, 3).start();
		MapsConfig.setServerURL(content.getURL());
		// the revisions an earlier test's process saw
		Screens.forgetRevisions();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A fresh FRAData replaces whatever data an earlier test left in use, so the first load is
		// not compared with a bundle from another test.
		FRAData.setInstance(new FRAData());
	}

	@After
	public void stop() {
		// Stops this test's service; the next test's serve starts its own.
		content.stop();
	}

	private FRADataLoader loader() {
		return new FRADataLoader(activity, "", false, new FRADataLoaderDelegate() {
			public void onFRADataLoaded(FRAData input) {
				handedOver = input;
			}
		});
	}

	private static void await(FRADataLoader loader) throws Exception {
		Airport.await("the bundle", () -> loader.isPOIsLoaded != null);
	}

	@Test
	public void onlyANewerBundleOfMoreThan100ItemsIsHandedOver() throws Exception {
		writeBundle(100);
		FRADataLoader loader = loader();
		loader.loadFromServer();
		await(loader);
		assertNull("100 items are too few", handedOver);

		// 101 items pass the size check, and revision 4 makes this bundle newer than the first
		// load.
		writeBundle(101);
		content.setRevision(4);
		loader = loader();
		loader.loadFromServer();
		await(loader);
		assertEquals(4, handedOver.revision);
		assertEquals("Start", handedOver.stringsByKey.get("TAB.HOME"));

		// With the handed-over data now in use, the cached file carries the same revision, so the
		// local load finishes with TRUE but hands nothing over.
		FRAData.setInstance(handedOver);
		handedOver = null;
		loader = loader();
		loader.loadFromLocal(true);
		assertEquals(Boolean.TRUE, loader.isPOIsLoaded);
		assertNull("the cached revision is not newer", handedOver);
	}

	@Test
	public void aRefreshFromTheServerAfterTheLocalFileHandsEachItemOverOnce() throws Exception {
		writeBundle(101);
		FRADataLoader loader = loader();
		loader.loadFromServer();
		await(loader);
		assertEquals(100, handedOver.locations.size());

		loader = loader();
		// The data in use is still the empty instance, so the cached file is handed over again.
		loader.loadFromLocal(true);
		assertEquals(100, handedOver.locations.size());

		content.setRevision(4);
		// Without this reset, await would return at once on the TRUE left by loadFromLocal instead
		// of waiting for the new server load.
		loader.isPOIsLoaded = null;
		loader.loadFromServer();
		await(loader);
		assertEquals(4, handedOver.revision);
		// Still 100, not 200: each item is handed over once even though this loader already loaded
		// the same items from the local file.
		assertEquals(100, handedOver.locations.size());
	}
}
