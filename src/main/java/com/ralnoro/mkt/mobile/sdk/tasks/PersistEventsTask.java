/*
 * Writes a list of events to the offline event store as a Runnable for a thread or executor. It
 * synchronizes on the shared EventsDataSource instance so that open, addEvents and close run as
 * one unit relative to other code locking that instance.
 */
package com.ralnoro.mkt.mobile.sdk.tasks;

import android.database.sqlite.SQLiteException;

import com.ralnoro.mkt.mobile.sdk.database.EventsDataSource;
import com.ralnoro.mkt.mobile.sdk.domain.MobileEvent;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.util.List;

public class PersistEventsTask implements Runnable {

    private static final String TAG = PersistEventsTask.class.getSimpleName();
    private List<MobileEvent> events = null;

    public PersistEventsTask(List<MobileEvent> events) {
        this.events = events;
    }

    @Override
    public void run() {

        // Get access to the underlying event storage
        EventsDataSource dataSource = EventsDataSource.getInstance();
        // With no data source the events are dropped after a warning.
        if(dataSource == null) {
            SLog.w(TAG, "Offline event storage initialization failure.");
            return;
        }

        // Sync on the instance while persisting.
        synchronized (dataSource) {
            try {
                dataSource.open();
                try {
                    dataSource.addEvents(events);
                } finally {
                    // Closing in finally releases the database even when addEvents throws.
                    dataSource.close();
                }
            } catch (SQLiteException e) {
                // Only SQLiteException is caught and logged; other runtime exceptions propagate
                // out of run.
                SLog.e(TAG, "Error writing events to offline DB (%s): %s", e.getClass().getSimpleName(), e.getMessage());
            }
        }
    }

}
