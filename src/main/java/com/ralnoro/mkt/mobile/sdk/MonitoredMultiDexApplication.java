package com.ralnoro.mkt.mobile.sdk;

import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import com.ralnoro.mkt.mobile.sdk.util.SLog;

/**
 * MultiDexApplication implementation which creates & initializes
 * SASCollector as soon as the application starts.
 * 
 * <p> If you are unable to use this Application class change your application class to inherit from MultiDexApplication,
 * call {@code SASCollector.getInstance().initialize(this)} in onCreate and forward onConfigurationChanged calls to
 * {@code SASCollector.getInstance().onConfigurationChanged(newConfig)}.
 */
public class MonitoredMultiDexApplication extends MultiDexApplication {

	private final String TAG = MonitoredMultiDexApplication.class.getSimpleName();

	/**
	 * Creates and initializes {@link SASCollector}
	 */
	@Override
	public void onCreate() {
		// Application.onCreate must reach the base class before the collector is set up, so
		// MultiDex setup is already done by the time initialize() runs.
		super.onCreate();
		SLog.d(TAG, "Created " + MonitoredMultiDexApplication.class.getSimpleName() + " " + getClass().getName());

		//Initialize SAS SDK
		SASCollector.getInstance().initialize(this);
	}

	/**
	 *  Sends configuration change events to {@link SASCollector}
	 * 
	 * @param newConfig the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The framework applies the change first, then the same Configuration is forwarded, as the
		// class doc asks of custom application classes.
		super.onConfigurationChanged(newConfig);
		SASCollector.getInstance().onConfigurationChanged(newConfig);
	}
}
