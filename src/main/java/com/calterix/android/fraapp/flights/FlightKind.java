/*
 * Lists flight kinds, each with an integer code. A static map built once from values() converts a
 * code back into its constant.
 */
package com.calterix.android.fraapp.flights;

import java.util.HashMap;
import java.util.Map;

public enum FlightKind
{
    Undef(-1),
    Arrival(0),
    Departure(1),
    AllFlights(2),
    Map(3);
    
    private int flightKind;
    private static Map<Integer, FlightKind> map = new HashMap<Integer, FlightKind>();

    static
    {
        for (FlightKind flightKind : values())
        {
            map.put(flightKind.flightKind, flightKind);
        }
    }

    private FlightKind(int code)
    {
        this.flightKind = code;
    }

    /**
     * Returns null for any code not listed, for example 7; -1 gives Undef.
     */
    public static FlightKind valueOf(int code)
    {
        return map.get(code);
    }

    public int getValue()
    {
        return flightKind;
    }

}
