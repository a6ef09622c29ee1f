package com.calterix.android.fraapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.listitems.ButtonMostRead;
import com.calterix.android.fraapp.tabs.NavControllerFragment;
import com.calterix.android.fraapp.tabs.TabID;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.ralnoro.mkt.mobile.sdk.SASCollector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.Airport;

/**
 * What the app's tests share: each test as a new installation against the stand-ins of
 * stubs.host.Airport, the app's starts, the texts a screen shows, the rows of its lists and taps.
 */
public final class Screens {

	private Screens() {
	}

	/**
	 * The rule of a test that starts as a new installation: each activity on a context of its own,
	 * as on a device (Robolectric's default shares the application's), the stand-ins started or
	 * the bundle published under a new revision, no data loaded.
	 */
	public static class NewInstallation extends ExternalResource {
		private boolean forgetRevisions;

		/** Also forgets the data revision the tiles provider keeps for the process. */
		public NewInstallation forgettingRevisions() {
			forgetRevisions = true;
			return this;
		}

		@Override
		protected void before() throws Exception {
			System.setProperty("robolectric.createActivityContexts", "true");
			Airport.start();
			if (forgetRevisions)
				forgetRevisions();
			FRAData.setInstance(new FRAData());
			FRAData.getInstance().loaded = false;
		}

		@Override
		protected void after() {
			System.clearProperty("robolectric.createActivityContexts");
		}
	}

	/**
	 * Shuts the marketing SDK down; its event thread (this sandbox's: the one on this class
	 * loader) ends and drops its manager before a next start, as with the end of the process.
	 */
	public static void stopCollector() throws Exception {
		SASCollector.getInstance().shutdown();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("SASCollector Event Thread")
					&& thread.getContextClassLoader() == Thread.currentThread().getContextClassLoader())
				thread.join(10000);
	}

	/** A new process: the tiles provider keeps the known data revision in a static cache. */
	public static void forgetRevisions() throws Exception {
		ReflectionHelpers.setStaticField(Class.forName("com.calterix.android.geoitems.RevisionCache"), "instance", null);
	}

	/** A start of the launcher activity; the main looper runs what it posted. */
	public static TabsActivity startApp() {
		TabsActivity activity = Robolectric.buildActivity(TabsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** A first start, which downloads the bundle; waits for it. */
	public static TabsActivity firstStart() throws Exception {
		TabsActivity activity = startApp();
		Airport.await("the bundle", () -> FRAData.getInstance().isLoaded());
		return activity;
	}

	/** The texts the view's tree shows: text views set visible, not empty, in order. */
	public static List<String> texts(View view) {
		return texts(view, new ArrayList<String>());
	}

	private static List<String> texts(View view, List<String> texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), texts);
		return texts;
	}

	/** The list of the page. */
	public static ListView list(TabsNavFragment page) {
		return (ListView) page.getView().findViewById(R.id.listView);
	}

	/** The views of the list's rows as its adapter makes them; none without an adapter. */
	public static List<View> views(ListView list) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			views.add(list.getAdapter().getView(i, null, list));
		return views;
	}

	/** Each row of the list, those of the left-out classes skipped: its view class and its texts. */
	public static List<String> rows(ListView list, Class<?>... leftOut) {
		List<String> rows = new ArrayList<String>();
		for (View row : views(list))
			if (Arrays.stream(leftOut).noneMatch(kind -> kind.isInstance(row)))
				rows.add(row.getClass().getSimpleName() + " " + texts(row));
		return rows;
	}

	/** The position of the first row of the list that shows the text. */
	public static int row(ListView list, String text) {
		return row(list, row -> texts(row).contains(text), "shows " + text);
	}

	/** The position of the first row of the list that the test accepts; what: the row it asks for. */
	public static int row(ListView list, Predicate<View> which, String what) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (which.test(list.getAdapter().getView(i, null, list)))
				return i;
		throw new AssertionError("no row " + what + " in " + rows(list));
	}

	/** Taps the row at the position; the main looper runs what the tap posted. */
	public static View tap(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	/** Taps the first row of the list that shows the text. */
	public static View tap(ListView list, String text) {
		return tap(list, row(list, text));
	}

	public static View tap(TabsNavFragment page, String text) {
		return tap(list(page), text);
	}

	/** The page on top of the tab's stack. */
	public static TabsNavFragment top(TabsActivity activity, TabID tab) {
		ArrayList<TabsNavFragment> stack = activity.getFragmentForTabID(tab);
		return stack.get(stack.size() - 1);
	}

	/** The page on top of the active tab: the one that shows. */
	public static TabsNavFragment top(TabsActivity activity) {
		return top(activity, activity.getActiveTabID());
	}

	/** The tab's frame: its title bar and menu button. */
	public static NavControllerFragment tabFrame(TabsActivity activity, TabID tab) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (fragment instanceof NavControllerFragment && fragment.getArguments().getSerializable(NavControllerFragment.TABID) == tab)
				return (NavControllerFragment) fragment;
		return null;
	}

	/** The Home tab's menu button; returns the menu. */
	public static TabsNavFragment menu(TabsActivity activity) {
		tabFrame(activity, TabID.Home).getView().findViewById(R.id.menuButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return top(activity, TabID.Home);
	}

	/** The menu, then its entry; returns the page that shows. */
	public static TabsNavFragment menuEntry(TabsActivity activity, String entry) {
		tap(menu(activity), entry);
		return top(activity);
	}

	/** Taps the Home page tile of that name and returns the screen it starts (null: none). */
	public static <T extends Activity> T openTile(TabsActivity activity, String name, Class<T> screen) {
		for (View row : views(list(activity.getFragmentForTabID(TabID.Home).get(0)))) {
			View tile = tile(row, name);
			if (tile != null) {
				tile.performClick();
				return screen == null ? null : started(activity, screen);
			}
		}
		throw new AssertionError("no tile " + name);
	}

	private static View tile(View view, String name) {
		if (view instanceof ButtonMostRead && ((TextView) view.findViewById(R.id.bottomLine)).getText().toString().equals(name))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = tile(((ViewGroup) view).getChildAt(i), name);
				if (found != null)
					return found;
			}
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

	/** The intents of the activities started since the last call that start the class. */
	public static List<Intent> startedIntents(Activity activity, Class<?> screen) {
		List<Intent> intents = new ArrayList<Intent>();
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;)
			if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
				intents.add(next);
		return intents;
	}

	/** Waits for activity to start a screen (from a thread of the app) and returns its intent. */
	public static Intent awaitStarted(Activity activity) throws Exception {
		Intent[] started = { null };
		Airport.await("a screen started", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}
}
