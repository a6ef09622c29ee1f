/*
 * Coupon category entity read from JSON by Gson and stored by ORMLite, with a name, a description
 * and relative image and logo paths that become URLs through NetworkModule. The category keeps no
 * link collection of its own, so getCoupons asks Link.resolve for the coupons whose
 * CouponCategoryLink rows reference it and caches the result in a field that is never stored.
 */
package com.brinovo.android.backspin.common.model.coupon;

import com.brinovo.android.backspin.common.model.Link;
import com.brinovo.android.backspin.common.model.venue.ScopeModel;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.brinovo.android.backspin.common.utils.StringUtil;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class CouponCategory extends ScopeModel {

    /**
     * Each constant is both the JSON key and the column name of its field.
     */
    public static final String Name = "name";
    public static final String Description = "description";
    public static final String RelativeImageUrl = "relativeImageUrl";
    public static final String RelativeLogoUrl = "relativeLogoUrl";

    @Retention(RetentionPolicy.SOURCE)
    public @interface Properties {

    }

    @SerializedName(Name)
    @DatabaseField(columnName = Name)
    private String mName;

    @SerializedName(Description)
    @DatabaseField(columnName = Description)
    private String mDescription;

    @SerializedName(RelativeImageUrl)
    @DatabaseField(columnName = RelativeImageUrl)
    private String mRelativeImageUrl;

    @SerializedName(RelativeLogoUrl)
    @DatabaseField(columnName = RelativeLogoUrl)
    private String mRelativeLogoUrl;

    /**
     * Cache for getCoupons; persisted = false and transient keep it out of the database and JSON.
     */
    @DatabaseField(persisted = false)
    protected transient List<Coupon> mCoupons;

    /**
     * Both null and empty paths count as missing.
     */
    public boolean hasImage() {

        return !StringUtil.isNullOrEmpty(mRelativeImageUrl);
    }

    public boolean hasLogo() {

        return !StringUtil.isNullOrEmpty(mRelativeLogoUrl);
    }

    /**
     * Size and extension are passed unchanged to NetworkModule with the image or logo path.
     */
    public String buildImageUrlJpg(int size) {

        return NetworkModule.getInstance().buildImageUrl(mRelativeImageUrl, size, "jpg");
    }

    public String buildImageUrlPng(int size) {

        return NetworkModule.getInstance().buildImageUrl(mRelativeImageUrl, size, "png");
    }

    public String buildLogoUrlJpg(int size) {

        return NetworkModule.getInstance().buildImageUrl(mRelativeLogoUrl, size, "jpg");
    }

    public String buildLogoUrlPng(int size) {

        return NetworkModule.getInstance().buildImageUrl(mRelativeLogoUrl, size, "png");
    }

    public String getName() {

        return mName;
    }

    public String getDescription() {

        return mDescription;
    }

    /**
     * Uses the overload that takes the link class and this category, since only the link rows know
     * which coupons point here; the result replaces the cached list for the next call.
     */
    public List<Coupon> getCoupons() {

        return mCoupons = Link.resolve(CouponCategoryLink.class, this, mCoupons);
    }
}
