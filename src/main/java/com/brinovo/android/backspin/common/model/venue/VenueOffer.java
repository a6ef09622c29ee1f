/*
 * Describes an offer or event that is linked to venues and stored with ORMLite and parsed with
 * Gson. Plain text and date fields are read as stored, images come back as server URLs built by
 * NetworkModule, and the linked venues are resolved from the link rows when requested.
 */
package com.brinovo.android.backspin.common.model.venue;

import com.brinovo.android.backspin.common.model.Link;
import com.brinovo.android.backspin.common.model.leaflet.LeafletEntry;
import com.brinovo.android.backspin.common.model.likes.Likeable;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.brinovo.android.backspin.common.utils.DateUtil;
import com.brinovo.android.backspin.common.utils.StringUtil;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * @hide
 */
public class VenueOffer extends ScopeModel implements LeafletEntry, Likeable {

    public static final String TYPE_EVENT = "event";
    public static final String TYPE_OFFER = "sellingOffer";

    /**
     * These keys match the field names below. Gson uses those names for fields without
     * SerializedName, and Venues is the JSON key for the link collection.
     */
    public static final String Name = "name";
    public static final String Description = "description";
    public static final String OfferType = "offerType";
    public static final String ActiveFrom = "activeFrom";
    public static final String ActiveUntil = "activeUntil";
    public static final String Url = "url";
    public static final String RelativeImageUrl = "relativeImageUrl";
    public static final String Venues = "venues";

    @DatabaseField
    private String name;
    @DatabaseField
    private String description;
    @DatabaseField
    private String offerType;
    @DatabaseField
    private String activeFrom;
    @DatabaseField
    private String activeUntil;
    @DatabaseField
    private String url;
    @DatabaseField
    private String relativeImageUrl;

    /**
     * The JSON "venues" array is read into link rows, and ORMLite loads them eagerly through each
     * link's mParent foreign column.
     */
    @SerializedName(Venues)
    @ForeignCollectionField(eager = true, foreignFieldName = "mParent")
    private Collection<VenueOfferLink> venueOfferLinks;

    /**
     * Because it is not persisted and is transient, this is kept out of both the table and Gson's
     * output, and it is filled only by getVenues.
     */
    @DatabaseField(persisted = false)
    protected transient List<Venue> venues;

    public boolean hasImage() {
        return !StringUtil.isNullOrEmpty(relativeImageUrl);
    }

    /**
     * For relativeImageUrl "/img/1" and 200, this gives the configured base URL plus
     * "/img/1?largestDimensionInPixel=200&type=jpg". It returns null when the relative URL is
     * empty, and NetworkModule must already be initialised.
     */
    public String buildImageUrlJpg(int largestDimensionInPixel) {
        return NetworkModule.getInstance().buildImageUrl(relativeImageUrl, largestDimensionInPixel,
                NetworkModule.IMAGE_TYPE_JPG);
    }

    public String buildImageUrlPng(int largestDimensionInPixel) {
        return NetworkModule.getInstance().buildImageUrl(relativeImageUrl, largestDimensionInPixel,
                NetworkModule.IMAGE_TYPE_PNG);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Collection<VenueOfferLink> getVenueOfferLinks() {
        // This builds a plain list rather than an ORMLite collection, so callers can still add
        // links when none were loaded.
        if (venueOfferLinks == null) {
            venueOfferLinks = new ArrayList<>();
        }
        return venueOfferLinks;
    }

    public List<Venue> getVenues() {
        // The raw link field and the cached list are both handed to Link.resolve, and its result
        // replaces the cache on every call.
        venues = Link.resolve(venueOfferLinks, venues);
        return venues;
    }

    public boolean isEvent() {
        // Calling equals on the constant means a null offerType yields false instead of throwing.
        return VenueOffer.TYPE_EVENT.equals(getOfferType());
    }

    public boolean isSellingOffer() {
        return VenueOffer.TYPE_OFFER.equals(getOfferType());
    }

    public String getOfferType() {
        return offerType;
    }

    public String getActiveFrom() {
        return activeFrom;
    }

    public String getActiveUntil() {
        return activeUntil;
    }

    public String getUrl() {
        return url;
    }

    public boolean isActive() {
        // Both stored strings are parsed, and then the current time is checked against that range.
        Date validFrom = DateUtil.getDate(getActiveFrom());
        Date validTill = DateUtil.getDate(getActiveUntil());
        return DateUtil.isDateInBetween(System.currentTimeMillis(), validFrom, validTill);
    }

    @Override
    public String toString() {
        // With offerType "event" and name "Gig", this gives "type: event; name: Gig".
        return "type: " + getOfferType() + "; name: " + name;
    }

    /**
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Properties {
    }

}
