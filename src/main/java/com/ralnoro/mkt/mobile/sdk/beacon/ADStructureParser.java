package com.ralnoro.mkt.mobile.sdk.beacon;

/**
 * Receives only a structure's data bytes, after its length and type bytes.
 */
interface ADStructureParser {

    public ADStructure parse(byte[] data);

}
