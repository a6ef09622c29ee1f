/*
 * Builds a platform time picker inside an alert dialog in onCreateDialog, using the hour, minute
 * and mode that newInstance stored. Pressing OK reads the hour and minute back from the picker and
 * keeps them as the new initial values. It then passes them to the callback. Only the OK button
 * has a listener, so closing the dialog any other way reports nothing.
 */
package com.calterix.android.fraapp.parkingassistent.pickers.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Time picker dialog on a platform fragment; OK hands hour (0 to 23) and minute to the
 * OnTimeSetListener.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener callback;
    private int initialHourOfDay;
    private int initialMinute;
    private boolean is24HourMode;

    /**
     * The values go straight into fields, not into fragment arguments. The callback may be null;
     * OK then only stores the picked time.
     */
    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.callback = callback;
        dialog.initialHourOfDay = hourOfDay;
        dialog.initialMinute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RadialPickerLayout timePicker = new RadialPickerLayout(getActivity(), initialHourOfDay, initialMinute, is24HourMode);
        return new AlertDialog.Builder(getActivity())
                .setView(timePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing the picked time as the initial values means a dialog this
                        // instance builds again opens on that time.
                        initialHourOfDay = timePicker.getHours();
                        initialMinute = timePicker.getMinutes();
                        if (callback != null)
                            callback.onTimeSet(timePicker, initialHourOfDay, initialMinute);
                    }
                })
                .create();
    }
}
