package com.calterix.android.fraapp.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.host.Airport;
import stubs.host.ShadowReceiverContext;

/**
 * Start-up of the launcher activity against the stand-ins with the sample data; each test starts
 * as a new installation (no cache, nothing loaded).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class TabsActivityTest {

	@Before
	public void newInstallation() throws Exception {
		// each activity on a context of its own, as on a device (Robolectric's default shares the
		// application's)
		System.setProperty("robolectric.createActivityContexts", "true");
		Airport.start();
		FRAData.setInstance(new FRAData());
		FRAData.getInstance().loaded = false;
	}

	@After
	public void sharedContexts() {
		System.clearProperty("robolectric.createActivityContexts");
	}

	private static TabsActivity launch(Intent intent) {
		TabsActivity activity = Robolectric.buildActivity(TabsActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void awaitBundle() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!FRAData.getInstance().isLoaded()) {
			if (System.currentTimeMillis() > end)
				fail("the bundle was not loaded");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static List<String> texts(View view, List<String> texts) {
		if (view instanceof TextView && view.isShown())
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), texts);
		return texts;
	}

	@Test
	public void firstStartDownloadsTheBundleAndARestartShowsTheHomePageFromTheCache() throws Exception {
		launch(null);
		awaitBundle();
		int revision = FRAData.getInstance().revision;

		// a new process: nothing loaded, the cache read while the activity is created
		FRAData.setInstance(new FRAData());
		FRAData.getInstance().loaded = false;
		ActivityController<TabsActivity> restart = Robolectric.buildActivity(TabsActivity.class).create();
		assertEquals(revision, FRAData.getInstance().revision);
		TabsActivity activity = restart.start().postCreate(null).resume().visible().get();
		shadowOf(Looper.getMainLooper()).idle();

		View home = activity.getFragmentForTabID(TabID.Home).get(0).getView();
		assertEquals("[Home]", texts(home.getRootView().findViewById(R.id.textTitle), new ArrayList<String>()).toString());
		List<String> rows = texts(home, new ArrayList<String>());
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Travel information", "Construction works at Terminal 1")));
		assertFalse(rows.toString(), rows.contains("Bauarbeiten am Terminal 1"));
	}
}
