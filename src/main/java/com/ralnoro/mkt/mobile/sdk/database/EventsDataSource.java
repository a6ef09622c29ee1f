/*
 * Keeps MobileEvents in a single SQLite table as JSON text, ordered by an autoincrement id.
 * initialize builds the singleton once, opening and closing the database to check that it can be
 * created; getInstance then returns it, or null if initialization failed or never ran. Each use
 * must call open before the query, delete or insert methods and close afterwards, because those
 * methods work through the database field, which only open sets and close clears.
 */
package com.ralnoro.mkt.mobile.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralnoro.mkt.mobile.sdk.JsonHandler;
import com.ralnoro.mkt.mobile.sdk.domain.MobileEvent;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store for the events that could not be delivered. Each event is kept as one JSON row.
 * Callers lock on the instance around open/.../close; SQLiteException reaches them.
 */
public class EventsDataSource {

    private static final String TAG = EventsDataSource.class.getSimpleName();

    private static final String DATABASE_NAME = "sas_collector_events.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_EVENTS = "events";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_EVENT = "event";

    private static EventsDataSource instance = null;

    private final SQLiteOpenHelper helper;
    private final JsonHandler jsonHandler = new JsonHandler();
    /**
     * Null until open and again after close; the data methods throw a NullPointerException when
     * called outside that window.
     */
    private SQLiteDatabase database = null;

    private EventsDataSource(Context context) {
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (" + COLUMN_ID
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_EVENT + " TEXT NOT NULL)");
            }

            // Empty, so a higher DATABASE_VERSION would leave the existing table and its rows
            // unchanged.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            try {
                // The application context is used rather than the caller's, so a passed activity
                // is not held by the static instance.
                EventsDataSource dataSource = new EventsDataSource(context.getApplicationContext());
                dataSource.open();
                dataSource.close();
                // Stored only after the trial open succeeds, so a failing database leaves instance
                // null and a later call may try again.
                instance = dataSource;
            } catch (RuntimeException e) {
                SLog.e(TAG, "Unable to open offline event storage: " + e.getMessage());
            }
        }
    }

    public static synchronized EventsDataSource getInstance() {
        return instance;
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
        database = null;
    }

    public List<MobileEvent> getRecentEvents() {
        List<MobileEvent> events = new ArrayList<MobileEvent>();
        // Sorted by _id, so events come back in insertion order.
        Cursor cursor = database.query(TABLE_EVENTS, new String[]{COLUMN_EVENT}, null, null, null, null, COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                MobileEvent event = (MobileEvent) jsonHandler.fromJson(cursor.getString(0), MobileEvent.class);
                // Rows whose JSON no longer parses are skipped rather than failing the whole read.
                if (event != null) {
                    events.add(event);
                }
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        return events;
    }

    public void deleteAll() {
        database.delete(TABLE_EVENTS, null, null);
    }

    public void addEvents(List<MobileEvent> events) {
        // All inserts share one transaction: if any insertOrThrow fails, none of the list is kept.
        database.beginTransaction();
        try {
            for (MobileEvent event : events) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_EVENT, jsonHandler.toJson(event));
                database.insertOrThrow(TABLE_EVENTS, null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
