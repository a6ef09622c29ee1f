package com.ralnoro.mkt.mobile.sdk.beacon;

/**
 * Holder class for Bluetooth AD flags.
 */
public class ADFlags extends ADStructure {

    /**
     * Each flag is one bit of the single data byte, set by ADFlagsParser. Bits 5 to 7 are ignored.
     */
    public boolean leLimitedDiscoverableMode; // [0] bit  0
    public boolean leGeneralDiscoverableMode; // [0] bit  1
    public boolean BREDRNotSupported;         // [0] bit  2
    public boolean simulLEBREDRCapableController; // [0] bit 3
    public boolean simulLEBREDRCapableHost;       // [0] bit 4

    @Override
    public String toString() {
        return "Flags Structure";
    }
}
