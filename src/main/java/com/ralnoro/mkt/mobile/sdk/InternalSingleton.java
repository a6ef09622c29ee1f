/*
 * Implements the collector API on top of SASCollector. It keeps a Properties store of settings,
 * holds per-install state (device ID, session data, shared preferences) and passes events and
 * mobile messages on to the event queue, intent service and message helpers. initialize must
 * succeed before most calls do anything: it loads SASCollector.properties, persists or restores
 * the device ID, derives a session seed from it, starts the offline event thread and registers the
 * activity lifecycle listener. Only then does it set the initialized flag. shutdown reverses this
 * and broadcasts that the SDK is disabled. The last identity pair is kept so repeated identical
 * identity calls are not re-sent.
 */
package com.ralnoro.mkt.mobile.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieSyncManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralnoro.mkt.mobile.sdk.database.EventsDataSource;
import com.ralnoro.mkt.mobile.sdk.domain.AppEnvironment;
import com.ralnoro.mkt.mobile.sdk.domain.SessionData;
import com.ralnoro.mkt.mobile.sdk.domain.SimpleGeofence;
import com.ralnoro.mkt.mobile.sdk.iam.MobileMessageHelper;
import com.ralnoro.mkt.mobile.sdk.iam.PushData;
import com.ralnoro.mkt.mobile.sdk.iam.SASMobileMessagingDelegate;
import com.ralnoro.mkt.mobile.sdk.iam.SASMobileMessagingDelegate2;
import com.ralnoro.mkt.mobile.sdk.id.IDProvider;
import com.ralnoro.mkt.mobile.sdk.id.UUIDProvider;
import com.ralnoro.mkt.mobile.sdk.loc.GeofenceManager;
import com.ralnoro.mkt.mobile.sdk.offline.OfflineEventManager;
import com.ralnoro.mkt.mobile.sdk.tasks.CleanRemoteImagesTask;
import com.ralnoro.mkt.mobile.sdk.tasks.TaskFactory;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Calls that emit events go through SASCollector.getInstance().addAppEvent rather than calling
 * this instance directly.
 */
public class InternalSingleton extends SASCollector {
	
	/**
	 * The same string is used as a shared preferences key, and a stored value there takes
	 * precedence over this configuration default.
	 */
	private static final String PROPERTY_KEY_LOCATION_MONITORING_DISABLED = "location.monitoring.disabled";
	
	/**
	 * These keys can appear in SASCollector.properties or be set through the matching setters;
	 * both write into config.
	 */
	private static final String PROPERTY_KEY_TAG_SERVER = "tag.server";
	private static final String PROPERTY_KEY_TENANT_ID = "tenant.id";
	private static final String PROPERTY_KEY_APPLICATION_ID = "application.id";
	private static final String PROPERTY_KEY_APPLICATION_VERSION = "application.version";

	/**
	 * Holds every setting. Later writes replace earlier ones, so values loaded from the properties
	 * file during initialize overwrite any value set through a setter before initialize.
	 */
	private Properties config;

	/**
	 * Set to true only after every initialize step has succeeded. It is reset by the catch in
	 * initialize and by shutdown, and most public methods check it.
	 */
	private AtomicBoolean initialized = new AtomicBoolean(false);
	private Application application = null;
	private ActivityLifecycleListener activityListener = null;
	/**
	 * Stays null until initialize restores or generates it.
	 */
	private String deviceId = null;
	private IDProvider idProvider = null;
	private SessionData sessionData = null;
	private AppEnvironment appEnvironment = null;
	/**
	 * Null until initialize, so each method that writes to it first checks isInitialized.
	 */
	private SharedPreferences sharedPreferences = null;

	// used to track when to generate the identity() event
	private String lastIdentityType = null;
	/**
	 * Both fields are cleared by resetDeviceID and detachIdentity, so the next identityWithType
	 * call always emits an event.
	 */
	private String lastIdentityValue = null;

	private SASMobileMessagingDelegate mobileMessagingDelegate;
	private SASMobileMessagingDelegate2 mobileMessagingDelegate2;

	/**
	 * Session data, ID provider and config are created here, so their getters and the
	 * configuration setters work before initialize.
	 */
	InternalSingleton() {
		super();
		sessionData = new SessionData();
		idProvider = new UUIDProvider();
		config = new Properties();
	}

	// overriden settings from the API
	protected void setConfigurationOption(String key, String value) {
		// Properties.setProperty rejects a null key or value with a NullPointerException, so
		// passing null to a setter throws rather than clearing the setting.
		config.setProperty(key, value);
	}

	// get value from override settings or use specified default
	protected String getConfigurationOption(String key, String defaultValue) {
		// Returns defaultValue only when the key was never set.
		return config.getProperty(key, defaultValue);
	}

	/**
	 * Copies every string key of p, replacing any existing entry with the same key.
	 */
	protected void loadConfigurationOptions(Properties p) {
		Set<String> keys = p.stringPropertyNames();
		for (String key : keys) {
			config.setProperty(key, p.getProperty(key));
		}
	}

	/**
	 * Silent early returns (null context, API below KITKAT, a context that is neither Activity nor
	 * Application, no internet permission) skip the parent initialize. A second call only logs a
	 * warning, and a caught exception still runs the parent initialize.
	 */
	@Override
	public void initialize(Context context) {
		if (context == null) {
			SLog.e(TAG, "Context is null, unable to initialize.");
			return;
		} else {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
				SLog.e(TAG, "Unsupported Android OS Version: " + android.os.Build.VERSION.SDK_INT);
				return;
			} else {
				if (!this.isInitialized()) {
					try {
						SLog.d(TAG, "SASCollector initializing (%s)", context);

						// determine the application context
						if (context instanceof Activity) {
							this.application = ((Activity)context).getApplication();
						} else if (context instanceof Application){
							this.application = (Application)context;
						} else {
							SLog.e(TAG, "Context is neither Application nor Activity, unable to initialize.");
							return;
						}

						appEnvironment = AppEnvironment.initialize(application);

						sharedPreferences = application.getSharedPreferences(MobileEventConstants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

						// Returning here leaves application, appEnvironment and sharedPreferences
						// assigned, but initialized stays false.
						if (!appEnvironment.hasInternetPermissions()) {
							SLog.e(TAG, "SASCollector SDK failed to initialized: App does not have internet permissions.");
							return;
						} else {
							// try loading configuration from the classpath or the assets properties file
							try {
								// The classpath is checked first, and the assets are read only
								// when no classpath resource exists. If the asset is missing too,
								// AssetManager.open throws an IOException, which is logged below,
								// and initialization continues with the settings already in
								// config.
								ClassLoader cl = getClass().getClassLoader();
								InputStream is = cl.getResourceAsStream("SASCollector.properties");
								Properties p = new Properties();
								if (is != null) {
									SLog.i(TAG, "Loading configuration from classpath SASCollector.properties");
									p.load(is);
								} else {
									AssetManager am = application.getAssets();
									is = am.open("SASCollector.properties", AssetManager.ACCESS_STREAMING);
									SLog.i(TAG, "Loading configuration from assets/SASCollector.properties");
									p.load(is);
								}
								is.close();

								// Every loaded key and value is written to the log.
								SLog.i(TAG, "Properties (" + p.size() + "):");

								Set<String> keys = p.stringPropertyNames();
								for (String key : keys) {
									SLog.i(TAG, key + "=" + p.getProperty(key));
								}
								// transfer properties to configuration settings
								loadConfigurationOptions(p);

							} catch (IOException e) {
								SLog.e(TAG, "Unable to load SASCollector.properties configuration file.", e);
							}

							// generate or retrieve the device ID
							this.deviceId = sharedPreferences.getString(MobileEventConstants.SHARED_PREFS_KEY_DEVICE_ID, null);
							if (this.deviceId == null) {
								// generate new device id
								this.deviceId = idProvider.generateID();
								SLog.d(TAG, "Generated new device ID: %s", deviceId);
								sharedPreferences.edit().putString(MobileEventConstants.SHARED_PREFS_KEY_DEVICE_ID, this.deviceId).commit();
								OfflineEventManager.getInstance().setFirstSession(true);
							} else {
								SLog.d(TAG, "DeviceID from SharedPreferences: %s", deviceId);
								OfflineEventManager.getInstance().setFirstSession(false);
							}
							// The seed packs the first two hex characters into the high byte and
							// the last two into the low byte. For example, an ID starting with 3f
							// and ending with 9c gives 0x3f9c = 16284, so the range is 0 to 65535.
							// Non-hex ends throw a NumberFormatException, which the outer catch
							// turns into a failed initialize.
							int deviceIdSeed = 0;
							deviceIdSeed |= (Integer.parseInt(this.deviceId.substring(0, 2), 16) << 8);
							deviceIdSeed |= (Integer.parseInt(this.deviceId.substring(this.deviceId.length() - 2), 16));
							sessionData.setDeviceIdSeed(deviceIdSeed);
							SLog.d(TAG, "DeviceID seed is %04x", sessionData.getDeviceIdSeed());

							// Initialize the event persistence module
							EventsDataSource.initialize(application);

							// Start the background event processor
							Thread eventProcessorThread = new Thread(OfflineEventManager.getInstance(), "SASCollector Event Thread");
							// A new thread is started on every successful initialize. shutdown
							// only calls stop on the shared manager, so re-initializing after
							// shutdown starts another thread on the same instance.
							eventProcessorThread.start();

							activityListener = new ActivityLifecycleListener(application);

							this.application.registerActivityLifecycleCallbacks(activityListener);

							if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
								CookieSyncManager.createInstance(application);
							}

							// The flag is set before the current activity is assigned and the
							// image cleanup task runs. If either throws, the catch below resets
							// the flag to false.
							initialized.set(true);
							SLog.d(TAG, "SASCollector initialized.");

							// assign current activity after initialization
							if (context instanceof Activity) {
								Activity activity = (Activity)context;
								activityListener.setCurrentActivity(activity, true);
							}

							// The context passed to initialize, not the application, is handed to
							// the cleanup task.
							AsyncTask<Context, Void, Void> task = new CleanRemoteImagesTask();
							task.execute(context);
						}
					} catch (Exception e) {
						// Fields assigned before the failure keep their values; only the flag is
						// rolled back.
						initialized.set(false);
						SLog.e(TAG, "Error initializing SASCollector: " + e.getClass().getSimpleName() + " " + e.getMessage());
					}
				} else {
					SLog.w(TAG, "SASCollector already initialized.");
				}
			}
		}

		// standard initialization done by parent.
		super.initialize(context);
	}

	@Override
	public String getApplicationID() {
		return getConfigurationOption(PROPERTY_KEY_APPLICATION_ID, null);
	}

	@Override
	public void setApplicationID(String appID) {
		setConfigurationOption(PROPERTY_KEY_APPLICATION_ID, appID);
	}

	@Override
	public String getApplicationVersion() {
		// A configured version wins. Otherwise the app's versionCode is returned as a string, for
		// example 42 becomes "42", and "unknownVersion" is returned if the package lookup fails.
		String version = getConfigurationOption(PROPERTY_KEY_APPLICATION_VERSION, null);
		if (version == null) {
			// Default is the version of the app using the SDK.
			version = "unknownVersion";
			try {
				PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
				version = packageInfo.versionCode + "";
			} catch (PackageManager.NameNotFoundException e) {}
		}
		return version;
	}

	@Override
	public void setApplicationVersion(String version) {
		setConfigurationOption(PROPERTY_KEY_APPLICATION_VERSION, version);
	}

	@Override
	public String getTagServer() {
		return getConfigurationOption(PROPERTY_KEY_TAG_SERVER, null);
	}

	@Override
	public void setTagServer(String server) {
		SLog.d(TAG, "Server is " + server);
		setConfigurationOption(PROPERTY_KEY_TAG_SERVER, server);
	}

	@Override
	public String getTenantID() {
		return getConfigurationOption(PROPERTY_KEY_TENANT_ID, null);
	}

	@Override
	public void setTenantID(String tenantId) {
		setConfigurationOption(PROPERTY_KEY_TENANT_ID, tenantId);
	}

	@Override
	public void addAppEvent(String eventName, Map<String, String> data) {
		// Each accepted event gets its own queue task. Events sent before initialize or after
		// shutdown are dropped, not buffered.
		if (this.isInitialized()) {
			TaskFactory.newQueueEventsTask(eventName, data).execute();
		} else {
			SLog.i(TAG, "SASCollector is not initialized, discarding event %s", eventName);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		SLog.d(TAG, "onConfigurationChanged");
		// activityListener is only assigned during initialize, so the flag check guards against
		// null.
		if (isInitialized()) {
			this.activityListener.ignoreActivityReload();
		}
	}

	@Override
	public boolean isInitialized() {
		return initialized.get();
	}

	@Override
	public String getDeviceID() {
		return deviceId;
	}

	@Override
	public void resetDeviceID() {
		// Repeats the ID and seed steps of initialize. sessionData.clear runs before the new seed
		// is stored so the seed survives the clear. Clearing the last identity makes the next
		// identityWithType call send an event for the new device.
		if (isInitialized()) {
			SLog.d(TAG, "Resetting Device ID");
			// generate new device ID
			deviceId = idProvider.generateID();
			SLog.d(TAG, "Generated new device ID: %s", deviceId);
			OfflineEventManager.getInstance().setFirstSession(true);
			sharedPreferences.edit().putString(MobileEventConstants.SHARED_PREFS_KEY_DEVICE_ID, deviceId).commit();
			sessionData.clear();
			int deviceIdSeed = 0;
			deviceIdSeed |= (Integer.parseInt(deviceId.substring(0, 2), 16) << 8);
			deviceIdSeed |= (Integer.parseInt(deviceId.substring(deviceId.length() - 2), 16));
			sessionData.setDeviceIdSeed(deviceIdSeed);
			lastIdentityValue = null;
			lastIdentityType = null;
		} else {
			SLog.w(TAG, "SASCollector is not initialized, device ID will not be reset.");
		}
	}

	@Override
	public void identityWithType(String identityType, String identityValue) {
		// if identity came back the same as the last one, then do nothing
		if (lastIdentityType != null && lastIdentityValue != null
				&& lastIdentityValue.equals(identityValue)
				&& lastIdentityType.equals(identityType)) {
			return;
		}

		Map<String, String> identityProperties = new HashMap<String, String>();
		identityProperties.put(MobileEventConstants.EVT_DATA_IDENTITY_TYPE, identityType);
		identityProperties.put(MobileEventConstants.EVT_DATA_IDENTITY_VALUE, identityValue);

		// Both fields are updated only when the collector is initialized, so an event discarded by
		// addAppEvent does not cause a later call with the same pair to be skipped. A null type or
		// value never matches, so such calls are always sent.
		if (isInitialized()) {
			lastIdentityType = identityType;
			lastIdentityValue = identityValue;
		}

		// Queued through addAppEvent, which drops the event when the collector is not initialized.
		SASCollector.getInstance().addAppEvent(MobileEventConstants.EVT_IDENTITY, identityProperties);
	}

	@Override
	public void newPage(String uri) {
		Map<String, String> loadProperties = new HashMap<String, String>();
		loadProperties.put(MobileEventConstants.EVT_DATA_LOAD_URI, uri);

		// make sure we have a valid uri
		try {
			// The URI is built only to validate the string. A syntax error logs and sends nothing.
			// A null uri makes the URI constructor throw NullPointerException, which this catch
			// does not handle.
			new URI(uri);
			SASCollector.getInstance().addAppEvent(MobileEventConstants.EVT_LOAD, loadProperties);
		} catch (URISyntaxException e) {
			SLog.e(TAG, "Invalid URI (%s) :: %s", uri, e.getMessage());
		}
	}

	@Override
	public SessionData getSessionData() {
		return sessionData;
	}

	@Override
	public AppEnvironment getAppEnvironment() {
		return appEnvironment;
	}

	@Override
	public Application getApplication() {
		return this.application;
	}

	@Override
	public Activity getCurrentActivity() {
		// Null before initialize or when the listener has no current activity.
		if (this.activityListener != null) {
			return this.activityListener.getCurrentActivity();
		}
		return null;
	}

	@Override
	public void registerForMobileMessages(String token) {
		if (isInitialized()) {
			// The intent service receives both the push token and the current device ID, so the
			// token is tied to this install's ID.
			Intent intentService = new Intent(application, SASCollectorIntentService.class);
			intentService.setAction(SASCollectorIntentService.ACTION_SEND_TOKEN);
			intentService.putExtra(SASCollectorIntentService.EXTRA_PUSH_TOKEN, token);
			intentService.putExtra(SASCollectorIntentService.EXTRA_DEVICE_ID, this.getDeviceID());
			application.startService(intentService);
		} else {
			SLog.w(TAG, "SASCollector is not initialized, unable to register for mobile messages.");
		}
	}

	@Override
	public void setMobileMessagingIcon (int iconResId) {
		if (isInitialized()) {
			// apply writes asynchronously, unlike the commit calls used for the device ID and the
			// location flag.
			sharedPreferences.edit().putInt(MobileEventConstants.SHARED_PREFS_KEY_MOBILE_MESSAGE_ICON_RESOURCE, iconResId).apply();
		} else {
			SLog.w(TAG, "SASCollector is not initialized, unable to set mobile messaging icon.");
		}
	}

	@Override
	public void setPushNotificationChannelId(String channelId) {
		if (isInitialized()) {
			sharedPreferences.edit().putString(MobileEventConstants.SHARED_PREFS_KEY_PUSH_NOTIFICATION_CHANNEL_ID, channelId).apply();
		} else {
			SLog.w(TAG, "SASCollector is not initialized, unable to set push notificiation channel.");
		}
	}

	@Override
	public boolean handleMobileMessage(Bundle bundle) {
		// Only the "MobileMessage" string extra is forwarded; any other bundle extras are ignored.
		Map<String, String> data = Collections.singletonMap("MobileMessage", bundle.getString("MobileMessage"));
		return handleMobileMessage(data);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMobileMessage(Map<String, String> data) {
		// Returns true once a message with a MobileMessage entry parses, even if it has no
		// template or an unknown one. Returns false when not initialized, when the entry is
		// missing, when parsing yields null, or when any exception is caught.
		try {
			if (isInitialized()) {
				String mobileMessage = data.get("MobileMessage");
				if (mobileMessage != null) {
					SLog.d(TAG, "Push data: " + mobileMessage);
					JsonHandler handler = new JsonHandler();
					PushData pushData = (PushData) handler.fromJson(mobileMessage, PushData.class);

					if (pushData == null) {
						SLog.w(TAG, "Failed to parse PushData from mobile message.");
						return false;
					}

					if (pushData.template != null) {
						SLog.d(TAG, "Processing mobile message with template " + pushData.template);

						// create standard data object
						String spotID = String.format("%s_%s", SASCollector.getInstance().getApplicationID(), pushData.template);
						Map<String, String> eventData = new HashMap<String, String>();
						if (pushData.creativeId != null) {
							eventData.put(MobileEventConstants.EVT_DATA_CREATIVE_ID, pushData.creativeId);
						}
						if (pushData.taskId != null) {
							eventData.put(MobileEventConstants.EVT_DATA_TASK_ID, pushData.taskId);
						}

						eventData.put(MobileEventConstants.EVT_DATA_SPOT_ID, spotID);

						// trigger mobile message open event
						SASCollector.getInstance().addAppEvent(MobileEventConstants.EVT_SPOT_CONTENT_DELIVERED, eventData);

						MobileMessageHelper messageHelper = new MobileMessageHelper();
						// In-app templates must match case exactly, while the push notification
						// template is compared ignoring case.
						if (MobileEventConstants.IAM_TEMPLATE_LARGE.equals(pushData.template) || MobileEventConstants.IAM_TEMPLATE_SMALL.equals(pushData.template)) {
							messageHelper.handleInAppMessage(application, pushData, mobileMessage);
						} else if (MobileEventConstants.IAM_PUSH_NOTIFICATION.equalsIgnoreCase(pushData.template)) {
							messageHelper.handlePushNotification(application, pushData, eventData);
						} else {
							SLog.w(TAG, "Unrecognized message template %s", pushData.template);
						}

						return true;
					} else {
						SLog.e(TAG, "No template specified on message.");
						// A message without a template is still reported as handled.
						return true;
					}
				} else {
					SLog.d(TAG, "Unrecognized bundle data for mobile message.");
				}
			} else {
				SLog.w(TAG, "SASCollector is not initialized, unable to process mobile message.");
			}
		} catch (Exception e) {
			SLog.w(TAG, "Unexpected exception processing mobile message: " + e.getClass().getSimpleName() + " " + e.getMessage());
		}
		return false;
	}

	@Override
	public void setMobileMessagingDelegate(SASMobileMessagingDelegate delegate) {
		this.mobileMessagingDelegate = delegate;
	}

	@Override
	public void setMobileMessagingDelegate2(SASMobileMessagingDelegate2 delegate) {
		this.mobileMessagingDelegate2 = delegate;
	}

	@Override
	public SASMobileMessagingDelegate getMobileMessagingDelegate() {
		return mobileMessagingDelegate;
	}

	@Override
	public SASMobileMessagingDelegate2 getMobileMessagingDelegate2() {
		return mobileMessagingDelegate2;
	}

	@Override
	public void shutdown() {
		if (isInitialized()) {
			// Clearing the flag first makes calls that arrive during shutdown see the collector as
			// not initialized and drop their work.
			this.initialized.set(false);

			// kill the event processor
			OfflineEventManager.getInstance().stop();

			// shutdown activity listener
			application.unregisterActivityLifecycleCallbacks(this.activityListener);

			if (this.appEnvironment != null && this.appEnvironment.hasPlayServices()) {
				// Geofences are cleared off the calling thread by replacing the active set with an
				// empty array; this is skipped when Play services are unavailable.
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... voids) {
						// clear out any active geofences
						SLog.d(TAG, "Clearing active geofences...");
						GeofenceManager manager = new GeofenceManager();
						manager.setGeofences(application, new SimpleGeofence[0]);
						SLog.d(TAG, "Finished clearing active geofences.");
						return null;
					}
				};
				task.execute();
			} else {
				Log.d(TAG, "Play services not available, geofences will not be cleared.");
			}

			// Receivers registered with LocalBroadcastManager in this process get the disabled
			// action. Any failure while sending is only logged.
			if (application != null) {
				try {
					LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(application);
					if (localBroadcastManager != null) {
						Intent disabledIntent = new Intent("com.ralnoro.mkt.mobile.sdk.broadcast.APPLICATION_DISABLED");
						localBroadcastManager.sendBroadcast(disabledIntent);
					}
				} catch (Exception e) {
					SLog.d(TAG, "Error broadcasting SDK shutdown: " + e.getMessage());
				}
			}

			SLog.d(TAG, "Shutdown.");
		} else {
			SLog.w(TAG, "SASCollector is not initialized, ignoring request to shutdown.");
		}
	}

	@Override
	public void startMonitoringLocation() {
		if (isInitialized()) {
			// Storing false creates a shared preferences override that
			// getLocationMonitoringDisabled prefers over the configuration property. The commit
			// finishes before the update starts.
			sharedPreferences.edit().putBoolean(MobileEventConstants.SHARED_PREFS_KEY_LOCATION_MONITORING_DISABLED, false).commit();
			this.activityListener.doLocationUpdate();
		} else {
			SLog.w(TAG, "SASCollector is not initialized, ignoring request to start location monitoring.");
		}
	}

	/**
	 * Determines if location monitoring is disabled.
	 *
	 * A value stored in shared preferences takes precedence over the
	 * configuration option, which defaults to false (monitoring enabled).
	 *
	 * @return true if location monitoring is disabled
	 */
	public boolean getLocationMonitoringDisabled() {
		if (isInitialized()) {
			if (sharedPreferences.contains(MobileEventConstants.SHARED_PREFS_KEY_LOCATION_MONITORING_DISABLED)) {
				boolean disabled = sharedPreferences.getBoolean(MobileEventConstants.SHARED_PREFS_KEY_LOCATION_MONITORING_DISABLED, false);
				SLog.d(TAG, "Found location monitoring override in shared preferences: " + disabled);
				return disabled;
			} else {
				// Boolean.parseBoolean returns true only for "true" in any letter case, so a value
				// such as "yes" leaves monitoring enabled.
				String property = getConfigurationOption(PROPERTY_KEY_LOCATION_MONITORING_DISABLED, Boolean.FALSE.toString());
				SLog.d(TAG, "Using location monitoring flag from configuration: " + property);
				return Boolean.parseBoolean(property);
			}
		} else {
			SLog.w(TAG, "SASCollector is not initialized, unable to determine location monitoring flag");
			// Before initialize the method reports monitoring as enabled.
			return false;
		}
	}

	@Override
	public void detachIdentity() {
		if (isInitialized()) {
			// wipe identity for the next call to identityWithType()
			lastIdentityType = null;
			lastIdentityValue = null;

			// The detach request carries the current device ID so the service can detach the
			// identity from this install.
			Intent intentService = new Intent(application, SASCollectorIntentService.class);
			intentService.setAction(SASCollectorIntentService.ACTION_DETACH_IDENTITY);
			intentService.putExtra(SASCollectorIntentService.EXTRA_DEVICE_ID, this.deviceId);
			application.startService(intentService);
		} else {
			SLog.w(TAG, "SASCollector is not initialized, unable to detach identity.");
		}
	}
}
