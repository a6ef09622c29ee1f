/*
 * Category entity from the server, stored by ORMLite under a composite "serverId-scopeId" key
 * instead of the server id alone, so one server id can be stored once for each scope. Venues in
 * the category are resolved on demand from VenueCategoryLink rows via Link.resolve and cached in a
 * list that is neither persisted nor serialized. equals and hashCode use the same composite key,
 * and image and logo URLs come from NetworkModule.
 */
package com.brinovo.android.backspin.common.model.venue;

import com.brinovo.android.backspin.common.model.BaseEntity;
import com.brinovo.android.backspin.common.model.Link;
import com.brinovo.android.backspin.common.model.Scoped;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.brinovo.android.backspin.common.utils.StringUtil;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class VenueCategory extends BaseEntity implements Scoped {

    @SerializedName("id")
    @DatabaseField(columnName = "id")
    private int mServerId;

    @SerializedName("scopeId")
    @DatabaseField(columnName = "scopeId")
    private int mScopeId;

    /**
     * With useGetSet ORMLite goes through getId and setId; getId ignores this field and builds the
     * key from mServerId and mScopeId.
     */
    @DatabaseField(columnName = "internalId", id = true, useGetSet = true)
    private transient String id;

    @SerializedName("name")
    @DatabaseField(columnName = "name")
    private String mName;

    @SerializedName("description")
    @DatabaseField(columnName = "description")
    private String mDescription;

    @SerializedName("relativeImageUrl")
    @DatabaseField(columnName = "relativeImageUrl")
    private String mRelativeImageUrl;

    @SerializedName("relativeLogoUrl")
    @DatabaseField(columnName = "relativeLogoUrl")
    private String mRelativeLogoUrl;

    /**
     * persisted = false keeps it out of the table, and transient keeps it out of Gson.
     */
    @DatabaseField(persisted = false)
    protected transient List<Venue> mVenues;

    /**
     * Built on every call, e.g. server id 7 in scope 3 gives "7-3"; changing either part changes
     * the primary key and the hash.
     */
    public String getId() {
        return mServerId + "-" + mScopeId;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Converts the int for the Scoped contract, e.g. 7 becomes "7".
     */
    @Override
    public String getServerId() {
        return String.valueOf(mServerId);
    }

    /**
     * Changing the server id or scope id while the entity sits in a HashSet or HashMap changes its
     * hash, so lookups there stop finding it.
     */
    public void setServerId(int serverId) {
        mServerId = serverId;
    }

    @Override
    public int getScopeId() {
        return mScopeId;
    }

    @Override
    public void setScopeId(int scopeId) {
        mScopeId = scopeId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean hasImage() {
        return !StringUtil.isNullOrEmpty(mRelativeImageUrl);
    }

    public boolean hasLogo() {
        return !StringUtil.isNullOrEmpty(mRelativeLogoUrl);
    }

    /**
     * Forwards the stored path without checking hasImage first; the other three build methods vary
     * only the path and the extension.
     */
    public String buildImageUrlJpg(int width) {
        NetworkModule networkModule = NetworkModule.getInstance();
        return networkModule.buildImageUrl(mRelativeImageUrl, width, "jpg");
    }

    public String buildImageUrlPng(int width) {
        NetworkModule networkModule = NetworkModule.getInstance();
        return networkModule.buildImageUrl(mRelativeImageUrl, width, "png");
    }

    public String buildLogoUrlJpg(int width) {
        NetworkModule networkModule = NetworkModule.getInstance();
        return networkModule.buildImageUrl(mRelativeLogoUrl, width, "jpg");
    }

    public String buildLogoUrlPng(int width) {
        NetworkModule networkModule = NetworkModule.getInstance();
        return networkModule.buildImageUrl(mRelativeLogoUrl, width, "png");
    }

    public List<Venue> getVenues() {
        // Resolves by link class and this category, and the result replaces the cached list.
        mVenues = Link.resolve(VenueCategoryLink.class, this, mVenues);
        return mVenues;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Properties {
    }

    public static final String Name = "name";
    public static final String Description = "description";
    public static final String RelativeImageUrl = "relativeImageUrl";
    public static final String RelativeLogoUrl = "relativeLogoUrl";

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof, so an instance of a subclass is never equal to a plain
        // VenueCategory.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        VenueCategory that = (VenueCategory) o;

        // Compares the value from getId(), built from the server id and scope id.
        // hashCode uses the same value, so the two stay consistent.
        return getId().equals(that.getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
