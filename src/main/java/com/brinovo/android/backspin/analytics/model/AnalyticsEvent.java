package com.brinovo.android.backspin.analytics.model;

import android.os.Build;

import com.brinovo.android.backspin.analytics.AnalyticsModule;
import com.brinovo.android.backspin.analytics.database.persister.AnalyticsEventPlatformPersister;
import com.brinovo.android.backspin.analytics.database.persister.PayloadPersister;
import com.brinovo.android.backspin.common.database.persister.LatLngPersister;
import com.brinovo.android.backspin.common.exception.NotInitializedException;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.BaseEntity;
import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.utils.StringUtil;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Entity used to log analytics like events that happen in the world
 * while using smart phone apps. Allows to collect information about users' behaviour
 * at venues and use it later to analyze the venues usage.
 *
 */
public class AnalyticsEvent extends BaseEntity {

    /** Type of events that report a location update. */
    public static final String TYPE_LOCATION_UPDATE = "location_updated";

    /**
     * Any string is accepted as the type; TYPE_LOCATION_UPDATE is the only type constant defined
     * in this class.
     */
    @SerializedName("type")
    @DatabaseField(columnName = "type")
    private String mType;

    /**
     * Epoch milliseconds taken when the event is constructed, not when it is enqueued or sent.
     */
    @SerializedName("timestamp")
    @DatabaseField(columnName = "timestamp")
    private long mTimeStamp;

    @SerializedName("timezone")
    @DatabaseField(columnName = "timezone")
    private String mTimeZone;

    /**
     * Raw zone offset in milliseconds, without daylight saving. For example, a UTC+1 zone gives
     * 3600000 even in summer.
     */
    @SerializedName("timeoffset")
    @DatabaseField(columnName = "timeoffset")
    private int mTimeOffset;

    @SerializedName("platform")
    @DatabaseField(columnName = "platform", persisterClass = AnalyticsEventPlatformPersister.class)
    private AnalyticsEventPlatform mPlatform;

    /**
     * Every payload value is held as a string; numbers and flags are converted with String.valueOf
     * or toString before they are stored.
     */
    @SerializedName("payload")
    @DatabaseField(columnName = "payload", persisterClass = PayloadPersister.class)
    private Map<String, String> mPayload;

    @SerializedName("location")
    @DatabaseField(columnName = "location", persisterClass = LatLngPersister.class)
    private LatLng mLocation;

    /**
     * Gson skips transient fields by default, so the auth key, server URL, url name, language and
     * id stay out of the JSON body while still being declared as database columns.
     */
    @DatabaseField(columnName = "authkey")
    private transient String mAuthKey;

    @SerializedName("serverurl")
    @DatabaseField(columnName = "serverurl")
    private transient String mServerUrl;

    @DatabaseField(columnName = "urlName")
    @SerializedName("urlName")
    private transient String mUrlName;

    @DatabaseField(columnName = "language")
    @SerializedName("language")
    private transient String mLanguage;

    // Generated database ID.
    @DatabaseField(columnName = "id", generatedId = true)
    protected transient int mId;

    /**
     * Payload keys written by the setters below. Once one of them is set, addPayload will not
     * overwrite it.
     */
    private static final String PAYLOAD_ROOTSCOPE = "rootScopeId";
    private static final String PAYLOAD_APP_ACCOUNT_ID = "appAccountId";
    private static final String PAYLOAD_USER_ACCOUNT_ID = "userAccountId";
    private static final String PAYLOAD_APP_ID = "appId";
    private static final String PAYLOAD_LEVEL = "level";
    private static final String PAYLOAD_IS_INDOOR = "isIndoor";

    /**
     * Create an empty instance of {@link AnalyticsEvent} with an empty payload.
     */
    public AnalyticsEvent() {
        // Time, platform and ids stay unset here, and AnalyticsModule is not touched, so this
        // constructor works before the module is initialized.
        mPayload = new HashMap<String, String>();
    }

    /**
     * Create an analytics event with an empty payload.
     *
     * @param type the type of the event.
     * @param scopeId the ID of the current root scope at the time the event is fired.
     * @param appAccountId the ID of the associated app account.
     * @param userAccountId the ID of the associated user account.
     * @param appId the ID of the app associated with the event.
     * @param authKey the Backspin API auth key.
     * @param serverUrl  the url to the REST api in the cloud
     * @param urlName the urlName String
     * @param language the language.
     */
    public AnalyticsEvent(String type, Integer scopeId, int appAccountId, int userAccountId,
                          int appId, String authKey, String serverUrl, String urlName, String language) {
        // Delegates with a fresh mutable map, so the setters in the full constructor can write
        // into it.
        this(type, scopeId, appAccountId, userAccountId, appId,
                authKey, serverUrl, urlName, language, new HashMap<String, String>());
    }

    /**
     * Create a new {@link AnalyticsEvent} with already created payload.
     * @param type The analytics event type.
     * @param scopeId The scope id or null if none.
     * @param appAccountId The app account id to which it belongs.
     * @param userAccountId The account id of the user firing the event.
     * @param appId The app id where the event is fired.
     * @param authKey The current authentication key.
     * @param serverUrl The URL to the server.
     * @param urlName The app name.
     * @param language The language.
     * @param payload The pre-built payload.
     */
    public AnalyticsEvent(String type, Integer scopeId, int appAccountId, int userAccountId,
                          int appId, String authKey, String serverUrl, String urlName,
                          String language, Map<String, String> payload) {
        mType = type;
        mAuthKey = authKey;
        mServerUrl = serverUrl;
        mUrlName = urlName;
        mLanguage = language;
        // The given map is kept, not copied, so the id entries written below also appear in the
        // caller's map. A null map fails at the first setter, and so does an unmodifiable one.
        mPayload = payload;
        // A null scope is skipped instead of being passed on, because setScopeId(null) would
        // remove a rootScopeId already present in a pre-built payload.
        if (scopeId != null) {
            setScopeId(scopeId);
        }
        // These setters read AnalyticsModule.getInstance().getConfig() with no null check, so the
        // module must be initialized before either full constructor runs.
        setAppAccountId(appAccountId);
        setUserAccountId(userAccountId);
        setAppId(appId);
        // Platform and time are captured last, so they reflect the moment of construction.
        mPlatform = createPlatformInfo();
        initializeTimeInfo();
    }

    /**
     * Enqueues this event for dispatch to the server. Ensure you initialized
     * {@link AnalyticsModule} first.
     */
    public void enqueue() {
        // Fails with NotInitializedException instead of a NullPointerException when the module has
        // not been set up.
        if (AnalyticsModule.getInstance() == null) {
            throw new NotInitializedException("AnalyticsModule");
        }

        AnalyticsModule.getInstance().enqueue(this);
    }

    /**
     * Retrieves the scope ID from the payload.
     *
     * @return the scope ID associated with this event or null.
     */
    public Integer getScopeId() {
        // Parses the stored text back. A non-numeric value under this key, for example one added
        // through addPayload, throws NumberFormatException.
        if (mPayload.containsKey(PAYLOAD_ROOTSCOPE)) {
            return Integer.parseInt(mPayload.get(PAYLOAD_ROOTSCOPE));
        }
        return null;
    }

    /**
     * Updates the scope ID in the payload.
     *
     * @param scopeId the scope ID for this event.
     * @return this instance.
     */
    public AnalyticsEvent setScopeId(Integer scopeId) {
        // Passing null clears the key, so getScopeId returns null again.
        if (scopeId != null) {
            mPayload.put(PAYLOAD_ROOTSCOPE, String.valueOf(scopeId));
        } else {
            mPayload.remove(PAYLOAD_ROOTSCOPE);
        }
        return this;
    }

    /**
     * Set the user account id in this event. If privacy is enabled, will SHA1 hash the id.
     *
     * @param userAccountId the user account id.
     * @return this instance.
     */
    public AnalyticsEvent setUserAccountId(int userAccountId) {
        String accountId = String.valueOf(userAccountId);
        // With privacy enabled, the stored value is the SHA-1 hash of the decimal text (for id 42,
        // the hash of "42"), never the plain id.
        if (AnalyticsModule.getInstance().getConfig().isPrivacyEnabled()) {
            accountId = StringUtil.hashSha1(accountId);
        }

        mPayload.put(PAYLOAD_USER_ACCOUNT_ID, accountId);
        return this;
    }

    /**
     * Set the app account id in this event. If privacy is enabled, will SHA1 hash the id.
     *
     * @param appAccountId the app account id.
     * @return this instance.
     */
    public AnalyticsEvent setAppAccountId(int appAccountId) {
        String accountId = String.valueOf(appAccountId);
        // Same rule as setUserAccountId: when privacy is enabled, the hash of the decimal text
        // replaces the plain id.
        if (AnalyticsModule.getInstance().getConfig().isPrivacyEnabled()) {
            accountId = StringUtil.hashSha1(accountId);
        }

        mPayload.put(PAYLOAD_APP_ACCOUNT_ID, accountId);
        return this;
    }

    /**
     * Set the app id in the payload.
     *
     * @param appId the app id.
     * @return this instance.
     */
    public AnalyticsEvent setAppId(int appId) {
        // The app id is stored as plain text even when privacy is enabled.
        mPayload.put(PAYLOAD_APP_ID, String.valueOf(appId));
        return this;
    }

    /**
     * Update the location information of this event.
     *
     * @param location the indoor location model.
     * @return this instance.
     */
    public AnalyticsEvent setIndoorLocation(IndoorLocation location) {
        // location must not be null. Level and isIndoor are overwritten on every call, unlike
        // addPayload, which keeps the first value.
        mLocation = location.getLatLng();
        mPayload.put(PAYLOAD_LEVEL, String.valueOf(location.getLevel()));
        // Stored as the string "true"; no method in this class writes "false" or removes the key.
        mPayload.put(PAYLOAD_IS_INDOOR, "true");
        return this;
    }

    /**
     * Adds any tracking point to the payload of this event.
     *
     * @param key the tracking point key.
     * @param value the tracking point value.
     * @return this instance.
     */
    public AnalyticsEvent addPayload(String key, Object value) {
        // Null values are dropped silently. An existing key keeps its first value and only a
        // warning is logged; for example, addPayload("level", 3) after setIndoorLocation leaves
        // the level unchanged.
        if (value != null) {
            if (mPayload.containsKey(key)) {
                Logger.Analytics.w("event already contains payload with key: " + key);
            } else {
                // Stored through toString, so 3 becomes "3" and Boolean.TRUE becomes "true".
                mPayload.put(key, value.toString());
            }
        }
        return this;
    }

    /**
     * Creates an {@link AnalyticsEventPlatform} instance which contains information about the
     * hardware and software of the device the app is running on.
     *
     * @return the analytics platform data.
     */
    private AnalyticsEventPlatform createPlatformInfo() {
        // A manufacturer "X" and a model "Y" give "X Y".
        String model = Build.MANUFACTURER + " " + Build.MODEL;
        String platform = "android";
        // The release name string, not the numeric API level.
        String firmware = Build.VERSION.RELEASE;
        return new AnalyticsEventPlatform(model, platform, firmware);
    }

    /**
     * Generates the time stamp for the current device time and time zone.
     */
    private void initializeTimeInfo() {
        mTimeStamp = System.currentTimeMillis();
        mTimeZone = TimeZone.getDefault().getID();
        // getRawOffset ignores daylight saving, so during summer time this differs from the actual
        // offset at mTimeStamp.
        mTimeOffset = TimeZone.getDefault().getRawOffset();
    }

    @Override
    public String toString() {
        // Leaves out the auth key, server URL and location.
        return "AnalyticsEvent{" +
                "type='" + mType + '\'' +
                ", timeStamp=" + mTimeStamp +
                ", timeZone='" + mTimeZone + '\'' +
                ", timeOffset=" + mTimeOffset +
                ", platform=" + mPlatform +
                ", payload=" + mPayload +
                '}';
    }

    public int getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    /**
     * Widens the stored int offset to long.
     */
    public long getTimeOffset() {
        return mTimeOffset;
    }

    public String getAuthKey() {
        return mAuthKey;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public AnalyticsEventPlatform getPlatform() {
        return mPlatform;
    }

    public Map<String, String> getPayload() {
        // Return a copy so callers cannot modify the payload.
        return new HashMap<String, String>(mPayload);
    }

    public LatLng getLocation() {
        return mLocation;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getUrlName() {
        return mUrlName;
    }
}
