/*
 * Gson target for a scope payload: each @SerializedName field takes one JSON collection, and the
 * getters return that object as parsed. A collection whose key is missing from the JSON stays
 * null, because no field gets a default, so callers need a null check before use. toString reports
 * item counts rather than contents, which keeps log output short even for large payloads.
 */
package com.brinovo.android.backspin.common.model.venue;

import com.brinovo.android.backspin.common.model.BaseModel;
import com.brinovo.android.backspin.common.model.collection.Beacons;
import com.brinovo.android.backspin.common.model.collection.CouponCategories;
import com.brinovo.android.backspin.common.model.collection.Coupons;
import com.brinovo.android.backspin.common.model.collection.Levels;
import com.brinovo.android.backspin.common.model.collection.NavigationGraphs;
import com.brinovo.android.backspin.common.model.collection.NotificationConfigs;
import com.brinovo.android.backspin.common.model.collection.VenueCategories;
import com.brinovo.android.backspin.common.model.collection.VenueOffers;
import com.brinovo.android.backspin.common.model.collection.Venues;
import com.google.gson.annotations.SerializedName;

public class RootScopeData extends BaseModel {

    @SerializedName("beacons")
    private Beacons mBeacons;

    @SerializedName("levels")
    private Levels mLevels;

    /**
     * The JSON key is navigationGraphDTOs, not navigationGraphs; the annotation, not the field
     * name, decides which key Gson reads, so it must match what the server sends.
     */
    @SerializedName("navigationGraphDTOs")
    private NavigationGraphs mNavigationGraphs;

    @SerializedName("notificationConfigs")
    private NotificationConfigs mNotificationConfigs;

    @SerializedName("venueCategories")
    private VenueCategories mVenueCategories;

    @SerializedName("venues")
    private Venues mVenues;

    @SerializedName("venueOffers")
    private VenueOffers mVenueOffers;

    @SerializedName("coupons")
    private Coupons mCoupons;

    @SerializedName("couponCategories")
    private CouponCategories mCouponCategories;

    /**
     * Returns null when the payload had no "beacons" key; unlike Venue's collection getters, none
     * of these getters creates an empty default.
     */
    public Beacons getBeacons() {
        return mBeacons;
    }

    public Levels getLevels() {
        return mLevels;
    }

    public NavigationGraphs getNavigationGraphs() {
        return mNavigationGraphs;
    }

    public NotificationConfigs getNotificationConfigs() {
        return mNotificationConfigs;
    }

    public VenueCategories getVenueCategories() {
        return mVenueCategories;
    }

    public Venues getVenues() {
        return mVenues;
    }

    public VenueOffers getVenueOffers() {
        return mVenueOffers;
    }

    public Coupons getCoupons() {
        return mCoupons;
    }

    public CouponCategories getCouponCategories() {
        return mCouponCategories;
    }

    /**
     * The label reads ClientData, not the class name. Each part prints getItems().size() for a
     * present collection and the text NULL for a missing one, so a payload with 12 beacons and no
     * levels shows "Beacons=12, Levels=NULL".
     */
    @Override
    public String toString() {
        return "ClientData{" + "Beacons=" + (mBeacons != null ? mBeacons.getItems().size() : "NULL")
               + ", Levels=" + (mLevels != null ? mLevels.getItems().size() : "NULL")
               + ", NavigationGraphs=" + (mNavigationGraphs != null ? mNavigationGraphs.getItems().size() : "NULL")
               + ", NotificationConfigs=" + (mNotificationConfigs != null ? mNotificationConfigs.getItems().size() : "NULL")
               + ", VenueCategories=" + (mVenueCategories != null ? mVenueCategories.getItems().size() : "NULL")
               + ", Venues=" + (mVenues != null ? mVenues.getItems().size() : "NULL")
               + ", VenueOffers=" + (mVenueOffers != null ? mVenueOffers.getItems().size() : "NULL")
               + ", Coupons=" + (mCoupons != null ? mCoupons.getItems().size() : "NULL")
               + ", CouponCategories=" + (mCouponCategories != null ? mCouponCategories.getItems().size() : "NULL") + '}';
    }

}
