package com.calterix.android.fraapp.parkingassistent.pickers.date;

/**
 * Month calendar of the date picker; holds the picked day.
 */
public class SimpleMonthAdapter {

    /**
     * One calendar day, month zero-based as in java.util.Calendar.
     */
    public static class CalendarDay {
        int year;
        int month;
        int day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }
}
