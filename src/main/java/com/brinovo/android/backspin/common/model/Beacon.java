package com.brinovo.android.backspin.common.model;

import com.brinovo.android.backspin.common.model.venue.ScopeModel;
import com.j256.ormlite.field.DatabaseField;

/**
 * A beacon of a root venue, with its identification (uuid, major, minor), its transmission power
 * and its position.
 */
public class Beacon extends ScopeModel {

    @DatabaseField
    private String uuid;

    @DatabaseField
    private int major;

    @DatabaseField
    private int minor;

    @DatabaseField
    private Integer txPower;

    @DatabaseField
    private double latitude;

    @DatabaseField
    private double longitude;

    @DatabaseField
    private int levelNumber;

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public Integer getTxPower() {
        return txPower;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLevelNumber() {
        return levelNumber;
    }

    /**
     * Same form as BeaconScanEntry.getBeaconIdentifier: lower case uuid, major and minor.
     */
    public String getBeaconIdentifier() {
        return uuid.toLowerCase() + "-" + major + "-" + minor;
    }
}
