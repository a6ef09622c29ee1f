/*
 * Runs a four-tile parking booking screen (location or terminal, airline, time period, voucher)
 * with a reset button and an offers button. Other screens send their choices back as serialized
 * ParkValue extras on an app broadcast, which the receiver stores in four fields before calling
 * highlightAllSelected to repaint the tiles and decide which buttons are enabled. The offers
 * button builds a registration URL by filling "%@" placeholders in order, using the stored time
 * string and the terminal from getTerminal. With a voucher, CheckVoucher first validates it on a
 * background thread, and only a true result reaches isValid, which opens the URL with the voucher
 * added. onCreate must run createButtonInfos before createClickListeners, and onDestroy
 * unregisters the receiver.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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

import java.util.ArrayList;

import org.json.JSONObject;

public class ParkAssistentActivity extends BaseActivity{

	/**
	 * Rows for the list view, built once in onCreate; it holds only the info item and is shared
	 * with tableAdapter.
	 */
	private ArrayList<TableItem> currentItems;

	private RelativeLayout button1;
	private RelativeLayout button2;
	private RelativeLayout button3;
	private RelativeLayout button4;

	private TextView textViewButton1;
	private TextView textViewButton2;
	private TextView textViewButton3;
	private TextView textViewButton4;

	private ImageView imageViewButton1;
	private ImageView imageViewButton2;
	private ImageView imageViewButton3;
	private ImageView imageViewButton4;
	
	private ImageButton imageButtonBackground1;
	private ImageButton imageButtonBackground2;
	private ImageButton imageButtonBackground3;
	private ImageButton imageButtonBackground4;

	private Button buttonReset;

	private Button buttonOffers;

	/**
	 * location and airline exclude each other: the receiver clears one when it stores the other,
	 * so getTerminal sees at most one source.
	 */
	private ParkValue location;
	private ParkValue airline;
	private ParkValue time;
	private ParkValue voucher;

	/**
	 * Kept as a field so onDestroy can unregister the same instance.
	 */
	private BroadcastReceiver actionValuesChanged;

	TitleBarView viewTop;
	private TableAdapter tableAdapter;
	private ListView listItems;

	/**
	 * Lets the anonymous listeners and isValid start screens and post to the UI thread without
	 * qualifying the outer this.
	 */
	private Activity activity;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_park_assistent);

		
		// Must be set before any listener can fire, because the touch handlers and isValid
		// dereference it.
		activity = this;

		// Create button infos
		createButtonInfos();

		// Register click listeners
		createClickListeners();

		// Create title bar
		View view = findViewById(R.id.view_home_top);
		viewTop = new TitleBarView(view, this);
		viewTop.setDropDownDelegate(null);
		viewTop.updateTitle( FRAStrings.getLCIDString("PARKASS.TITLE") );	

		// Setup list view
		listItems = (ListView)findViewById(R.id.listView);

		// Current items
		this.currentItems = createCurrentItems();

		// Create table adapter
		this.tableAdapter = new TableAdapter(this, this.currentItems);
		// The adapter reads the same list object, so later changes to currentItems would show up
		// after a data refresh.
		listItems.setAdapter(this.tableAdapter);

		// register broadcast listener for action update	
		actionValuesChanged = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {


				// The extra key ParkValue.parkAction is shared with the sender screens, and the
				// type field picks which of the four slots receives the value.
				ParkValue value = (ParkValue) intent.getSerializableExtra(ParkValue.parkAction);

				if (value.type == ParkResultType.time){
					time = value;
				}
				else if (value.type  == ParkResultType.airline){
					// Picking an airline drops any location, so the airline's own terminal field
					// is what getTerminal uses.
					airline = value;
					location = null;
				}
				else if (value.type  == ParkResultType.location
						&& value!= null && value.value != null && value.value.length() != 0){
					// A location is stored only with a non-empty value; an empty one matches no
					// branch here, so the previous location and airline stay as they were.
					location = value;
					airline = null;
				}	
				else if (value.type  == ParkResultType.voucher){
					voucher = value;
				}

				// Repaints after every broadcast so tiles and button states follow the stored
				// fields.
				highlightAllSelected();
			}
		};

		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction("com.calterix.android.fraapp.data.ACTION_PARK_VALUES_CHANGED");
		// From API 33 a receiver registered at runtime must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(actionValuesChanged, actionFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(actionValuesChanged, actionFilter);
		}
	}

	/**
	 * Both buttons are disabled first and re-enabled only if their rule holds, so a stale enabled
	 * state never survives a repaint.
	 */
	protected void highlightAllSelected() {

		buttonOffers.setEnabled(false);
		buttonReset.setEnabled(false);
		
		
		// Offers needs a location or airline value plus a time that validTime accepts: an airline
		// with "01.08.15 09:10&05.08.15 11:10" enables it, while an airline with no time keeps it
		// disabled.
		if ((location != null && location.value != null)
				|| (airline != null && airline.value != null)){
			if(validTime(time)){
				buttonOffers.setEnabled(true);
			}
		}

		// Reset only checks that a field is non-null, so a stored value with a null string still
		// enables it.
		if (location != null || airline != null || time != null || voucher != null){
			buttonReset.setEnabled(true);
		}

		if (location != null && location.value != null ) {
			highlight(textViewButton1, imageViewButton1, imageButtonBackground1, 1);
		}
		else {
			highlightNothing(textViewButton1, imageViewButton1, imageButtonBackground1, 1);
		}
		if (airline != null && airline.value != null) {
			highlight(textViewButton2, imageViewButton2, imageButtonBackground2, 2);
		}
		else {
			highlightNothing(textViewButton2, imageViewButton2, imageButtonBackground2, 2);
		}
		// The time tile lights up only for a non-empty string, even if validTime would reject its
		// format.
		if (time != null && time.value != null && time.value.length() != 0) {
			highlight(textViewButton3, imageViewButton3, imageButtonBackground3, 3);
		}
		else {
			highlightNothing(textViewButton3, imageViewButton3, imageButtonBackground3, 3);
		}
		if (voucher != null && voucher.value != null && voucher.value.length() != 0) {
			highlight(textViewButton4, imageViewButton4,imageButtonBackground4, 4);
		}
		else {
			highlightNothing(textViewButton4, imageViewButton4, imageButtonBackground4, 4);
		}
	}

	/**
	 * Returns true only if the string contains "&" and both halves split on a space into at least
	 * two parts; the parsed strings are discarded, so it checks shape, not real dates. It splits
	 * the field time, which callers pass in as time2.
	 */
	private boolean validTime(ParkValue time2) {

		
		if (time2 != null && 
				time != null && 
				time.value != null && 
				time2 != null && 
				time2.value != null && 
				time2.value.length() != 0){
			// Starttime: value =  "01.08.15 09:10&05.08.15 11:10"
		} 
		else {	
			return false;
		}
		
		// Incorrect value no &
		if (time2.value.contains("&") == false){
			return false;
		}
		
		// try parsing date
		try {

			String[] dateTimeArray = time.value.split("&");

			// Start  x.y
			String[] startValues = dateTimeArray[0].split(" ");

			// End x.y
			String[] endValues = dateTimeArray[1].split(" ");

			// Start, End, Time dates
			String date = startValues[0].replace("-", ".");
			String endDate = endValues[0].replace("-", ".");

			// Indexing [1] is the real check: "01.08.15&05.08.15" gives one-element arrays, throws
			// ArrayIndexOutOfBoundsException and ends up in the catch.
			String inTime = startValues[1];
			String outTime = endValues[1];
			return true;	

		}
		catch (Exception e){
			// Logs under the class name as tag and reports the time as invalid instead of
			// propagating.
			Log.d(this.getClass().toString(), "Caught error:"+e.getMessage());
			return false;
		}
	}

	/**
	 * Builds a single info row with the localized PARKASS.INFOLABEL text.
	 */
	private ArrayList<TableItem> createCurrentItems() {

		// Create current table items
		ArrayList<TableItem> tableItems = new ArrayList<TableItem>();

		TableItem itemInfo = TableItemCreator.createInfoItemView(FRAStrings.getLCIDString("PARKASS.INFOLABEL"));
		tableItems.add(itemInfo);


		return tableItems;
	}

	/**
	 * Dereferences the button fields, so createButtonInfos must already have run.
	 */
	private void createClickListeners() {

		// Reset values
		this.buttonReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				location = null;
				airline = null;
				time = null;
				voucher = null;

				// highlightAllSelected already disables both buttons once every field is null; the
				// two calls after it repeat that.
				highlightAllSelected();

				// reset send disabled
				buttonOffers.setEnabled(false);
				buttonReset.setEnabled(false);

			}
		});
		
		// Button Offers
		this.buttonOffers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Empty defaults mean that with no time stored, the date and time placeholders are
				// filled with blanks.
				String dateString = "";
				String inTime = "";
				String outTime = "";
				String endDateString = "";

				
				// Get received Dates
				if (time != null && time.value != null && time.value.length() != 0 ){
					
					
					// value =  "01.08.15 09:10&05.08.15 11:10"
					
					
					
					String[] dateTimeArray = time.value.split("&");

					// Start  x.y
					String[] startValues = dateTimeArray[0].split(" ");

					// End x.y
					String[] endValues = dateTimeArray[1].split(" ");

					// Start, End, Time dates
					dateString = startValues[0].replace("-", ".");
					// Example: "01-08-15 09:10&05-08-15 11:10" yields dateString "01.08.15",
					// inTime "09:10", endDateString "05.08.15", outTime "11:10"; dashes become
					// dots.
					endDateString = endValues[0].replace("-", ".");

					inTime = startValues[1];
					outTime = endValues[1];
				}

				// Get terminal selected
				String terminal = getTerminal();
				
				

				// With a voucher no URL is opened here; isValid builds it only after CheckVoucher
				// succeeds, and isInValid shows a dialog otherwise.
				if (voucher != null) {
					// Voucher needs to be proven
					new CheckVoucher(voucher.value, dateString, endDateString).execute();
					
				}
				else {
					// Open Web page
					String message = FRAStrings.getLCIDString("PARKASS.REGISTRATION.URL");
					// replaceFirst treats "%@" as a regex, which matches it literally, but "$" or
					// "\" in a replacement value would be read as group syntax; the slots fill in
					// order terminal, start date, in time, end date, out time.
					message = message.replaceFirst("%@", terminal);
					message = message.replaceFirst("%@", dateString);
					message = message.replaceFirst("%@", inTime);
					message = message.replaceFirst("%@", endDateString);
					message = message.replaceFirst("%@", outTime);
					// Removes any slots left over, such as a sixth slot the voucher path fills, so
					// no "%@" reaches the URL.
					message = message.replace("%@", "");

					Intent intentWeb = new Intent(Intent.ACTION_VIEW);
					intentWeb.setData(Uri.parse(message));
					// Hands the URL to whatever app handles ACTION_VIEW, usually a browser.
					startActivity(intentWeb);
				}
			}
		});

		// Disable buttons reset send
		buttonOffers.setEnabled(false);
		buttonReset.setEnabled(false);

		// Location selected
		this.imageButtonBackground1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Highlight choose Location
				highlight(textViewButton1, imageViewButton1, null, 1);
				
				// 1 is MotionEvent.ACTION_UP; every earlier event only shows the white pressed
				// look, passing null so the background's selected state is left alone.
				if (1 == event.getAction()) {

					highlightNothing(textViewButton1, imageViewButton1,imageButtonBackground1, 1);

					// transition
					ParkLocationActivity activityDest = new ParkLocationActivity();
					// An instance is created only to read its class for the explicit intent.
					Intent intent = new Intent(activity, activityDest.getClass());
					activity.startActivity(intent);

					// The chosen screen reports back by broadcast, so this repaint only restores
					// the state stored at the moment of the tap.
					highlightAllSelected();
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});

		// AirLine selected
		this.imageButtonBackground2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Highlight chooseAirLine Icon
				highlight(textViewButton2, imageViewButton2, null, 2);

				if (1 == event.getAction()) {

					highlightNothing(textViewButton2, imageViewButton2, imageButtonBackground2, 2);

					// open ParkAirlineActivity
					ParkAirlineActivity activityDest = new ParkAirlineActivity();
					Intent intent = new Intent(activity, activityDest.getClass());
					activity.startActivity(intent);

					highlightAllSelected();
				}
				return false;
			}
		});

		// Time interval selected
		this.imageButtonBackground3.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {


				highlight(textViewButton3, imageViewButton3, null, 3);

				if (1 == event.getAction()) {

					highlightNothing(textViewButton3, imageViewButton3, imageButtonBackground3,3);

					// open DatePickerActivity
					DatePickerActivity activityDest = new DatePickerActivity();
					Intent intent = new Intent(activity, activityDest.getClass());
					
					if (time != null && time.value != null ){
						// Sends the current period so the picker can start from it; with no time
						// stored the picker gets no extra.
						intent.putExtra(ParkValue.parkAction, time);
					}
					
					activity.startActivity(intent);

					highlightAllSelected();
				}
				return false;
			}
		});

		// Coupon Scanner
		this.imageButtonBackground4.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Highlight coupon
				highlight(textViewButton4, imageViewButton4, null, 4);

				if (1 == event.getAction()) {

					highlightNothing(textViewButton4, imageViewButton4, imageButtonBackground4, 4);

					// Open Coupon Scanner
					CouponScannerActivity activityDest = new CouponScannerActivity();
					Intent intent = new Intent(activity, activityDest.getClass());
					activity.startActivity(intent);

					highlightAllSelected();

				}	
				return false;
			}
		});
	}

	/**
	 * Restores a tile to its idle look: blue text, blue icon and the default label for that type;
	 * imageButton must not be null here, unlike in highlight.
	 */
	protected void highlightNothing(TextView textViewButton,
			ImageView imageViewButton, ImageButton imageButton,int type) {

		textViewButton.setTextColor(Color.rgb(80, 100, 170));
		imageButton.setSelected(false);

		if (type == 1) {
			imageViewButton.setImageResource(R.drawable.icon_standorthelfer_blue);			
			textViewButton.setText(FRAStrings.getLCIDString("PARKASS.LOCATIONORTERMINAL"));
		}
		else if (type == 2 ) {
			imageViewButton.setImageResource(R.drawable.icon_park_airline_blue);
			textViewButton.setText(FRAStrings.getLCIDString("PARKASS.CHOOSEAIRLINE"));
		}
		else if (type == 3) {
			imageViewButton.setImageResource(R.drawable.icon_park_time_blue);
			textViewButton.setText(FRAStrings.getLCIDString("PARKASS.CHOOSEPERIOD"));
		}
		else if (type == 4) {
			imageViewButton.setImageResource(R.drawable.icon_produktcode_scannen_blue);
			textViewButton.setText(FRAStrings.getLCIDString("PARKASS.COUPON"));
		}
	}

	/**
	 * Called from CheckVoucher.onPostExecute on the UI thread; the OK button only dismisses the
	 * dialog.
	 */
	public void isInValid() {

		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setPositiveButton(FRAStrings.getLCIDString("EXIT.DIALOG.OK") ,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		// Set Title
		builder1.setTitle(FRAStrings.getLCIDString("PARKASS.INVALIDCODE.TITLE"));
		// Set Message
		builder1.setMessage(FRAStrings.getLCIDString("PARKASS.INVALIDCODE.MESSAGE") );
		AlertDialog alert11 = builder1.create();
		alert11.show();
	}


	/**
	 * The execute arguments are unused; the inputs come through the constructor, and the result is
	 * passed through status rather than the returned JSONObject, which is always null.
	 */
	private class CheckVoucher extends AsyncTask<String, String, JSONObject> {

		private String voucher;
		private String inDate;
		private String endDate;
		private Boolean status;

		public CheckVoucher(String voucher2, String string, String string2) {
			this.voucher = voucher2;
			this.inDate = string;
			this.endDate = string2;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(String... args) {


			GetVoucherValid validator = new GetVoucherValid();

			// Runs on the AsyncTask worker thread, keeping the validator's work off the UI thread.
			status = validator.isVoucherValid(voucher, inDate, endDate);

			return null;
		}

		@Override
		protected void onPostExecute(JSONObject json) {

			// true leads to isValid and the URL; any other value shows the invalid-code dialog.
			if (status == true){
				isValid();
			}
			else {
				isInValid();
			}
		}
	}

	/**
	 * Rebuilds the dates from time instead of reusing CheckVoucher's copies, then fills the same
	 * five slots plus the voucher code; called from onPostExecute, which runs on the UI thread, so
	 * runOnUiThread runs the block immediately.
	 */
	public void isValid() {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String dateString = "";
				String inTime = "";
				String outTime = "";
				String endDateString = "";

				
				// Get received Dates
				if (time != null && time.value != null && time.value.length() != 0 ){
					
					
					// value =  "01.08.15 09:10&05.08.15 11:10"
					
					
					
					String[] dateTimeArray = time.value.split("&");

					// Start  x.y
					String[] startValues = dateTimeArray[0].split(" ");

					// End x.y
					String[] endValues = dateTimeArray[1].split(" ");

					// Start, End, Time dates
					dateString = startValues[0].replace("-", ".");
					endDateString = endValues[0].replace("-", ".");

					inTime = startValues[1];
					outTime = endValues[1];
				}

				
				
				// Open web site
				String terminal = getTerminal();
				String message = FRAStrings.getLCIDString("PARKASS.REGISTRATION.URL");
				message = message.replaceFirst("%@", terminal);
				message = message.replaceFirst("%@", dateString);
				message = message.replaceFirst("%@", inTime);
				message = message.replaceFirst("%@", endDateString);
				message = message.replaceFirst("%@", outTime);
				// The voucher code fills the sixth slot that the non-voucher path blanks out.
				message = message.replaceFirst("%@", voucher.value);
				message = message.replace("%@", "");


				Intent intentWeb = new Intent(Intent.ACTION_VIEW);
				intentWeb.setData(Uri.parse(message));
				startActivity(intentWeb);

			}
		});
	}

	/**
	 * Defaults to "1"; a location equal to ParkLocationValues.terminal2 gives "2" and any other
	 * location keeps "1"; with no location, the airline's terminal string is used as it is, for
	 * example "2" for an airline stored with terminal "2".
	 */
	protected String getTerminal() {
		String terminal = "1";
		if (location != null && location.value != null ){

			if (location.value.equals(ParkLocationValues.terminal2)){
				terminal = "2";
			}

		}
		else if (airline != null && airline.terminal != null) {
			terminal = airline.terminal;
		}
		return terminal;
	}

	/**
	 * Shows the selected look: white text, white icon, and for location and airline the chosen
	 * name; a null imageButton, as passed during a touch, leaves the background's selected state
	 * unchanged.
	 */
	protected void highlight(TextView textViewButton,
			ImageView imageViewButton, ImageButton imageButton, int type) {

		textViewButton.setTextColor(Color.WHITE);
		
		
	
		
		if (imageButton != null){
			imageButton.setSelected(true);
		}
		
		if (type == 1) {

			if (location != null && location.imageRes != null && location.value != null) {
				// Finds the drawable by the name stored in imageRes; getIdentifier returns 0 when
				// no drawable has that name.
				int id = getResources().getIdentifier(location.imageRes, "drawable", getPackageName());
				imageViewButton.setImageResource(id);
				// The stored value doubles as a string key, so the label is the localized text for
				// that key.
				textViewButton.setText(FRAStrings.getLCIDString(location.value));
			}
			else {
				//default
				imageViewButton.setImageResource(R.drawable.icon_standorthelfer_white);
			}
		} 
		else if (type == 2) {
			
			if (airline != null && airline.value != null  && airline.value.length() != 0) {
				// The airline value is also used as a localization key; an empty one falls back to
				// the default prompt.
				textViewButton.setText(FRAStrings.getLCIDString(airline.value));
			}
			else {
				textViewButton.setText(FRAStrings.getLCIDString("PARKASS.CHOOSEAIRLINE"));
			}
			// Highlight button
			imageViewButton.setImageResource(R.drawable.icon_park_airline_white);

		} 
		else if (type == 3) {
			// The time and voucher tiles change only their icon and keep their current label.
			imageViewButton.setImageResource(R.drawable.icon_park_time_white);

		} 
		else if (type == 4) {
			imageViewButton.setImageResource(R.drawable.icon_produktcode_scannen_white);

		}
	}

	/**
	 * Each tile is a RelativeLayout using the same child ids, so the text, icon and background are
	 * looked up inside each tile rather than on the activity.
	 */
	private void createButtonInfos() {

		// Reset button
		// Create reset button from button id
		buttonReset = (Button) this.findViewById(R.id.imageButton1);
		buttonReset.setText(FRAStrings.getLCIDString("PARKASS.RESETBUTTON"));

		// The offers button is the view with id imageButton2; reset is imageButton1.
		buttonOffers = (Button) this.findViewById(R.id.imageButton2);
		buttonOffers.setText(FRAStrings.getLCIDString("PARKASS.SENDBUTTON"));

		// Create button1 from button id
		button1 = ((RelativeLayout) this.findViewById(R.id.button1));

		// Create textview TextParking from button
		textViewButton1= (TextView)button1.findViewById(R.id.textParkButton);

		// Set text
		this.textViewButton1.setText(FRAStrings.getLCIDString("PARKASS.LOCATIONORTERMINAL"));

		// Create Image view ImageParkButton from button 1
		imageViewButton1 = ((ImageView)button1.findViewById(R.id.imageParkButton));
		// Set Image
		imageViewButton1.setImageResource(R.drawable.icon_standorthelfer_blue);

		// Create Image ImageButton from Button1 ImageButton
		imageButtonBackground1 = ((ImageButton)button1.findViewById(R.id.buttonBackground));

		// Create button2 from button id
		button2 = ((RelativeLayout) this.findViewById(R.id.button2));

		// Create textview TextParking from button
		this.textViewButton2 = (TextView)button2.findViewById(R.id.textParkButton);

		// Set text
		this.textViewButton2.setText(FRAStrings.getLCIDString("PARKASS.CHOOSEAIRLINE"));

		// Create Image view ImageParkButton from button 2
		this.imageViewButton2 = ((ImageView)button2.findViewById(R.id.imageParkButton));

		// Set Image
		this.imageViewButton2.setImageResource(R.drawable.icon_park_airline_blue);

		// Create Image ImageButton from Button2 ImageButton
		this.imageButtonBackground2 = ((ImageButton)button2.findViewById(R.id.buttonBackground));


		// Create button3 from button id
		button3 = ((RelativeLayout) this.findViewById(R.id.button3));

		// Create textview TextParking from button
		textViewButton3= (TextView)button3.findViewById(R.id.textParkButton);

		// Set text
		this.textViewButton3.setText(FRAStrings.getLCIDString("PARKASS.CHOOSEPERIOD"));

		// Create Image view ImageParkButton from button 3
		imageViewButton3 = ((ImageView)button3.findViewById(R.id.imageParkButton));

		// Set Image
		imageViewButton3.setImageResource(R.drawable.icon_park_time_blue);

		// Create Image ImageButton from Button3 ImageButton
		imageButtonBackground3 = ((ImageButton)button3.findViewById(R.id.buttonBackground));

		// Create button4 from button id
		button4 = ((RelativeLayout) this.findViewById(R.id.button4));

		// Create textview TextParking from button
		this.textViewButton4= (TextView)button4.findViewById(R.id.textParkButton);

		// Set text
		this.textViewButton4.setText(FRAStrings.getLCIDString("PARKASS.COUPON"));

		// Create Image view ImageParkButton from button 4
		this.imageViewButton4 = ((ImageView) button4.findViewById(R.id.imageParkButton));

		// Set Image
		this.imageViewButton4.setImageResource(R.drawable.icon_produktcode_scannen_blue);

		// Create Image ImageButton from Button4 ImageButton
		this.imageButtonBackground4 = ((ImageButton)button4.findViewById(R.id.buttonBackground));

	}

	/**
	 * The null check covers the case where onCreate never reached the point where the receiver is
	 * created and registered, since unregisterReceiver throws for a receiver that was not
	 * registered.
	 */
	@Override
	protected void onDestroy() {
		if (actionValuesChanged != null){
			unregisterReceiver(actionValuesChanged);
		}
		super.onDestroy();
	}


}
