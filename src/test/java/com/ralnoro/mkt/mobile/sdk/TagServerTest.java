/*
 * Drives the collector singleton against local tag servers and checks what those servers record:
 * page loads, events queued in SQLite while the server is down and sent later, ad spot requests,
 * the tenant shutdown reply, in-app message actions, geofence enter and exit, and the boot
 * broadcast. The collector outlives each test, so setUp re-initializes it for the current
 * Application and tearDown stops every server started through startServer and clears the messaging
 * delegate. Results are read through polling helpers that retry for about 10 s, idle the main
 * looper between tries and return null or false on timeout, which the tests then assert against.
 */
package com.ralnoro.mkt.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.webkit.WebView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.Screens;
import com.google.android.gms.location.Geofence;
import com.calterix.android.fraapp.listitems.SasSpotItem;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemKind;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.ralnoro.mkt.mobile.sdk.ads.SASCollectorAd;
import com.ralnoro.mkt.mobile.sdk.database.EventsDataSource;
import com.ralnoro.mkt.mobile.sdk.domain.EventMeta;
import com.ralnoro.mkt.mobile.sdk.domain.MobileEvent;
import com.ralnoro.mkt.mobile.sdk.domain.SimpleGeofence;
import com.ralnoro.mkt.mobile.sdk.iam.LargeMessageFragment;
import com.ralnoro.mkt.mobile.sdk.iam.SASMobileMessagingDelegate;
import com.ralnoro.mkt.mobile.sdk.iam.SmallMessageFragment;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import stubs.host.ShadowPlayServices;
import stubs.host.ShadowPlayServicesClient;
import stubs.tagserver.TagService;

/**
 * The collector's jobs against the tag server stand-in: page views, the offline queue, the ad row,
 * the server's kill switch and in-app messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MonitoredMultiDexApplication.class)
public class TagServerTest {

    /**
     * Every server started for the current test; tearDown stops each one. A test that stops a
     * server itself removes it from this list first.
     */
    private final List<TagService> servers = new ArrayList<TagService>();

    @Before
    public void setUp() throws Exception {
        // MonitoredMultiDexApplication (ParseApplication's base) initializes the collector at start;
        // Robolectric grants no install-time permission, so INTERNET is granted here and the
        // start-up initialize repeated, for this test's application
        Application application = RuntimeEnvironment.getApplication();
        SASCollector collector = SASCollector.getInstance();
        // Robolectric creates a new Application for each test while the collector singleton lives
        // on, so a collector bound to an earlier Application is stopped and set up again. It is
        // also set up again when an earlier test, such as the shutdown test, left it switched off.
        if (collector.isInitialized() && collector.getApplication() != application) {
            Screens.stopCollector();
        }
        if (!collector.isInitialized()) {
            Shadows.shadowOf(application).grantPermissions(Manifest.permission.INTERNET);
            collector.initialize(application);
        }
        assertTrue(collector.isInitialized());
    }

    @After
    public void tearDown() {
        for (TagService server : servers) {
            server.stop();
        }
        // Clearing the delegate stops a later message from writing into an array that belonged to
        // an earlier test.
        SASCollector.getInstance().setMobileMessagingDelegate(null);
    }

    private TagService startServer() throws Exception {
        // The server starts with no places, and the collector is pointed at it. If a test calls
        // this twice, the second server replaces the first as the target.
        TagService server = new TagService(new ArrayList<TagService.Place>()).start();
        servers.add(server);
        SASCollector.getInstance().setTagServer(server.getURL());
        return server;
    }

    /**
     * Up to 100 tries at 100 ms each. An event matches when its type is equal and its detail under
     * the given name equals the value; a missing detail never matches.
     */
    private static TagService.Event awaitEvent(TagService server, String type, String name, String value)
            throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (TagService.Event event : server.getEvents()) {
                if (type.equals(event.eventType) && value.equals(event.details.get(name))) {
                    return event;
                }
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return null;
    }

    private static TagService.Event awaitLoad(TagService server, String uri) throws InterruptedException {
        // A load's uri is the application ID, a slash and the page path. For example,
        // newPage("de/home") is expected as "<applicationID>/de/home".
        return awaitEvent(server, "load", "uri", SASCollector.getInstance().getApplicationID() + "/" + uri);
    }

    /**
     * Polls the offline store up to 100 times. Each poll opens the data source, reads the recent
     * events and closes it while holding the data source's lock, and only then scans the list.
     */
    private static boolean storedOffline(String uri) throws InterruptedException {
        String expected = SASCollector.getInstance().getApplicationID() + "/" + uri;
        EventsDataSource dataSource = EventsDataSource.getInstance();
        for (int i = 0; i < 100; i++) {
            synchronized (dataSource) {
                dataSource.open();
                List<MobileEvent> stored = dataSource.getRecentEvents();
                dataSource.close();
                for (MobileEvent event : stored) {
                    EventMeta eventUri = event.getEventDetail("uri");
                    if (eventUri != null && expected.equals(eventUri.getValue())) {
                        return true;
                    }
                }
            }
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Depth-first search in child order that returns the first Button whose text equals the label,
     * or null.
     */
    private static Button findButton(View view, String label) {
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i), label);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    @Test
    public void pageViewReachesTheTagServerAsLoadEvent() throws Exception {
        TagService server = startServer();

        // as general.TrackingTools sends a page: lang/area/module/detail
        SASCollector.getInstance().newPage("de/flights/departures/LH400");

        // Besides the uri, the load must carry the collector's own tenant and device IDs and a
        // load ID.
        TagService.Event load = awaitLoad(server, "de/flights/departures/LH400");
        assertNotNull("no load event at the tag server", load);
        assertEquals(SASCollector.getInstance().getTenantID(), load.tenant);
        assertEquals(SASCollector.getInstance().getDeviceID(), load.deviceId);
        assertNotNull(load.loadId);
    }

    @Test
    public void eventsForAnUnreachableServerAreKeptAndDeliveredLater() throws Exception {
        // The server is stopped right away, so its URL stays configured but unreachable when the
        // page view is sent.
        TagService gone = startServer();
        gone.stop();
        // Removed from the list so tearDown does not stop it a second time.
        servers.remove(gone);

        SASCollector.getInstance().newPage("de/shopping/offline");
        assertTrue("event not kept in SQLite", storedOffline("de/shopping/offline"));

        // Starting this server makes it the new target, and the next page view has to bring the
        // kept event with it. The order in which the two events arrive is not checked.
        TagService server = startServer();
        SASCollector.getInstance().newPage("de/shopping/online");

        assertNotNull(awaitLoad(server, "de/shopping/online"));
        assertNotNull("kept event not delivered", awaitLoad(server, "de/shopping/offline"));
    }

    @Test
    public void adRowLoadsItsSpotAndReportsIt() throws Exception {
        TagService server = startServer();
        // the screen's page view opens the session with the tag server that spot requests wait for
        SASCollector.getInstance().newPage("de/home");
        assertNotNull(awaitLoad(server, "de/home"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SasSpotItem row = (SasSpotItem) LayoutInflater.from(activity).inflate(R.layout.list_sas_spot, null);
        activity.setContentView(row);
        SASCollectorAd ad = (SASCollectorAd) row.findViewById(R.id.sasAd);
        // The ad is hidden first, so the later VISIBLE check only passes if the ad shows itself
        // once its page has finished.
        ad.setVisibility(View.GONE);
        // Setting the table item with spot ID "home_banner" is what starts the spot request.
        row.setTableItem(new TableItem(TableItemKind.SasSpotItem, null).add(TableItemProperty.SasId, "home_banner"));

        WebView webView = ad.getWebView();
        ShadowWebView shadowWebView = Shadows.shadowOf(webView);
        // Waits up to about 10 s for the ad's HTML to be handed to the web view.
        for (int i = 0; i < 100 && shadowWebView.getLastLoadDataWithBaseURL() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        ShadowWebView.LoadDataWithBaseURL content = shadowWebView.getLastLoadDataWithBaseURL();
        assertNotNull("no ad content in the web view", content);
        assertTrue(content.data.contains("home_banner-creative"));
        // the page has loaded
        shadowWebView.getWebViewClient().onPageFinished(webView, content.baseUrl);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The visibility check and the two spot events together show that the row both requested
        // the spot and reported showing it.
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertNotNull(awaitEvent(server, "spot_requested", "spot_id", "home_banner"));
        assertNotNull(awaitEvent(server, "spot_change", "spot_id", "home_banner"));
    }

    @Test
    public void aShutDownReplyTurnsTheCollectorOff() throws Exception {
        TagService server = startServer();
        // From now on the server answers this tenant with a shutdown reply.
        server.shutDownTenant(SASCollector.getInstance().getTenantID());

        SASCollector.getInstance().newPage("de/home");

        // The collector switches itself off on a worker thread, so the check polls for up to about
        // 10 s. The next test's setUp initializes it again.
        for (int i = 0; i < 100 && SASCollector.getInstance().isInitialized(); i++) {
            Thread.sleep(100);
        }
        assertFalse(SASCollector.getInstance().isInitialized());
        // The server recorded nothing, which means the page view that triggered the shutdown was
        // not stored as an event.
        assertTrue(server.getEvents().isEmpty());
    }

    /**
     * Hands an in-app message push to the SDK as the app's push handler does, with the delegate
     * that keeps the action's link in link[0]; returns the message's fragment once it shows.
     */
    private Fragment showMessage(Activity activity, String template, String creative, String content,
            String actions, final String[] link) throws Exception {
        pushMessage(template, creative, content, actions, link);
        return awaitMessage(activity);
    }

    private void pushMessage(String template, String creative, String content, String actions,
            final String[] link) throws Exception {
        // The delegate writes the action link into the caller's one-element array, which the test
        // reads after the click.
        SASCollector.getInstance().setMobileMessagingDelegate(new SASMobileMessagingDelegate() {
            @Override
            public void action(String actionLink) {
                link[0] = actionLink;
            }

            @Override
            public void dismissed() {
            }
        });
        // The graphic is a class-path resource URL, so the message image loads without a network
        // request.
        String graphic = getClass().getClassLoader().getResource("com/ralnoro/mkt/mobile/sdk/res/ic_mm_close.png").toString();
        Bundle push = new Bundle();
        // The JSON is built by joining strings, so content and actions must already be valid JSON
        // members. For example, template "large" gives "creative.mobileInAppMessage.large".
        push.putString("MobileMessage", "{\"template\":\"creative.mobileInAppMessage." + template + "\",\"creativeId\":\""
                + creative + "\",\"content\":{\"graphic\":\"" + graphic + "\"," + content + "},\"actions\":[" + actions + "]}");

        // The push must be accepted as an in-app message; a false return here fails the test
        // before any waiting.
        assertTrue(SASCollector.getInstance().handleMobileMessage(push));
    }

    /**
     * Up to 100 tries, looking up the fragment by its tag and waiting until it has a view.
     */
    private static Fragment awaitMessage(Activity activity) throws Exception {
        Fragment message = null;
        for (int i = 0; i < 100 && (message == null || message.getView() == null); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            message = activity.getFragmentManager().findFragmentByTag("sas.mobile.message.tag");
            Thread.sleep(100);
        }
        assertNotNull("message not shown", message);
        return message;
    }

    @Test
    public void inAppMessageShowsAndItsButtonSendsTheAction() throws Exception {
        TagService server = startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] actionLink = {null};
        Fragment message = showMessage(activity, "large", "cr7", "\"title\":\"Welcome\",\"body\":\"Lounge offer\"",
                "{\"label\":\"Show me\",\"link\":\"fraapp://lounges\",\"event\":\"iam_lounge\"}", actionLink);

        assertTrue(message instanceof LargeMessageFragment);
        // The button is found by its label anywhere in the fragment's view tree.
        Button button = findButton(message.getView(), "Show me");
        assertNotNull(button);
        button.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals("fraapp://lounges", actionLink[0]);
        // The click must reach the server twice: a spot_change carrying the creative ID, and an
        // event named after the action with the link as its uri.
        assertNotNull(awaitEvent(server, "spot_change", "creative_id", "cr7"));
        assertNotNull(awaitEvent(server, "iam_lounge", "uri", "fraapp://lounges"));
    }

    @Test
    public void aLargeMessageWithAGraphicBorderButNoBorderColorShows() throws Exception {
        startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Fragment message = showMessage(activity, "large", "cr10",
                "\"title\":\"Welcome\",\"body\":\"Lounge offer\",\"graphicBorder\":{\"border\":true}",
                "{\"label\":\"Show me\",\"link\":\"fraapp://lounges\",\"event\":\"iam_lounge\"}", new String[1]);

        // The message only has to show its body text; the border without a colour must not stop it
        // from showing.
        assertNotNull(findText(message.getView(), "Lounge offer"));
    }

    @Test
    public void aMessageWhoseImageArrivesAfterTheUserLeftShowsOnReturn() throws Exception {
        startServer();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        pushMessage("large", "cr9", "\"title\":\"Welcome\",\"body\":\"Lounge offer\"",
                "{\"label\":\"Show me\",\"link\":\"fraapp://lounges\",\"event\":\"iam_lounge\"}", new String[1]);
        // the user leaves the app while the message's image is still loading
        screen.pause().saveInstanceState(new Bundle()).stop();
        // Waiting here, while the activity is stopped, lets the image load finish and the fragment
        // attach while the user is away.
        Fragment message = awaitMessage(screen.get());

        screen.restart().resume();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The cast holds because the large template is pushed; the dialog has to be showing once
        // the activity is back in the foreground.
        assertTrue(((LargeMessageFragment) message).getDialog().isShowing());
    }

    @Test
    public void smallInAppMessageShowsAsABannerAndATapSendsTheAction() throws Exception {
        TagService server = startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] actionLink = {null};
        Fragment message = showMessage(activity, "small", "cr8", "\"body\":\"Parking 20% off\"",
                "{\"link\":\"fraapp://parking\",\"event\":\"iam_parking\"}", actionLink);

        assertTrue(message instanceof SmallMessageFragment);
        // the banner over the activity's content; a tap on it is the action
        assertEquals(activity.findViewById(android.R.id.content), message.getView().getParent());
        View banner = findText(message.getView(), "Parking 20% off");
        // Walks up from the body text to the nearest ancestor with a click listener, which is the
        // view the tap goes to.
        while (!banner.hasOnClickListeners()) {
            banner = (View) banner.getParent();
        }
        banner.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals("fraapp://parking", actionLink[0]);
        assertNotNull(awaitEvent(server, "spot_change", "creative_id", "cr8"));
        assertNotNull(awaitEvent(server, "iam_parking", "uri", "fraapp://parking"));
    }

    /** Play services' location service reports a transition of the fence to the SDK's service. */
    private static void transition(ServiceController<SASCollectorIntentService> service, int transition, SimpleGeofence stored) {
        // The fence is rebuilt from the stored one with the same ID, centre and radius, and then
        // parcelled and marshalled into the byte-array list that a geofence transition intent
        // carries.
        Geofence fence = new Geofence.Builder().setRequestId(stored.getId())
                .setCircularRegion(stored.getLatitude(), stored.getLongitude(), stored.getRadius())
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<byte[]>();
        fences.add(parcel.marshall());
        parcel.recycle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SASCollectorIntentService.class)
                .setAction(SASCollectorIntentService.ACTION_GEOFENCE_TRANSITION)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", new Location("fused"));
        // The transition value also serves as the start ID; the service is called directly, not
        // through a started intent.
        service.withIntent(intent).startCommand(0, transition);
    }

    /** The intent the app started a service with, once it has. */
    private static Intent awaitStartedService(String action) throws InterruptedException {
        // Each try drains the queue of started services and returns the first intent with the
        // action. Intents with other actions are consumed and lost. Returns null after about 10 s.
        for (int i = 0; i < 100; i++) {
            Intent started;
            while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (action.equals(started.getAction())) {
                    return started;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    @Config(shadows = { ShadowPlayServices.class, ShadowPlayServicesClient.class })
    public void aLocationUpdateStoresTheGeofencesThereAndEnteringOneSendsItsEventOnce() throws Exception {
        // a device with Play services, whose last GPS fix is from a moment ago at terminal 1
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        Shadows.shadowOf(application.getPackageManager()).installPackage(playServices);
        Shadows.shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.0507);
        fix.setLongitude(8.5712);
        // The fix is stamped with the current time so it is recent when the SDK reads it.
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The collector is set up again after Play services are installed and location permission
        // is granted, so initialization sees both.
        Screens.stopCollector();
        SASCollector.getInstance().initialize(application);
        // This server starts with the places read from places.json, and its fences are what the
        // SDK stores.
        TagService server = new TagService(TagService.load(new InputStreamReader(
                getClass().getResourceAsStream("/stubs/tagserver/places.json"), StandardCharsets.UTF_8))).start();
        servers.add(server);
        SASCollector.getInstance().setTagServer(server.getURL());

        // the app comes to the foreground: the SDK asks its service for the location, which hands the fix on
        Robolectric.buildActivity(Activity.class).setup();
        ServiceController<SASCollectorIntentService> service = Robolectric.buildService(SASCollectorIntentService.class).create();
        // The test runs each intent the SDK started in turn, first the request for updates and
        // then the update carrying the fix.
        service.withIntent(awaitStartedService(SASCollectorIntentService.ACTION_REQUEST_LOCATION_UPDATE)).startCommand(0, 1);
        service.withIntent(awaitStartedService(SASCollectorIntentService.ACTION_LOCATION_UPDATE)).startCommand(0, 2);

        // the tag server's fences around the fix, then the bounding region, registered and stored
        SharedPreferences preferences = application.getSharedPreferences("com.ralnoro.mkt.mobile.sdk.SASCollector", Context.MODE_PRIVATE);
        // The fences are saved in shared preferences under "geofences"; the loop waits up to about
        // 10 s for the key to appear.
        for (int i = 0; i < 100 && !preferences.contains("geofences"); i++) {
            Thread.sleep(100);
        }
        SimpleGeofence[] stored = (SimpleGeofence[]) new JsonHandler().fromJson(preferences.getString("geofences", "[]"), SimpleGeofence[].class);
        List<String> ids = new ArrayList<String>();
        for (SimpleGeofence fence : stored) {
            ids.add(fence.getId());
        }
        // The order is part of the check: the three place fences and then "INDEX", the bounding
        // region. stored[0] is therefore terminal1.
        assertEquals(Arrays.asList("terminal1", "terminal2", "squaire", "INDEX"), ids);

        transition(service, Geofence.GEOFENCE_TRANSITION_ENTER, stored[0]);
        assertNotNull(awaitEvent(server, "enter_geofence", "geofence_id", "terminal1"));
        // still inside: a repeated enter sends nothing; leaving sends its event
        transition(service, Geofence.GEOFENCE_TRANSITION_ENTER, stored[0]);
        transition(service, Geofence.GEOFENCE_TRANSITION_EXIT, stored[0]);
        assertNotNull(awaitEvent(server, "exit_geofence", "geofence_id", "terminal1"));

        // Counting runs after the exit event has arrived, which gives the repeated enter, handed
        // over before the exit, time to be handled. Exactly one enter event means the second one
        // was suppressed.
        int enters = 0;
        for (TagService.Event event : server.getEvents()) {
            if (event.eventType.equals("enter_geofence")) {
                enters++;
            }
        }
        assertEquals(1, enters);
    }

    @Test
    public void aBootBroadcastIsHeldOpenWhileTheGeofencesAreRestored() {
        Application application = RuntimeEnvironment.getApplication();
        SASCollectorBroadcastReceiver receiver = new SASCollectorBroadcastReceiver();
        application.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));

        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // wentAsync is true only if the receiver called goAsync, which keeps the broadcast pending
        // after onReceive returns.
        assertTrue(Shadows.shadowOf(receiver).wentAsync());
    }

    /**
     * Same depth-first search as findButton, but it matches any TextView, buttons included, by its
     * exact text.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
