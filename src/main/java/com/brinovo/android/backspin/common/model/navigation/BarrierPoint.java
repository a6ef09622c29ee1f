/*
 * Stores one corner of a barrier as a database row. The row holds a generated id, the owning
 * barrier's id in the parentBarrierId column, and the coordinates.
 */
package com.brinovo.android.backspin.common.model.navigation;

import com.brinovo.android.backspin.common.model.BaseEntity;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.j256.ormlite.field.DatabaseField;

/**
 * One corner of a {@link Barrier}.
 */
public class BarrierPoint extends BaseEntity {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Barrier joins its points on this, its only foreign field.
     */
    @DatabaseField(columnName = "parentBarrierId", foreign = true, foreignAutoRefresh = true)
    private transient Barrier parentBarrier;

    @DatabaseField
    private double latitude;

    @DatabaseField
    private double longitude;

    /**
     * Builds a new LatLng on each call, so changing the returned value does not change the stored
     * coordinates.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    /**
     * The parentBarrierId column is written from this reference, so a point saved without it is
     * not linked to any barrier.
     */
    public void setParentBarrier(Barrier parentBarrier) {
        this.parentBarrier = parentBarrier;
    }
}
