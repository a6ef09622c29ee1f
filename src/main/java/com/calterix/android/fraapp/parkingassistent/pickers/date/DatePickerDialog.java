/*
 * Date picker in a platform DialogFragment. newInstance stores the listener and the start date;
 * the date also goes into the arguments. onCreateDialog builds a DatePicker that reports each
 * change through onDayOfMonthSelected, which keeps selectedDay and notifies registered listeners.
 * The OK button takes the picker's current date and passes it to the OnDateSetListener. Months are
 * 0-based, as in DatePicker and Calendar.
 */
package com.calterix.android.fraapp.parkingassistent.pickers.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.widget.DatePicker;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Date picker dialog on a platform fragment: a month calendar; OK hands the picked day to the
 * OnDateSetListener.
 */
public class DatePickerDialog extends DialogFragment implements DatePickerController {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    public interface OnDateChangedListener {
        void onDateChanged();
    }

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";

    private OnDateSetListener callBack;
    private final ArrayList<OnDateChangedListener> listeners = new ArrayList<OnDateChangedListener>();
    private SimpleMonthAdapter.CalendarDay selectedDay;
    private DatePicker picker;

    /**
     * The arguments survive a recreation of the fragment; callBack and selectedDay do not, since
     * the system rebuilds the fragment through its empty constructor.
     */
    public static DatePickerDialog newInstance(OnDateSetListener onDateSetListener, int year, int month, int day) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callBack = onDateSetListener;
        dialog.selectedDay = new SimpleMonthAdapter.CalendarDay(year, month, day);
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, month);
        args.putInt(KEY_DAY, day);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After a recreation the fields are empty, so the date is rebuilt from the arguments.
        if (selectedDay == null) {
            Bundle args = getArguments();
            selectedDay = new SimpleMonthAdapter.CalendarDay(args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY));
        }
        picker = new DatePicker(getActivity());
        picker.setFirstDayOfWeek(getFirstDayOfWeek());
        // Every change made in the picker vibrates and updates selectedDay, so getSelectedDay
        // matches what is shown.
        picker.init(selectedDay.year, selectedDay.month, selectedDay.day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                tryVibrate();
                onDayOfMonthSelected(year, monthOfYear, dayOfMonth);
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read again from the picker so the listener gets the date shown, even if
                        // no change event came before OK.
                        onDayOfMonthSelected(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        // Without a listener OK only closes the dialog.
                        if (callBack != null)
                            callBack.onDateSet(DatePickerDialog.this, selectedDay.year, selectedDay.month, selectedDay.day);
                    }
                })
                .create();
    }

    @Override
    public void onYearSelected(int year) {
        // Keeps month and day; for example, 15 March with year 2030 becomes 15 March 2030.
        onDayOfMonthSelected(year, selectedDay.month, selectedDay.day);
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        selectedDay = new SimpleMonthAdapter.CalendarDay(year, month, day);
        // Iterates over a copy, so a listener may unregister itself during the call without a
        // ConcurrentModificationException.
        for (OnDateChangedListener listener : new ArrayList<OnDateChangedListener>(listeners))
            listener.onDateChanged();
    }

    @Override
    public void registerOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterOnDateChangedListener(OnDateChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public SimpleMonthAdapter.CalendarDay getSelectedDay() {
        return selectedDay;
    }

    @Override
    public int getMinYear() {
        return MIN_YEAR;
    }

    @Override
    public int getMaxYear() {
        return MAX_YEAR;
    }

    @Override
    public int getFirstDayOfWeek() {
        // Follows the default locale: Sunday in the US, Monday in Germany.
        return Calendar.getInstance().getFirstDayOfWeek();
    }

    @Override
    public void tryVibrate() {
        // Before onCreateDialog there is no picker, so nothing vibrates.
        if (picker != null)
            picker.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
}
