/*
 * Stores analytics events in the local SQLite table and sends them to the server in batches.
 * enqueue saves an event and, if the "DISPATCHER_ALARM_SET" preference is not true, schedules a
 * wake-up alarm DEFAULT_SEND_INTERVAL_MILLIS ahead that broadcasts to DispatchAlarmReceiver, then
 * records the flag. dispatch reads all stored events, splits them by url name, language, server
 * url, auth key and type, and posts each group with its own Retrofit client. A group's rows are
 * deleted only after the server accepts them. The singleton, the DAO and the "Backspin"
 * preferences holding the alarm flag and the app and account ids are shared by these paths.
 */
package com.brinovo.android.backspin.analytics.dispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.brinovo.android.backspin.analytics.config.AnalyticsConfigInternal;
import com.brinovo.android.backspin.analytics.database.AnalyticsDatabaseHelper;
import com.brinovo.android.backspin.analytics.model.AnalyticsEvent;
import com.brinovo.android.backspin.analytics.network.AnalyticsService;
import com.brinovo.android.backspin.common.config.ConnectionConfigInternal;
import com.brinovo.android.backspin.common.data.DataModule;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AnalyticsDispatcher {
    private AnalyticsDatabaseHelper databaseHelper;
    /**
     * DAO over the AnalyticsEvent table; enqueue writes to it, dispatch reads every row and
     * deletes the rows that were sent.
     */
    RuntimeExceptionDao<AnalyticsEvent, Integer> analyticsEventDao;
    private OkHttpClient okHttpClient;
    private Gson gson;
    private Context context;
    private static AnalyticsDispatcher instance;

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever context is passed.
     */
    public static AnalyticsDispatcher getInstance(final Context context) {
        if (AnalyticsDispatcher.instance == null) {
            AnalyticsDispatcher.instance = new AnalyticsDispatcher(context);
        }
        return AnalyticsDispatcher.instance;
    }

    public AnalyticsDispatcher(final Context context) {
        // The application context is kept so the long-lived singleton does not reference a
        // short-lived context; the database, alarm and preferences all use it.
        this.context = context.getApplicationContext();
        this.databaseHelper = new AnalyticsDatabaseHelper(this.context);
        this.analyticsEventDao = this.databaseHelper.getRuntimeExceptionDao(AnalyticsEvent.class);

        // Returned by getOkHttpClient; dispatch builds its own clients and does not use this one.
        this.okHttpClient = new OkHttpClient.Builder()
                .build();
        this.gson = new GsonBuilder()
                .setPrettyPrinting()
                .create();
    }

    /**
     * enqueues a event in the table
     *
     * @param analyticsEvent the event which should be queued
     */
    public synchronized void enqueue(final AnalyticsEvent analyticsEvent) {
        // createOrUpdate inserts a new row, or updates the row when the event's id already exists,
        // so enqueuing the same object twice does not add a second row.
        this.analyticsEventDao.createOrUpdate(analyticsEvent);

        // Once the persisted flag is true, further enqueue calls only add rows and do not arm
        // another alarm.
        if (!isAlarmAlreadySet()) {
            // 1,200,000 / 1000 is logged as 1200 s.
            Logger.Analytics.i("setting analytics event dispatcher to trigger in " + AnalyticsConfigInternal.DEFAULT_SEND_INTERVAL_MILLIS/1000 + " s");

            AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(this.context, DispatchAlarmReceiver.class).setAction("com.brinovo.android.backspin.analytics.dispatch");

            // The same context, request code 42 and action produce the same PendingIntent each
            // time, and FLAG_UPDATE_CURRENT updates it in place instead of creating a second one.
            PendingIntent pi = PendingIntent.getBroadcast(this.context, 42, i , PendingIntent.FLAG_UPDATE_CURRENT);
            // ELAPSED_REALTIME_WAKEUP measures time since boot, including sleep, and wakes the
            // device; the broadcast is due 20 minutes after this call.
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AnalyticsConfigInternal.DEFAULT_SEND_INTERVAL_MILLIS, pi);

            // mark alarm set in local storage
            setAlarmAlreadySet(true);
        }
    }

    /**
     * will put events to network layer for sending
     */
    public synchronized void dispatch() {
        // An empty table yields no groups and so no requests.
        List<AnalyticsEvent> analyticsEvents = this.analyticsEventDao.queryForAll();

        // First level of grouping, by url name. With the nested levels below, each request carries
        // only events that share url name, language, server url, auth key and type. For example,
        // three events that differ only in type, "view", "view" and "click", become two requests:
        // one with two events and one with one.
        Map<String, List<AnalyticsEvent>> eventsPerUrl = new HashMap<>();
        for (AnalyticsEvent analyticsEvent : analyticsEvents) {
            if (eventsPerUrl.containsKey(analyticsEvent.getUrlName())) {
                eventsPerUrl.get(analyticsEvent.getUrlName()).add(analyticsEvent);
            } else {
                List<AnalyticsEvent> events = new LinkedList<>();
                events.add(analyticsEvent);
                eventsPerUrl.put(analyticsEvent.getUrlName(), events);
            }
        }

        for (Map.Entry<String, List<AnalyticsEvent>> entryForUrl : eventsPerUrl.entrySet()) {
            // Every level uses the same grouping pattern on a different getter; because the groups
            // are HashMaps, they are sent in no fixed order.
            Map<String, List<AnalyticsEvent>> eventsPerLanguage = groupByLanguage(entryForUrl.getValue());

            for (Map.Entry<String, List<AnalyticsEvent>> entryForLanguage : eventsPerLanguage.entrySet()) {
                Map<String, List<AnalyticsEvent>> eventsPerServerUrl = groupByServerUrl(entryForLanguage.getValue());

                for (Map.Entry<String, List<AnalyticsEvent>> entryForServerUrl : eventsPerServerUrl.entrySet()) {
                    Map<String, List<AnalyticsEvent>> eventsPerAuthKey = groupByAuthKey(entryForServerUrl.getValue());

                    for (Map.Entry<String, List<AnalyticsEvent>> entryForAuthKey : eventsPerAuthKey.entrySet()) {
                        Map<String, List<AnalyticsEvent>> eventsPerType = groupByType(entryForAuthKey.getValue());

                        for (final Map.Entry<String, List<AnalyticsEvent>> entryForType : eventsPerType.entrySet()) {
                            final String url = entryForUrl.getKey();
                            final String language = entryForLanguage.getKey();
                            final String serverUrl = entryForServerUrl.getKey();
                            final String authKey = entryForAuthKey.getKey();

                            final String type = entryForType.getKey();
                            final List<AnalyticsEvent> value = entryForType.getValue();
                            Logger.Analytics.i("dispatching " + value.size() + " \"" + type + "\"  events");

                            // The identifier built from url name, language and auth key is the key
                            // under which DataModule stored the app and account ids in the same
                            // preferences file.
                            String connectionIdentifier = ConnectionConfigInternal.getConnectionIdentifier(url, language, authKey);
                            // A missing preference gives 0, so its placeholder is replaced by "0".
                            final String appId = String.valueOf(getSharedPreferences()
                                    .getInt(DataModule.getAppPreferenceKey(connectionIdentifier), 0));
                            final String accountId = String.valueOf(getSharedPreferences()
                                    .getInt(DataModule.getAccountPreferenceKey(connectionIdentifier), 0));

                            // A separate Retrofit and OkHttp client is built for each group,
                            // because the base url and the values the interceptor substitutes
                            // differ between groups.
                            Retrofit.Builder builder = new Retrofit.Builder()
                                    .baseUrl(serverUrl)
                                    .addConverterFactory(GsonConverterFactory.create(this.gson));

                            final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                            loggingInterceptor.setLevel(NetworkModule.LOG_LEVEL);

                            // Connect, read and write each time out after 5 s; a timeout ends in
                            // onFailure and the group stays stored.
                            builder.client(new OkHttpClient.Builder()
                                    .connectTimeout(5000L, TimeUnit.MILLISECONDS)
                                    .readTimeout(5000L, TimeUnit.MILLISECONDS)
                                    .writeTimeout(5000L, TimeUnit.MILLISECONDS)
                                    .addInterceptor(loggingInterceptor)
                                    .addInterceptor(new Interceptor() {
                                        @Override
                                        public okhttp3.Response intercept(Chain chain) throws IOException {
                                            Request originalRequest = chain.request();

                                            // Replaces these placeholders in the request url with
                                            // this group's language and stored ids; a url without
                                            // them passes through unchanged. Both account
                                            // placeholders receive the same account id.
                                            String url = originalRequest.url().toString();
                                            url = url.replace("$language$", language);
                                            url = url.replace("$appId$", appId);
                                            url = url.replace("$appAccountId$", accountId);
                                            url = url.replace("$userAccountId$", accountId);

                                            Request newRequest = originalRequest.newBuilder()
                                                    .url(url)
                                                    .build();

                                            return chain.proceed(newRequest);
                                        }
                                    })
                                    .build()
                            ).build().create(AnalyticsService.class).createNewAnalyticsEvents(authKey, value).enqueue(new Callback<Void>() {
                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response) {
                                    // This runs for every HTTP status. The group is removed only
                                    // after a 2xx; otherwise it stays stored for a later dispatch.
                                    if (!response.isSuccessful()) {
                                        Logger.Analytics.e("analytics events were not accepted by the server (" + response.code() + ")");
                                        return;
                                    }
                                    Logger.Analytics.d("removing " + value.size() + " \"" + type + "\"  events from local db after server response (" + response.code() + ")");
                                    // Running the deletes as one batch task lets ORMLite remove
                                    // the whole group together instead of committing row by row.
                                    AnalyticsDispatcher.this.analyticsEventDao.callBatchTasks(new Callable<Object>() {
                                        @Override
                                        public Object call() throws Exception {
                                            for (AnalyticsEvent event : value) {
                                                // Delete matches rows by the event's id, so events
                                                // stored after this dispatch read the table are not
                                                // removed.
                                                AnalyticsDispatcher.this.analyticsEventDao.delete(event);
                                            }
                                            return null;
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Call<Void> call, Throwable t) {
                                    // Network errors and timeouts end here; the rows remain and
                                    // are sent again by a later dispatch.
                                    Logger.Analytics.e("analytics events could not be sent to the server", t);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false when the key was never written, so after install the first enqueue arms an
     * alarm and init dispatches at once.
     */
    public boolean isAlarmAlreadySet() {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs.contains("DISPATCHER_ALARM_SET")) {
            return prefs.getBoolean("DISPATCHER_ALARM_SET", false);
        }
        return false;
    }

    public void setAlarmAlreadySet(boolean isSet) {
        // apply writes to disk asynchronously, but reads from the same preferences see the new
        // value immediately.
        getSharedPreferences().edit().putBoolean("DISPATCHER_ALARM_SET", isSet).apply();
    }

    /**
     * A null language becomes its own group, since HashMap accepts a null key; the other groupBy
     * helpers below behave the same way.
     */
    private static Map<String, List<AnalyticsEvent>> groupByLanguage(List<AnalyticsEvent> events) {
        Map<String, List<AnalyticsEvent>> eventsPerLanguage = new HashMap<>();
        for (AnalyticsEvent analyticsEvent : events) {
            if (eventsPerLanguage.containsKey(analyticsEvent.getLanguage())) {
                eventsPerLanguage.get(analyticsEvent.getLanguage()).add(analyticsEvent);
            } else {
                List<AnalyticsEvent> analyticsEvents = new LinkedList<>();
                analyticsEvents.add(analyticsEvent);
                eventsPerLanguage.put(analyticsEvent.getLanguage(), analyticsEvents);
            }
        }
        return eventsPerLanguage;
    }

    private static Map<String, List<AnalyticsEvent>> groupByServerUrl(List<AnalyticsEvent> events) {
        Map<String, List<AnalyticsEvent>> eventsPerServerUrl = new HashMap<>();
        for (AnalyticsEvent analyticsEvent : events) {
            if (eventsPerServerUrl.containsKey(analyticsEvent.getServerUrl())) {
                eventsPerServerUrl.get(analyticsEvent.getServerUrl()).add(analyticsEvent);
            } else {
                List<AnalyticsEvent> analyticsEvents = new LinkedList<>();
                analyticsEvents.add(analyticsEvent);
                eventsPerServerUrl.put(analyticsEvent.getServerUrl(), analyticsEvents);
            }
        }
        return eventsPerServerUrl;
    }

    private static Map<String, List<AnalyticsEvent>> groupByAuthKey(List<AnalyticsEvent> events) {
        Map<String, List<AnalyticsEvent>> eventsPerAuthKey = new HashMap<>();
        for (AnalyticsEvent analyticsEvent : events) {
            if (eventsPerAuthKey.containsKey(analyticsEvent.getAuthKey())) {
                eventsPerAuthKey.get(analyticsEvent.getAuthKey()).add(analyticsEvent);
            } else {
                List<AnalyticsEvent> analyticsEvents = new LinkedList<>();
                analyticsEvents.add(analyticsEvent);
                eventsPerAuthKey.put(analyticsEvent.getAuthKey(), analyticsEvents);
            }
        }
        return eventsPerAuthKey;
    }

    private static Map<String, List<AnalyticsEvent>> groupByType(List<AnalyticsEvent> events) {
        Map<String, List<AnalyticsEvent>> eventsPerType = new HashMap<>();
        for (AnalyticsEvent analyticsEvent : events) {
            if (eventsPerType.containsKey(analyticsEvent.getType())) {
                eventsPerType.get(analyticsEvent.getType()).add(analyticsEvent);
            } else {
                List<AnalyticsEvent> analyticsEvents = new LinkedList<>();
                analyticsEvents.add(analyticsEvent);
                eventsPerType.put(analyticsEvent.getType(), analyticsEvents);
            }
        }
        return eventsPerType;
    }

    public RuntimeExceptionDao<AnalyticsEvent, Integer> getAnalyticsEventDao() {
        return analyticsEventDao;
    }

    public Gson getGson() {
        return gson;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; this file also holds the app and account ids read in
     * dispatch.
     */
    public SharedPreferences getSharedPreferences() {
        return this.context.getSharedPreferences("Backspin", 0);
    }

    /**
     * Empties the given entity's table through the helper's drop-and-create; any pending events in
     * it are discarded.
     */
    public void reCreateTable(final Class clazz) {
        this.databaseHelper.onReloadTable(this.databaseHelper.getConnectionSource(), clazz);
    }

    /**
     * AnalyticsEvent is the only table this dispatcher manages, so this resets the whole event
     * store.
     */
    public void reCreateTables() {
        this.reCreateTable(AnalyticsEvent.class);
    }
}
