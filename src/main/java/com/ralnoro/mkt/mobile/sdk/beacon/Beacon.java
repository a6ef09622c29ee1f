package com.ralnoro.mkt.mobile.sdk.beacon;

/**
 * An iBeacon seen in a scan. Beacons are equal when UUID, major and minor are; major and minor
 * are the unsigned 16-bit values.
 */
public class Beacon {

    private final String uuid;
    private final Integer major;
    private final Integer minor;
    private final float rssi;

    public Beacon(String uuid, short major, short minor, float rssi) {
        this.uuid = uuid;
        this.major = major & 0xFFFF;
        this.minor = minor & 0xFFFF;
        this.rssi = rssi;
    }

    public String getUUID() {
        return uuid;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Beacon)) {
            return false;
        }
        Beacon other = (Beacon) o;
        return uuid.equals(other.uuid) && major.equals(other.major) && minor.equals(other.minor);
    }

    @Override
    public int hashCode() {
        return (uuid.hashCode() * 31 + major) * 31 + minor;
    }

    @Override
    public String toString() {
        return uuid + " " + major + " " + minor + " (" + rssi + ")";
    }
}
