/*
 * Decodes the first flags byte of an AD flags structure into one boolean per bit, 0 to 4; for
 * example, 0x06 sets general discoverable and BR/EDR not supported.
 */
package com.ralnoro.mkt.mobile.sdk.beacon;

/**
 * Semantic parsing of AD Flags
 */
class ADFlagsParser implements ADStructureParser {

    public ADFlags parse(byte[] data) {
        ADFlags result = new ADFlags();

        result.leLimitedDiscoverableMode = (data[0] & 0b00001) == 0b00001;
        result.leGeneralDiscoverableMode = (data[0] & 0b00010) == 0b00010;
        result.BREDRNotSupported         = (data[0] & 0b00100) == 0b00100;
        result.simulLEBREDRCapableController = (data[0] & 0b01000) == 0b01000;
        result.simulLEBREDRCapableHost = (data[0] & 0b10000) == 0b10000;

        return result;
    }

}
