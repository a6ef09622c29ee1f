package com.brinovo.android.backspin.api.analytics;

import com.brinovo.android.backspin.analytics.config.AnalyticsConfigInternal;

/**
 * Configuration interface of Backspin analytics
 */
public class AnalyticsConfig {

    /**
     * Every method delegates to this internal config. This class keeps no state of its own.
     */
    private AnalyticsConfigInternal mAnalyticsConfigInternal;

    public AnalyticsConfig(AnalyticsConfigInternal analyticsConfigInternal) {
        mAnalyticsConfigInternal = analyticsConfigInternal;
    }

    /**
     * Returns true if analytics is enabled
     *
     * @return true if enabled
     */
    public boolean isEnabled() {
        return mAnalyticsConfigInternal.isEnabled();
    }

    /**
     * Per-provider flag, looked up by name in the internal config.
     */
    public boolean isEnabled(String providerName) {
        return mAnalyticsConfigInternal.isEnabled(providerName);
    }

    /**
     * Enables analytics
     */
    public AnalyticsConfig enable() {
        mAnalyticsConfigInternal.enable();
        return this;
    }

    /**
     * Like the other setters, this returns this so calls can be chained, e.g.
     * config.enable(name).enablePrivacy(). Only the named provider is switched.
     */
    public AnalyticsConfig enable(String providerName) {
        mAnalyticsConfigInternal.enable(providerName);
        return this;
    }

    /**
     * Disables analytics
     */
    public AnalyticsConfig disable() {
        mAnalyticsConfigInternal.disable();
        return this;
    }

    /**
     * Switches off the named provider only.
     */
    public AnalyticsConfig disable(String providerName) {
        mAnalyticsConfigInternal.disable(providerName);
        return this;
    }

    /**
     * Returns true if privacy by design is enabled.
     *
     * @return true if privacy by design is enabled, false otherwise
     */
    public boolean isPrivacyEnabled() {
        return mAnalyticsConfigInternal.isPrivacyEnabled();
    }

    /**
     * Enables privacy by design
     */
    public AnalyticsConfig enablePrivacy() {
        mAnalyticsConfigInternal.enablePrivacy();
        return this;
    }

    /**
     * Disables privacy by design
     */
    public AnalyticsConfig disablePrivacy() {
        mAnalyticsConfigInternal.disablePrivacy();
        return this;
    }

}
