package com.ralnoro.mkt.mobile.sdk.tasks;

import android.os.AsyncTask;

import com.ralnoro.mkt.mobile.sdk.SASCollector;
import com.ralnoro.mkt.mobile.sdk.domain.EventMeta;
import com.ralnoro.mkt.mobile.sdk.domain.MobileEvent;
import com.ralnoro.mkt.mobile.sdk.offline.OfflineEventManager;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Queues an event to be posted to SAS asynchronously.
 */
public class QueueEventTask extends AsyncTask<Void, Void, Void> {

    // miscellaneous attributes
    private final String TAG = QueueEventTask.class.getSimpleName();
    private final static long SLEEP = 500L;
    private final static long TIMEOUT = 10000L;

    // instance attributes
    private Date date = null;
    private String eventType = null;
    private Map<String, String> eventMeta = null;

    /**
     * Constructor creates a new queue task with given event type and no
     * event metadata.
     *
     * @param eventType The type of event to queue up.
     */
    QueueEventTask(String eventType) {
        this(eventType, null);
    }

    /**
     * Constructor creates a new event queuing task with given event type and
     * event metadata.
     *
     * @param eventType
     * The type of event to queue up.
     * @param eventMeta
     * The metadata (custom attributes) associated with this event.
     */
    QueueEventTask(String eventType, Map<String, String> eventMeta) {
        super();
        // The timestamp is taken when the task is built, not when it runs, so a delayed background
        // run keeps the original event time.
        date = new Date();
        this.eventType = eventType;
        this.eventMeta = eventMeta;
    }

    /**
     * Helper method builds an event object to save.
     *
     * @return The event object which can be posted to the offline event
     * manager.
     */
    protected MobileEvent createEvent() {
        MobileEvent event = new MobileEvent();
        event.setEventType(eventType);
        List<EventMeta> details = new ArrayList<EventMeta>();
        // With no metadata the event still gets an empty details list, never null.
        if (eventMeta != null) {
            for (Map.Entry<String, String> entry : eventMeta.entrySet()) {
                // if the "force new session" flag is provided, set it at the event level
                if ("@SAS_FORCE_NEW_SESSION".equals(entry.getKey())) {
                    event.setForceNewSession(Boolean.valueOf(entry.getValue()));
                    continue;
                }
                EventMeta em = new EventMeta();
                em.setName(entry.getKey());
                em.setValue(entry.getValue());
                details.add(em);
            }
        }
        event.setEventDetails(details);
        event.setEventDateTime(date);
        // Unlike the date, the device and application IDs are read when the task runs.
        event.setDeviceId(SASCollector.getInstance().getDeviceID());
        event.setAppId(SASCollector.getInstance().getApplicationID());
        return event;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SLog.d(TAG, "Queuing event: %s", eventType);
        MobileEvent event = createEvent();
        // The event is only stored here; posting happens elsewhere.
        OfflineEventManager.getInstance().push(event);
        return null;
    }

}
