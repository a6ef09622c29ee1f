package com.brinovo.android.backspin.common.model.venue;

import com.brinovo.android.backspin.common.model.BaseEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The opening time of a {@link Venue} on one day, made of one or more time ranges.
 */
public class VenueOpeningTime extends BaseEntity {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Venue joins its opening times on this field by its name.
     */
    @DatabaseField(columnName = "parentVenueId", foreign = true, foreignAutoRefresh = true)
    private transient Venue parentVenue;

    @DatabaseField
    private String day;

    @ForeignCollectionField(eager = true, foreignFieldName = "parentVenueOpeningTime")
    private Collection<VenueTimeRange> timeRanges;

    public String getDay() {
        return day;
    }

    public Collection<VenueTimeRange> getTimeRanges() {
        if (timeRanges == null) {
            timeRanges = new ArrayList<>();
        }
        return timeRanges;
    }

    public void setParentVenue(Venue parentVenue) {
        this.parentVenue = parentVenue;
    }
}
