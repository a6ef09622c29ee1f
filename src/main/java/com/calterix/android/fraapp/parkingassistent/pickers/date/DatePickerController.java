/*
 * Callbacks a date picker offers its views: report a chosen year or day, subscribe to date
 * changes, and read the selection, year range and first weekday.
 */
package com.calterix.android.fraapp.parkingassistent.pickers.date;

interface DatePickerController {

    void onYearSelected(int year);

    void onDayOfMonthSelected(int year, int month, int day);

    void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);

    void unregisterOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);

    SimpleMonthAdapter.CalendarDay getSelectedDay();

    int getMinYear();

    int getMaxYear();

    int getFirstDayOfWeek();

    void tryVibrate();
}
