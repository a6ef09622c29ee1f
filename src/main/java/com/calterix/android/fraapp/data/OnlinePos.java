/*
 * Parses one position from text such as "(50.05|8.57|2)": parentheses are stripped, then
 * pipe-separated latitude, longitude and level are read, throwing on missing or non-numeric parts.
 */
package com.calterix.android.fraapp.data;

// Lat, Lon, Level
public class OnlinePos {
    public double lat;
    public double lon;
    public int level;

    public void parse(String value)
    {
        value = value.replace("(","");
        value = value.replace(")","");

        String[] sub = value.split("\\|");
        lat= Double.valueOf(sub[0]);
        lon= Double.valueOf(sub[1]);
        level= Integer.valueOf(sub[2]);
    }
}
