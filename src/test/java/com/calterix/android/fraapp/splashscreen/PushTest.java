/*
 * Exercises push handling with Robolectric. A token refresh through MyInstanceIDService queues a
 * registration job; run by hand, that job stores the registration and the FCM token and passes the
 * token to the marketing SDK, which sends it to the tag server. Pushes are injected as the RECEIVE
 * broadcast and end up as a notification, a FlightNotificationActivity or a marketing in-app
 * message, depending on the extra's key and on whether the app is in the background. Toggling a
 * setting re-registers with the watchlist service. The @Before method runs before each test,
 * setting the shared application field, initializing the marketing SDK against it and installing a
 * Play services package.
 */
package com.calterix.android.fraapp.splashscreen;

import static com.calterix.android.fraapp.Screens.menuEntry;
import static com.calterix.android.fraapp.Screens.started;
import static com.calterix.android.fraapp.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.Airport.await;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calterix.android.fraapp.Screens;
import com.calterix.android.fraapp.data.FRAMac;
import com.calterix.android.fraapp.flights.FlightNotificationActivity;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralnoro.mkt.mobile.sdk.SASCollector;
import com.ralnoro.mkt.mobile.sdk.SASCollectorIntentService;
import com.ralnoro.mkt.mobile.sdk.iam.LargeMessageFragment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.host.Airport;
import stubs.host.ShadowPlayServices;
import stubs.host.ShadowReceiverContext;

/**
 * Push: registration on a token refresh, a push arriving as the notification hub's broadcast
 * (flight message, marketing in-app message), and the push settings sent to the watchlist
 * service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowReceiverContext.class, ShadowPlayServices.class })
public class PushTest {

	// The current test's application, set before each test and used by push, notifications and
	// inBackground.
	private Application application;

	// Each test starts as a new installation.
	@Rule
	public final TestRule newInstallation = new Screens.NewInstallation();

	@Before
	public void marketingAndPlayServices() throws Exception {
		application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.INTERNET);
		// The SDK is a singleton that can outlive a test's application; if it was set up for an
		// earlier one, it is stopped so it can be initialized again for this one.
		if (SASCollector.getInstance().isInitialized() && SASCollector.getInstance().getApplication() != application)
			Screens.stopCollector();
		if (!SASCollector.getInstance().isInitialized())
			SASCollector.getInstance().initialize(application);
		// Pointed at the test host's tag server, where the token test later reads the sent token.
		SASCollector.getInstance().setTagServer(Airport.tagServer.getURL());
		// a device with Play services
		PackageInfo playServices = new PackageInfo();
		// Installing a package with this name makes the device appear to have Play services.
		playServices.packageName = "com.google.android.gms";
		shadowOf(application.getPackageManager()).installPackage(playServices);
	}

	/** The notification hub delivers a push with the extras. */
	private void push(String key, String value) {
		// The messaging library's receive action; the category set to the app's package addresses
		// the broadcast to this app.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.addCategory(application.getPackageName());
		push.putExtra(key, value);
		application.sendBroadcast(push);
		// Idling the main looper delivers the broadcast before push returns, so callers can check
		// the effects right away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void inBackground() {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				application.getPackageName(), android.os.Process.myPid(), null);
		// Marks this process as cached, not in the foreground, so a push is handled as arriving in
		// the background.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
	}

	/** The system runs a service started with the intent. */
	private static void run(Intent started) {
		// Creates the SDK's intent service and runs one start command for the intent, with flags 0
		// and start id 1.
		Robolectric.buildService(SASCollectorIntentService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void aTokenRefreshRegistersWithTheHubAndTheMarketingSdk() throws Exception {
		// Delivers the instance-id event that a token refresh raises.
		Robolectric.buildService(MyInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);

		// the registration is queued as the job of RegistrationIntentService; the system runs it
		JobInfo job = ((JobScheduler) application.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(8);
		// The job is looked up by id 8; a null means the refresh queued no registration.
		assertNotNull("no registration job", job);
		assertEquals(RegistrationIntentService.class.getName(), job.getService().getClassName());
		// The device MAC is passed to the job as the MAC extra, and the expected hub tag is built
		// from it.
		String mac = FRAMac.getMac(application);
		// onHandleWork is called directly, doing what the scheduler would do when it runs the job.
		Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleWork(new Intent().putExtra("MAC", mac));

		String token = FirebaseInstanceId.getInstance().getToken();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
		String registration = prefs.getString("registrationID", null);
		assertNotNull(registration);
		// The stored FCM token must equal the current token.
		assertEquals(token, prefs.getString("FCMtoken", null));
		// the hub keeps the registration with the device's tag
		SharedPreferences hub = application.getSharedPreferences("com.microsoft.windowsazure.messaging." + NotificationSettings.HubName, Context.MODE_PRIVATE);
		// The tag is A followed by the MAC without colons; for example, aa:bb:cc:dd:ee:ff becomes
		// Aaabbccddeeff.
		assertEquals("A" + mac.replace(":", ""), hub.getString("tags:" + registration, null));

		// the marketing SDK sends the token to the tag server
		Intent sendToken = shadowOf(application).getNextStartedService();
		assertEquals(SASCollectorIntentService.ACTION_SEND_TOKEN, sendToken.getAction());
		// The send-token service is run by hand, since Robolectric only records the start.
		run(sendToken);
		String tenant = SASCollector.getInstance().getTenantID(), device = SASCollector.getInstance().getDeviceID();
		// The token reaches the tag server asynchronously, so the test polls for it.
		await("the token at the tag server", () -> Airport.tagServer.getToken(tenant, device) != null);
		// The server holds the token with the prefix Android-.
		assertEquals("Android-" + token, Airport.tagServer.getToken(tenant, device));
	}

	@Test
	public void aFlightPushInTheBackgroundPostsANotificationOnTheFraChannel() throws Exception {
		TabsActivity activity = Airport.launch();
		inBackground();

		// The first line of the message extra becomes the notification's title and the rest its
		// text.
		push("message", "Gate changed\nLH 400 now boards at B12");

		List<Notification> posted = notifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("fra", notification.getChannelId());
		assertEquals("Gate changed", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("LH 400 now boards at B12", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Drains every started activity to make sure that, in the background, the push does not
		// open the message screen directly.
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
			assertNotEquals(FlightNotificationActivity.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
		// opening it shows the message
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(FlightNotificationActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Gate changed\nLH 400 now boards at B12", open.getStringExtra("MESSAGE"));
	}

	@Test
	public void aFlightPushInTheForegroundOpensTheMessage() throws Exception {
		TabsActivity activity = Airport.launch();

		// In the foreground, the message screen opens at once and shows the br tag as a line break
		// in its dialog.
		push("message", "Flight LH 400<br>now departs at 10:45");

		started(activity, FlightNotificationActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Flight LH 400\nnow departs at 10:45", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void aMarketingPushGoesToTheMarketingSdkAndItsButtonOpensTheDeepLink() throws Exception {
		TabsActivity activity = Airport.launch();
		// A resource URL on the test classpath serves as the message's graphic, so the image load
		// has a real file to read.
		String graphic = getClass().getClassLoader().getResource("com/ralnoro/mkt/mobile/sdk/res/ic_mm_close.png").toString();

		push("MobileMessage", "{\"template\":\"creative.mobileInAppMessage.large\",\"creativeId\":\"cr9\","
				+ "\"content\":{\"graphic\":\"" + graphic + "\",\"title\":\"Departures\",\"body\":\"Your gate is open\"},"
				+ "\"actions\":[{\"label\":\"Show\",\"link\":\"fraapp://departures\",\"event\":\"iam_departures\"}]}");

		// A marketing push posts no notification.
		assertTrue(notifications().isEmpty());
		// A one-element array lets the lambda keep the fragment it finds.
		LargeMessageFragment[] message = { null };
		// The fragment is found under the SDK's tag, and the wait lasts until its view exists.
		await("the message", () -> (message[0] = (LargeMessageFragment) activity.getFragmentManager().findFragmentByTag("sas.mobile.message.tag")) != null
				&& message[0].getView() != null);
		findButton(message[0].getView(), "Show").performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent deepLink = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, deepLink.getAction());
		assertEquals("fraapp://departures", deepLink.getDataString());
		// The app's manifest resolves the deep link to TabsActivity.
		assertEquals(TabsActivity.class.getName(), application.getPackageManager().resolveActivity(deepLink, 0).activityInfo.name);
	}

	// Depth-first search of the view tree for the first Button whose text equals the label;
	// returns null if none matches.
	private static Button findButton(View view, String label) {
		if (view instanceof Button && label.equals(((Button) view).getText().toString()))
			return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button button = findButton(((ViewGroup) view).getChildAt(i), label);
				if (button != null)
					return button;
			}
		return null;
	}

	@Test
	public void aPushToggleInTheSettingsTellsTheWatchlistServiceToStopThatKind() throws Exception {
		TabsActivity activity = Airport.launch();
		String mac = FRAMac.getMac(activity);
		// the start-up registration first, with every kind
		await("the registration", () -> Airport.watchlist.pushProviders.containsKey(mac));
		// Flight pushes start out on.
		assertEquals("true", Airport.watchlist.pushProviders.get(mac).get("pushFlights"));
		// Tapping the Flight updates entry in Settings turns flight pushes off.
		tap(menuEntry(activity, "Settings"), "Flight updates");

		// The new registration replaces the MAC's entry, so the test waits until pushFlights reads
		// false.
		await("the new registration", () -> "false".equals(Airport.watchlist.pushProviders.get(mac).get("pushFlights")));
		Map<String, String> registration = Airport.watchlist.pushProviders.get(mac);
		// Kinds that were not toggled stay on.
		assertEquals("true", registration.get("pushTravelInfos"));
		// The device token is the same A-plus-MAC tag that the hub uses.
		assertEquals("A" + mac.replace(":", ""), registration.get("deviceToken"));
	}
}
