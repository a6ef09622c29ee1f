package com.brinovo.android.backspin.api;

import com.brinovo.android.backspin.common.config.ConnectionConfigInternal;
import com.brinovo.android.backspin.common.network.url.BackspinServerType;

import java.util.List;
import java.util.Map;

/**
 * This class can be used to configure connection properties used to connect
 * to a Backspin cloud instance. At least an auth key and a type of Backspin
 * host must be provided. Additional properties can be set optionally, like the
 * desired language to retrieve content in, or certain settings such
 * as timeouts.
 *
 */
public class ConnectionConfig {

    /**
     * Package-private so other classes in this package can read the underlying config. Every
     * public method here delegates to it.
     */
    ConnectionConfigInternal mConnectionConfigInternal;

    /**
     * Creates connection properties to connect to a Backspin host.
     *
     * @param authKey the auth key to connect with.
     * @param backspinServerType the type of Backspin host.
     */
    public ConnectionConfig(String authKey, BackspinServerType backspinServerType) {
        // Only the auth key and server type are given here; every other option is left to
        // ConnectionConfigInternal.
        this.mConnectionConfigInternal = new ConnectionConfigInternal
                (authKey, backspinServerType);
    }

    /**
     * Creates connection properties to connect to a custom Backspin host, retrieving from a custom URL.
     *
     * @param authKey the auth key to connect with.
     * @param url the custom Backspin host URL to connect to.
     */
    public ConnectionConfig(String authKey, String url) {
        // Uses the name of BackspinServerType.CUSTOM as the type, so this matches the
        // three-argument constructor called with that name.
        this.mConnectionConfigInternal = new ConnectionConfigInternal(authKey, BackspinServerType.CUSTOM.getName(), url);
    }

    /**
     * Creates connection properties to connect to a custom Backspin host, retrieving from a custom URL.
     *
     * @param authKey the auth key to connect with.
     * @param type the Backspin API type to connect to.
     * @param url the custom Backspin host URL to connect to.
     */
    public ConnectionConfig(String authKey, String type, String url) {
        // The type is taken as a plain name and is not checked against BackspinServerType here.
        this.mConnectionConfigInternal = new ConnectionConfigInternal(authKey, type, url);
    }

    /**
     * Sets type of Backspin host to connection to.
     *
     * @param backspinServerType the type of Backspin host.
     * @return this instance.
     */
    public ConnectionConfig setUrlType(BackspinServerType backspinServerType) {
        // Both name and address are replaced, so a URL passed to a constructor is overwritten by
        // the address of the chosen type.
        mConnectionConfigInternal.setServerName(backspinServerType.getName());
        mConnectionConfigInternal.setServerUrl(backspinServerType.getAddress());
        return this;
    }

    /**
     * Determines which language of the Backspin cloud to use.
     *
     * @param language the language.
     * @return this instance.
     */
    public ConnectionConfig setLanguage(String language) {
        mConnectionConfigInternal.setLanguage(language);
        return this;
    }

    /**
     * Sets the timeout for Backspin server connection (in milliseconds).
     *
     * @param httpClientTimeout timeout in milliseconds for Backspin server connection.
     * @return this instance.
     */
    public ConnectionConfig setHttpClientTimeoutMillis(int httpClientTimeout) {
        // Milliseconds, passed on unchanged with no range check here.
        mConnectionConfigInternal.setHttpClientTimeoutMillis(httpClientTimeout);
        return this;
    }

    /**
     * Sets the cloud messaging registration ID used to address this device.
     *
     * @param value the cloud messaging registration ID.
     * @return this instance.
     */
    public ConnectionConfig setCloudRegistrationId(String value) {
        mConnectionConfigInternal.setCloudRegistrationId(value);
        return this;
    }

    /**
     * Returns the URL used for this config to retrieve the data.
     *
     * @return the Backspin cloud URL used.
     */
    public String getUrl() {
        // The full REST endpoint URL, as opposed to the bare host returned by getUrlWithoutRest.
        return mConnectionConfigInternal.getBackspinRestUrl();
    }

    /**
     * Returns the URL without the REST api
     * @return the host URL.
     */
    public String getUrlWithoutRest(){
        // Only the host part, without the REST path that getUrl includes.
        return mConnectionConfigInternal.getHost();
    }

    /**
     * Returns the auth key used for this config to retrieve the data.
     *
     * @return the Backspin cloud auth key used.
     */
    public String getAuthKey() {
        return mConnectionConfigInternal.getAuthKey();
    }

    /**
     * Returns the language used for this config to retrieve the data.
     *
     * @return the Backspin cloud language used.
     */
    public String getLanguage() {
        return mConnectionConfigInternal.getLanguage();
    }

    /**
     * Returns the timeout that applies to HTTP connections with the Backspin cloud.
     *
     * @return the HTTP connection timeout.
     */
    public int getHttpClientTimeoutMillis() {
        return mConnectionConfigInternal.getHttpClientTimeoutMillis();
    }

    /**
     * Returns the cloud messaging registration ID used for this configuration.
     *
     * @return the cloud messaging registration ID.
     */
    public String getCloudRegistrationId() {
        return mConnectionConfigInternal.getCloudRegistrationId();
    }

    /**
     * Returns the value for how long the cloud response is locally cached for.
     *
     * @return the time in milliseconds for how long the server response is cached
     *         for subsequent loads.
     */
    public long getUseCacheIntervalMillis() {
        return mConnectionConfigInternal.getUseCacheIntervalMillis();
    }

    public String getUserToken() {
        return mConnectionConfigInternal.getUserToken();
    }

    public ConnectionConfig setUserToken(String userToken) {
        // Stores the user token on the internal config and, like the other setters, returns this
        // for chaining.
        mConnectionConfigInternal.setUserToken(userToken);
        return this;
    }

    /**
     * Sets for how long cloud responses are cached and reused for subsequent loads.
     *
     * @param useCacheIntervalMillis time in milliseconds for how long the server response is cached
     *                       for subsequent loads.
     * @return this instance.
     */
    public ConnectionConfig setUseCacheIntervalMillis(long useCacheIntervalMillis) {
        // Milliseconds. Root venue loads are set separately through
        // setUseCacheIntervalForRootVenuesMillis.
        mConnectionConfigInternal.setUseCacheIntervalMillis(useCacheIntervalMillis);
        return this;
    }

    /**
     * Returns the value in milliseconds for how long the cloud response is locally cached for
     * when loading root venues.
     *
     * @return the time in milliseconds for how long the server response is cached
     * for subsequent loads.
     */
    public long getUseCacheIntervalForRootVenuesMillis() {
        return mConnectionConfigInternal.getUseCacheIntervalForRootVenuesMillis();
    }

    /**
     * Sets for how long cloud responses are cached and reused when loading root venues.
     *
     * @param useCacheIntervalForRootVenuesMillis time in milliseconds for how long the server response is cached
     *                                            when loading root venues.
     * @return this instance.
     */
    public ConnectionConfig setUseCacheIntervalForRootVenuesMillis(long useCacheIntervalForRootVenuesMillis) {
        // Goes to its own internal setter, separate from setUseCacheIntervalMillis.
        mConnectionConfigInternal.setUseCacheIntervalForRootVenuesMillis(useCacheIntervalForRootVenuesMillis);
        return this;
    }

    /**
     * Checks if automatic account profile synchronization is enabled.
     *
     * @return true if account profile is synchronized on each instantiation. False if not.
     */
    public boolean isAccountProfileSynchronizationEnabled() {
        return mConnectionConfigInternal.isAccountProfileSynchronizationEnabled();
    }

    /**
     * Configures if automatic account profile synchronization is enabled.
     *
     * @param synchronizeAccountProfile true if account profile is synchronized on each instantiation.
     *                           False if not.
     * @return this instance.
     */
    public ConnectionConfig synchronizeAccountProfile(boolean synchronizeAccountProfile) {
        // Only stores the flag on the internal config; nothing is synchronized by this call.
        mConnectionConfigInternal.synchronizeAccountProfile(synchronizeAccountProfile);
        return this;
    }

    /**
     * Checks if automatic account like synchronization is enabled.
     *
     * @return true if account likes are synchronized on each instantiation. False if not.
     */
    public boolean isLikeSynchronizationEnabled() {
        return mConnectionConfigInternal.isLikeSynchronizationEnabled();
    }

    /**
     * Configures if automatic account like synchronization is enabled.
     *
     * @param synchronizeLikes true if account likes are synchronized on each instantiation.
     *                          False if not.
     * @return this instance.
     */
    public ConnectionConfig synchronizeLikes(boolean synchronizeLikes) {
        // Like synchronizeAccountProfile, this only stores the flag.
        mConnectionConfigInternal.synchronizeLikes(synchronizeLikes);
        return this;
    }

    /**
     * Checks if automatic offerleaflet synchronization is enabled.
     *
     * @return true if offerleaflet is synchronized on each instantiation. False if not.
     */
    public boolean isOfferleafletSynchronizationEnabled() {
        return mConnectionConfigInternal.isOfferleafletSynchronizationEnabled();
    }

    /**
     * Configures if automatic offerleaflet synchronization is enabled.
     *
     * @param synchronizeOfferleaflet true if offerleaflet is synchronized on each instantiation.
     *                                False if not.
     * @return this instance.
     */
    public ConnectionConfig synchronizeOfferleaflet(boolean synchronizeOfferleaflet) {
        // Like synchronizeAccountProfile, this only stores the flag.
        mConnectionConfigInternal.synchronizeOfferleaflet(synchronizeOfferleaflet);
        return this;
    }

    /**
     * Returns a list of types which were explicitly included in this configuration.
     *
     * @return a list of type classes which were requested to be loaded in the configuration.
     */
    public List<Class> getTypesOfInterest() {
        return mConnectionConfigInternal.getTypesOfInterest();
    }

    /**
     * Returns a map of property names which were disabled for certain model types.
     *
     * @return a map of property names, mapped to classes to which they apply.
     */
    public Map<Class, List<String>> getPropertiesToExclude() {
        return mConnectionConfigInternal.getPropertiesToExclude();
    }

    /**
     * Request a load for beacons.
     *
     * @param beaconIds a list of beacon IDs.
     * @return this instance.
     */
    public ConnectionConfig includeBeacons(String... beaconIds) {
        // With no IDs, varargs hands an empty array to the internal config, not null.
        mConnectionConfigInternal.includeBeacons(beaconIds);
        return this;
    }

    /**
     * Request a load for levels.
     *
     * @param levelIds a list of level IDs.
     * @return this instance.
     */
    public ConnectionConfig includeLevels(String... levelIds) {
        // Same varargs handling as includeBeacons: no IDs means an empty array.
        mConnectionConfigInternal.includeLevels(levelIds);
        return this;
    }

    /**
     * Request a load for venues.
     *
     * @param venueIds a list of venue IDs.
     * @return this instance.
     */
    public ConnectionConfig includeVenues(String... venueIds) {
        // Same varargs handling as includeBeacons: no IDs means an empty array.
        mConnectionConfigInternal.includeVenues(venueIds);
        return this;
    }

    /**
     * Request a load for venue offers.
     *
     * @param venueOfferIds a list of venue offer IDs.
     * @return this instance.
     */
    public ConnectionConfig includeVenueOffers(String... venueOfferIds) {
        mConnectionConfigInternal.includeVenueOffers(venueOfferIds);
        return this;
    }

    /**
     * Request a load for venue categories.
     *
     * @param venueCategoryIds a list of venue category IDs.
     * @return this instance.
     */
    public ConnectionConfig includeVenueCategories(String... venueCategoryIds) {
        mConnectionConfigInternal.includeVenueCategories(venueCategoryIds);
        return this;
    }

    /**
     * Request a load for notification configs.
     *
     * @param notificationConfigIds a list of notification config IDs.
     * @return this instance.
     */
    public ConnectionConfig includeNotificationConfigs(String... notificationConfigIds) {
        mConnectionConfigInternal.includeNotificationConfigs(notificationConfigIds);
        return this;
    }

    /**
     * Request a load for navigation graphs.
     *
     * @param navigationGraphIds a list of navigation graph IDs.
     * @return this instance.
     */
    public ConnectionConfig includeNavigationGraphs(String... navigationGraphIds) {
        mConnectionConfigInternal.includeNavigationGraphs(navigationGraphIds);
        return this;
    }

    /**
     * Request a property exclusion for beacons.
     *
     * @param propertyNames a list of property names to exclude.
     * @return this instance.
     */
    public ConnectionConfig excludePropertiesFromBeacons(String... propertyNames) {
        // Property names are passed through as given and are not checked against the beacon model
        // here.
        mConnectionConfigInternal.excludePropertiesFromBeacons(propertyNames);
        return this;
    }

    /**
     * Request a property exclusion for levels.
     *
     * @param propertyNames a list of property names to exclude.
     * @return this instance.
     */
    public ConnectionConfig excludePropertiesFromLevels(String... propertyNames) {
        // Property names are passed through unchecked, as in excludePropertiesFromBeacons.
        mConnectionConfigInternal.excludePropertiesFromLevels(propertyNames);
        return this;
    }

    /**
     * Request a property exclusion for venues.
     *
     * @param propertyNames a list of property names to exclude.
     * @return this instance.
     */
    public ConnectionConfig excludePropertiesFromVenues(String... propertyNames) {
        // Property names are passed through unchecked, as in excludePropertiesFromBeacons.
        mConnectionConfigInternal.excludePropertiesFromVenues(propertyNames);
        return this;
    }

    /**
     * Request a property exclusion for venue offers.
     *
     * @param propertyNames a list of property names to exclude.
     * @return this instance.
     */
    public ConnectionConfig excludePropertiesFromVenueOffers(String... propertyNames) {
        mConnectionConfigInternal.excludePropertiesFromVenueOffers(propertyNames);
        return this;
    }

    /**
     * Request a property exclusion for venue categories.
     *
     * @param propertyNames a list of property names to exclude.
     * @return this instance.
     */
    public ConnectionConfig excludePropertiesFromVenueCategories(String... propertyNames) {
        mConnectionConfigInternal.excludePropertiesFromVenueCategories(propertyNames);
        return this;
    }

    /**
     * Request a property exclusion for notification configs.
     *
     * @param propertyNames a list of property names to exclude.
     * @return this instance.
     */
    public ConnectionConfig excludePropertiesFromNotificationConfigs(String... propertyNames) {
        mConnectionConfigInternal.excludePropertiesFromNotificationConfigs(propertyNames);
        return this;
    }

    /**
     * Request a property exclusion for navigation graphs.
     *
     * @param propertyNames a list of property names to exclude.
     * @return this instance.
     */
    public ConnectionConfig excludePropertiesFromNavigationGraphs(String... propertyNames) {
        mConnectionConfigInternal.excludePropertiesFromNavigationGraphs(propertyNames);
        return this;
    }
}
