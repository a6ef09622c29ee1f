package com.calterix.android.fraapp.allflights;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;

/**
 * Lets the user pick a filter time or clear it. Accept writes the picker's time into settings.time
 * as "HH:mm", with hour and minute padded to two digits. Clear writes an empty string. Both
 * buttons call onChanged and then finish, which goes back through the tab activity's back
 * handling.
 */
public class AllFlights_ChooseTimeFragment extends TabsNavFragment {

	private AllFlightSettings settings;
	private TimePicker picker;
	private Button buttonAccept;
	private Button buttonClear;
	
	@Override
	protected void onCreateCompatible(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_all_flights__choose_time);
		
		settings = AllFlightSettingsData.getInstance().getSettings();
		
		findUIElements();
	}
	
	private void findUIElements() {
		buttonAccept = (Button) findViewById(R.id.buttonTimeAccept);
		buttonClear = (Button) findViewById(R.id.buttonTimeClear);
		picker = (TimePicker) findViewById(R.id.timePicker);
		
		buttonAccept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getCurrentHour returns 0 to 23 whatever the picker's display mode is, so the
				// stored text is always in 24-hour form.
				int hour = picker.getCurrentHour();
				int min = picker.getCurrentMinute();
				
				StringBuilder sb = new StringBuilder();
				// Values below 10 get a leading zero; for example, hour 9 and minute 5 give
				// "09:05".
				if (hour < 10)
					sb.append("0" + String.valueOf(hour) + ":");
				else
					sb.append(String.valueOf(hour) + ":");
				
				if (min <10) 
					sb.append("0" + String.valueOf(min));
				else
					sb.append(String.valueOf(min));
				
				settings.time = sb.toString();
				settings.onChanged();
				finish();
			}
		});
		
		buttonClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty string stands for no time filter.
				settings.time = "";
				settings.onChanged();
				finish();
			}
		});
		
		buttonAccept.setText(FRAStrings.getLCIDString("SEARCHFLIGHT.TIME.ACCEPT"));
		buttonClear.setText(FRAStrings.getLCIDString("SEARCHFLIGHT.TIME.CLEAR"));
	}
	
	@Override
	public void finish() {
		// Closes the screen by going back through the TabsActivity singleton rather than through
		// the default finish.
		TabsActivity.getInstance().onBackPressed();
	}

	/**
	 * Creates the screen with an empty arguments bundle and a localized title.
	 */
	public static TabsNavFragment newInstance() {
		AllFlights_ChooseTimeFragment f = new AllFlights_ChooseTimeFragment();
		
		Bundle args = new Bundle();
		f.setArguments(args);
		
		f.setTitle(FRAStrings.getLCIDString("SEARCHFLIGHT.AIRPORT"));
		
		return f;
	}
}
