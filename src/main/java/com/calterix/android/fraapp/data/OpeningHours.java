/*
 * Parses a rule string such as "MO,TU:0900-1200;SA:1000-1400" into OpeningHour entries and reports
 * whether any entry is open at the current Berlin time. Times become minutes since midnight so
 * they compare directly with the current hour and minute.
 */
package com.calterix.android.fraapp.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class OpeningHours {

    private ArrayList<OpeningHour> items = new ArrayList<OpeningHour>();

    public OpeningHours(String openingHours)
    {
        Init(openingHours);
    }

    protected void Init(String openingHours)
    {
        // Null or empty input leaves no rules, and isOpened then always returns true.
        if (openingHours==null) return;
        if (openingHours.length()==0) return;

        String[] parts = openingHours.split(";");

        for (String part: parts)
        {
            // A part without a colon or a dash throws from the array access, so one malformed part
            // stops construction.
            String[] subParts = part.split(":");

            String[] allDays = subParts[0].split(","); // MO,TU,WE
            String[] allHours = subParts[1].split("-"); // 0900-1200

            int startID=getHourID(allHours[0]);
            int endID=getHourID(allHours[1]);

            OpeningHour oHour = new OpeningHour(allDays,startID,endID);
            items.add(oHour);
        }
    }

    public boolean isOpened()
    {
        if (items.size()==0) return true;

        GregorianCalendar cal = new GregorianCalendar(Locale.GERMANY);
        // Setting the zone makes the hour and minute read below Berlin local time whatever the
        // device zone is.
        cal.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        cal.setTime(new Date());

        int currentDayID = cal.get(Calendar.DAY_OF_WEEK);
        String currentDayStr = getDayID(currentDayID);

        int dayHour = cal.get(Calendar.HOUR_OF_DAY)*60;
        int dayMinutes = dayHour + cal.get(Calendar.MINUTE);

        for (OpeningHour oHour: items)
        {
            if (oHour.isOpened(currentDayStr,dayMinutes)) return true;
        }

        return false;
    }

    // get minutes since day-start
    protected static int getHourID(String hours)
    {
        // Expects at least four digits, HHMM: "0930" gives 9*60+30 = 570; shorter text throws.
        String hourStr = hours.subSequence(0,2).toString();
        String minuteStr = hours.subSequence(2,4).toString();

        int hourID = Integer.parseInt(hourStr);
        int minuteID = Integer.parseInt(minuteStr);

        return (hourID*60)+minuteID;
    }

    /**
     * Day keys are uppercase two-letter codes and hasDay compares them exactly, so rule strings
     * must use the same case.
     */
    protected static String getDayID(int id)
    {
        switch (id)
        {
            case Calendar.MONDAY:
                return "MO";
            case Calendar.TUESDAY:
                return "TU";
            case Calendar.WEDNESDAY:
                return "WE";
            case Calendar.THURSDAY:
                return "TH";
            case Calendar.FRIDAY:
                return "FR";
            case Calendar.SATURDAY:
                return "SA";
            case Calendar.SUNDAY:
                return "SU";
            default:
                return "";
        }
    }
}
