/*
 * Base for modules that hold the application context and expose the app's private "Backspin"
 * shared preferences through it. setContext must run before getSharedPreferences, and destroy
 * clears the context again and marks the module destroyed.
 */
package com.brinovo.android.backspin.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinovo.android.backspin.common.log.Logger;

public abstract class BaseModule {

    public static final String SHARED_PREFERENCES_NAME = "Backspin";
    public static final String DEFAULT_CONFIG_KEY = "default";

    private boolean destroyed;
    private Context applicationContext;

    public synchronized void destroy() {
        Logger.i(getClass().getSimpleName() + " module destroyed");
        applicationContext = null;
        destroyed = true;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
    /**
     * Stores only the application-level context of the argument, not the argument itself.
     */
    public void setContext(Context applicationContext) {
        this.applicationContext = applicationContext.getApplicationContext();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public SharedPreferences getSharedPreferences() {
        return applicationContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
