/*
 * Venue model parsed by Gson and stored by ORMLite, holding opening times, locations and category
 * links as eager foreign collections joined through the back-reference field named in each
 * annotation. Categories, offers and coupons are not stored on the venue: each is resolved through
 * Link.resolve from link entities and kept in a transient list. Image and logo URLs are built on
 * demand by NetworkModule from relative paths. The string constants at the end spell the names of
 * the fields above.
 */
package com.brinovo.android.backspin.common.model.venue;

import com.brinovo.android.backspin.common.model.Link;
import com.brinovo.android.backspin.common.model.coupon.Coupon;
import com.brinovo.android.backspin.common.model.coupon.CouponVenueLink;
import com.brinovo.android.backspin.common.model.likes.Likeable;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.brinovo.android.backspin.common.utils.StringUtil;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Venue extends ScopeModel implements Likeable {

    @DatabaseField
    private String description;

    @DatabaseField
    private String name;

    @DatabaseField
    private String venueType;

    @DatabaseField
    private String url;

    @DatabaseField
    private String relativeImageUrl;

    @DatabaseField
    private String relativeLogoUrl;

    /**
     * foreignFieldName must equal the name of the field in the child class that points back to
     * Venue; here it is "parentVenue", while VenueLocation uses "mParentVenue", so a rename on
     * either side breaks the eager load.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "parentVenue")
    private Collection<VenueOpeningTime> openingTimes;

    // WARNING: Variable starts with lower case 'v' because of GSON Naming.
    @ForeignCollectionField(eager = true, foreignFieldName = "mParentVenue")
    private Collection<VenueLocation> venueLocations;

    /**
     * The JSON key "categories" fills link objects, not VenueCategory entries; the back-reference
     * is VenueCategoryLink.mParent.
     */
    @SerializedName("categories")
    @ForeignCollectionField(eager = true, foreignFieldName = "mParent")
    private Collection<VenueCategoryLink> venueCategoryLinks;

    /**
     * Transient, so Gson neither reads nor writes them; they are caches that getCategories,
     * getOffers and getCoupons pass to Link.resolve and then overwrite with its result.
     */
    private transient List<VenueCategory> categories;
    private transient List<VenueOffer> offers;
    private transient List<Coupon> coupons;

    /**
     * Compared with venueType by isShop and isFacility; any other value, or null, makes both
     * return false.
     */
    public static final String TYPE_SHOP = "shop";
    public static final String TYPE_FACILITY = "facility";

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getVenueType() {
        return venueType;
    }

    public boolean hasImage() {
        return !StringUtil.isNullOrEmpty(relativeImageUrl);
    }

    public boolean hasLogo() {
        return !StringUtil.isNullOrEmpty(relativeLogoUrl);
    }

    public String buildImageUrlJpg(int width) {
        NetworkModule networkModule = NetworkModule.getInstance();
        return networkModule.buildImageUrl(relativeImageUrl, width, "jpg");
    }

    public String buildImageUrlPng(int width) {
        NetworkModule networkModule = NetworkModule.getInstance();
        return networkModule.buildImageUrl(relativeImageUrl, width, "png");
    }

    public String buildLogoUrlJpg(int width) {
        NetworkModule networkModule = NetworkModule.getInstance();
        return networkModule.buildImageUrl(relativeLogoUrl, width, "jpg");
    }

    public String buildLogoUrlPng(int width) {
        NetworkModule networkModule = NetworkModule.getInstance();
        return networkModule.buildImageUrl(relativeLogoUrl, width, "png");
    }

    public String getUrl() {
        return url;
    }

    public Collection<VenueCategoryLink> getVenueCategoryLinks() {
        // Creates an empty list on first access when neither Gson nor ORMLite filled the field, so
        // this getter never returns null.
        if (venueCategoryLinks == null) {
            venueCategoryLinks = new ArrayList<>();
        }
        return venueCategoryLinks;
    }

    public Collection<VenueLocation> getVenueLocations() {
        if (venueLocations == null) {
            venueLocations = new ArrayList<>();
        }
        return venueLocations;
    }

    public Collection<VenueOpeningTime> getOpeningTimes() {
        if (openingTimes == null) {
            openingTimes = new ArrayList<>();
        }
        return openingTimes;
    }

    public List<VenueCategory> getCategories() {
        // Reads the raw venueCategoryLinks field rather than getVenueCategoryLinks, so a null
        // field reaches Link.resolve as null.
        categories = Link.resolve(venueCategoryLinks, categories);
        return categories;
    }

    public List<VenueOffer> getOffers() {
        // Unlike getCategories, resolves by link class and this venue rather than from a
        // collection the venue holds.
        offers = Link.resolve(VenueOfferLink.class, this, offers);
        return offers;
    }

    public List<Coupon> getCoupons() {
        coupons = Link.resolve(CouponVenueLink.class, this, coupons);
        return coupons;
    }

    public boolean isShop() {
        return TYPE_SHOP.equals(getVenueType());
    }

    public boolean isFacility() {
        return TYPE_FACILITY.equals(getVenueType());
    }

    /**
     * Joins the category names with ", ". For Shoes and Sport the loop builds "Shoes, Sport, " and
     * the substring drops the last two characters, leaving "Shoes, Sport"; the early return for an
     * empty list keeps substring from getting an end index of -2. getCategories runs twice, once
     * per call site.
     */
    public String getCategoryString() {
        String categoryString = "";
        if (getCategories().isEmpty()) {
            return categoryString;
        }

        for (VenueCategory category : getCategories()) {
            categoryString = categoryString + category.getName() + ", ";
        }
        categoryString = categoryString.substring(0, categoryString.length() - 2);
        return categoryString;
    }

    @Override
    public String toString() {
        // Calls getCategories, so logging a venue can trigger Link.resolve.
        return "type: " + venueType + "; " + "name: " + name + "; categories: " + getCategories()
            .size();
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Properties {
    }

    /**
     * Each constant spells the name of a field above, e.g. VenueType is "venueType", so renaming a
     * field must be mirrored here.
     */
    public static final String Description = "description";
    public static final String VenueType = "venueType";
    public static final String Name = "name";
    public static final String RelativeImageUrl = "relativeImageUrl";
    public static final String RelativeLogoUrl = "relativeLogoUrl";
    public static final String OpeningTimes = "openingTimes";
    public static final String Categories = "categories";
    public static final String Url = "url";
    public static final String VenueLocations = "venueLocations";

}
