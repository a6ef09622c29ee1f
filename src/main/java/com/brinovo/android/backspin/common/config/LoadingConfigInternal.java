/*
 * Collects what a data load should cover: four synchronization flags, a list of model types to
 * load, and, for each type, a list of property names to leave out. The public include methods
 * register a type and its exclusions through includeType. The exclude methods only record
 * exclusions through addPropertiesToExclude, and both paths write into the same map. serialize
 * turns the current state into a single string.
 */
package com.brinovo.android.backspin.common.config;

import com.brinovo.android.backspin.common.model.Beacon;
import com.brinovo.android.backspin.common.model.coupon.Coupon;
import com.brinovo.android.backspin.common.model.coupon.CouponCategory;
import com.brinovo.android.backspin.common.model.navigation.Level;
import com.brinovo.android.backspin.common.model.navigation.NavigationGraph;
import com.brinovo.android.backspin.common.model.notification.NotificationConfig;
import com.brinovo.android.backspin.common.model.venue.Venue;
import com.brinovo.android.backspin.common.model.venue.VenueCategory;
import com.brinovo.android.backspin.common.model.venue.VenueOffer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LoadingConfigInternal {

    private boolean accountProfileSynchronization;
    private boolean likeSynchronization;
    private boolean offerleafletSynchronization;
    private boolean assetsSynchronization;
    /**
     * Keeps insertion order and has no duplicate check, so including a type twice lists it twice.
     */
    private List<Class> typesOfInterest;
    /**
     * Keyed by model class. A type gets an entry only once at least one property name has been
     * added for it.
     */
    private Map<Class, List<String>> propertiesToExclude;

    /**
     * All four flags start enabled and both collections start empty.
     */
    public LoadingConfigInternal() {
        typesOfInterest = new LinkedList<>();
        propertiesToExclude = new HashMap<>();

        synchronizeAccountProfile(true);
        synchronizeLikes(true);
        synchronizeOfferleaflet(true);
        synchronizeAssets(true);
    }

    public boolean isAccountProfileSynchronizationEnabled() {
        return accountProfileSynchronization;
    }

    public void synchronizeAccountProfile(boolean accountProfileSynchronizationEnabled) {
        this.accountProfileSynchronization = accountProfileSynchronizationEnabled;
    }

    public boolean isLikeSynchronizationEnabled() {
        return likeSynchronization;
    }

    public void synchronizeLikes(boolean likeSynchronizationEnabled) {
        this.likeSynchronization = likeSynchronizationEnabled;
    }

    public boolean isOfferleafletSynchronizationEnabled() {
        return offerleafletSynchronization;
    }

    public void synchronizeOfferleaflet(boolean offerleafletSynchronizationEnabled) {
        this.offerleafletSynchronization = offerleafletSynchronizationEnabled;
    }

    public boolean isAssetsSynchronizationEnabled() {
        return assetsSynchronization;
    }

    public void synchronizeAssets(boolean assetsSynchronizationEnabled) {
        this.assetsSynchronization = assetsSynchronizationEnabled;
    }

    /**
     * Builds three sections separated by "|": each class simple name followed by a comma, then
     * "Name:prop,prop,;" for each excluded type, then the account profile, like and offer leaflet
     * flags. Example with Venue included and "name" excluded:
     * "Venue,|Venue:name,;|true,true,true". The middle section follows HashMap iteration order,
     * not insertion order.
     */
    public String serialize() {
        String serialized = "";
        for (Class clazz : getTypesOfInterest()) {
            serialized += clazz.getSimpleName() + ",";
        }
        // The separator is appended even when the list is empty, so a default config serializes to
        // "||true,true,true".
        serialized += "|";
        for (Map.Entry<Class, List<String>> entry : getPropertiesToExclude().entrySet()) {
            serialized += entry.getKey().getSimpleName() + ":";
            for (String property : entry.getValue()) {
                serialized += property + ",";
            }
            serialized += ";";
        }
        serialized += "|";
        serialized += isAccountProfileSynchronizationEnabled() + "," + isLikeSynchronizationEnabled() + "," + isOfferleafletSynchronizationEnabled();
        return serialized;
    }

    /**
     * Returns the backing list, not a copy, so changes made by the caller affect this config.
     */
    public List<Class> getTypesOfInterest() {
        return typesOfInterest;
    }

    public Map<Class, List<String>> getPropertiesToExclude() {
        return propertiesToExclude;
    }

    /**
     * Adds the type before recording exclusions, so it counts as of interest even when no
     * exclusions are given.
     */
    private void includeType(Class typeOfInterest, String... propertiesToExclude) {
        this.typesOfInterest.add(typeOfInterest);
        this.addPropertiesToExclude(typeOfInterest, propertiesToExclude);
    }

    public void includeBeacons(String... propertiesToExclude) {
        includeType(Beacon.class, propertiesToExclude);
    }

    public void includeLevels(String... propertiesToExclude) {
        includeType(Level.class, propertiesToExclude);
    }

    public void includeVenues(String... propertiesToExclude) {
        includeType(Venue.class, propertiesToExclude);
    }

    public void includeVenueOffers(String... propertiesToExclude) {
        includeType(VenueOffer.class, propertiesToExclude);
    }

    public void includeVenueCategories(String... propertiesToExclude) {
        includeType(VenueCategory.class, propertiesToExclude);
    }

    public void includeNotificationConfigs(String... propertiesToExclude) {
        includeType(NotificationConfig.class, propertiesToExclude);
    }

    public void includeNavigationGraphs(String... propertiesToExclude) {
        includeType(NavigationGraph.class, propertiesToExclude);
    }

    public void includeCoupons(String... propertiesToExclude) {
        includeType(Coupon.class, propertiesToExclude);
    }

    public void includeCouponCategories(String... propertiesToExclude) {
        includeType(CouponCategory.class, propertiesToExclude);
    }

    /**
     * When no names are given nothing happens, so no empty list is ever stored. Otherwise the
     * names are appended to the type's existing list, duplicates included, or to a new list. The
     * put is what stores a new list; for an existing key it writes back the same list.
     */
    private void addPropertiesToExclude(Class type, String... propertiesToExclude) {
        if (propertiesToExclude.length > 0) {
            List<String> propertyList;
            if (this.propertiesToExclude.containsKey(type)) {
                propertyList = this.propertiesToExclude.get(type);
            } else {
                propertyList = new LinkedList<>();
            }
            for (String propertyToExclude : propertiesToExclude) {
                propertyList.add(propertyToExclude);
            }
            this.propertiesToExclude.put(type, propertyList);
        }
    }

    /**
     * Used on their own, these exclude methods record exclusions without adding the type to
     * typesOfInterest.
     */
    public void excludePropertiesFromBeacons(String... propertiesToExclude) {
        addPropertiesToExclude(Beacon.class, propertiesToExclude);
    }

    public void excludePropertiesFromLevels(String... propertiesToExclude) {
        addPropertiesToExclude(Level.class, propertiesToExclude);
    }

    public void excludePropertiesFromVenues(String... propertiesToExclude) {
        addPropertiesToExclude(Venue.class, propertiesToExclude);
    }

    public void excludePropertiesFromVenueOffers(String... propertiesToExclude) {
        addPropertiesToExclude(VenueOffer.class, propertiesToExclude);
    }

    public void excludePropertiesFromVenueCategories(String... propertiesToExclude) {
        addPropertiesToExclude(VenueCategory.class, propertiesToExclude);
    }

    public void excludePropertiesFromNotificationConfigs(String... propertiesToExclude) {
        addPropertiesToExclude(NotificationConfig.class, propertiesToExclude);
    }

    public void excludePropertiesFromNavigationGraphs(String... propertiesToExclude) {
        addPropertiesToExclude(NavigationGraph.class, propertiesToExclude);
    }

    public void excludePropertiesFromCoupons(String... propertiesToExclude) {
        addPropertiesToExclude(Coupon.class, propertiesToExclude);
    }

    public void excludePropertiesFromCouponCategories(String... propertiesToExclude) {
        addPropertiesToExclude(CouponCategory.class, propertiesToExclude);
    }
}
