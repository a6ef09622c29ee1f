/*
 * Lets the user pick a filter date or clear it. Accept writes the picker's date into settings.date
 * as day, month and year joined by dots, with day and month padded to two digits. Clear writes an
 * empty string. Both buttons call onChanged and then finish, which leaves the screen through the
 * tab activity's back handling.
 */
package com.calterix.android.fraapp.allflights;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;

public class AllFlights_ChooseDateFragment extends TabsNavFragment {

	private AllFlightSettings settings;
	private DatePicker picker;
	private Button buttonAccept;
	private Button buttonClear;

	@Override
	protected void onCreateCompatible(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_all_flights__choose_date);

		settings = AllFlightSettingsData.getInstance().getSettings();

		// Needs the layout set above so the views are found, and settings assigned so the click
		// handlers can write to it.
		findUIElements();
	}

	@Override
	public void finish() {
		// Closes the screen by going back through the TabsActivity singleton rather than through
		// the default finish.
		TabsActivity.getInstance().onBackPressed();
	}

	private void findUIElements() {
		buttonAccept = (Button) findViewById(R.id.buttonDateAccept);
		buttonClear = (Button) findViewById(R.id.buttonDateClear);
		picker = (DatePicker) findViewById(R.id.datePicker);

		buttonAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int day = picker.getDayOfMonth();
				// DatePicker counts months from 0, so 1 is added; month index 0 becomes 1 and is
				// then written as "01".
				int month = picker.getMonth() + 1;
				int year = picker.getYear();
				
				StringBuilder sb = new StringBuilder();
				// Days below 10 get a leading zero, so day 7 is written as "07.".
				if (day < 10)
					sb.append("0" + String.valueOf(day) + ".");
				else
					sb.append(String.valueOf(day) + ".");

				if (month < 10)
					sb.append("0" + String.valueOf(month) + ".");
				else
					sb.append(String.valueOf(month) + ".");
				// The year is appended unpadded and without a trailing dot.
				sb.append(String.valueOf(year));
				settings.date = sb.toString();
				settings.onChanged();
				finish();
			}
		});

		buttonClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty string stands for no date filter.
				settings.date = "";
				settings.onChanged();
				finish();
			}
		});

		buttonAccept.setText(FRAStrings.getLCIDString("SEARCHFLIGHT.DATE.ACCEPT"));
		buttonClear.setText(FRAStrings.getLCIDString("SEARCHFLIGHT.DATE.CLEAR"));
	}

	public static TabsNavFragment newInstance() {
		AllFlights_ChooseDateFragment f = new AllFlights_ChooseDateFragment();

		Bundle args = new Bundle();
		f.setArguments(args);

		f.setTitle(FRAStrings.getLCIDString("SEARCHFLIGHT.DATE"));

		return f;
	}

}
