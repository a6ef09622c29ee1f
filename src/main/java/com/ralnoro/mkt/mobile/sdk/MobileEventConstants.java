package com.ralnoro.mkt.mobile.sdk;

/**
 * These values are storage keys, event names and property names that are stored or sent, so
 * changing a value changes data, not just a Java name. EVT_DATA_URI and EVT_DATA_LOAD_URI share
 * the value "uri". In JSON_DATE_FORMAT the Z is quoted, so it is written as a literal character,
 * and the time denotes UTC only if the formatter's zone is set to UTC. InternalSingleton matches
 * IAM_PUSH_NOTIFICATION ignoring case but matches the two IAM_TEMPLATE values exactly.
 * EVT_SPOT_CONTENT_DELIVERED is queued for every parsed message that has a template, before the
 * template is recognized. Its EVT_DATA_SPOT_ID is the application ID and the template joined by an
 * underscore.
 */
public class MobileEventConstants {

	// shared preferences file name and the keys stored in it
	public static final String SHARED_PREFS_NAME = "com.ralnoro.mkt.mobile.sdk.SASCollector";
	/**
	 * Holds the persisted device ID. Renaming this key or SHARED_PREFS_NAME means initialize()
	 * finds no ID, so it generates a new one and counts the next session as the first.
	 */
	public static final String SHARED_PREFS_KEY_DEVICE_ID = "device.id";
	public static final String SHARED_PREFS_KEY_FENCES = "geofences";
	public static final String SHARED_PREFS_KEY_CURRENT_FENCE = "current.fence";
	/**
	 * Written with putInt by setMobileMessagingIcon(), and only after initialization.
	 */
	public static final String SHARED_PREFS_KEY_MOBILE_MESSAGE_ICON_RESOURCE = "mobile.message.icon.resource";
	/**
	 * Written by setPushNotificationChannelId(), and only after initialization.
	 */
	public static final String SHARED_PREFS_KEY_PUSH_NOTIFICATION_CHANNEL_ID = "push.notification.channel.id";
	/**
	 * This is the same string as the location.monitoring.disabled configuration option, but it
	 * lives in shared preferences. Once present, it takes precedence over the option.
	 */
	public static final String SHARED_PREFS_KEY_LOCATION_MONITORING_DISABLED = "location.monitoring.disabled";
	public static final String SHARED_PREFS_KEY_LOCATION_PERMISSION_PROMPT_ENABLE = "location.permission.prompt.enable";

	/**
	 * Used to indicate the http user agent when making calls to tag server
	 */
	public static final String HTTP_CLIENT_AGENT = "SASCollector";


	/**
	 * Used to indicate a simple push notification message.
	 */
	public static final String IAM_PUSH_NOTIFICATION = "creative.pushNotification";

	/**
	 * Property for forcing a new session
	 */
	public static final String EVT_DATA_FORCE_NEW_SESSION = "@SAS_FORCE_NEW_SESSION";

	/**
	 * Geofence beacon properties
	 */
	public static final String EVT_DATA_BEACON_UUID = "beacon_uuid";
	public static final String EVT_DATA_BEACON_MAJOR = "beacon_major";
	public static final String EVT_DATA_BEACON_MINOR = "beacon_minor";

	/**
	 * Used to indicate the platform identifier in the device metadata
	 */
	public static final String PLATFORM = "Android";

	/**
	 * Used to indicate the tablet device type in the device metadata
	 */
	public static final String DEVICE_TYPE_TABLET = "tablet";

	/**
	 * Used to indicate the phone device type in the device metadata
	 */
	public static final String DEVICE_TYPE_PHONE = "phone";

	/**
	 * Used to indicate the number of inches that constitutes a tablet
	 */
	public static final double TABLET_MIN_SCREEN_SIZE = 6.5;

	/**
	 * Format for timestamps for json serialization
	 */
	public static final String JSON_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	/**
	 * Name of the event for a page load
	 */
	public static final String EVT_LOAD = "load";

	/**
	 * Name of the event for application startup
	 */
	public static final String EVT_STARTUP = "startup";

	/**
	 * Name of the event for application focus
	 */
	public static final String EVT_FOCUS = "focus";

	/**
	 * Name of the event for application defocus
	 */
	public static final String EVT_DEFOCUS = "defocus";

	/**
	 * Name of the event when the app detects a user
	 */
	public static final String EVT_IDENTITY = "identity";

	/**
	 * Name of the event when the app detects a shopping cart update
	 */
	public static final String EVT_CART = "cart";

	/**
	 * Name of the event for Enter Geofence
	 */
	public static final String EVT_GEOFENCE_ENTER = "enter_geofence";

	/**
	 * Name of the event for Exit Geofence
	 */
	public static final String EVT_GEOFENCE_EXIT = "exit_geofence";

	/**
	 * Name of the event for Enter Beacon
	 */
	public static final String EVT_BEACON_ENTER = "device_enter_beacon";

	/**
	 * Name of the event when the push message is received
	 */
	public static final String EVT_SPOT_CONTENT_DELIVERED = "spot_change";

	/**
	 * Name of the event when the spot content is actually shown.
	 */
	public static final String EVT_SPOT_CONTENT_VIEWABLE = "spot_viewable";

	/**
	 * Name of the event when a spot has been clicked (the user acted).
	 */
	public static final String EVT_SPOT_CLICK_THROUGH = "spot_clicked";

	/**
	 * Name of the event when the user has closed the campaign.
	 */
	public static final String EVT_SPOT_CLOSED = "spot_closed";

	/**
	 * This event signals that a spot failed.
	 */
	public static final String EVT_SPOT_CONTENT_FAILED = "spot_failed";

	/**
	 * This event signals that a spot was successfully requested.
	 */
	public static final String EVT_SPOT_CONTENT_REQUESTED = "spot_requested";

	/**
	 * This event signals that a default spot was successfully delivered.
	 */
	public static final String EVT_SPOT_CONTENT_DEFAULT_DELIVERED = "spot_default_delivered";

	/**
	 * Property Name for the application language
	 */
	public static final String EVT_DATA_APP_LANGUAGE = "mobile_app_language";

	/**
	 * Property Name for the application version
	 */
	public static final String EVT_DATA_APP_VERSION = "mobile_app_version";

	/**
	 * Property Name for the carrier name
	 */
	public static final String EVT_DATA_CARRIER_NAME = "mobile_carrier_name";

	/**
	 * Property Name for the device language
	 */
	public static final String EVT_DATA_DEVICE_LANGUAGE = "mobile_device_language";

	/**
	 * Property Name for the device manufacturer
	 */
	public static final String EVT_DATA_DEVICE_MFG = "mobile_device_mfg";

	/**
	 * Property Name for the device model
	 */
	public static final String EVT_DATA_DEVICE_MODEL = "mobile_device_model";

	/**
	 * Property Name for the device type (phone or tablet)
	 */
	public static final String EVT_DATA_DEVICE_TYPE = "mobile_device_type";

	/**
	 * Property Name for the platform name
	 */
	public static final String EVT_DATA_PLATFORM = "mobile_platform";

	/**
	 * Property Name for the version of the OS
	 */
	public static final String EVT_DATA_PLATFORM_VERSION = "mobile_platform_version";

	/**
	 * Property Name for the Mobile Country Code
	 */
	public static final String EVT_DATA_MOBILE_COUNTRY_CODE = "mobile_country_code";

	/**
	 * Property Name for the Mobile Network Code
	 */
	public static final String EVT_DATA_MOBILE_NETWORK_CODE = "mobile_network_code";

	/**
	 * Property Name for the screen height
	 */
	public static final String EVT_DATA_SCREEN_HEIGHT = "mobile_screen_height";

	/**
	 * Property Name for the screen width
	 */
	public static final String EVT_DATA_SCREEN_WIDTH = "mobile_screen_width";

	/**
	 * Property Name for the SDK version
	 */
	public static final String EVT_DATA_SDK_VERSION = "mobile_sdk_version";

	/**
	 * Property Name for the uri
	 */
	public static final String EVT_DATA_URI = "uri";

	/**
	 * Property Name for the fcid key
	 */
	public static final String EVT_DATA_FCID= "FCID";

	/**
	 * Property Name for the flags for the URL
	 */
	public static final String EVT_DATA_FLAGS = "flags";

	/**
	 * Flag for new session
	 */
	public static final String EVT_DATA_FLAG_NEW_SESSION = "ns";

	/**
	 * Flag for new load
	 */
	public static final String EVT_DATA_FLAG_NEW_LOAD = "nl";

	/**
	 * Property name for the logon id/type
	 */
	public static final String EVT_DATA_IDENTITY_TYPE = "logon_type";

	/**
	 * Property name for the logon value/user id
	 */
	public static final String EVT_DATA_IDENTITY_VALUE = "logon_value";

	/**
	 * Property name for the shopping cart action
	 */
	public static final String EVT_DATA_CART_TYPE = "cart_type";

	/**
	 * Property name for the spot id
	 */
	public static final String EVT_DATA_SPOT_ID = "spot_id";

	/**
	 * Property name for the creative id generated in campaign server.
	 */
	public static final String EVT_DATA_CREATIVE_ID = "creative_id";

	/**
	 * Rec Group property name
	 */
	public static final String EVT_DATA_REC_GROUP = "rec_group";

	/**
	 * Task id property name
	 */
	public static final String EVT_DATA_TASK_ID = "task_id";

	/**
	 * Event id property name
	 */
	public static final String EVT_DATA_EVENT_ID = "event_id";

	/**
	 * Latitude for the location property
	 */
	public static final String EVT_DATA_LATITUDE = "geo_latitude";

	/**
	 * Longitude for the location property
	 */
	public static final String EVT_DATA_LONGITUDE = "geo_longitude";

	/**
	 * Geofence Region identifier for the geofence_id event property
	 */
	public static final String EVT_DATA_GEOFENCE_REGION = "geofence_id";

	/**
	 * Page URI key
	 */
	public static final String EVT_DATA_LOAD_URI = "uri";


	/**
	 * Data tag for rec group
	 */
	public static final String DATA_TAG_REC_GROUP = "data-recgroup";

	/**
	 * Data tag for creative id
	 */
	public static final String DATA_TAG_CREATIVE_ID = "data-creativeid";

	/**
	 * Data tag for task id
	 */
	public static final String DATA_TAG_TASK_ID = "data-taskid";

	/**
	 * Setting for the regional index
	 */
	public static final String GEOFENCE_INDEX_REGION = "INDEX";


	/**
	 * Setting for large rich in-app message
	 */
	public static final String IAM_TEMPLATE_LARGE = "creative.mobileInAppMessage.large";

	/**
	 * Setting for small rich in-app message
	 */
	public static final String IAM_TEMPLATE_SMALL = "creative.mobileInAppMessage.small";
}
