/*
 * Checks when the onboarding slides appear for a new installation. The start helper replaces the
 * FRAData singleton with an unloaded instance, builds the app's TabsActivity and returns the
 * OnboardingActivity intents it started. The first start must send one intent, and a second start
 * after the bundle has loaded must send none. Lowering the stored helper version makes the app
 * look updated, and the slides are shown again. The slides activity is then built from that intent
 * to check its pager, its dots and its back button.
 */
package com.calterix.android.fraapp.onboarding;

import static com.calterix.android.fraapp.Screens.startApp;
import static com.calterix.android.fraapp.Screens.startedIntents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.Airport.await;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.Screens;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.tabs.TabsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.host.ShadowReceiverContext;

/**
 * The onboarding slides that TabsActivity shows once per app version; starts as a new
 * installation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class OnboardingTest {

	@Rule
	public final TestRule newInstallation = new Screens.NewInstallation().forgettingRevisions();

	/** A start of the app as a new process; the onboarding intents it started. */
	private static List<Intent> start(List<TabsActivity> started) {
		// A fresh, unloaded FRAData makes each call behave like a new process, so the app decides
		// again about loading and onboarding instead of reusing the previous start's data.
		FRAData.setInstance(new FRAData());
		FRAData.getInstance().loaded = false;
		// The started activity is recorded so the test can later use the first one as a Context
		// for settings and package information.
		TabsActivity activity = startApp();
		started.add(activity);
		return startedIntents(activity, OnboardingActivity.class);
	}

	@Test
	public void theOnboardingShowsOnTheFirstStartOfAVersionOnly() throws Exception {
		List<TabsActivity> started = new ArrayList<TabsActivity>();
		assertEquals(1, start(started).size());
		// The second start is checked only after the first start's bundle load has finished.
		await("the bundle", () -> FRAData.getInstance().isLoaded());
		assertEquals(0, start(started).size());

		// the app updated from the version before: shown again, with the bundle's slides
		FRASettings.setInt(started.get(0), FRASettings.SETTINGS_HELPERVERSION,
				started.get(0).getPackageManager().getPackageInfo(started.get(0).getPackageName(), 0).versionCode - 1);
		// With the stored helper version one below the installed versionCode (for example 41
		// against 42), the app treats this start as the first of a new version.
		List<Intent> onboarding = start(started);
		assertEquals(1, onboarding.size());
		// setup drives the slides activity through create, start and resume, so its pager and dot
		// row exist.
		OnboardingActivity slides = Robolectric.buildActivity(OnboardingActivity.class, onboarding.get(0)).setup().get();
		ViewPager pager = (ViewPager) slides.findViewById(R.id.viewPager);
		LinearLayout dots = (LinearLayout) slides.findViewById(R.id.buttonLineBottom);
		// Two slides come from the bundle, and the dot row holds one dot for each slide.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());

		// the dot of the shown slide is the selected one
		pager.setCurrentItem(1);
		// Idling runs the page-change work posted to the main looper before the dots are checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Each dot is found by a tag equal to its slide index.
		assertFalse(dots.findViewWithTag(0).isSelected());
		assertTrue(dots.findViewWithTag(1).isSelected());

		// The back button finishes the slides activity.
		slides.findViewById(R.id.buttonBack).performClick();
		assertTrue(slides.isFinishing());
	}
}
