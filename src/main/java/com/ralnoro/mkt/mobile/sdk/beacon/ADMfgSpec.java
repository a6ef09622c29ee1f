package com.ralnoro.mkt.mobile.sdk.beacon;

/**
 * Generic Manufacturer-Specific data.
 */
class ADMfgSpec extends ADStructure {

    public static final short COMPANY_ID_APPLE = 0x004C;

    /**
     * Set only when no inner parser matched. It holds the first received byte in the high half.
     */
    public int companyID; // may be more than 1 octet

    @Override
    public String toString() {
        return "Unknown MfgSpec company ID=" + companyID;
    }
}
