/*
 * Serializable result carrier, so a ParkValue can be put into an Intent extra and broadcast.
 */
package com.calterix.android.fraapp.parkingassistent;

import java.io.Serializable;

public class ParkValue implements Serializable{

    public ParkResultType type;
    public String value;
    public String terminal;
    public String imageRes;

    /**
     * Extra key under which both activities put the ParkValue.
     */
    public static String parkAction = "ACTION_PARK";
}
