/*
 * Coupon entity that Gson reads from JSON and ORMLite stores, using the same string constants as
 * JSON keys and column names. Scalar fields hold the name, content, priority, image paths and a
 * code with its representation type. Eager collections load activity and visibility time ranges
 * and link rows to categories and venues; getCategories and getVenues turn those links into cached
 * lists of targets. isActive and isVisible test a date against the matching ranges, and the is*
 * code methods compare the representation type with the constants.
 */
package com.brinovo.android.backspin.common.model.coupon;

import com.brinovo.android.backspin.common.model.Link;
import com.brinovo.android.backspin.common.model.leaflet.LeafletEntry;
import com.brinovo.android.backspin.common.model.likes.Likeable;
import com.brinovo.android.backspin.common.model.venue.ScopeModel;
import com.brinovo.android.backspin.common.model.venue.Venue;
import com.brinovo.android.backspin.common.network.NetworkModule;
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

public class Coupon extends ScopeModel implements LeafletEntry, Likeable {

    public static final String ActivityDayAndTimeRanges = "activityDayAndTimeRanges";

    /**
     * Compared with mContentType only; CODE_TYPE_URL has the same text but is compared with
     * mCodeRepresentationType.
     */
    public static final String CONTENT_TYPE_URL = "url";

    /**
     * Values that mCodeRepresentationType is compared against, one per is* method below.
     */
    public static final String CODE_TYPE_PLAIN = "plain";
    public static final String CODE_TYPE_URL = "url";
    public static final String CODE_TYPE_BARCODE_CODE128 = "code128";
    public static final String CODE_TYPE_BARCODE_CODE39 = "code39";
    public static final String CODE_TYPE_BARCODE_ITF = "itf";
    public static final String CODE_TYPE_BARCODE_EAN_8 = "ean_8";
    public static final String CODE_TYPE_BARCODE_UPC_A = "upc_a";
    public static final String CODE_TYPE_QRCODE = "qrCode";

    public static final String VisibilityDayAndTimeRanges = "visibilityDayAndTimeRanges";

    public static final String Categories = "categories";

    public static final String Venues = "venues";

    public static final String TermsAndConditions = "termsAndConditions";

    public static final String Code = "code";
    public static final String CodeRepresentationType = "codeRepresentationType";
    public static final String Content = "content";
    public static final String ContentType = "contentType";
    public static final String Name = "name";
    public static final String Priority = "priority";
    public static final String RelativeImageUrl = "relativeImageUrl";
    public static final String RelativeLogoUrl = "relativeLogoUrl";

    /**
     * SOURCE retention drops this annotation at compile time; it has no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Properties {

    }

    @SerializedName(Name)
    @DatabaseField(columnName = Name)
    private String mName;

    @SerializedName(Content)
    @DatabaseField(columnName = Content)
    private String mContent;

    @SerializedName(ContentType)
    @DatabaseField(columnName = ContentType)
    private String mContentType;

    /**
     * A double, so a JSON number with a fraction is kept as is.
     */
    @SerializedName(Priority)
    @DatabaseField(columnName = Priority)
    private double mPriority;

    @SerializedName(RelativeImageUrl)
    @DatabaseField(columnName = RelativeImageUrl)
    private String mRelativeImageUrl;

    @SerializedName(RelativeLogoUrl)
    @DatabaseField(columnName = RelativeLogoUrl)
    private String mRelativeLogoUrl;

    @SerializedName(CodeRepresentationType)
    @DatabaseField(columnName = CodeRepresentationType)
    private String mCodeRepresentationType;

    @SerializedName(Code)
    @DatabaseField(columnName = Code)
    private String mCode;

    /**
     * Activity and visibility ranges both come from DayAndTimeRange rows; which collection a row
     * joins depends on whether it points here through mParent or through mVisibilityParent.
     */
    @SerializedName(ActivityDayAndTimeRanges)
    @ForeignCollectionField(eager = true, foreignFieldName = "mParent")
    private Collection<DayAndTimeRange> mActivityDayAndTimeRanges;

    @SerializedName(VisibilityDayAndTimeRanges)
    @ForeignCollectionField(eager = true, foreignFieldName = "mVisibilityParent")
    private Collection<DayAndTimeRange> mVisibilityDayAndTimeRanges;

    /**
     * Link rows point back through the mParent field declared in CouponCategoryLink, stored in
     * column parentId.
     */
    @SerializedName(Categories)
    @ForeignCollectionField(eager = true, foreignFieldName = "mParent")
    private Collection<CouponCategoryLink> mCategoryLinks;

    @SerializedName(Venues)
    @ForeignCollectionField(eager = true, foreignFieldName = "mParent")
    private Collection<CouponVenueLink> mVenueLinks;

    /**
     * The type and the constant share the name TermsAndConditions; Java keeps types and fields
     * apart, so the column name is the string constant.
     */
    @SerializedName(TermsAndConditions)
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, columnName = TermsAndConditions)
    private TermsAndConditions mTermsAndConditions;

    /**
     * persisted = false and transient keep this out of both the database and JSON; it only caches
     * what getCategories resolves.
     */
    @DatabaseField(persisted = false)
    protected transient List<CouponCategory> mCategories;

    @DatabaseField(persisted = false)
    protected transient List<Venue> mVenues;

    /**
     * StringUtil.isNullOrEmpty makes both null and "" count as no image.
     */
    public boolean hasImage() {

        return !StringUtil.isNullOrEmpty(mRelativeImageUrl);
    }

    public boolean hasLogo() {

        return !StringUtil.isNullOrEmpty(mRelativeLogoUrl);
    }

    /**
     * Each builder passes the relative path, the requested size and a fixed extension to the
     * NetworkModule singleton.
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

    /**
     * Going through the getters lazily creates empty link lists, so printing a coupon without
     * links shows 0 rather than failing.
     */
    @Override
    public String toString() {

        return new StringUtil.Builder()
                .add(Name, mName)
                .add(ContentType, mContentType)
                .add(Priority, mPriority)
                .add(Categories, getCategoryLinks().size())
                .add(Venues, getVenueLinks().size())
                .toString();
    }

    public String getName() {

        return mName;
    }

    public String getContent() {

        return mContent;
    }

    public String getContentType() {

        return mContentType;
    }

    public double getPriority() {

        return mPriority;
    }

    public String getCodeRepresentationType() {

        return mCodeRepresentationType;
    }

    public String getCode() {

        return mCode;
    }

    /**
     * The same lazy pattern guards all four collections, so callers never receive null.
     */
    public Collection<DayAndTimeRange> getActivityDayAndTimeRanges() {

        if (mActivityDayAndTimeRanges == null) {

            mActivityDayAndTimeRanges = new ArrayList<>();
        }

        return mActivityDayAndTimeRanges;
    }

    public Collection<DayAndTimeRange> getVisibilityDayAndTimeRanges() {

        if (mVisibilityDayAndTimeRanges == null) {

            mVisibilityDayAndTimeRanges = new ArrayList<>();
        }

        return mVisibilityDayAndTimeRanges;
    }

    public Collection<CouponCategoryLink> getCategoryLinks() {

        if (mCategoryLinks == null) {

            mCategoryLinks = new ArrayList<>();
        }

        return mCategoryLinks;
    }

    public Collection<CouponVenueLink> getVenueLinks() {

        if (mVenueLinks == null) {

            mVenueLinks = new ArrayList<>();
        }

        return mVenueLinks;
    }

    public TermsAndConditions getTermsAndConditions() {

        return mTermsAndConditions;
    }

    /**
     * The raw link field and the previous cache go to Link.resolve, and its result is stored back,
     * so the next call hands this list in as the cache.
     */
    public List<CouponCategory> getCategories() {
        return mCategories = Link.resolve(mCategoryLinks, mCategories);
    }

    public List<Venue> getVenues() {
        return mVenues = Link.resolve(mVenueLinks, mVenues);
    }

    /**
     * Putting the constant first makes a null content type return false instead of throwing.
     */
    public boolean isContentTypeUrl() {

        return CONTENT_TYPE_URL.equals(mContentType);
    }

    public boolean isPlain() {

        return CODE_TYPE_PLAIN.equals(mCodeRepresentationType);
    }

    public boolean isUrl() {

        return CODE_TYPE_URL.equals(mCodeRepresentationType);
    }

    public boolean isBarcodeCode128() {

        return CODE_TYPE_BARCODE_CODE128.equals(mCodeRepresentationType);
    }

    public boolean isBarcodeCode39() {

        return CODE_TYPE_BARCODE_CODE39.equals(mCodeRepresentationType);
    }

    public boolean isBarcodeItf() {

        return CODE_TYPE_BARCODE_ITF.equals(mCodeRepresentationType);
    }

    public boolean isBarcodeEan_8() {

        return CODE_TYPE_BARCODE_EAN_8.equals(mCodeRepresentationType);
    }

    public boolean isBarcodeUpc_a() {

        return CODE_TYPE_BARCODE_UPC_A.equals(mCodeRepresentationType);
    }

    public boolean isQrCode() {

        return CODE_TYPE_QRCODE.equals(mCodeRepresentationType);
    }

    /**
     * Uses the current time; the overload lets a caller test any other date.
     */
    public boolean isVisible() {

        return isVisible(new Date(System.currentTimeMillis()));
    }

    /**
     * Returns true at the first range containing the date; with no ranges the loop never runs and
     * the result is false. Example: ranges A and B where only B holds the date gives false for A,
     * then true on B.
     */
    public boolean isVisible(Date date) {

        for (DayAndTimeRange range : getVisibilityDayAndTimeRanges()) {

            if (range.containsDate(date)) {

                return true;
            }
        }

        return false;
    }

    public boolean isActive() {

        return isActive(new Date(System.currentTimeMillis()));
    }

    /**
     * Same rule over the activity ranges: active only if some range contains the date, so an empty
     * list means never active.
     */
    public boolean isActive(Date date) {

        for (DayAndTimeRange range : getActivityDayAndTimeRanges()) {

            if (range.containsDate(date)) {

                return true;
            }
        }

        return false;
    }

}
