package com.calterix.android.fraapp.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.tabs.TabsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.Airport;
import stubs.host.ShadowReceiverContext;

/**
 * The onboarding slides that TabsActivity shows once per app version; starts as a new
 * installation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class OnboardingTest {

	@Before
	public void newInstallation() throws Exception {
		System.setProperty("robolectric.createActivityContexts", "true");
		Airport.start();
		ReflectionHelpers.setStaticField(Class.forName("com.calterix.android.geoitems.RevisionCache"), "instance", null);
		FRAData.setInstance(new FRAData());
		FRAData.getInstance().loaded = false;
	}

	@After
	public void sharedContexts() {
		System.clearProperty("robolectric.createActivityContexts");
	}

	/** A start of the app as a new process; the onboarding intents it started. */
	private static List<Intent> start(List<TabsActivity> started) {
		FRAData.setInstance(new FRAData());
		FRAData.getInstance().loaded = false;
		TabsActivity activity = Robolectric.buildActivity(TabsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		started.add(activity);
		List<Intent> onboarding = new ArrayList<Intent>();
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;)
			if (next.getComponent() != null && next.getComponent().getClassName().equals(OnboardingActivity.class.getName()))
				onboarding.add(next);
		return onboarding;
	}

	@Test
	public void theOnboardingShowsOnTheFirstStartOfAVersionOnly() throws Exception {
		List<TabsActivity> started = new ArrayList<TabsActivity>();
		assertEquals(1, start(started).size());
		long end = System.currentTimeMillis() + 20000;
		while (!FRAData.getInstance().isLoaded()) {
			if (System.currentTimeMillis() > end)
				fail("the bundle was not loaded");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(0, start(started).size());

		// the app updated from the version before: shown again, with the bundle's slides
		FRASettings.setInt(started.get(0), FRASettings.SETTINGS_HELPERVERSION,
				started.get(0).getPackageManager().getPackageInfo(started.get(0).getPackageName(), 0).versionCode - 1);
		List<Intent> onboarding = start(started);
		assertEquals(1, onboarding.size());
		OnboardingActivity slides = Robolectric.buildActivity(OnboardingActivity.class, onboarding.get(0)).setup().get();
		ViewPager pager = (ViewPager) slides.findViewById(R.id.viewPager);
		LinearLayout dots = (LinearLayout) slides.findViewById(R.id.buttonLineBottom);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());

		// the dot of the shown slide is the selected one
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dots.findViewWithTag(0).isSelected());
		assertTrue(dots.findViewWithTag(1).isSelected());

		slides.findViewById(R.id.buttonBack).performClick();
		assertTrue(slides.isFinishing());
	}
}
