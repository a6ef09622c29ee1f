/*
 * Beacon fields decoded from manufacturer-specific data, added to the company ID record.
 */
package com.ralnoro.mkt.mobile.sdk.beacon;

public class ADMfgSpecBeacon extends ADMfgSpec {

    public String uuid;
    public short major;
    public short minor;
    public int   txPower;

    public String toString() {
        return "Beacon: " + uuid + " " + major + " " + minor + " ("+txPower+")";
    }

}
