/*
 * Lets the user pick an arrival and a departure time for parking and broadcasts the pair back as a
 * ParkValue. onCreate finds the views and fills both time labels from an incoming ParkValue whose
 * value has the form "arrival&departure". It also registers a receiver that fills one label
 * whenever an ACTION_PARK_TIMES_CHANGED broadcast arrives. Every label update goes through
 * checkOnValidTimes, which enables accept only when both times are set and arrival is not after
 * departure; otherwise an alert resets both. Accept joins the labels with "&", broadcasts
 * ACTION_PARK_VALUES_CHANGED and finishes. The receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.calterix.android.fraapp.parkingassistent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DatePickerActivity extends BaseActivity
{
	TitleBarView viewTop;
	private ImageButton acceptButton;
	private View inView;
	private View outView;
	private TextView inLabel;
	private TextView outLabel;
	private ImageButton imageButtonBackground1;
	private ImageButton imageButtonBackground2;
	private ImageView imageViewButton1;
	private ImageView imageViewButton2;
	private TextView textButton;
	private RelativeLayout button1;
	private RelativeLayout button2;
	private TextView textViewButton1;
	private TextView textViewButton2;
	private TextView inTime;
	private TextView outTime;
	private Activity activity;
	/**
	 * True once the matching label holds a picked time instead of the placeholder;
	 * checkOnValidTimes reads both flags and the alert's OK button clears both.
	 */
	private Boolean inValueSet = new Boolean (false);
	private Boolean outValueSet = new Boolean (false);
	/**
	 * Result sent on accept: replaced by the incoming ParkValue when one exists, otherwise given
	 * type time in onCreate.
	 */
	private ParkValue value = new ParkValue();
	private BroadcastReceiver timesChanged;


	private TableAdapter tableAdapter;
	private ArrayList<TableItem> currentItems;
	private ListView listItems;
	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_picker);
		activity = this;

		// Must run first, because it looks up every view used below, including acceptButton,
		// inTime and outTime.
		createButtonInfos();
		// Accept stays off until checkOnValidTimes sees a valid pair.
		acceptButton.setEnabled(false);

		ParkValue initalDate = (ParkValue)getIntent().getSerializableExtra(ParkValue.parkAction);
		if (initalDate != null && initalDate.value.length() != 0) {
			// Splitting "A&B" gives [A, B] and fills both labels; a value holding only an arrival
			// splits into one part, so both labels keep the placeholder while value is still kept.
			String[] dates = initalDate.value.split("&");
			if (dates.length > 1) {
				inTime.setText(dates[0]);
				outTime.setText(dates[1]);
				inValueSet = true;
				outValueSet = true;
				// A restored pair that is out of order disables accept and shows the reset alert
				// at once.
				checkOnValidTimes();
			}
			value = initalDate;
		}
		else {
			// With no prior value, the broadcast on accept is marked as a time result.
			value.type = ParkResultType.time;
		}

		createClickListeners();
		
		
		
		View topView = findViewById(R.id.view_home_top);
		viewTop = new TitleBarView(topView, this);
		viewTop.setDropDownDelegate(null);
		viewTop.updateTitle(FRAStrings.getLCIDString("PARKASS.TITLE"));
		
		listItems = (ListView) findViewById(R.id.listView);
		currentItems = createCurrentItems();
		tableAdapter = new TableAdapter(this, currentItems);
		listItems.setAdapter(tableAdapter);
		
		
		IntentFilter intentFilter = new IntentFilter();
		// The receiver only gets broadcasts carrying this action.
		intentFilter.addAction("com.calterix.android.fraapp.data.ACTION_PARK_TIMES_CHANGED");

		timesChanged = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				ParkValue value = (ParkValue)intent.getSerializableExtra(ParkValue.parkAction);
				// A driveInTime result fills the arrival label, a result of any other type fills
				// the departure label, and a missing extra is ignored.
				if (value != null && value.type == ParkResultType.driveInTime) {
					inTime.setText(value.value);
					inValueSet = true;
					checkOnValidTimes();
				}
				else if (value != null){
					outTime.setText(value.value);
					outValueSet = true;
					checkOnValidTimes();
				}
			}
		};
		// This registration must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(timesChanged, intentFilter);
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(timesChanged);
		super.onDestroy();
	}

	/**
	 * This does nothing until both times are set. Arrival not after departure enables accept;
	 * otherwise accept is disabled and the alert resets both times.
	 */
	protected void checkOnValidTimes()
	{
		if (inValueSet && outValueSet) {
			// checkIfEarlier also returns false when either text fails to parse, so an unreadable
			// label triggers the same alert as a reversed pair.
			if (!checkIfEarlier(inTime.getText().toString(),outTime.getText().toString())) {
				acceptButton.setEnabled(false);
				showWrongTimeAlert();	
			}
			else {
				acceptButton.setEnabled(true);
			}
		}
	}
	
	/**
	 * Shows the wrong-time alert. Its OK button puts the placeholder back into both labels and
	 * clears both flags, so the user must pick both times again; accept was already disabled by
	 * the caller.
	 */
	private void showWrongTimeAlert()
	{
		AlertDialog.Builder showDialog = new AlertDialog.Builder(this);
		
		showDialog.setPositiveButton(FRAStrings.getLCIDString("EXIT.DIALOG.OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if (outTime != null) {
					// Both labels use the INBUTTON placeholder, which createTimeString looks for
					// to tell an unset label from a set one.
					outTime.setText(FRAStrings.getLCIDString("PARKASS.TIME.INBUTTON"));					
				}
				if (inTime != null) {
					inTime.setText(FRAStrings.getLCIDString("PARKASS.TIME.INBUTTON"));
				}
				
				inValueSet = false;
				outValueSet = false;
			}
		});
		
		showDialog.setTitle(FRAStrings.getLCIDString("PARKASS.TIME.WRONGTIME.TITLE"));
		showDialog.setMessage(FRAStrings.getLCIDString("PARKASS.TIME.WRONGTIME.MESSAGE"));
		showDialog.create().show();
	}

	/**
	 * Parses both strings as "dd-MM-yyyy HH:mm" and returns true when the first is earlier than or
	 * equal to the second. For example, 14:30 against 09:00 on the same day gives false, and equal
	 * times give true.
	 */
	private Boolean checkIfEarlier(String firstTime, String secondTime)
	{
		
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			Date date1 = dateFormat.parse(firstTime);
			Date date2 = dateFormat.parse(secondTime);
			
			if (date1.after(date2) && !date1.equals(date2)) {
				return false;
			}
			else {
				return true;
			}
		} catch (ParseException e1) {
			// A parse failure is only logged, and the method then returns false.
			Log.d(getClass().toString() , "Caught error:"+e1.getMessage());
		}
		return false;
	}

	private boolean dateIsEarlierOrEqual(String date, String time)
	{
		
		
		return false;
	}

	/**
	 * The list holds a single info row with the localized hint text.
	 */
	private ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<TableItem> currentItems = new ArrayList<TableItem>();
		currentItems.add(TableItemCreator.createInfoItemView(FRAStrings.getLCIDString("PARKASS.TIME.INFOLABEL")));
		return currentItems;
	}

	private void createClickListeners()
	{
		acceptButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// The labels are read at click time, so this reflects any reset done by the alert.
				value.value = createTimeString();
				Intent loadIntent = new Intent();
				loadIntent.setAction("com.calterix.android.fraapp.data.ACTION_PARK_VALUES_CHANGED");
				loadIntent.putExtra(ParkValue.parkAction, value);		

				activity.sendBroadcast(loadIntent);
				activity.finish();
			}
		});

		// Every touch event turns button 1 white, and on release highlightOne resets button 2.
		// Returning false leaves the event to the button's own handling.
		imageButtonBackground1.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				highlightAll(textViewButton1, imageViewButton1,1);
				if (MotionEvent.ACTION_UP == event.getAction()) highlightOne(imageViewButton1,1);
				return false;
			}
		});
		imageButtonBackground2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				highlightAll(textViewButton2,imageViewButton2,2);
				if (MotionEvent.ACTION_UP == event.getAction()) highlightOne(imageViewButton2,2);
				return false;
			}
		});
		
		inView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The instance only supplies its class for the Intent. The TIME extra tells the
				// started screen whether the arrival ("DRIVEIN") or the departure ("DRIVEOUT") is
				// being picked.
				PickDateAndTimeActivity pickDateActivity= new PickDateAndTimeActivity();
				Intent parkDateIntent = new Intent(activity,pickDateActivity.getClass());
				parkDateIntent.putExtra("TIME","DRIVEIN");
				activity.startActivity(parkDateIntent);
				
			}
		});
		
		outView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PickDateAndTimeActivity pickDateActivity= new PickDateAndTimeActivity();
				Intent parkDateIntent = new Intent(activity, pickDateActivity.getClass());
				parkDateIntent.putExtra("TIME", "DRIVEOUT");
				activity.startActivity(parkDateIntent);
			}
		});
	}

	/**
	 * Builds the stored value from the labels, skipping any label that still contains the
	 * placeholder. Both set gives "A&B", only arrival gives "A", only departure gives "&B", and
	 * neither gives "".
	 */
	protected String createTimeString()
	{
		String returnValue = "";
		String arrivalTime = (String) inTime.getText();
		if (!arrivalTime.contains(FRAStrings.getLCIDString("PARKASS.TIME.INBUTTON"))) {
			returnValue = returnValue + arrivalTime;
		}
		String driveawayTime = (String) outTime.getText();
		if (!driveawayTime.contains(FRAStrings.getLCIDString("PARKASS.TIME.INBUTTON"))) {
			returnValue = returnValue + "&" + driveawayTime;
		}
		if (returnValue.length() == 0)return "";
		return returnValue;
	}

	/**
	 * i names the released button (1 or 2). The other button's icon and text go back to blue, and
	 * only the released button's background is marked selected.
	 */
	protected void highlightOne(ImageView imageView, int i){
		if (i == 1) {
			imageViewButton2.setImageResource(R.drawable.icon_park_more_blue);
			textViewButton2.setTextColor(Color.rgb(80, 100, 170));
			imageButtonBackground1.setSelected(true);
			imageButtonBackground2.setSelected(false);
		}
		else if(i == 2){
			imageViewButton1.setImageResource(R.drawable.icon_park_fewer_blue);
			textViewButton1.setTextColor(Color.rgb(80, 100, 170));
			imageButtonBackground2.setSelected(true);
			imageButtonBackground1.setSelected(false);
		}
	}
	
	/**
	 * Shows the pressed state with white text and a white icon, the "fewer" icon for button 1 and
	 * the "more" icon for button 2.
	 */
	protected void highlightAll(TextView textView, ImageView imageView ,int i){
		textView.setTextColor(Color.WHITE);
		if (i == 1) {
			imageView.setImageResource(R.drawable.icon_park_fewer_white);
		}
		else if ( i == 2){
			imageView.setImageResource(R.drawable.icon_park_more_white);
		}	
	}

	/**
	 * Both buttons share one child layout, so their children are found inside button1 and button2
	 * under the same ids. Both time labels start with the placeholder text.
	 */
	private void createButtonInfos()
	{
		acceptButton = (ImageButton) findViewById(R.id.imageButton);
		textButton = (TextView) findViewById(R.id.textButton);
		textButton.setText(FRAStrings.getLCIDString("PARKASS.SETBUTTON"));
		button1 = (RelativeLayout) findViewById(R.id.button1);
		textViewButton1 = (TextView)button1.findViewById(R.id.textParkButton);
		textViewButton1.setText(FRAStrings.getLCIDString("PARKASS.TIME.LESSBUTTON"));
		imageViewButton1 = (ImageView) button1.findViewById(R.id.imageParkButton);
		imageViewButton1.setImageResource(R.drawable.icon_park_fewer_blue);
		imageButtonBackground1 = (ImageButton) button1.findViewById(R.id.buttonBackground);
		button2 = (RelativeLayout) findViewById(R.id.button2);
		textViewButton2 = (TextView)button2.findViewById(R.id.textParkButton);
		textViewButton2.setText(FRAStrings.getLCIDString("PARKASS.TIME.MOREBUTTON"));
		imageViewButton2 = (ImageView) button2.findViewById(R.id.imageParkButton);
		imageViewButton2.setImageResource(R.drawable.icon_park_more_blue);
		imageButtonBackground2 = (ImageButton) button2.findViewById(R.id.buttonBackground);
		inView = findViewById(R.id.inView);
		inLabel = (TextView) findViewById(R.id.textView1);
		inLabel.setText(FRAStrings.getLCIDString("PARKASS.TIME.INLABEL"));
		inTime = (TextView)findViewById(R.id.textView10);
		inTime.setText(FRAStrings.getLCIDString("PARKASS.TIME.INBUTTON"));
		outView = findViewById(R.id.outView);
		outLabel = (TextView) findViewById(R.id.textView2);
		outLabel.setText(FRAStrings.getLCIDString("PARKASS.TIME.OUTLABEL"));
		outTime = (TextView)findViewById(R.id.textView20);
		outTime.setText(FRAStrings.getLCIDString("PARKASS.TIME.INBUTTON"));
	}
}
