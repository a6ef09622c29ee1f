package com.ralnoro.mkt.mobile.sdk.offline;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralnoro.mkt.mobile.sdk.DeviceAndApplicationInfoHelper;
import com.ralnoro.mkt.mobile.sdk.SASCollector;
import com.ralnoro.mkt.mobile.sdk.database.EventsDataSource;
import com.ralnoro.mkt.mobile.sdk.domain.EventMeta;
import com.ralnoro.mkt.mobile.sdk.domain.MobileEvent;
import com.ralnoro.mkt.mobile.sdk.server.MidtierServices;
import com.ralnoro.mkt.mobile.sdk.server.MidtierServicesException;
import com.ralnoro.mkt.mobile.sdk.server.MidtierServicesFactory;
import com.ralnoro.mkt.mobile.sdk.tasks.PersistEventsTask;
import com.ralnoro.mkt.mobile.sdk.tasks.PostEventsTask;
import com.ralnoro.mkt.mobile.sdk.tasks.TaskFactory;
import com.ralnoro.mkt.mobile.sdk.util.AndroidXorIdProvider;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The OfflineEventManager provides a central location for the storing events when offline and to
 * periodically attempt delivery using the PostEventsTask.
 *
 */
public class OfflineEventManager implements Runnable, PostEventsTask.ResultHandler {
    /** Logging constant */
    private static final String TAG = OfflineEventManager.class.getSimpleName();
    /** Preferences constant */
    private static final String PREF_CSI =
            OfflineEventManager.class.getName() + ".csi";
    /** Singleton instance */
    private static OfflineEventManager instance;
    /** Maximum time until a new session is forced, currently defaults to 10mins (in ms) */
    public static long sessionMax = 600000;
    /** Maximum time of silence until the session times out, defaults to 2mins (in ms) */
    public static long sessionTimeout = 120000;
    /** Maximum load timeout to consider a load in focus */
    private static long FOCUS_LOAD_TIMEOUT = 5000L;
    /** Executor */
    private Executor postEventsExecutor = Executors.newSingleThreadExecutor();
    /** Running flag */
    private AtomicBoolean running = new AtomicBoolean(false);
    /** Current csi for this session */
    private long currentCSI = 0;
    /** Time of the last queued event */
    private long lastEvent = 0;
    /** Timestamp of the started session */
    private long lastNewSession = 0;
    /** The last known device id */
    private String lastDeviceId = null;
    /** The last known uri */
    private String lastLoadUri = null;
    /** Queue buffer */
    private List<MobileEvent> buffer = null;
    /** Maximum size of the buffer */
    private static final long MAX_BUFFER = 100;
    /** Sleep period */
    private static final long SLEEP_PERIOD = 500L;
    /** Clean database flag */
    private volatile boolean cleanDB = false;
    /** valid load id */
    private String currentLoadId = null;
    /** XOR ID provider */
    private AndroidXorIdProvider xorIdProvider = null;
    /** First session flag (used for visitor_state event detail) */
    private boolean firstSession = false;

    /**
     * Returns an instance of this singleton.
     *
     * @return an instance
     */
    public static synchronized OfflineEventManager getInstance() {
        // run() sets instance back to null when it exits, so the next call here builds a new
        // manager with an empty buffer and a fresh executor.
        if (instance == null) {
            instance = new OfflineEventManager();
        }
        return instance;
    }

    /**
     * Sets first session flag.
     * @param f first session flag value
     */
    public void setFirstSession(boolean f) {
        SLog.d(TAG, "Setting firstSession: " + f);
        firstSession = f;
    }

    /**
     * Constructor
     */
    private OfflineEventManager() {
        super();
        // The buffer also serves as the monitor for wait/notify between push()/peek() and run().
        // Multi-step operations on it are done inside synchronized blocks.
        buffer = new Vector<MobileEvent>();
        if (instance != null) {
            SLog.w(TAG, "Duplicate OfflineEventManager detected.");
            instance.setRunning(false);
        }
        instance = this;
        xorIdProvider = new AndroidXorIdProvider();
    }

    /**
     * Set running flag
     *
     * @param r
     *            running flag
     */
    public void setRunning(boolean r) {
        this.running.set(r);
    }

    /**
     * Get running flag
     *
     * @return true if running
     */
    public boolean isRunning() {
        return this.running.get();
    }

    /**
     * Stops the running thread and cleans up local buffer.
     */
    public void stop() {
        SLog.d(TAG, "Stopping.");
        setRunning(false);
        // wakes a run loop blocked in buffer.wait(), so that it sees the cleared flag and ends
        synchronized (buffer) {
            buffer.notifyAll();
        }
        buffer.clear();
        currentCSI = 0;
        lastEvent = 0;
        lastNewSession = 0;
        lastDeviceId = null;
        lastLoadUri = null;
        cleanDB = false;
        currentLoadId = null;
    }

    /**
     * Fetch events from the offline storage and attempt to dispatch them to the
     * server.
     */
    public void run() {
        setRunning(true);
        SLog.d(TAG, "Event Manager is running.");
        List<MobileEvent> tempList;
        while (isRunning()) {
            tempList = new ArrayList<MobileEvent>();
            // Copying and clearing under one lock ensures that an event pushed concurrently lands
            // either in this batch or in the next, never in neither.
            synchronized (buffer) {
                tempList.addAll(buffer);
                buffer.clear();
            }
            // test the server
            MidtierServices midtierServices = MidtierServicesFactory.newMidtierServices();
            boolean isServerAvailable = false;
            try {
                // An exception here is treated the same as an unreachable server, so buffered
                // events are persisted.
                isServerAvailable = midtierServices.checkConnection();
            } catch (MidtierServicesException e) {
                SLog.e(TAG, "Error checking server connection: " +
                        e.getLocalizedMessage());
            }
            if (isServerAvailable) {
                SLog.d(TAG, "Server is available.");
                // flush the buffer events so that we can go offline if
                // necessary
                if (tempList.size() > 0) {
                    SLog.d(TAG, "Flushing " + tempList.size() +
                            " buffered events.");
                    PostEventsTask postEventsTask = TaskFactory.newPostEventsTask(OfflineEventManager.this,
                            tempList);
                    // The single-thread executor sends batches one at a time, in the order they
                    // are submitted.
                    postEventsTask.executeOnExecutor(postEventsExecutor);
                } else {
                    SLog.d(TAG, "Buffer was empty.");
                }
                // make one attempt to pull events from the db if available
                List<MobileEvent> eventList = new ArrayList<MobileEvent>(0);
                // The database is drained at most once. It is drained again only after persisting
                // or a failed post sets cleanDB back to false.
                if (!cleanDB) {
                    // this is checking to see what we've saved in the db
                    EventsDataSource dataSource = EventsDataSource.getInstance();
                    if (dataSource != null) {
                        synchronized (dataSource) {
                            try {
                                // Rows are deleted as soon as they are read, before the post
                                // completes. A failed post stores them again through
                                // handleFailure().
                                dataSource.open(); // open
                                eventList = dataSource.getRecentEvents(); // read
                                dataSource.deleteAll(); // all entries for good
                                                        // measure
                                cleanDB = true;
                            } catch (SQLiteException e) {
                                // indicates a serious database problem with
                                // event storage
                                SLog.e(TAG, "Error accessing offline DB (%s): {%s}",
                                        e.getClass().getSimpleName(), e.getMessage());
                                // After a database error nothing is posted. cleanDB stays false,
                                // so the next pass tries again.
                                eventList = new ArrayList<MobileEvent>(0);
                                cleanDB = false;
                            } finally {
                                dataSource.close(); // close
                            }
                        }
                    } else {
                        SLog.w(TAG, "Offline event storage initialization failure.");
                        // Leaving the loop falls through to the end-of-run cleanup, which clears
                        // the running flag and the singleton.
                        break;
                    }
                    SLog.d(TAG, String.format("Pulled %d from DB", eventList.size()));
                    if (eventList != null &&
                            eventList.size() > 0) {
                        PostEventsTask postEventsTask = TaskFactory.newPostEventsTask(
                                OfflineEventManager.this, eventList);
                        postEventsTask.executeOnExecutor(postEventsExecutor);
                    }
                } else {
                    SLog.d(TAG, "DB is clean.");
                }
            } else {
                SLog.d(TAG, "Server is unavailable.");
                if (tempList.size() > 0) {
                    SLog.d(TAG, "Persisting " + tempList.size() + " events");
                    // Persisting runs on its own thread so the loop is not blocked. cleanDB is
                    // reset so the events are pulled back once the server is reachable.
                    PersistEventsTask persistTask = new PersistEventsTask(tempList);
                    Thread persistThread = new Thread(persistTask, persistTask.getClass()
                            .getSimpleName());
                    persistThread.start();
                    cleanDB = false;
                }
            }
            /*
             * short pause between passes
             */
            if (isRunning()) {
                // 500 ms between passes.
                SystemClock.sleep(SLEEP_PERIOD);
            }
            /*
             * wait on events till we get some... may go to sleep when not
             * connected and results in "no events to send" logging
             */
             synchronized (buffer) { if (isRunning() && buffer.size() == 0) {
                 // wait() releases the buffer lock so push() can add events. A wake-up from push()
                 // or peek() restarts the loop, which also handles an empty buffer.
                 try {
                     SLog.d(TAG, "No more events to send, entering deep sleep.");
                     buffer.wait();
                     SLog.d(TAG, "Woke up from deep sleep.");
                 } catch (InterruptedException e) {
                     SLog.w(TAG, "Interrupted during deep sleep: " + e.getLocalizedMessage());
                 }
             }
             }
        }
        setRunning(false);
        // The next getInstance() call creates a new manager instead of returning this stopped one.
        OfflineEventManager.instance = null;
        SLog.d(TAG, "Stopped.");
    }

    /**
     * Determine if this event will be affected by the maximum session length or
     * session timeout requirements. If so, start a new CSI before submitting
     * the event.
     * @param event the event to check, and [possibly] decorate
     */
    private void decorateEvent(MobileEvent event) {
        // This runs under the buffer lock from push(), so session state advances in enqueue order.
        // Times come from the event's own timestamp. With the default values, an event at
        // 1,000,000 after lastEvent 880,000 and lastNewSession 400,000 gives gaps of exactly
        // 120,000 and 600,000. Neither is greater than its limit, so the session continues. At
        // 1,000,001 a new session starts. The event's device ID must be non-null.
        boolean startingNewSession = false;
        boolean startingNewLoad = false;
        long now = event.getEventDateTime().getTime();
        EventMeta flags = event.getEventDetail("flags");
        /*
         * check for session timeout
         */
        boolean sessionTimedOut = (now - lastEvent > sessionTimeout) ||
                (now - lastNewSession > sessionMax);
        if (sessionTimedOut) {
            SLog.d(TAG, "Session timed out.");
        }
        if (event.getForceNewSession()) {
            SLog.d(TAG, "New Session is forced.");
        }
        /*
         * no need to start a whole new session if none of the following is
         * true...
         */
        if (event.getForceNewSession() ||
                sessionTimedOut ||
                !event.getDeviceId().equals(lastDeviceId)) {
            // The first event after construction or stop() always starts a session: lastEvent is 0
            // and lastDeviceId is null.
            startingNewSession = true;
            SLog.d(TAG, "Starting new session. %d %d %d %d %s %s",
                    now - lastEvent, now - lastNewSession, sessionTimeout, sessionMax,
                    lastDeviceId, event.getDeviceId());
            // The CSI is the wall-clock time at the start of the session. lastNewSession uses the
            // event time so it can be compared with later event times.
            currentCSI = System.currentTimeMillis();
            lastNewSession = now;
            lastDeviceId = event.getDeviceId();
            event.getEventDetails().addAll(DeviceAndApplicationInfoHelper.buildDeviceInfo(
                            SASCollector.getInstance().getApplication()));
            event.getEventDetails().add(
                    new EventMeta("mobile_app_version",
                            SASCollector.getInstance().getApplicationVersion()));
            // Only the first new session after setFirstSession(true) is marked "new"; the flag is
            // then consumed.
            if (firstSession) {
                SLog.d(TAG, "Visitor is new.");
                event.getEventDetails().add(new EventMeta("visitor_state",
                        "new"));
                firstSession = false;
            } else {
                SLog.d(TAG, "Visitor is returning.");
                event.getEventDetails().add(new EventMeta("visitor_state",
                        "returning"));
            }
            // Flags accumulate. An event that starts both a session and a load ends up with
            // "ns|nl".
            if (flags == null) {
                flags = new EventMeta("flags", "ns");
                event.getEventDetails().add(flags);
            } else {
                flags.setValue(flags.getValue() + "|ns");
            }
        } else if ("identity".equals(event.getEventType())) {
            // identity events within a session also carry device info
            event.getEventDetails().addAll(DeviceAndApplicationInfoHelper.buildDeviceInfo(
                            SASCollector.getInstance().getApplication()));
            event.getEventDetails().add(
                    new EventMeta("mobile_app_version",
                            SASCollector.getInstance().getApplicationVersion()));
        }
        // A new load starts on the first event after start or stop(), on every "load" event, and
        // on every new session.
        if (currentLoadId == null || "load".equals(event.getEventType())) {
            startingNewLoad = true;
        }
        if (startingNewSession || startingNewLoad) {
            currentLoadId = xorIdProvider.generateLoadId();
            EventMeta uri = event.getEventDetail("uri");
            // An event without a uri reuses the last uri seen, or "". lastLoadUri keeps the value
            // without the prefix because it is read before the prefix is added.
            if (uri == null) {
                uri = new EventMeta("uri", lastLoadUri == null ? "" : lastLoadUri);
                event.getEventDetails().add(uri);
            } else {
                lastLoadUri = uri.getValue();
            }
            // For example, application ID "A" and uri "home" give "A/home". With no uri ever seen,
            // the result is "A/".
            uri.setValue(String.format("%s/%s",
                    SASCollector.getInstance().getApplicationID(), uri.getValue()));
            if (flags == null) {
                flags = new EventMeta("flags", "nl");
                event.getEventDetails().add(flags);
            } else {
                flags.setValue(flags.getValue() + "|nl");
            }
        }
        // Every event carries the current load and session, including events that continue an
        // existing one.
        event.setLoadId(currentLoadId);
        event.setcsi(currentCSI);
        lastEvent = event.getEventDateTime().getTime();
    }

    /**
     * Push a wake up message to the thread if its running and the buffer contains
     * any events waiting to be serviced and return the length of the waiting message
     * queue.
     * @return the length of the queue
     */
    public int peek() {
        // Notifies only while running. The size returned is read outside the lock.
        if (isRunning()) {
            synchronized (buffer) {
                SLog.d(TAG, "Peek buffer wake up.");
                buffer.notify();
            }
        }
        return (buffer != null ? buffer.size() : 0);
    }

    /**
     * Pushes an event onto the buffer queue.
     *
     * @param event
     *            the event object to queue
     * @return status indicating whether the event was succesfully queued
     */
    public boolean push(MobileEvent event) {
        boolean result = true;
        // validate buffer size
        synchronized (buffer) {
            // Accepts while 100 or fewer events are queued, so the buffer can hold 101. Rejected
            // events are not decorated and leave session state unchanged.
            if (buffer.size() <= MAX_BUFFER) {
                /*
                 * check for new session conditions before enqueuing
                 */
                decorateEvent(event);
                /*
                 * Nowhere else to go, so send the event to the buffer, making
                 * sure we have enough room.
                 */
                SLog.d(TAG, "Adding event (%s) to buffer.", event.getEventType());
                buffer.add(event);
                buffer.notify();
            } else {
                // full buffer, don't accept the event
                SLog.e(TAG, "Buffer is full, unable to queue event " + event.getEventType());
                result = false;
            }
        }
        return result;
    }

    @Override
    public void handleSuccess(List<MobileEvent> offlineEvents) {
        // One broadcast is sent per delivered event, carrying its type, and only once the
        // collector is initialized.
        if (SASCollector.getInstance().isInitialized()) {
            Application application = SASCollector.getInstance().getApplication();
            if (application != null) {
                LocalBroadcastManager localBroadcastManager =
                        LocalBroadcastManager.getInstance(application);
                for (MobileEvent event : offlineEvents) {
                    Intent broadcast = new Intent("com.ralnoro.mkt.mobile.sdk.broadcast.EVENT_DELIVERED");
                    broadcast.putExtra("com.ralnoro.mkt.mobile.sdk.broadcast.EVENT_TYPE", event.getEventType());
                    localBroadcastManager.sendBroadcast(broadcast);
                }
            }
        }
    }

    @Override
    public void handleFailure(List<MobileEvent> offlineEvents, Exception e) {
        // persist
        SLog.w(TAG, "Failed to post events to server, storing " +
                offlineEvents.size() + " events. (" +
                e.getLocalizedMessage() + ")");
        // The failed batch is stored on its own thread. Resetting cleanDB makes the run loop pull
        // the batch back once the server is reachable.
        final PersistEventsTask persistTask =
                new PersistEventsTask(offlineEvents);
                Thread persistThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            persistTask.run();
                        } finally {
                            cleanDB = false; // need to clean up the db once the server is
                                             // reachable
                        }
                    }
                }, persistTask.getClass().getSimpleName());
                persistThread.start();
    }

}
