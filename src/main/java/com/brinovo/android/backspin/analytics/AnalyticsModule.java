/*
 * Holds the process-wide analytics entry point. init creates the single instance and gives it a
 * fresh config, which leaves analytics off by default. If no dispatch alarm is recorded, init also
 * sends the stored events at once. enqueue checks each event against that config before handing it
 * to AnalyticsDispatcher, which stores it and schedules the next send. createEvent fills a new
 * event from the current DataModule and NetworkModule state. getInstance returns null until init
 * runs, and a second init throws until destroy clears the instance.
 */
package com.brinovo.android.backspin.analytics;

import android.content.Context;

import com.brinovo.android.backspin.analytics.config.AnalyticsConfigInternal;
import com.brinovo.android.backspin.analytics.dispatcher.AnalyticsDispatcher;
import com.brinovo.android.backspin.analytics.model.AnalyticsEvent;
import com.brinovo.android.backspin.common.BaseModule;
import com.brinovo.android.backspin.common.config.ConnectionConfigInternal;
import com.brinovo.android.backspin.common.data.DataModule;
import com.brinovo.android.backspin.common.exception.AlreadyInitializedException;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.network.NetworkModule;

public class AnalyticsModule extends BaseModule {

    /**
     * Null before init and after destroy; getInstance returns it as is, so callers see null in
     * those windows.
     */
    private static AnalyticsModule instance;

    private AnalyticsConfigInternal analyticsConfig;

    private AnalyticsModule() {
    }

    public static void init(final Context context) {
        if (instance != null) {
            throw new AlreadyInitializedException("AnalyticsModule");
        }
        Logger.Analytics.i("initializing analytics-module");

        instance = new AnalyticsModule();
        instance.setContext(context);
        // A new config starts with the global switch off, so enqueue drops every event until
        // getConfig().enable() is called.
        instance.analyticsConfig = new AnalyticsConfigInternal();


        // send pending events right away if no dispatch alarm is scheduled
        if (!AnalyticsDispatcher.getInstance(instance.getApplicationContext()).isAlarmAlreadySet()) {
            AnalyticsDispatcher.getInstance(instance.getApplicationContext()).dispatch();
        }
    }

    public static AnalyticsModule getInstance() {
        return instance;
    }

    @Override
    public synchronized void destroy() {
        // Clearing the static reference is what lets a later init run without
        // AlreadyInitializedException.
        instance = null;
        super.destroy();
    }

    public synchronized void enqueue(final AnalyticsEvent event) {
        String eventType = event.getType();

        // check if Analytics is enabled at all or if this particular Event-Type is not disabled
        if (!(analyticsConfig.isEnabled()) || !(analyticsConfig.isEnabled(eventType))) {
            return;
        }

        Logger.Analytics.i("enqueueing " + event);

        // queue event - it will be sent to server accumulated ...
        AnalyticsDispatcher.getInstance(getApplicationContext()).enqueue(event);
    }

    /**
     * The event's scope, account and app ids come from DataModule, and its auth key, REST url,
     * server name and language come from NetworkModule's connection config at call time; the
     * dispatcher later groups stored events by these connection values.
     */
    public AnalyticsEvent createEvent(final String eventType) {
        DataModule dataModule = DataModule.getInstance();
        ConnectionConfigInternal connection = NetworkModule.getInstance().getConfig();
        return new AnalyticsEvent(eventType, dataModule.getLoadedScopeId(), dataModule.getAccountId(),
                dataModule.getAccountId(), dataModule.getAppId(), connection.getAuthKey(),
                connection.getBackspinRestUrl(), connection.getServerName(), connection.getLanguage());

    }

    public AnalyticsConfigInternal getConfig() {
        return analyticsConfig;
    }
}
