/*
 * Decodes the bytes that follow a company ID into a manufacturer-specific record.
 */
package com.ralnoro.mkt.mobile.sdk.beacon;

interface ADMfgSpecInnerDataParser {

    public ADMfgSpec parse(byte[] data);

}
