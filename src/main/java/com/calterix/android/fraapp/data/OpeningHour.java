/*
 * Holds one opening rule: a set of day keys and a start and end time in minutes since midnight,
 * both inclusive. isOpened requires the day to be listed and the time to fall in range.
 */
package com.calterix.android.fraapp.data;

import java.util.ArrayList;

public class OpeningHour {
    private ArrayList<String> days = new ArrayList<String>();
    private int startHourID;
    private int endHourID;

    public OpeningHour(String[] allDays, int startID, int endID)
    {
        for (int i=0,ci= allDays.length;i<ci;i++) {
            days.add(allDays[i]);
        }
        startHourID = startID;
        endHourID = endID;
    }

    public boolean hasDay(String key)
    {
        return days.contains(key);
    }

    protected boolean isHourOkayNormal(int currentID)
    {
        if (currentID<startHourID) return false;
        if (currentID>endHourID) return false;
        return true;
    }

    protected boolean isHourOkayInvert(int currentID)
    {
        if (currentID<=endHourID) return true;
        if (currentID>=startHourID) return true;
        return false;
    }

    protected boolean isHourOkay(int currentID)
    {
        // A start not below the end is read as spanning midnight: 22:00-06:00 is 1320-360, so 180
        // (03:00) is open; equal start and end match every minute.
        if (startHourID<endHourID)
        {
            return isHourOkayNormal(currentID);
        }

        return isHourOkayInvert(currentID);
    }

    public boolean isOpened(String dayKey, int currentID)
    {
        if (!hasDay(dayKey)) return false;
        if (!isHourOkay(currentID)) return false;
        return true;
    }
}
