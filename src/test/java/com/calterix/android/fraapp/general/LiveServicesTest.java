/*
 * Robolectric tests that drive the launched app against the local Airport services and check what
 * those services receive or what the app shows: a dark-site notice and its page, the survey
 * question, sending feedback, push registration after a settings toggle, and the update screen.
 * Dialogs are awaited by title through dialog, activities the app starts are built from the
 * intents that startedIntents returns, and service-side collections are read under their own lock,
 * since the service fills them on other threads. The After method clears the dark-site event both
 * in the service and in the updater's static field, so no event carries over into the next test.
 */
package com.calterix.android.fraapp.general;

import static com.calterix.android.fraapp.Screens.menuEntry;
import static com.calterix.android.fraapp.Screens.startedIntents;
import static com.calterix.android.fraapp.Screens.tap;
import static com.calterix.android.fraapp.Screens.texts;
import static com.calterix.android.fraapp.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.Airport.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.Screens;
import com.calterix.android.fraapp.darksite.DarksiteActivity;
import com.calterix.android.fraapp.darksite.DarksiteLiveScreenUpdater;
import com.calterix.android.fraapp.darksite.DarksiteNotificationActivity;
import com.calterix.android.fraapp.data.BroadcastEvents;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAMac;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.feedback.FeedbackFragment;
import com.calterix.android.fraapp.listitems.DarksiteItem;
import com.calterix.android.fraapp.listitems.FeedbackItemItem;
import com.calterix.android.fraapp.more.SettingsFragment;
import com.calterix.android.fraapp.more.UpdateActivity;
import com.calterix.android.fraapp.tabs.TabID;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.maps.MapsConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.content.ContentService;
import stubs.host.Airport;
import stubs.host.ShadowReceiverContext;

/**
 * The app's live services as the running app uses them, against their stand-ins: the dark-site
 * notice, the survey, feedback and the push settings. Each test starts as a new installation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class LiveServicesTest {

	/**
	 * Holds the files of the content server built in the last test, which lists a bundle it cannot
	 * serve.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Rule
	public final TestRule newInstallation = new Screens.NewInstallation().forgettingRevisions();

	@After
	public void noDarksiteEvent() {
		Airport.darksite.setEvent(null, null, null);
		// The static event is cleared as well, since a static value would otherwise survive into
		// the next test.
		DarksiteLiveScreenUpdater.event = null;
	}

	private static AlertDialog dialog(String title) throws Exception {
		// String.valueOf turns a null title into "null", so a dialog without a title is never
		// matched and never fails the comparison with an exception.
		await("the dialog " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void anActiveDarksiteEventShowsItsNoticeOnceAndItsPageFromTheHomePage() throws Exception {
		// The arguments are the title, the page text and the notice text: the notice dialog shows
		// the third and the event's page shows the second.
		Airport.darksite.setEvent("Airport closed", "No departures until 18:00.", "No departures until 18:00 (plain).");
		TabsActivity activity = Airport.launch();

		List<Intent> notices = new ArrayList<Intent>();
		// addAll returns true only if it added an intent, so the await ends once at least one
		// notice was started.
		await("the notice", () -> notices.addAll(startedIntents(activity, DarksiteNotificationActivity.class)));
		Robolectric.buildActivity(DarksiteNotificationActivity.class, notices.get(0)).setup();
		AlertDialog notice = dialog("Airport closed");
		assertEquals("No departures until 18:00 (plain).", shadowOf(notice).getMessage().toString());

		// the next poll finds the same event: no second notice
		BroadcastEvents.fireEvent(activity, BroadcastEvents.ACTION_LIVESCREEN_DARKSITE_UPDATED);
		shadowOf(Looper.getMainLooper()).idle();
		// Firing the update again for the same event starts no further notice.
		assertEquals(0, startedIntents(activity, DarksiteNotificationActivity.class).size());

		// the Home page's warning row opens the event's page
		TabsNavFragment home = activity.getFragmentForTabID(TabID.Home).get(0);
		// tap returns the tapped row, which for the warning is a DarksiteItem.
		View warning = tap(home, "Airport closed");
		assertTrue(warning instanceof DarksiteItem);
		Activity page = Robolectric.buildActivity(DarksiteActivity.class, startedIntents(activity, DarksiteActivity.class).get(0)).setup().get();
		List<String> rows = texts(page.findViewById(R.id.listView));
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Airport closed", "No departures until 18:00.")));

		// once the event has ended, the next event is noticed again
		Airport.darksite.setEvent(null, null, null);
		// Once a poll finds no event, the flag that the dialog was shown goes back to false; the
		// flag defaults to true.
		poll(() -> !FRASettings.get(activity, FRASettings.SETTINGS_DARKSITE_DIALOG_SHOWN, true));
		Airport.darksite.setEvent("Fog", "Delays expected.", "Delays expected.");
		// With the flag cleared, a new event starts a notice again.
		poll(() -> startedIntents(activity, DarksiteNotificationActivity.class).size() == 1);
	}

	/** One more poll of the dark-site service, as the app's poller does every five minutes. */
	private static void poll(Callable<Boolean> done) throws Exception {
		// Runs one poll directly on this thread instead of waiting for a schedule, then cancels
		// the updater so it cannot run again.
		DarksiteLiveScreenUpdater updater = new DarksiteLiveScreenUpdater();
		updater.run();
		await("the poll", done);
		updater.cancel();
	}

	@Test
	public void aDueSurveyAsksAndTheAnswerIsStored() throws Exception {
		TabsActivity activity = Airport.launch();

		AlertDialog ask = dialog("Survey");
		assertEquals("Would you take part in a short survey about the app?", shadowOf(ask).getMessage().toString());
		// Agreeing to the survey stores the answer with the service and opens the survey's page.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The answer is stored under the device's id from FRAMac.
		await("the stored answer", () -> "Executed".equals(Airport.survey.answers.get(FRAMac.getMac(activity))));
		// taking part opens the survey's page
		Intent survey = shadowOf(activity).getNextStartedActivity();
		// Intents other than a view are skipped, since the app may start other activities first.
		while (survey != null && !Intent.ACTION_VIEW.equals(survey.getAction()))
			survey = shadowOf(activity).getNextStartedActivity();
		assertTrue(survey.getDataString().endsWith("/survey.html"));
	}

	@Test
	public void feedbackIsSentOnlyWithAComment() throws Exception {
		TabsActivity activity = Airport.launch();
		TabsNavFragment page = menuEntry(activity, "Feedback");
		assertTrue(page instanceof FeedbackFragment);

		ListView list = (ListView) page.getView().findViewById(R.id.listView);
		// The first child of the feedback list is the form.
		FeedbackItemItem form = (FeedbackItemItem) list.getChildAt(0);
		View send = form.findViewById(R.id.buttonSend);
		// the comment is required: no sending while it is empty
		((EditText) form.findViewById(R.id.textField02)).setText("traveller@mail.example");
		assertFalse(send.isEnabled());
		((EditText) form.findViewById(R.id.textField01)).setText("The map helped me find my gate.");
		assertTrue(send.isEnabled());

		send.performClick();
		await("the feedback", () -> {
			// The service adds received forms on its own thread, so the list is read under its
			// lock.
			synchronized (Airport.feedback.received) {
				for (Map<String, String> feedback : Airport.feedback.received)
					if ("The map helped me find my gate.".equals(feedback.get("Anmerkung")))
						return "traveller@mail.example".equals(feedback.get("EMail"));
			}
			return false;
		});
		// Confirming the thank-you dialog closes the feedback page.
		dialog("Thank you").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(top(activity) instanceof FeedbackFragment);
	}

	@Test
	public void aPushSettingsToggleRegistersAgainWithTheNewSetting() throws Exception {
		TabsActivity activity = Airport.launch();
		String device = FRAMac.getMac(activity);
		// The start registers the device with flight pushes on; registration returns an empty
		// string until then, so the comparison is safe to repeat.
		await("the start's registration", () -> registration(device, "pushFlights").equals("true"));

		TabsNavFragment settings = menuEntry(activity, "Settings");
		assertTrue(settings instanceof SettingsFragment);
		tap(settings, "Flight updates");

		await("the new registration", () -> registration(device, "pushFlights").equals("false"));
		// Only the toggled setting changes; travel info pushes stay on.
		assertEquals("true", registration(device, "pushTravelInfos"));
		assertFalse(FRASettings.get(activity, FRASettings.SETTINGS_PUSH_FLIGHTS, true));
	}

	private static String registration(String device, String name) {
		// The watchlist service writes registrations from its own thread, so they are read under
		// its lock.
		synchronized (Airport.watchlist) {
			Map<String, String> registration = Airport.watchlist.pushProviders.get(device);
			return registration == null ? "" : registration.get(name);
		}
	}

	@Test
	public void theUpdateScreenFindsNoUpdateThenANewContentRevision() throws Exception {
		TabsActivity activity = Airport.launch();
		// The bundle revision loaded at launch, compared after each update attempt.
		int loaded = FRAData.getInstance().revision;

		OpenExecuter.execute(OpenExecuter.CommandID_Update, false); // not in the menu: the menu leaves UPDATE out
		Activity update = Robolectric.buildActivity(UpdateActivity.class, startedIntents(activity, UpdateActivity.class).get(0)).setup().get();
		ListView list = (ListView) update.findViewById(R.id.listView);
		assertTrue(texts(list).containsAll(Arrays.asList("Airport data", "Look for new airport data now.")));
		tap(list, "Look for an update");
		await("no update", () -> texts(list).containsAll(Arrays.asList("No update", "Your airport data is up to date.")));
		// Finding no update leaves the loaded revision as it was.
		assertEquals(loaded, FRAData.getInstance().revision);
		tap(list, "Close");
		// Close finishes the update activity.
		assertTrue(update.isFinishing());

		Airport.start(); // once the start's loads are done, the content server publishes a new revision
		OpenExecuter.execute(OpenExecuter.CommandID_Update, false);
		update = Robolectric.buildActivity(UpdateActivity.class, startedIntents(activity, UpdateActivity.class).get(0)).setup().get();
		ListView next = (ListView) update.findViewById(R.id.listView);
		tap(next, "Look for an update");
		await("the update", () -> texts(next).contains("Updated"));
		// After the content server publishes a new revision, the update loads it.
		assertTrue(FRAData.getInstance().revision > loaded);
	}

	@Test
	public void theUpdateScreenReportsANewRevisionThatCannotBeLoaded() throws Exception {
		TabsActivity activity = Airport.launch();
		Airport.start(); // the start's loads are done
		// a content server with a new revision whose bundle file it cannot serve
		File tiles = folder.newFile("tiles.txt");
		folder.newFile("floorplan.txt");
		Files.write(tiles.toPath(), "POIS-ENG[BUNDLE] 1 1 0 1 missing.xml\n".getBytes(StandardCharsets.UTF_8));
		ContentService broken = new ContentService(tiles, 1000).start();
		// The app is pointed at this server, so the update finds its new revision and then fails
		// to load the bundle.
		MapsConfig.setServerURL(broken.getURL());
		try {
			OpenExecuter.execute(OpenExecuter.CommandID_Update, false);
			Activity update = Robolectric.buildActivity(UpdateActivity.class, startedIntents(activity, UpdateActivity.class).get(0)).setup().get();
			ListView list = (ListView) update.findViewById(R.id.listView);
			tap(list, "Look for an update");
			await("the failure", () -> texts(list).containsAll(Arrays.asList("Update failed", "Try again")));
		} finally {
			// The broken server is stopped and the app's server address restored even if the await
			// fails.
			broken.stop();
			// the next start sees the content server's revisions again
			Screens.forgetRevisions();
			MapsConfig.setServerURL(Airport.content.getURL());
		}
	}
}
