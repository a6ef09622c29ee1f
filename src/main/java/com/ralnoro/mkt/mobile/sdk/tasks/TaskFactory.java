/*
 * Static constructors for the background tasks; each returns a new instance built from its
 * arguments, without checking them.
 */
package com.ralnoro.mkt.mobile.sdk.tasks;

import android.content.Context;
import android.location.Location;

import com.ralnoro.mkt.mobile.sdk.domain.MobileEvent;

import java.util.List;
import java.util.Map;

/**
 * Creates the collector's background tasks.
 */
public class TaskFactory {

    public static QueueEventTask newQueueEventsTask(String eventType, Map<String, String> eventMeta) {
        return new QueueEventTask(eventType, eventMeta);
    }

    public static LoadGeofencesTask newLoadGeofencesTask(Context context, Location location) {
        return new LoadGeofencesTask(context, location);
    }

    /**
     * The handler and the event list go to the task as given.
     */
    public static PostEventsTask newPostEventsTask(PostEventsTask.ResultHandler handler, List<MobileEvent> events) {
        return new PostEventsTask(handler, events);
    }
}
