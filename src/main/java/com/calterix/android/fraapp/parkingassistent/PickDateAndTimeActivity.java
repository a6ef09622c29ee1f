/*
 * Lets the user pick a date and then a time for drive-in or drive-out, and broadcasts them as one
 * formatted string. onCreate reads the TIME extra to set the ParkValue type and opens the date
 * picker at once. Choosing the first date opens the time picker automatically, in 24-hour or
 * 12-hour form according to the radio group. Accept becomes enabled only once both a date and a
 * time are set; it then writes createTimeString's result into ParkValue.value and broadcasts it.
 */
package com.calterix.android.fraapp.parkingassistent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.parkingassistent.pickers.date.DatePickerDialog;
import com.calterix.android.fraapp.parkingassistent.pickers.time.RadialPickerLayout;
import com.calterix.android.fraapp.parkingassistent.pickers.time.TimePickerDialog;
import com.calterix.android.fraapp.splashscreen.BaseActivity;

import java.util.Calendar;

public class PickDateAndTimeActivity extends BaseActivity{

    private Activity activity;
    private ParkValue value = new ParkValue();

    private TextView tvDisplayTime;
    private TextView tvDisplayDate;
    private Button buttonAccept;
    private TextView tvDisplayTitleDateAndTime;

    TitleBarView viewTop;

    /**
     * Current choice, first seeded from the clock; month is zero-based as in Calendar.
     */
    private int hourOfDay ;
    private int minute ;
    private int day ;
    private int month ;
    private int year ;

    /**
     * Captured at creation; it supplies the defaults and the initial values shown by all three
     * dialogs.
     */
    private final Calendar mCalendar = Calendar.getInstance();

    /**
     * Two time dialogs, one per clock format; m24 decides which one is shown.
     */
    private TimePickerDialog timePickerDialog24h;
    private TimePickerDialog timePickerDialog12h;
    private DatePickerDialog datePickerDialog;

    private RadioGroup m24;

    /**
     * True until the first date pick, which chains into the time picker and clears it; a time pick
     * clears it as well.
     */
    private Boolean firstRun = true;

    /**
     * Accept is enabled only when both flags are true.
     */
    private Boolean timeSet = false;
    private Boolean dateSet = false;

    private ImageButton acceptButton;
    private TextView acceptText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_date_and_time);

        hourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);
        minute = mCalendar.get(Calendar.MINUTE);
        day = mCalendar.get(Calendar.DAY_OF_MONTH);
        month = mCalendar.get(Calendar.MONTH);
        year = mCalendar.get(Calendar.YEAR);

        tvDisplayTime = (TextView) this.findViewById(R.id.tvTime);
        tvDisplayDate = (TextView) this.findViewById(R.id.tvDate);
        tvDisplayTitleDateAndTime = (TextView)this.findViewById(R.id.tv_title_flashing_mode);

        // Left blank until the user picks, because the seeded clock values are not shown.
        tvDisplayTime.setText("");
        tvDisplayDate.setText("");

        tvDisplayTitleDateAndTime.setText(FRAStrings.getLCIDString("PARKASS.TIME.INBUTTON"));

        Intent inte = getIntent();
        // The caller must supply TIME; any value other than DRIVEIN selects driveOutTime.
        String time = inte.getStringExtra("TIME");
        if(time.equals("DRIVEIN")){
            value.type = ParkResultType.driveInTime;
        }else {
            value.type = ParkResultType.driveOutTime;
        }
        
        activity = this;

        View topView = this.findViewById(R.id.view_home_top);
        viewTop = new TitleBarView(topView, this);
        viewTop.setDropDownDelegate(null);
        viewTop.updateTitle(FRAStrings.getLCIDString("PARKASS.TITLE"));

        // createButtonInfos must come first because addListeners attaches to acceptButton;
        // addListeners builds datePickerDialog, which the next line shows.
        createButtonInfos();
        addListeners();
        datePickerDialog.show(getFragmentManager(), null);
    }

    private void addListeners() {
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built at tap time from the fields, so it always reflects the latest picks.
                value.value = createTimeString();
                Intent intent = new Intent();
                intent.setAction("com.calterix.android.fraapp.data.ACTION_PARK_TIMES_CHANGED");
                intent.putExtra(ParkValue.parkAction, value);
                activity.sendBroadcast(intent);
                activity.finish();
            }
        });
        // Assigned here, before any listener that reads it can fire.
        m24 = (RadioGroup) findViewById(R.id.switch1);
        findViewById(R.id.btnChangeDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show(getFragmentManager(), null);
            }
        });

        findViewById(R.id.btnChangeTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m24.getCheckedRadioButtonId() == R.id.twentyfour){
                    timePickerDialog24h.show(getFragmentManager(), null);
                }else{
                    timePickerDialog12h.show(getFragmentManager(), null);
                }
            }
        });

        // The dialogs are created after the click listeners are attached, but none of those
        // listeners can run before onCreate returns.
        datePickerDialog = createDatePickerDialog();

        timePickerDialog24h = createTimePickerDialog(true);

        timePickerDialog12h = createTimePickerDialog(false);
    }

    /**
     * Both variants store the picked hour (0–23) and minute the same way and differ only in how
     * tvDisplayTime shows them. Each reopening starts at mCalendar's time, not at the last pick.
     */
    private TimePickerDialog createTimePickerDialog(Boolean twentyFour) {
        if(twentyFour){
            return TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                    PickDateAndTimeActivity.this.hourOfDay = hourOfDay;
                    PickDateAndTimeActivity.this.minute = minute;
                    timeSet = true;
                    // For example, hour 9 and minute 5 display as 09:05.
                    tvDisplayTime.setText(pad(hourOfDay) + ":" + pad(minute));
                    tvDisplayTime.setTextColor(getResources().getColor(R.color.fraapp_3_0_blue_color));
                    if(timeSet && dateSet){
                        PickDateAndTimeActivity.this.acceptButton.setEnabled(true);
                    }
                    // Cleared so that a later date change does not reopen the time picker.
                    firstRun = false;
                }
            }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);
        }else{
            return TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                    PickDateAndTimeActivity.this.hourOfDay = hourOfDay;
                    PickDateAndTimeActivity.this.minute = minute;
                    timeSet = true;
                    // Examples: hour 0 shows 12:MM AM, hour 13 shows 1:MM PM, and hour 12 shows
                    // 12:MM PM.
                    String append = pad3(hourOfDay);
                    tvDisplayTime.setText(pad2(hourOfDay) + ":" + pad(minute) + append);
                    tvDisplayTime.setTextColor(getResources().getColor(R.color.fraapp_3_0_blue_color));
                    if(timeSet && dateSet){
                        PickDateAndTimeActivity.this.acceptButton.setEnabled(true);
                    }
                    firstRun = false;
                }
            }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), false);
        }
    }

    /**
     * Stores the picked date, shows it and, on the first pick only, opens the time picker in the
     * format chosen by m24.
     */
    private DatePickerDialog createDatePickerDialog() {
        return DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                PickDateAndTimeActivity.this.year = year;
                PickDateAndTimeActivity.this.day = dayOfMonth;
                PickDateAndTimeActivity.this.month = monthOfYear;
                // The month is shown one-based; day 5 of month index 2 displays as 05 03 followed
                // by the year.
                tvDisplayDate.setText(pad(dayOfMonth) + " " + pad(monthOfYear+1)+ " " + pad(year));
                tvDisplayDate.setTextColor(getResources().getColor(R.color.fraapp_3_0_blue_color));
                dateSet = true;
                // Opens the time picker only on the first pick, so later date changes leave the
                // time alone.
                if(PickDateAndTimeActivity.this.firstRun){
                    if(m24.getCheckedRadioButtonId() == R.id.twentyfour){
                        firstRun = false;
                        timePickerDialog24h.show(getFragmentManager(), null);
                    }else{
                        firstRun = false;
                        timePickerDialog12h.show(getFragmentManager(), null);
                    }
                }
                if(timeSet && dateSet){
                    PickDateAndTimeActivity.this.acceptButton.setEnabled(true);
                }
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Formats dd-MM-yyyy HH:mm in 24-hour form, whichever clock format was shown. Example: day 7,
     * month 0, hour 9, minute 5 gives 07-01-<year> 09:05.
     */
    protected String createTimeString() {
        StringBuilder builder = new StringBuilder();
        if(day < 10){
            builder.append("0"+day + "-");
        }else{
            builder.append(day + "-");
        }
        // The check is on the zero-based month, so index 8 prints 09 and index 9 prints 10.
        if(month < 9){
            builder.append("0"+(month+1) + "-");
        }else{
            builder.append((month+1)+ "-");
        }
        builder.append(year + " ");

        if(hourOfDay < 10){
            builder.append("0"+hourOfDay + ":");
        }else{
            builder.append(hourOfDay + ":");
        }
        if(minute < 10){
            builder.append("0"+minute);
        }else{
            builder.append(minute);
        }
        return builder.toString();
    }

    private void createButtonInfos() {
        acceptButton = (ImageButton)findViewById(R.id.imageButton);
        // Disabled until both a date and a time have been picked.
        acceptButton.setEnabled(false);
        acceptText = (TextView)findViewById(R.id.textButton);
        acceptText.setText(FRAStrings.getLCIDString("PARKASS.SETBUTTON"));
    }

    /**
     * Pads 0–9 to two digits, e.g. 7 becomes 07.
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
    /**
     * Converts a 24-hour hour to the 12-hour hour without padding: 0 becomes 12, 13–23 become
     * 1–11, and 1–12 stay as they are.
     */
    private static String pad2(int c) {
        if (c == 12)
            return String.valueOf(c);
        else if(c== 0){
            return String.valueOf(c + 12);
        }else if(c > 12){
            return String.valueOf(c -12);
        }else
            return String.valueOf(c);
    }
    /**
     * Suffix for the 12-hour display: AM for 0–11 and PM for 12–23.
     */
    private static String pad3(int c) {
        if (c == 12)
            return " PM";
        else if(c== 0){
            return " AM";
        }else if(c > 12){
            return " PM";
        }else
            return " AM";
    }
}
