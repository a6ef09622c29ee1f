/*
 * Receives intents on the service's worker thread and routes each by its action string to a
 * handler for geofence transitions, push token upload, identity detach, push message parsing,
 * location updates or notification opens. Handlers record analytics through
 * SASCollector.addAppEvent and tell the host app about results with local broadcasts. A static
 * scheduled future and a one-thread executor hold the beacon scan across service instances.
 * Geofence transitions and location updates cancel any running scan first, and entering a geofence
 * that has beacons can start a repeating scan that reports back through newBeaconInRange. The
 * "current.fence" preference remembers the last entered geofence so that repeated enter
 * transitions are ignored.
 */
package com.ralnoro.mkt.mobile.sdk;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.ralnoro.mkt.mobile.sdk.beacon.Beacon;
import com.ralnoro.mkt.mobile.sdk.beacon.BeaconScan;
import com.ralnoro.mkt.mobile.sdk.beacon.BeaconScanFactory;
import com.ralnoro.mkt.mobile.sdk.beacon.BeaconScanListener;
import com.ralnoro.mkt.mobile.sdk.beacon.BluetoothAdapterWrapper;
import com.ralnoro.mkt.mobile.sdk.domain.SimpleBeacon;
import com.ralnoro.mkt.mobile.sdk.iam.MobileMessageHelper;
import com.ralnoro.mkt.mobile.sdk.iam.PushData;
import com.ralnoro.mkt.mobile.sdk.iam.SASMobileMessagingDelegate2;
import com.ralnoro.mkt.mobile.sdk.loc.GeofenceManager;
import com.ralnoro.mkt.mobile.sdk.loc.LocationHelper;
import com.ralnoro.mkt.mobile.sdk.offline.OfflineEventManager;
import com.ralnoro.mkt.mobile.sdk.server.MidtierServices;
import com.ralnoro.mkt.mobile.sdk.server.MidtierServicesFactory;
import com.ralnoro.mkt.mobile.sdk.tasks.TaskFactory;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class SASCollectorIntentService extends IntentService implements BeaconScanListener {

    public static final String TAG = SASCollectorIntentService.class.getSimpleName();

    /**
     * This action is built from the full class name, while the actions and extras below use the
     * simple name, so senders must use these constants and not rebuild the strings.
     */
    public static final String ACTION_GEOFENCE_TRANSITION =
            SASCollectorIntentService.class.getName() + ".geofenceTransition";
    public static final String ACTION_REQUEST_LOCATION_UPDATE =
            SASCollectorIntentService.class.getName() + ".requestLocationUpdate";
    public static final String ACTION_LOCATION_UPDATE =
            SASCollectorIntentService.class.getName() + ".locationUpdate";
    public static final String ACTION_SEND_TOKEN = SASCollectorIntentService.class.getSimpleName() + ".sendToken";
    public static final String ACTION_NEW_PUSH_MESSAGE =
            SASCollectorIntentService.class.getSimpleName() + ".newPushMessage";
    public static final String ACTION_NOTIFICATION_OPENED =
            SASCollectorIntentService.class.getSimpleName() + ".notificationOpened";
    public static final String ACTION_DETACH_IDENTITY =
            SASCollectorIntentService.class.getSimpleName() + ".detachIdentity";
    public static final String EXTRA_DEVICE_ID = SASCollectorIntentService.class.getSimpleName() + ".deviceID";
    public static final String EXTRA_PUSH_DATA = SASCollectorIntentService.class.getSimpleName() + ".pushData";
    public static final String EXTRA_PUSH_TOKEN = SASCollectorIntentService.class.getSimpleName() + ".pushToken";
    /**
     * The notification extra keys join the prefix and suffix with no separator, giving values such
     * as "SASCollectorIntentServicenotificationId".
     */
    public static final String EXTRA_NOTIFICATION_ID =
            SASCollectorIntentService.class.getSimpleName() + "notificationId";
    public static final String EXTRA_NOTIFICATION_TASK_ID =
            SASCollectorIntentService.class.getSimpleName() + "notificationTaskId";
    public static final String EXTRA_NOTIFICATION_CREATIVE_ID =
            SASCollectorIntentService.class.getSimpleName() + "notificationCreativeId";
    public static final String EXTRA_NOTIFICATION_EVENT_ID =
            SASCollectorIntentService.class.getSimpleName() + "notificationEventId";
    public static final String EXTRA_NOTIFICATION_SPOT_ID =
            SASCollectorIntentService.class.getSimpleName() + "notificationSpotId";
    public static final String EXTRA_NOTIFICATION_ACTION_EVENT_ID =
            SASCollectorIntentService.class.getSimpleName() + "notificationActionEventId";
    public static final String EXTRA_NOTIFICATION_ACTION_LINK =
            SASCollectorIntentService.class.getSimpleName() + "notificationActionLink";

    /**
     * 20 * 1000L = 20000 ms, so with scheduleAtFixedRate a new scan starts every 20 seconds after
     * the first, which starts at once.
     */
    public static final long BEACON_SCAN_SLEEP_PERIOD = 20 * 1000L; // beacon scan frequency in ms

    /**
     * Static so it outlives each service instance; null means no scan is scheduled.
     * handleEnableBeaconScan sets it and stopBeaconScan clears it.
     */
    private static ScheduledFuture<?> beaconScanFuture; // the beacon scan to run

    /**
     * A single thread, so scan runs never overlap one another.
     */
    private static final ScheduledThreadPoolExecutor threadPoolExec = new ScheduledThreadPoolExecutor(1); // thread pool

    /**
     * Loaded lazily on the first handled intent and then kept for the life of this instance.
     */
    private SharedPreferences sharedPreferences = null;

    public SASCollectorIntentService() {
        super(SASCollectorIntentService.class.getSimpleName());
    }

    /**
     * IntentService calls this for one intent at a time off the main thread. Actions that match
     * none of the branches fall through and are dropped without a log.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            SLog.w(TAG, "Discarding null intent");
            return;
        }

        SLog.d(TAG, "Handling action: " + intent.getAction());

        // Must be loaded before dispatch because handleGeofenceTransition reads and writes
        // "current.fence" through it.
        if (this.sharedPreferences == null) {
            this.sharedPreferences = getSharedPreferences("com.ralnoro.mkt.mobile.sdk.SASCollector", MODE_PRIVATE);
        }

        final String action = intent.getAction();

        if (ACTION_GEOFENCE_TRANSITION.equals(action)) {
            handleGeofenceTransition(intent);
        } else if (ACTION_SEND_TOKEN.equals(action)) {
            final String token = intent.getStringExtra(EXTRA_PUSH_TOKEN);
            final String deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
            handleSendToken(deviceId, token);
        } else if (ACTION_DETACH_IDENTITY.equals(action)) {
            final String deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
            handleDetachIdentity(deviceId);
        } else if (ACTION_NEW_PUSH_MESSAGE.equals(action)) {
            final String pushData = intent.getStringExtra(EXTRA_PUSH_DATA);
            handleNewPushMessage(pushData);
        } else if (ACTION_REQUEST_LOCATION_UPDATE.equals(action)) {
            handleRequestLocationUpdate();
        } else if (ACTION_LOCATION_UPDATE.equals(action)) {
            handleLocationUpdate(intent);
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            final String actionLink = intent.getStringExtra(EXTRA_NOTIFICATION_ACTION_LINK);
            final String notificationActionEventId = intent.getStringExtra(EXTRA_NOTIFICATION_ACTION_EVENT_ID);
            // The creative id extra is what is passed on as the creativeId argument.
            final String notificationId = intent.getStringExtra(EXTRA_NOTIFICATION_CREATIVE_ID);
            final String notificationTaskId = intent.getStringExtra(EXTRA_NOTIFICATION_TASK_ID);
            final String notificationSpotId = intent.getStringExtra(EXTRA_NOTIFICATION_SPOT_ID);
            handleNotificationOpened(
                    notificationActionEventId,
                    notificationId,
                    notificationTaskId,
                    notificationSpotId,
                    actionLink
            );
        }
    }

    /**
     * Parses the JSON payload, records a spot_change event and then hands off by template. A null
     * parse result or a missing template stops processing before any event is recorded.
     */
    private void handleNewPushMessage(String message) {

        SLog.d(TAG, "Push data: " + message);

        // parse and prepare the mobile message from the string

        PushData pushData =
                (PushData) new JsonHandler().fromJson(message, PushData.class);

        if (pushData == null) {
            SLog.w(TAG, "Failed to parse PushData from mobile message.");
            return;
        }

        if (pushData.template == null) {
            SLog.e(TAG, "No template specified on message.");
            return;
        }

        SLog.d(TAG, "Processing mobile message with template " + pushData.template);

        // track that with collector...

        final String appId = SASCollector.getInstance().getApplicationID();
        // For example, app id "abc" and template "creative.pushNotification" give spot id
        // "abc_creative.pushNotification".
        final String spotId = String.format("%s_%s", appId, pushData.template);

        Map<String, String> spotChangeParams = new HashMap<>();

        if (pushData.creativeId != null) {
            spotChangeParams.put("creative_id", pushData.creativeId);
        }

        if (pushData.taskId != null) {
            spotChangeParams.put("task_id", pushData.taskId);
        }

        spotChangeParams.put("spot_id", spotId);

        // Recorded before the template check, so even an unrecognized template produces a
        // spot_change event.
        SASCollector.getInstance().addAppEvent("spot_change", spotChangeParams);

        MobileMessageHelper messageHandler = new MobileMessageHelper();

        // In-app templates are matched case-sensitively, while the push notification template
        // below is matched ignoring case.
        if ("creative.mobileInAppMessage.large".equals(pushData.template) ||
                "creative.mobileInAppMessage.small".equals(pushData.template)) {

            // The in-app handler receives the raw JSON string as well as the parsed object.
            messageHandler.handleInAppMessage(this, pushData, message);

        } else if ("creative.pushNotification".
                equalsIgnoreCase(pushData.template)) {
            // The push handler receives the same parameter map already sent with spot_change, so
            // its creative, task and spot ids match that event.
            messageHandler.handlePushNotification(this, pushData, spotChangeParams);

        } else {
            SLog.w(TAG, "Unrecognized message template %s", pushData.template);
        }
    }

    /**
     * Records the open event under the name given by actionEventId, then either passes a non-blank
     * link to the app's delegate or brings the app's launch activity forward.
     */
    private void handleNotificationOpened(String actionEventId, String creativeId, String taskId, String spotId, String actionlink) {

        // track notification opened event

        if (actionEventId != null) {

            // Only non-null values are put in, so the event carries just the ids the notification
            // supplied.
            Map<String, String> params = new HashMap<>();

            if (creativeId != null) {
                params.put("creative_id", creativeId);
            }

            if (taskId != null) {
                params.put("task_id", taskId);
            }

            if (spotId != null) {
                params.put("spot_id", spotId);
            }

            if (actionlink != null) {
                params.put("uri", actionlink);
            }

            SASCollector.getInstance().addAppEvent(actionEventId, params);
        } else {
            SLog.w(TAG, "No action event specified.");
        }


        // allow implementation to take action if provided with a URI
        if (actionlink != null && actionlink.trim().length() != 0) {
            // The newer delegate wins when both are set; if neither is set, a non-blank link leads
            // to no action at all.
            if (SASCollector.getInstance().getMobileMessagingDelegate2() != null)
                SASCollector.getInstance().getMobileMessagingDelegate2().action(actionlink, SASMobileMessagingDelegate2.SASMobileMessageType.PUSH_NOTIFICATION);
            else if (SASCollector.getInstance().getMobileMessagingDelegate() != null) {
                SLog.w(TAG, "SASMobileMessagingDelegate is deprecated. Migrate your implementations to use SASMobileMessagingDelegate2.");
                SASCollector.getInstance().getMobileMessagingDelegate().action(actionlink);
            }
        }

        // otherwise we launch the main app
        else {
            // Reached when the link is null or only whitespace; for example " " trims to length 0
            // and launches the app instead of calling a delegate.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
        }
    }

    /**
     * Uploads the device's push token; any exception is only logged, and no retry is made here.
     */
    private void handleSendToken(String deviceId, String token) {
        SLog.d(TAG, "Sending token %s for device %s", token, deviceId);

        MidtierServices svc = MidtierServicesFactory.newMidtierServices();

        try {
            svc.updateToken(deviceId, token);
        } catch (Exception e) {
            Log.e(TAG, "Error sending token: " + e.getLocalizedMessage());
        }
    }

    /**
     * Stops any beacon scan, then reloads geofences around the reported location when Play
     * services are present.
     */
    private void handleLocationUpdate(Intent intent) {

        stopBeaconScan();

        // Reads the location under the Play services key first and falls back to the plain
        // "location" key.
        Location location =
                (Location) intent.getExtras().getParcelable("com.google.android.location.LOCATION");

        if (location == null) {
            location = (Location) intent.getExtras().getParcelable("location");
        }

        // With no location under either key, nothing more happens beyond the stopped scan.
        if (location != null) {

            SLog.d(TAG, "Location update: " + location);

            if (SASCollector.getInstance().getAppEnvironment().hasPlayServices()) {
                TaskFactory.newLoadGeofencesTask(this, location).execute();
            } else {
                SLog.w(TAG, "Play services not available, geofences will not be queried.");
            }
        }
    }

    private void handleRequestLocationUpdate() {
        LocationHelper locationHelper = new LocationHelper();
        locationHelper.requestLocationUpdate(this);
    }

    /**
     * cancel(false) lets a scan already running finish but stops further runs.
     */
    private void stopBeaconScan() {
        if (beaconScanFuture != null) {
            if (!beaconScanFuture.cancel(false)) {
                SLog.e(TAG, "Failed to cancel beacon scan.");
            } else {
                SLog.d(TAG, "Beacon scan canceled");
            }
            // Cleared whether or not cancel succeeded, so the next enable call always schedules a
            // new scan.
            beaconScanFuture = null;
        }
    }

    /**
     * Handles each triggering fence in turn. The "INDEX" fence only causes a geofence reload on
     * exit; any other fence updates "current.fence", records an event and sends a broadcast.
     */
    private void handleGeofenceTransition(Intent intent) {

        // turn beacon scanning off if one is active
        stopBeaconScan();

        // extract the geofencing event from the intent
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);

        // On error no fence is processed; only the stopped scan remains.
        if (event.hasError()) {
            SLog.e(TAG, "Error detecting geofence transition: " + event.getErrorCode());
        } else {
            final int transitionType = event.getGeofenceTransition();
            final List<Geofence> fences = event.getTriggeringGeofences();

            GeofenceManager mgr = new GeofenceManager();

            if (fences != null) {
                for (Geofence fence : fences) {

                    // Any transition type other than enter is logged as EXIT.
                    SLog.d(TAG, "Geofence transition: " + fence.getRequestId() + " " +
                            ((transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) ? "ENTER" : "EXIT"));

                    // Entering "INDEX" does nothing; only an exit reloads fences around the
                    // location that triggered it.
                    if (fence.getRequestId().equals("INDEX")) {

                        // only reload if we're exiting our index fence
                        if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
                            TaskFactory.newLoadGeofencesTask(this, event.getTriggeringLocation()).execute();
                        }

                    } else {

                        Intent geofenceTransitionIntent = new Intent();
                        // Stays null for an ignored repeat enter or for a transition that is
                        // neither enter nor exit, and in those cases no event or broadcast is
                        // sent.
                        String geofenceEventType = null;

                        if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
                            // check if we are already in this geofence, if so,
                            // ignore the transition
                            String currentFence = sharedPreferences.getString("current.fence", null);
                            // A repeat enter of the same fence is ignored for events, but the
                            // beacon lookup below still runs.
                            if (currentFence != null && currentFence.equals(fence.getRequestId())) {
                                SLog.d(TAG, "Ignoring fence transition (%s) already in this fence.", fence.getRequestId());
                            } else {
                                sharedPreferences.edit().putString("current.fence", fence.getRequestId()).apply();

                                geofenceTransitionIntent.setAction("com.ralnoro.mkt.mobile.sdk.broadcast.REGION_ENTERED");
                                geofenceTransitionIntent.putExtra("com.ralnoro.mkt.mobile.sdk.broadcast.REGION_IDENTIFIER", fence.getRequestId());
                                geofenceEventType = "enter_geofence";
                            }

                            // are there any beacons that we should be scanning for in this region?
                            List<SimpleBeacon> beacons = mgr.getBeaconsForGeofence(this, fence.getRequestId());

                            if (beacons != null && beacons.size() > 0) {
                                if (SASCollector.getInstance().getAppEnvironment() != null &&
                                        SASCollector.getInstance().getAppEnvironment().hasBluetoothPermissions()) {
                                    handleEnableBeaconScan(beacons, fence.getRequestId());
                                } else {
                                    SLog.i(TAG, "App does not have bluetooth permissions, beacon scanning disabled.");
                                }
                            } else {
                                SLog.d(TAG, "No beacons registered for region: " + fence.getRequestId());
                            }

                        } else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {

                            // Removes the stored fence whatever fence is being exited, so a later
                            // enter of the earlier fence is reported again.
                            sharedPreferences.edit().remove("current.fence").apply();

                            geofenceTransitionIntent.setAction("com.ralnoro.mkt.mobile.sdk.broadcast.REGION_EXITED");
                            geofenceTransitionIntent.putExtra("com.ralnoro.mkt.mobile.sdk.broadcast.REGION_IDENTIFIER", fence.getRequestId());
                            geofenceEventType = "exit_geofence";
                        }

                        if (geofenceEventType != null) {
                            Map<String, String> params = new HashMap<>();
                            params.put("geofence_id", fence.getRequestId());
                            SASCollector.getInstance().addAppEvent(geofenceEventType, params);

                            LocalBroadcastManager.getInstance(this).sendBroadcast(geofenceTransitionIntent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts a repeating beacon scan for the region when Bluetooth is on. If a scan is already
     * scheduled the call does nothing, so within one event only the first entered fence with
     * beacons gets a scan.
     */
    private void handleEnableBeaconScan(List<SimpleBeacon> beacons, String region) {

        BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

        // only scan if bluetooth is enabled
        if (!mBluetoothAdapter.isEnabled()) {
            SLog.w(TAG, "Ignoring request to enable beacon scan, bluetooth is not enabled.");
            return;
        }

        // we've got a bunch of beacons, so start a scan...
        if (beaconScanFuture == null) {
            // Passing this as the listener routes every beacon found back to newBeaconInRange.
            BeaconScan beaconScan = BeaconScanFactory.newBeaconScan(beacons, region, new BluetoothAdapterWrapper(mBluetoothAdapter), this);
            beaconScanFuture = threadPoolExec.scheduleAtFixedRate(beaconScan, 0L, BEACON_SCAN_SLEEP_PERIOD, TimeUnit.MILLISECONDS);
        }
    }


    /**
     * Callback for when a new beacon comes in range
     *
     * @param region the region the beacon is in
     * @param beacon the beacon that is in range
     */
    @Override
    public void newBeaconInRange(String region, Beacon beacon) {
        Map<String, String> params = new HashMap<>();
        params.put("beacon_uuid", beacon.getUUID());
        params.put("beacon_major", beacon.getMajor().toString());
        params.put("beacon_minor", beacon.getMinor().toString());
        params.put("geofence_id", region);
        SASCollector.getInstance().addAppEvent("device_enter_beacon", params);

        // send out a local broadcast
        Intent intent = new Intent("com.ralnoro.mkt.mobile.sdk.broadcast.BEACON_ENTERED");
        intent.putExtra("com.ralnoro.mkt.mobile.sdk.broadcast.BEACON_UUID", beacon.getUUID());
        // The broadcast extras keep the major and minor values as returned by the beacon, while
        // the event above converts them to strings.
        intent.putExtra("com.ralnoro.mkt.mobile.sdk.broadcast.BEACON_MAJOR", beacon.getMajor());
        intent.putExtra("com.ralnoro.mkt.mobile.sdk.broadcast.BEACON_MINOR", beacon.getMinor());

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Forces a new session, then asks the server to detach the identity, and broadcasts success or
     * failure.
     */
    public void handleDetachIdentity(String deviceId) {
        MidtierServices svc = MidtierServicesFactory.newMidtierServices();

        try {
            // force a new session
            OfflineEventManager.getInstance().setFirstSession(true);
            SASCollector.getInstance().addAppEvent("focus", Collections.singletonMap("@SAS_FORCE_NEW_SESSION", Boolean.toString(true)));
            svc.detachIdentity(deviceId);
            // Sent only when detachIdentity returns normally.
            Intent intent = new Intent("com.ralnoro.mkt.mobile.sdk.broadcast.IDENTITY_DETACHED");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error detaching identity: " + e.getLocalizedMessage());
            // The failure broadcast carries the exception message so the app can show or log it.
            Intent intent = new Intent("com.ralnoro.mkt.mobile.sdk.broadcast.DETACH_IDENTITY_FAILED");
            intent.putExtra("com.ralnoro.mkt.mobile.sdk.broadcast.ERROR_MESSAGE", e.getMessage());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
