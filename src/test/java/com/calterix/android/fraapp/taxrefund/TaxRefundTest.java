package com.calterix.android.fraapp.taxrefund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.listitems.ButtonMostRead;
import com.calterix.android.fraapp.tabs.TabID;
import com.calterix.android.fraapp.tabs.TabsActivity;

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
 * The tax refund calculator, opened from its Home page tile; the exchange rate comes from the
 * currency stand-in (7.85 CNY for one EUR). Each test starts as a new installation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class TaxRefundTest {

	@Before
	public void newInstallation() throws Exception {
		System.setProperty("robolectric.createActivityContexts", "true");
		Airport.start();
		FRAData.setInstance(new FRAData());
		FRAData.getInstance().loaded = false;
	}

	@After
	public void sharedContexts() {
		System.clearProperty("robolectric.createActivityContexts");
	}

	/** First start (downloads the bundle), then a new process that builds Home from the cache. */
	public static TabsActivity launch() throws Exception {
		// a new process: the tiles provider keeps the known data revision in a static cache
		ReflectionHelpers.setStaticField(Class.forName("com.calterix.android.geoitems.RevisionCache"), "instance", null);
		return Airport.launch();
	}

	private static View find(View view, String text) {
		if (view instanceof ButtonMostRead && ((TextView) view.findViewById(R.id.bottomLine)).getText().toString().equals(text))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the Home page tile of that name and returns the screen it starts (null: none). */
	public static <T extends Activity> T openTile(TabsActivity activity, String name, Class<T> screen) {
		ListView list = (ListView) activity.getFragmentForTabID(TabID.Home).get(0).getView().findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View tile = find(list.getAdapter().getView(i, null, list), name);
			if (tile != null) {
				tile.performClick();
				return screen == null ? null : started(activity, screen);
			}
		}
		fail("no tile " + name);
		return null;
	}

	/** Builds the screen that activity started last, which must be of that class; forgets the rest. */
	public static <T extends Activity> T started(Activity activity, Class<T> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).clearNextStartedActivities();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T opened = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return opened;
	}

	/** Waits for activity to start a screen (from a thread of the app) and returns its intent. */
	public static Intent awaitStarted(Activity activity) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null)
				return intent;
			if (System.currentTimeMillis() > end)
				fail("no screen started");
			Thread.sleep(20);
		}
	}

	private static View calculator(TaxRefundActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		return list.getAdapter().getView(0, null, list);
	}

	private static String[] refund(View calculator, String price) {
		((TextView) calculator.findViewById(R.id.editText1)).setText(price);
		return new String[] { text(calculator, R.id.textReimbursem), text(calculator, R.id.textPriceAfterIn01),
				text(calculator, R.id.textSaveInForei), text(calculator, R.id.textPriceAfterIn02) };
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void aPurchaseAmountGivesTheRefundOfItsBand() throws Exception {
		View calculator = calculator(openTile(launch(), "Tax refund", TaxRefundActivity.class));

		// refund, price after refund, both times the factor (1 unless a rate is loaded)
		assertEquals("[10.00€, 90.00€, 10.00, 90.00]", java.util.Arrays.toString(refund(calculator, "100")));
		assertEquals("10.00€", refund(calculator, "124.99")[0]);
		assertEquals("0.00€", refund(calculator, "24")[0]);
		assertEquals("950.00€", refund(calculator, "6999")[0]);
		// from 7500 on 14.5 %
		assertEquals("1450.00€", refund(calculator, "10000")[0]);
	}

	@Test
	@Config(qualifiers = "zh")
	public void inChineseTheCalculatorLoadsTheRateAndGivesTheAmountsInYuan() throws Exception {
		View calculator = calculator(openTile(launch(), "Tax refund", TaxRefundActivity.class));

		long end = System.currentTimeMillis() + 10000;
		while (!text(calculator, R.id.editText2).equals("7.85")) {
			if (System.currentTimeMillis() > end)
				fail("no rate, field 2: " + text(calculator, R.id.editText2));
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("[10.00€, 90.00€, 78.50, 706.50]", java.util.Arrays.toString(refund(calculator, "100")));
	}
}
