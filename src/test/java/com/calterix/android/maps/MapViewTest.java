/*
 * Tests the map view and the loading code beneath it against a local content server that each test
 * starts in startContent and stops in stopContent. The first test lays a MapView out at 480 by 800
 * pixels, draws it into a bitmap of the same size and reads back the colour at a projected point,
 * first on level 2 and then on level 1. The other two tests each break one download on purpose and
 * check that the next request gets a complete result, for an image and for a map tile.
 */
package com.calterix.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import stubs.content.ContentService;

/**
 * The map view draws the floor-plan tiles of its current level, as the content stand-in renders
 * them from stubs/content/floorplan.txt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {
	private ContentService content;

	/**
	 * The server URL is set before any map code runs, so every request in a test goes to this
	 * test's own server, except where a test later points the URL elsewhere.
	 */
	@Before
	public void startContent() throws Exception {
		File tiles = new File(MapViewTest.class.getResource("/stubs/content/tiles.txt").toURI());
		content = new ContentService(tiles, 3).start();
		MapsConfig.setServerURL(content.getURL());
		// the shared tile overlay of a map an earlier test left attached
		ReflectionHelpers.setStaticField(ImageTilesOverlay.class, "instance", null);
	}

	@After
	public void stopContent() {
		content.stop();
	}

	/** Draws frames until the pixel at the point has the colour, or gives up after 20 s. */
	private static boolean showsColour(MapView map, Canvas canvas, Bitmap screen, GeoPoint point, int colour)
			throws InterruptedException {
		// Each pass draws a frame, idles the main looper so posted load results are applied, and
		// then samples one pixel. A colour counts as a match when red, green and blue each differ
		// by less than 8, and alpha is ignored. For 0x3c963c (60, 150, 60), a pixel of (64, 146,
		// 60) matches. A point off the bitmap reads as 0, which only a near-black colour could
		// match.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			map.onMyDraw(canvas);
			shadowOf(Looper.getMainLooper()).idle();
			Point p = map.getProjection().toPixels(point);
			int pixel = p.x >= 0 && p.y >= 0 && p.x < screen.getWidth() && p.y < screen.getHeight() ? screen.getPixel(p.x, p.y) : 0;
			if (Math.abs(Color.red(pixel) - Color.red(colour)) < 8 && Math.abs(Color.green(pixel) - Color.green(colour)) < 8
					&& Math.abs(Color.blue(pixel) - Color.blue(colour)) < 8)
				return true;
			// The sleep gives background downloads time to finish before the next frame is drawn.
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	public void drawsTheFloorPlanTilesOfTheCurrentLevel() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapView map = new MapView(activity, "YOUR_LIVE_LOCATION_ID");
		// The view is measured and laid out at the same size as the bitmap, so projected pixels
		// index the bitmap directly and no bounds offset is needed.
		activity.setContentView(map, new LayoutParams(480, 800));
		map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 480, 800);
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);

		assertTrue(map.animateTo(new GeoPoint(50.0504, 8.5720, 2), 17));
		// inside the gate area that only level 2 has
		GeoPoint gates = new GeoPoint(50.0513, 8.5735);
		assertTrue("level 2", showsColour(map, canvas, screen, gates, 0x3c963c));

		// The same point must now show a different colour, which only happens if the tiles of the
		// new level replace the ones already drawn.
		map.setLevel(1);
		assertTrue("level 1", showsColour(map, canvas, screen, gates, 0xb4c8e6));
	}

	@Test
	public void anImageWhoseDownloadBrokeOffIsDownloadedAgain() throws Exception {
		// The image bytes are fetched from the content server while it is still the configured
		// server, before the URL is redirected to the local socket below.
		final byte[] png = new URL(content.getURL() + "/icon_pin.png").openStream().readAllBytes();
		// Port 0 takes any free port on the loopback address, and the backlog of 2 matches the two
		// requests served.
		final ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			for (int i = 0; i < 2; i++)
				try (Socket client = server.accept()) {
					// The request is read once and not parsed; the reply is the same whatever was
					// asked.
					client.getInputStream().read(new byte[4096]);
					// Both replies announce one chunk of the full image length. The first one
					// writes only 16 bytes and then closes the socket at the end of the try block,
					// so the client sees a chunk that is cut short and never terminated.
					client.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
							+ Integer.toHexString(png.length) + "\r\n").getBytes());
					// the first answer breaks off after the first bytes of the image
					client.getOutputStream().write(png, 0, i == 0 ? 16 : png.length);
					client.getOutputStream().write((i == 0 ? "" : "\r\n0\r\n\r\n").getBytes());
				} catch (Exception e) {
				}
		}).start();
		// From here on the image lookups go to the two-answer socket server.
		MapsConfig.setServerURL("http://127.0.0.1:" + server.getLocalPort());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The result of this first call is ignored because its download breaks off.
		BitmapTools.getGOinsideImage(activity, "icon_pin.png");
		Bitmap again = BitmapTools.getGOinsideImage(activity, "icon_pin.png");
		server.close();
		// The width only matches the full image if the second call downloaded it again and did not
		// return the cut-off first attempt.
		assertEquals(32, again.getWidth());
	}

	@Test
	public void aTileThatFailsToLoadIsLoadedAgainInTheNextPass() throws Exception {
		// Clearing the cache singleton makes it start over, so it reads the broken file written
		// below instead of any entry kept by an earlier test.
		ReflectionHelpers.setStaticField(RevisionCache.class, "instance", null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the buildings tile (the fourth of tiles.txt) on disk, broken as by a download cut short
		Files.write(new File(DirTools.getRevisionDir(activity, 3) + "/" + HashTools.GetHash(content.getURL() + "/tiles/3/3")).toPath(),
				new byte[] { 1, 2, 3 });
		final ArrayList<GeoItem> loaded = new ArrayList<GeoItem>();
		GeoItemProvider provider = new GeoItemProvider(new MapView(activity, "YOUR_LIVE_LOCATION_ID"), "BUILDINGS", new int[] { 12 },
				new IGeoItemProviderCallback() {
					public void OnLoaded(ArrayList<GeoItem> items) {
						loaded.addAll(items);
					}

					public void OnCancel() {
					}

					public void OnError() {
					}
				});
		provider.start(12, 50.0504, 8.5720, 50.0504, 8.5720);
		// Polls for up to 20 s and idles the main looper on each pass so the callback can run. A
		// non-empty list means the tile was fetched despite the broken file on disk.
		long end = System.currentTimeMillis() + 20000;
		while (loaded.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The provider is stopped before the assertion so its loading does not continue after
		// stopContent.
		provider.stop();
		assertFalse(loaded.isEmpty());
	}
}
