package com.brinovo.android.backspin.api;

import com.brinovo.android.backspin.common.config.LoadingConfigInternal;

import java.util.List;
import java.util.Map;

/**
 * Configures which data exactly to load from the server later.
 *
 */
public class LoadingConfig {

    /**
     * Package-private so other classes in this package can read the underlying config. Every
     * public method here delegates to it.
     */
    LoadingConfigInternal mLoadingConfigInternal;

    public LoadingConfig(){
        // Each LoadingConfig builds its own internal config, so two instances start without shared
        // settings.
        mLoadingConfigInternal = new LoadingConfigInternal();
    }

    /**
     * Checks if automatic account profile synchronization is enabled.
     *
     * @return true if account profile is synchronized on each instantiation. False if not.
     */
    public boolean isAccountProfileSynchronizationEnabled() {
        return mLoadingConfigInternal.isAccountProfileSynchronizationEnabled();
    }

    /**
     * Configures if automatic account profile synchronization is enabled.
     *
     * @param synchronizeAccountProfile true if account profile is synchronized on each instantiation.
     *                           False if not.
     * @return this instance.
     */
    public LoadingConfig synchronizeAccountProfile(boolean synchronizeAccountProfile) {
        // Only stores the flag on the internal config; nothing is loaded or synchronized by this
        // call.
        mLoadingConfigInternal.synchronizeAccountProfile(synchronizeAccountProfile);
        return this;
    }

    /**
     * Checks if automatic account like synchronization is enabled.
     *
     * @return true if account likes are synchronized on each instantiation. False if not.
     */
    public boolean isLikeSynchronizationEnabled() {
        return mLoadingConfigInternal.isLikeSynchronizationEnabled();
    }

    /**
     * Configures if automatic account like synchronization is enabled.
     *
     * @param synchronizeLikes true if account likes are synchronized on each instantiation.
     *                          False if not.
     * @return this instance.
     */
    public LoadingConfig synchronizeLikes(boolean synchronizeLikes) {
        // Like synchronizeAccountProfile, this only stores the flag.
        mLoadingConfigInternal.synchronizeLikes(synchronizeLikes);
        return this;
    }

    /**
     * Checks if automatic offerleaflet synchronization is enabled.
     *
     * @return true if offerleaflet is synchronized on each instantiation. False if not.
     */
    public boolean isOfferleafletSynchronizationEnabled() {
        return mLoadingConfigInternal.isOfferleafletSynchronizationEnabled();
    }

    /**
     * Configures if automatic offerleaflet synchronization is enabled.
     *
     * @param synchronizeOfferleaflet true if offerleaflet is synchronized on each instantiation.
     *                                False if not.
     * @return this instance.
     */
    public LoadingConfig synchronizeOfferleaflet(boolean synchronizeOfferleaflet) {
        // Like synchronizeAccountProfile, this only stores the flag.
        mLoadingConfigInternal.synchronizeOfferleaflet(synchronizeOfferleaflet);
        return this;
    }

    /**
     * Returns a list of types which were explicitly included in this configuration.
     *
     * @return a list of type classes which were requested to be loaded in the configuration.
     */
    public List<Class> getTypesOfInterest() {
        return mLoadingConfigInternal.getTypesOfInterest();
    }

    /**
     * Returns a map of property names which were disabled for certain model types.
     *
     * @return a map of property names, mapped to classes to which they apply.
     */
    public Map<Class, List<String>> getPropertiesToExclude() {
        return mLoadingConfigInternal.getPropertiesToExclude();
    }

    /**
     * Request a load for beacons.
     *
     * @param beaconIds a list of beacon IDs.
     * @return this instance.
     */
    public LoadingConfig includeBeacons(String... beaconIds) {
        // With no IDs, varargs hands an empty array to the internal config, not null. Calls can be
        // chained because every setter returns this.
        mLoadingConfigInternal.includeBeacons(beaconIds);
        return this;
    }

    /**
     * Request a load for levels.
     *
     * @param levelIds a list of level IDs.
     * @return this instance.
     */
    public LoadingConfig includeLevels(String... levelIds) {
        // Same varargs handling as includeBeacons: no IDs means an empty array.
        mLoadingConfigInternal.includeLevels(levelIds);
        return this;
    }

    /**
     * Request a load for venues.
     *
     * @param venueIds a list of venue IDs.
     * @return this instance.
     */
    public LoadingConfig includeVenues(String... venueIds) {
        // Same varargs handling as includeBeacons: no IDs means an empty array.
        mLoadingConfigInternal.includeVenues(venueIds);
        return this;
    }

    /**
     * Request a load for venue offers.
     *
     * @param venueOfferIds a list of venue offer IDs.
     * @return this instance.
     */
    public LoadingConfig includeVenueOffers(String... venueOfferIds) {
        mLoadingConfigInternal.includeVenueOffers(venueOfferIds);
        return this;
    }

    /**
     * Request a load for venue categories.
     *
     * @param venueCategoryIds a list of venue category IDs.
     * @return this instance.
     */
    public LoadingConfig includeVenueCategories(String... venueCategoryIds) {
        mLoadingConfigInternal.includeVenueCategories(venueCategoryIds);
        return this;
    }

    /**
     * Request a load for notification configs.
     *
     * @param notificationConfigIds a list of notification config IDs.
     * @return this instance.
     */
    public LoadingConfig includeNotificationConfigs(String... notificationConfigIds) {
        mLoadingConfigInternal.includeNotificationConfigs(notificationConfigIds);
        return this;
    }

    /**
     * Request a load for navigation graphs.
     *
     * @param navigationGraphIds a list of navigation graph IDs.
     * @return this instance.
     */
    public LoadingConfig includeNavigationGraphs(String... navigationGraphIds) {
        mLoadingConfigInternal.includeNavigationGraphs(navigationGraphIds);
        return this;
    }

    /**
     * Request a load for coupons.
     *
     * @param couponIds a list of coupon IDs.
     * @return this instance.
     */
    public LoadingConfig includeCoupons(String... couponIds) {
        // Coupons and coupon categories can be included here, but ConnectionConfig has no matching
        // include method.
        mLoadingConfigInternal.includeCoupons(couponIds);
        return this;
    }

    /**
     * Request a load for coupon categories.
     *
     * @param couponCategoryIds a list of coupon category IDs.
     * @return this instance.
     */
    public LoadingConfig includeCouponCategories(String... couponCategoryIds) {
        mLoadingConfigInternal.includeCouponCategories(couponCategoryIds);
        return this;
    }

    /**
     * Request a property exclusion for beacons.
     *
     * @param propertyNames a list of property names to exclude.
     * @return this instance.
     */
    public LoadingConfig excludePropertiesFromBeacons(String... propertyNames) {
        // Property names are passed through as given and are not checked against the beacon model
        // here.
        mLoadingConfigInternal.excludePropertiesFromBeacons(propertyNames);
        return this;
    }

    /**
     * Request a property exclusion for levels.
     *
     * @param propertyNames a list of property names to exclude.
     * @return this instance.
     */
    public LoadingConfig excludePropertiesFromLevels(String... propertyNames) {
        // Property names are passed through unchecked, as in excludePropertiesFromBeacons.
        mLoadingConfigInternal.excludePropertiesFromLevels(propertyNames);
        return this;
    }

    /**
     * Request a property exclusion for venues.
     *
     * @param propertyNames a list of property names to exclude.
     * @return this instance.
     */
    public LoadingConfig excludePropertiesFromVenues(String... propertyNames) {
        // Property names are passed through unchecked, as in excludePropertiesFromBeacons.
        mLoadingConfigInternal.excludePropertiesFromVenues(propertyNames);
        return this;
    }

    /**
     * Request a property exclusion for venue offers.
     *
     * @param propertyNames a list of property names to exclude.
     * @return this instance.
     */
    public LoadingConfig excludePropertiesFromVenueOffers(String... propertyNames) {
        mLoadingConfigInternal.excludePropertiesFromVenueOffers(propertyNames);
        return this;
    }

    /**
     * Request a property exclusion for venue categories.
     *
     * @param propertyNames a list of property names to exclude.
     * @return this instance.
     */
    public LoadingConfig excludePropertiesFromVenueCategories(String... propertyNames) {
        mLoadingConfigInternal.excludePropertiesFromVenueCategories(propertyNames);
        return this;
    }

    /**
     * Request a property exclusion for notification configs.
     *
     * @param propertyNames a list of property names to exclude.
     * @return this instance.
     */
    public LoadingConfig excludePropertiesFromNotificationConfigs(String... propertyNames) {
        mLoadingConfigInternal.excludePropertiesFromNotificationConfigs(propertyNames);
        return this;
    }

    /**
     * Request a property exclusion for navigation graphs.
     *
     * @param propertyNames a list of property names to exclude.
     * @return this instance.
     */
    public LoadingConfig excludePropertiesFromNavigationGraphs(String... propertyNames) {
        mLoadingConfigInternal.excludePropertiesFromNavigationGraphs(propertyNames);
        return this;
    }

    /**
     * Request a property exclusion for coupons.
     *
     * @param propertyNames a list of property names to exclude.
     * @return this instance.
     */
    public LoadingConfig excludePropertiesFromCoupons(String... propertyNames) {
        mLoadingConfigInternal.excludePropertiesFromCoupons(propertyNames);
        return this;
    }

    /**
     * Request a property exclusion for coupon categories.
     *
     * @param propertyNames a list of property names to exclude.
     * @return this instance.
     */
    public LoadingConfig excludePropertiesFromCouponCategories(String... propertyNames) {
        mLoadingConfigInternal.excludePropertiesFromCouponCategories(propertyNames);
        return this;
    }
}
