package com.brinovo.android.backspin.api.navigation;

import com.brinovo.android.backspin.navigation.config.NavigationConfigInternal;

/**
 * Configuration for the navigation.
 */
public class NavigationConfig {

    /** Internal configuration. */
    private NavigationConfigInternal mNavigationConfigInternal;

    /**
     * Wraps the given internal configuration.
     */
    public NavigationConfig(NavigationConfigInternal navigationConfigInternal) {
        mNavigationConfigInternal = navigationConfigInternal;
    }
}
