package com.ralnoro.mkt.mobile.sdk.beacon;

/**
 * Raw ADStructure data.
 */
public class ADStructure {

    /**
     * Set only for unrecognised types: the data length, without the type byte.
     */
    public   int   size; // number of bytes in data structure
    public   int   type;
	
    /**
     * type holds a sign-extended byte. Casting back makes 0xFF print as "ff".
     */
    @Override
	public String toString() {
	    return "Unknown ADStructure type=" + 
	    			String.format("%02x", (byte) type) + 
	    			" size=" + size;
    }
}
