/*
 * Stores one start/end pair of a venue opening time as an ORMLite entity. It has a generated id
 * and a foreign key column, parentVenueOpeningTimeId, that points back to its VenueOpeningTime,
 * which is refreshed on load.
 */
package com.brinovo.android.backspin.common.model.venue;

import com.brinovo.android.backspin.common.model.BaseEntity;
import com.j256.ormlite.field.DatabaseField;

/**
 * One time range of a {@link VenueOpeningTime}.
 */
public class VenueTimeRange extends BaseEntity {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Transient, so Java serialization skips the parent. ORMLite still writes the column, so a
     * range saved before setParentVenueOpeningTime has no parent there.
     */
    @DatabaseField(columnName = "parentVenueOpeningTimeId", foreign = true, foreignAutoRefresh = true)
    private transient VenueOpeningTime parentVenueOpeningTime;

    @DatabaseField
    private String startTime;

    @DatabaseField
    private String endTime;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setParentVenueOpeningTime(VenueOpeningTime parentVenueOpeningTime) {
        this.parentVenueOpeningTime = parentVenueOpeningTime;
    }
}
