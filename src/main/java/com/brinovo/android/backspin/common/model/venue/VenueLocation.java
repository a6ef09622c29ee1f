package com.brinovo.android.backspin.common.model.venue;

import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.BaseModel;
import com.brinovo.android.backspin.common.model.navigation.Level;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Object holding information regarding a location of a {@link Venue}.
 */
public class VenueLocation extends BaseModel {

    /**
     * transient, so Gson neither reads nor writes it. The link lives only in the parentVenueId
     * column and must be set through setParentVenue before saving.
     */
    @DatabaseField(columnName = "parentVenueId", foreign = true,
            foreignAutoCreate = true, foreignAutoRefresh = true)
    private transient Venue mParentVenue;
    @DatabaseField(columnName = "levelNumber")
    @SerializedName("levelNumber")
    private int mLevelNumber;
    @DatabaseField(columnName = "indoor")
    @SerializedName("indoor")
    private boolean mIndoor;
    @DatabaseField(columnName = "description")
    @SerializedName("description")
    private String mDescription;
    @DatabaseField(columnName = "name")
    @SerializedName("name")
    private String mName;
    /**
     * Gson fills this from the "polygon" key. foreignFieldName must match the back-reference field
     * in VenueLocationGeoPoint. eager loads the points together with this row.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "mParentVenueLocation")
    @SerializedName("polygon")
    private Collection<VenueLocationGeoPoint> mGeoPoints;
    /**
     * foreignFieldName must match the back-reference field name in TypedGeoPoint; renaming either
     * side breaks loading.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "mParentVenueLocation")
    @SerializedName("typedGeoPoints")
    private Collection<TypedGeoPoint> mTypedGeoPoints;
    /**
     * Not a database column. It is filled lazily by getLevel from mLevelNumber.
     */
    private Level mLevel;

    /**
     * @hide
     */
    public Venue getParentVenue() {
        return mParentVenue;
    }

    /**
     * @hide
     */
    public void setParentVenue(Venue parentVenue) {
        mParentVenue = parentVenue;
    }

    /**
     * Gets level number of {@link VenueLocation}.
     *
     * @return Level number.
     */
    public int getLevelNumber() {
        return mLevelNumber;
    }

    /**
     * Gets whether {@link VenueLocation} is located inside a building or not.
     *
     * @return {@code true} if {@link VenueLocation} is located inside; {@code false} otherwise.
     */
    public boolean isIndoor() {
        return mIndoor;
    }

    /**
     * Gets description of {@link VenueLocation}.
     *
     * @return Description of {@link VenueLocation}.
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Gets name of {@link VenueLocation}.
     *
     * @return Name of {@link VenueLocation}.
     */
    public String getName() {
        return mName;
    }

    /**
     * Gets {@code Collection} containing all {@link VenueLocationGeoPoint} that are part of
     * {@link VenueLocation}.
     *
     * @return {@code Collection} containing all {@link VenueLocationGeoPoint} that are part
     * of {@link VenueLocation}.
     */
    public Collection<VenueLocationGeoPoint> getGeoPoints() {
        // Creates an empty list on first access, so callers never get null, for example when the
        // JSON has no "polygon" key. The live field is returned, so changes by callers change this
        // object.
        if (mGeoPoints == null) {
            mGeoPoints = new LinkedList<>();
        }
        return mGeoPoints;
    }

    /**
     * Gets {@code Collection} containing all {@link TypedGeoPoint} that are part of {@link
     * VenueLocation}.
     *
     * @return {@code Collection} containing all {@link TypedGeoPoint} that are part of
     * {@link VenueLocation}
     */
    public Collection<TypedGeoPoint> getTypedGeoPoints() {
        if (mTypedGeoPoints == null) {
            mTypedGeoPoints = new LinkedList<>();
        }
        return mTypedGeoPoints;
    }

    /**
     * Gets the geo position of the <em>center</em> that is set for a {@link VenueLocation}.
     *
     * @return {@link VenueLocationGeoPoint} containing information of the geo position of
     * <em>center</em>.
     */
    public VenueLocationGeoPoint getCenter() {
        // Loops over a copy, so changes to the live collection during the loop don't affect it.
        // The first "center" point wins; returns null when there is none.
        for (TypedGeoPoint typedGeoPoint : new LinkedList<>(getTypedGeoPoints())) {
            if ("center".equals(typedGeoPoint.getPointCategory())) {
                return typedGeoPoint.getGeoPoint();
            }
        }
        return null;
    }

    /**
     * Gets information of geo positions of <em>entrances</em> that are set for a
     * {@link VenueLocation}.
     *
     * @return {@code List} containing information of geo positions of <em>entrances</em>.
     */
    public List<VenueLocationGeoPoint> getEntrances() {
        // Keeps collection order. Returns an empty list, never null, when no point is an entrance.
        List<VenueLocationGeoPoint> entrances = new LinkedList<>();
        for (TypedGeoPoint typedGeoPoint : getTypedGeoPoints()) {
            if ("entrance".equals(typedGeoPoint.getPointCategory())) {
                entrances.add(typedGeoPoint.getGeoPoint());
            }
        }
        return entrances;
    }

    /**
     * Gets information of the {@link Level} this {@link VenueLocation} can be displayed on.
     *
     * @return {@link Level} this {@link VenueLocation} can be displayed on.
     */
    public Level getLevel() {
        // Caches only a non-null result; if the lookup returns null, it runs again on the next
        // call.
        if (mLevel == null) {
            mLevel = DatabaseModule.getInstance().getLevelByNumber(mLevelNumber);
        }
        return mLevel;
    }

}
