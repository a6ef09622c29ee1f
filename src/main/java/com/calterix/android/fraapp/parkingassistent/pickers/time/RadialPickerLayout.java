package com.calterix.android.fraapp.parkingassistent.pickers.time;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * The clock face of the time picker: hours, then minutes, in 24h or AM/PM mode.
 */
public class RadialPickerLayout extends FrameLayout {

    private final TimePicker clock;

    public RadialPickerLayout(Context context, int hourOfDay, int minute, boolean is24HourMode) {
        super(context);
        clock = new TimePicker(context);
        clock.setIs24HourView(is24HourMode);
        clock.setHour(hourOfDay);
        clock.setMinute(minute);
        addView(clock);
    }

    public int getHours() {
        return clock.getHour();
    }

    public int getMinutes() {
        return clock.getMinute();
    }
}
