/*
 * Holds the backend connection settings: the auth header value, server name, host, language, HTTP
 * timeout, cache intervals and an optional registration id and user token. The constructor fills
 * in defaults, and the fluent setters return this so calls can be chained. Derived values such as
 * the REST URL and the connection identifier are rebuilt from the current fields on each call.
 * Loading and synchronization options live in an owned LoadingConfigInternal that the remaining
 * methods forward to, so changes made through either path act on the same object.
 */
package com.brinovo.android.backspin.common.config;

import com.brinovo.android.backspin.common.network.url.BackspinServerType;
import com.brinovo.android.backspin.common.utils.StringUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConnectionConfigInternal {

    /**
     * Default HTTP timeout of five seconds, applied by the constructor.
     */
    public static final int DEFAULT_HTTP_CLIENT_TIMEOUT_MILLIS = 5000;

    /**
     * Created together with the config and never replaced, so getLoadingConfig always hands out
     * this same instance.
     */
    private LoadingConfigInternal loadingConfig = new LoadingConfigInternal();
    private String authKey;
    private String serverName;
    private String host;
    private String language;
    private int httpClientTimeoutMillis;
    private String cloudRegistrationId;
    private String userToken;
    private long useCacheIntervalMillis;
    private long useCacheIntervalForRootVenuesMillis;

    /**
     * Whatever authKey is passed, the stored value always begins with "Basic " and ends with "==",
     * so callers can send it as an authorization header unchanged. Defaults: language from the
     * device locale, cache interval 30*60*1000 = 1,800,000 ms (30 minutes), root-venue cache
     * interval 60*60*1000 = 3,600,000 ms (one hour), and a 5000 ms timeout.
     */
    public ConnectionConfigInternal(String authKey, String serverName, String host) {
        // strips a leading "basic" and trailing padding, then rebuilds the header value
        this.authKey = "Basic " + StringUtil.truncateEnd(StringUtil.truncateEnd(StringUtil.truncateStart(authKey, "basic").Result.trim(), "=").Result, "=").Result + "==";
        this.serverName = serverName;
        this.host = host;
        this.setLanguage(Locale.getDefault().getLanguage());
        setUseCacheIntervalMillis(30 * 60 * 1000);
        setHttpClientTimeoutMillis(DEFAULT_HTTP_CLIENT_TIMEOUT_MILLIS);
        setUseCacheIntervalForRootVenuesMillis(60 * 60 * 1000);
    }

    /**
     * Takes the name and the address from the server type, so host becomes
     * serverType.getAddress().
     */
    public ConnectionConfigInternal(String authKey, BackspinServerType serverType) {
        this(authKey, serverType.getName(), serverType.getAddress());
    }

    public LoadingConfigInternal getLoadingConfig() {
        return loadingConfig;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Replaces the host used by getBackspinUrl. The value should have no trailing slash, because
     * "/backspin-backend/" is appended directly.
     */
    public ConnectionConfigInternal setServerUrl(String serverUrl) {
        this.host = serverUrl;
        return this;
    }

    public ConnectionConfigInternal setLanguage(String language) {
        this.language = language;
        return this;
    }

    public ConnectionConfigInternal setHttpClientTimeoutMillis(int millis) {
        this.httpClientTimeoutMillis = millis;
        return this;
    }

    public ConnectionConfigInternal setCloudRegistrationId(String cloudRegistrationId) {
        this.cloudRegistrationId = cloudRegistrationId;
        return this;
    }

    public ConnectionConfigInternal setUserToken(String userToken) {
        this.userToken = userToken;
        return this;
    }

    public String getBackspinRestUrl() {
        return getBackspinUrl() + "rest/";
    }

    public String getBackspinUrl() {
        return getHost() + "/backspin-backend/";
    }

    public String getServerName() {
        return serverName;
    }

    public String getHost() {
        return host;
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getLanguage() {
        return language;
    }

    public int getHttpClientTimeoutMillis() {
        return httpClientTimeoutMillis;
    }

    public String getCloudRegistrationId() {
        return cloudRegistrationId;
    }

    public String getUserToken() {
        return userToken;
    }

    /**
     * Uses the normalized authKey and the current language, so changing the language or the server
     * name yields a different identifier.
     */
    public String getConnectionIdentifier() {
        return getConnectionIdentifier(getServerName(), language, authKey);
    }

    public long getUseCacheIntervalMillis() {
        return useCacheIntervalMillis;
    }

    /**
     * The value is in milliseconds and has no range check, so zero or negative values are stored
     * as given.
     */
    public ConnectionConfigInternal setUseCacheIntervalMillis(long useCacheIntervalMillis) {
        this.useCacheIntervalMillis = useCacheIntervalMillis;
        return this;
    }

    public long getUseCacheIntervalForRootVenuesMillis() {
        return useCacheIntervalForRootVenuesMillis;
    }

    public ConnectionConfigInternal setUseCacheIntervalForRootVenuesMillis(long useCacheIntervalForRootVenuesMillis) {
        this.useCacheIntervalForRootVenuesMillis = useCacheIntervalForRootVenuesMillis;
        return this;
    }

    // public static methods

    public static String getConnectionIdentifier(String serverName, String language, String authKey) {
        // Plain dash join with no escaping. serverName "prd", language "en" and authKey "Basic
        // abc==" give "prd-en-Basic abc==", and a null part appears as "null".
        return serverName + "-" + language + "-" + authKey;
    }

    /**
     * This method and the ones after it forward to loadingConfig without adding any logic.
     */
    public boolean isAccountProfileSynchronizationEnabled() {
        return loadingConfig.isAccountProfileSynchronizationEnabled();
    }

    public void synchronizeAccountProfile(boolean accountProfileSynchronizationEnabled) {
        loadingConfig.synchronizeAccountProfile(accountProfileSynchronizationEnabled);
    }

    public boolean isLikeSynchronizationEnabled() {
        return loadingConfig.isLikeSynchronizationEnabled();
    }

    public void synchronizeLikes(boolean likeSynchronizationEnabled) {
        loadingConfig.synchronizeLikes(likeSynchronizationEnabled);
    }

    public boolean isOfferleafletSynchronizationEnabled() {
        return loadingConfig.isOfferleafletSynchronizationEnabled();
    }

    public void synchronizeOfferleaflet(boolean offerleafletSynchronizationEnabled) {
        loadingConfig.synchronizeOfferleaflet(offerleafletSynchronizationEnabled);
    }

    public boolean isAssetsSynchronizationEnabled() {
        return loadingConfig.isAssetsSynchronizationEnabled();
    }

    public void synchronizeAssets(boolean assetsSynchronizationEnabled) {
        loadingConfig.synchronizeAssets(assetsSynchronizationEnabled);
    }

    /**
     * Returns the live list held by loadingConfig, so edits made by the caller change this config.
     */
    public List<Class> getTypesOfInterest() {
        return loadingConfig.getTypesOfInterest();
    }

    public Map<Class, List<String>> getPropertiesToExclude() {
        return loadingConfig.getPropertiesToExclude();
    }

    /**
     * Each include call adds its type to the types of interest, and the varargs are the property
     * names to exclude for that type.
     */
    public void includeBeacons(String... excludes) {
        loadingConfig.includeBeacons(excludes);
    }

    public void includeLevels(String... excludes) {
        loadingConfig.includeLevels(excludes);
    }

    public void includeVenues(String... excludes) {
        loadingConfig.includeVenues(excludes);
    }

    public void includeVenueOffers(String... excludes) {
        loadingConfig.includeVenueOffers(excludes);
    }

    public void includeVenueCategories(String... excludes) {
        loadingConfig.includeVenueCategories(excludes);
    }

    public void includeNotificationConfigs(String... excludes) {
        loadingConfig.includeNotificationConfigs(excludes);
    }

    public void includeNavigationGraphs(String... excludes) {
        loadingConfig.includeNavigationGraphs(excludes);
    }

    /**
     * Records excluded properties without marking the type as of interest.
     */
    public void excludePropertiesFromBeacons(String... excludes) {
        loadingConfig.excludePropertiesFromBeacons(excludes);
    }

    public void excludePropertiesFromLevels(String... excludes) {
        loadingConfig.excludePropertiesFromLevels(excludes);
    }

    public void excludePropertiesFromVenues(String... excludes) {
        loadingConfig.excludePropertiesFromVenues(excludes);
    }

    public void excludePropertiesFromVenueOffers(String... excludes) {
        loadingConfig.excludePropertiesFromVenueOffers(excludes);
    }

    public void excludePropertiesFromVenueCategories(String... excludes) {
        loadingConfig.excludePropertiesFromVenueCategories(excludes);
    }

    public void excludePropertiesFromNotificationConfigs(String... excludes) {
        loadingConfig.excludePropertiesFromNotificationConfigs(excludes);
    }

    public void excludePropertiesFromNavigationGraphs(String... excludes) {
        loadingConfig.excludePropertiesFromNavigationGraphs(excludes);
    }
}
