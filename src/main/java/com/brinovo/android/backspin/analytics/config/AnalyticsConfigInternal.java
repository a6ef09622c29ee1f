/*
 * Mutable switches read by AnalyticsModule.enqueue: a global enabled flag that is off by default,
 * a privacy flag that is on by default, and per-event-type overrides. The setters return this so
 * calls can be chained, e.g. getConfig().enable().disable("click").
 */
package com.brinovo.android.backspin.analytics.config;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsConfigInternal {

    public static final boolean DEFAULT_ENABLED = false;
    public static final boolean DEFAULT_PRIVACY_ENABLED = true;
    /**
     * 20 * 60 * 1000 = 1,200,000 ms; AnalyticsDispatcher uses it as the delay of its dispatch
     * alarm.
     */
    public static final long DEFAULT_SEND_INTERVAL_MILLIS = 20 * 60 * 1000L; // 20min

    private boolean enabled;
    private boolean privacyEnabled;

    /**
     * Holds only the types that were explicitly switched; a type without a key counts as enabled.
     */
    private Map<String, Boolean> eventTypeEnabled;

    public AnalyticsConfigInternal() {
        enabled = DEFAULT_ENABLED;
        privacyEnabled = DEFAULT_PRIVACY_ENABLED;
        eventTypeEnabled = new HashMap<>();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Example: after disable("click"), isEnabled("click") returns false, while isEnabled("view")
     * returns true because "view" has no entry.
     */
    public boolean isEnabled(String type) {
        if (eventTypeEnabled.containsKey(type)) {
            return eventTypeEnabled.get(type);
        }
        return true;
    }

    public AnalyticsConfigInternal enable() {
        enabled = true;
        return this;
    }

    public AnalyticsConfigInternal enable(String type) {
        eventTypeEnabled.put(type, true);
        return this;
    }

    public AnalyticsConfigInternal disable() {
        enabled = false;
        return this;
    }

    public AnalyticsConfigInternal disable(String type) {
        eventTypeEnabled.put(type, false);
        return this;
    }

    public boolean isPrivacyEnabled() {
        return privacyEnabled;
    }

    public AnalyticsConfigInternal enablePrivacy() {
        privacyEnabled = true;
        return this;
    }

    public AnalyticsConfigInternal disablePrivacy() {
        privacyEnabled = false;
        return this;
    }
}
