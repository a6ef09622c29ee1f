/*
 * Shows a flight-plan search form built on a RelativeLayout and runs the search. It keeps the
 * criteria in an AllFlightSettings object that it shares with the AllFlightSettingsData singleton,
 * and it redraws through updateValues whenever that object reports a change to onSettingsChanged.
 * Tapping a row pushes a chooser fragment through TabsActivity. The search button shows a progress
 * dialog and starts a LoadFlightPlanThread, which reports back to onSearchDone. On the UI thread,
 * onSearchDone dismisses the dialog and pushes a result fragment. A kind of 1 puts Frankfurt as
 * the origin and the chosen airport as the destination, and a kind of 0 reverses them.
 */
package com.calterix.android.fraapp.allflights;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRALCID;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TrackingTools;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class AllFlights_SearchController extends RelativeLayout implements AllFlightsSettingsDelegate, IReturnFlightPlanSearch {
	
	private Context 
	context;
	
	private TextView 
	labelHeadline, labelFrom, labelTo, labelDate, labelTime, labelAirline, labelFlightNumber, 
	valueFrom, valueTo, valueAirline, valueDate, valueTime;
	private EditText
	valueFlight;
	private RelativeLayout
	layout2, layout3, layout4, layout5, layout6, layout7;
	
	private ImageView
	invert, imageFrom, imageTo;
	
	private Button
	buttonSearch, cancelButton;
	
	private ProgressDialog
	dialog;
	
	private AllFlightSettings
	settings;
	
	private RelativeLayout
	frame;
	
	/**
	 * Holds this controller as the callback handed to LoadFlightPlanThread. It is assigned only in
	 * onFinishInflate.
	 */
	private IReturnFlightPlanSearch
	here;
	
	public AllFlights_SearchController(Context context) {
		super(context);

	}
	

	public AllFlights_SearchController(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	/**
	 * Used when the form is opened for a known destination. It creates settings with this view as
	 * delegate, sets kind 1 so Frankfurt is the origin, and copies NAME and CODE from the GeoItem.
	 * No views are looked up here, and if onFinishInflate runs later it replaces these settings
	 * with the shared or a fresh object.
	 */
	public AllFlights_SearchController(Context context, GeoItem destination){
		super(context);
		if (settings == null){
			settings = new AllFlightSettings();
			settings.delegate = this;
			
		}
		
		settings.kind = 1;
		settings.airportName = destination.getProperty("NAME");
		settings.airportCode = destination.getProperty("CODE");

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// View lookup must run before anything else, because the label setup, updateValues and
		// closeEditing all dereference the fields it fills. Settings are then taken from the
		// singleton so criteria survive re-creating the view, and written back so both refer to
		// one instance.
		context = this.getContext();
		
		updateUIElements();
		
		if (AllFlightSettingsData.getInstance().getSettings() == null){
			settings = new AllFlightSettings();
			settings.delegate = this;
		} else {
			settings = AllFlightSettingsData.getInstance().getSettings();
			settings.delegate = this;
		}
		
		here = this;
		
		labelAirline.setText(FRAStrings.getLCIDString("SEARCHFLIGHT.AIRLINE"));
		labelFrom.setText(FRAStrings.getLCIDString("SEARCHFLIGHT.FROM"));
		labelTo.setText(FRAStrings.getLCIDString("SEARCHFLIGHT.TO"));
		labelDate.setText(FRAStrings.getLCIDString("SEARCHFLIGHT.DATE"));
		labelTime.setText(FRAStrings.getLCIDString("SEARCHFLIGHT.TIME"));
		labelFlightNumber.setText(FRAStrings.getLCIDString("SEARCHFLIGHT.FLIGHTNUMBER"));
		
		// Stays disabled until updateValues finds a non-empty airport name.
		buttonSearch.setEnabled(false);
		buttonSearch.setText(FRAStrings.getLCIDString("SEARCHFLIGHT.BUTTON"));
		cancelButton.setText(FRAStrings.getLCIDString("ALLFLIGHTSDETAILS.CANCEL"));
		
		AllFlightSettingsData.getInstance().setSettings(settings);
		
		updateValues();
		
		closeEditing();
		
	}

	
	private void closeEditing(){
		valueFlight.clearFocus();
	}
	
	private void updateUIElements(){
		labelFrom   		= (TextView)findViewById(R.id.labelFrom);
	    valueFrom 			= (TextView)findViewById(R.id.valueFrom);
		labelTo 			= (TextView)findViewById(R.id.labelTo);
	    valueTo 			= (TextView)findViewById(R.id.valueTo);
		labelAirline 		= (TextView)findViewById(R.id.labelAirline);
	    valueAirline 		= (TextView)findViewById(R.id.valueAirline);
		labelDate 			= (TextView)findViewById(R.id.labelDate);
	    valueDate 			= (TextView)findViewById(R.id.valueDate);
		labelTime 			= (TextView)findViewById(R.id.labelTime);
	    valueTime 			= (TextView)findViewById(R.id.valueTime);
		labelFlightNumber 	= (TextView)findViewById(R.id.labelFlight);
		valueFlight 		= (EditText)findViewById(R.id.valueFlight);
		
		// Every keystroke is copied straight into settings.flightNumber without calling onChanged,
		// so typing never triggers a redraw of the form.
		valueFlight.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			    settings.flightNumber = s.toString();
			    
				
			}
			
		});
		
		layout2 	= (RelativeLayout)findViewById(R.id.layout2);
		layout3 	= (RelativeLayout)findViewById(R.id.layout3);
		layout4 	= (RelativeLayout)findViewById(R.id.layout4);
		layout5 	= (RelativeLayout)findViewById(R.id.layout5);
		layout6 	= (RelativeLayout)findViewById(R.id.layout6);
		layout7 	= (RelativeLayout)findViewById(R.id.layout7);
		
		imageFrom 	= (ImageView)findViewById(R.id.imageView1);
		imageTo 	= (ImageView)findViewById(R.id.imageView2);
		
		
		buttonSearch = (Button)findViewById(R.id.buttonSearch);
		cancelButton = (Button)findViewById(R.id.buttonCancel);
		
		invert		= (ImageView)findViewById(R.id.imageViewInvert);
		// Swaps kind between 0 and 1 but keeps the airport name. For example, with kind 1 and
		// airport "Paris", tapping gives kind 0, so Paris moves from the To row to the From row.
		// onChanged is then called so the delegate can redraw.
		invert.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (settings.kind == 0){
					settings.kind = 1;
					
				} else {
					settings.kind = 0;

				}
				
				settings.onChanged();
				
			}
						
		});
		
		layout2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onStart();
				
			}
			
		});
		
		layout3.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onDest();
			}
			
		});
		
		layout4.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onAirline();
				
			}
			
		});
		
		// Hides the soft keyboard first, since the flight-number field may have raised it. Any
		// failure is only logged, and the date chooser opens anyway.
		layout5.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				try {
					Context context = getContext();
					InputMethodManager
					imm = (InputMethodManager)getContext().getSystemService(context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindowToken(), 0);
				} catch (Exception e) { Log.d(getClass().toString(), "Caught error:" + e.getMessage());}
				
				onDate();
				
			}
			
		});
		
		layout6.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				try {
					Context context = getContext();
					InputMethodManager
					imm = (InputMethodManager)getContext().getSystemService(context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindowToken(), 0);
				} catch (Exception e) { Log.d(getClass().toString(), "Caught error:" + e.getMessage());}
				
				onTime();
				
			}
			
		});
		
		buttonSearch.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {	
				onSearch();
				
			}
			
			// Clears focus, then shows a progress dialog that stays up until onSearchDone
			// dismisses it, and then starts the background search.
			private void onSearch(){
			
				closeEditing();
				dialog = ProgressDialog.show(context, "", FRAStrings.getLCIDString("SEARCHFLIGHT.SEARCHING"));
				taskSearch();
				
			}
			
		});
		
		cancelButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			  
				onSearch();
				
			}
			
			// Resets every criterion to kind 0 and empty strings rather than null, because
			// updateValues calls length() on them. Clearing the EditText also fires the watcher,
			// which sets flightNumber to "" again.
			private void onSearch(){
				
				settings.kind = 0;	
				settings.flightNumber = "";
				settings.airportCode = "";
				settings.airlineName = "";
				settings.airportName = "";
				settings.date = "";
				settings.time = "";
				
				valueFlight.setText("");
				
				buttonSearch.setEnabled(false);
				
				
				settings.onChanged();
				
				
			}
			

			
		});
		
		
	}

	
	
	
	/**
	 * Sends the current criteria with the current LCID. Only the airport name is passed, not the
	 * airport code. The results come back through onSearchDone on the object held in here.
	 */
	protected void taskSearch() {
			
		LoadFlightPlanThread
		thread = new LoadFlightPlanThread(here, FRALCID.getLCID(), 
										  settings.kind,
										  settings.airportName,
										  settings.airlineName,
										  settings.date,
										  settings.time,
										  settings.flightNumber);
		thread.execute(0);
				
	}

	/**
	 * Fills every value row from settings and shows a placeholder string wherever a criterion is
	 * empty. Search is enabled exactly when an airport name is set. For example, kind 1 with
	 * airportName "Paris" gives From = Frankfurt, To = Paris, and search enabled. Every settings
	 * string except flightNumber must be non-null.
	 */
	void updateValues(){
		if (labelHeadline != null){
			labelHeadline.setText(FRAStrings.getLCIDString("SEARCHFLIGHT.HEADLINE"));
		 
		}
		
		if (settings.airlineName.length() == 0){
			valueAirline.setText(FRAStrings.getLCIDString("SEARCHFLIGHT.PLEASECHOOSE"));
			
		} else {
			valueAirline.setText(settings.airlineName);
			
		}
		
		if (settings.kind == 1){
			imageFrom.setVisibility(View.GONE);
			imageTo.setVisibility(View.VISIBLE);
			
			valueFrom.setText(FRAStrings.getLCIDString("SEARCHFLIGHT.FRANKFURT"));
			valueTo.setText(FRAStrings.getLCIDString("SEARCHFLIGHT.PLEASECHOOSE"));
			
			if (settings.airportName.length() == 0){
				
				buttonSearch.setEnabled(false);
				
			} else {
				valueTo.setText(settings.airportName);
				
				buttonSearch.setEnabled(true);
				
			}
			
		} else { // Arrival
			imageFrom.setVisibility(View.VISIBLE);
			imageTo.setVisibility(View.GONE);
			
			valueTo.setText(FRAStrings.getLCIDString("SEARCHFLIGHT.FRANKFURT"));
			valueFrom.setText(FRAStrings.getLCIDString("SEARCHFLIGHT.PLEASECHOOSE"));
			
			if (settings.airportName.length() == 0){
				
				buttonSearch.setEnabled(false);

				
			} else {
				valueFrom.setText(settings.airportName);
				
				buttonSearch.setEnabled(true);

			}
		}
		
		if (settings.date.length() == 0){
			valueDate.setText(FRAStrings.getLCIDString("SEARCHFLIGHT.OPTIONAL"));
		} else {
			valueDate.setText(settings.date);
		}

		if (settings.time.length() == 0){
			valueTime.setText(FRAStrings.getLCIDString("SEARCHFLIGHT.OPTIONAL"));
		} else {
			valueTime.setText(settings.time);
		}
		
		// Rewrites the field only when its text differs, so a redraw caused elsewhere does not
		// reset what the user is typing or needlessly re-fire the watcher.
		if (settings.flightNumber != null && !settings.flightNumber.equals(valueFlight.getText().toString())){
			valueFlight.setText(settings.flightNumber);
		}
		valueFlight.setHint(FRAStrings.getLCIDString("SEARCHFLIGHT.OPTIONAL"));
		
	}
	
	
	@Override
	public void onSettingsChanged(){
		updateValues();
		
	}

  // ------------------------------------------------------------------------------------
	// LAYOUT
	// ------------------------------------------------------------------------------------
	
	public void setVisibility(boolean isVisible){
		// frame is null until setLayout is called, and in that case the call does nothing.
		if (frame == null){
			return;
			
		}
		
		if(isVisible == true){
			frame.setVisibility(View.VISIBLE);
		} else {
			frame.setVisibility(View.GONE);
		}
		
	}
	
	public void setLayout(View frame){
		this.frame = (RelativeLayout)frame;
		
	}


  // ------------------------------------------------------------------------------------
	// STATION HANDLING
	// ------------------------------------------------------------------------------------
	private void onStart(){
		
		// Choosing an origin is only possible in kind 0. In kind 1 the origin is fixed to
		// Frankfurt, so the tap is ignored.
		closeEditing();
		
		if (settings.kind == 1){
			return;
			
		}
		
		TrackingTools.getInstance().keepModule = true;
		
		TabsNavFragment frament = AllFlights_ChooseAirportFragment.newInstance();
		TabsActivity.getInstance().pushNavFragment(frament);
		
	}
	
	private void onDest(){
		closeEditing();
		
		// Mirrors onStart: the destination can be chosen only in kind 1, because in kind 0 the
		// destination is Frankfurt.
		if (settings.kind == 0){
			return;
			
		}
		
		TrackingTools.getInstance().keepModule = true;
		
		TabsNavFragment frament = AllFlights_ChooseAirportFragment.newInstance();
		TabsActivity.getInstance().pushNavFragment(frament);
		
	}
	
	// ------------------------------------------------------------------------------------
	// AIRLINE HANDLING
	// ------------------------------------------------------------------------------------
		
	private void onAirline(){
		closeEditing();
		
		TrackingTools.getInstance().keepModule = true;
		
		TabsNavFragment frament = AllFlights_ChooseAirlineFragment.newInstance();
		TabsActivity.getInstance().pushNavFragment(frament);
		
	}
	
	
	// ------------------------------------------------------------------------------------
	// DATE HANDLING
	// ------------------------------------------------------------------------------------
	
	private void onDate(){
		closeEditing();
		
		TrackingTools.getInstance().keepModule = true;
		
		TabsNavFragment frament = AllFlights_ChooseDateFragment.newInstance();
		TabsActivity.getInstance().pushNavFragment(frament);
		
	}
	
	
	// ------------------------------------------------------------------------------------
	// TIME HANDLING
	// ------------------------------------------------------------------------------------
	
	private void onTime(){
		closeEditing();
		
		TrackingTools.getInstance().keepModule = true;
		
		TabsNavFragment frament = AllFlights_ChooseTimeFragment.newInstance();
		TabsActivity.getInstance().pushNavFragment(frament);
		
	}
	

		
	@Override
	public void onSearchDone(ArrayList<FlightPlanItem> alFPItem) {
		// The thread may call this off the UI thread, so the work is posted with runOnUiThread.
		// This needs context to be an Activity that is still set, meaning cleanUp has not run yet.
		// The title is three parts joined by colons. For example, kind 0 with airport "London" and
		// no airline gives "London:Frankfurt (FRA):". Settings are saved to the singleton before
		// the result fragment is pushed.
		final ArrayList<FlightPlanItem> alFPItems = alFPItem;
		((Activity)this.context).runOnUiThread(new Runnable(){

			@Override
			public void run() {
				if (dialog != null && dialog.isShowing() == true){
					dialog.dismiss();

				}
				
				TrackingTools.getInstance().keepModule = true;
				TrackingTools.getInstance().keepDetail = true;
				
				String title = "";
				if (settings.kind == 0){
					title = settings.airportName + ":Frankfurt (FRA):" + settings.airlineName;
				} else {
					title = "Frankfurt (FRA):" + settings.airportName + ":" + settings.airlineName;
				}
		
				AllFlightSettingsData.getInstance().setSettings(settings);
				
				TabsNavFragment frament = AllFlights_ResultFragment.newInstance(alFPItems, title);
				TabsActivity.getInstance().pushNavFragment(frament);
							
			}
			
		});
			
	}


	/**
	 * Works like the destination constructor but also calls onChanged, so an already inflated form
	 * redraws with the new airport and enables search.
	 */
	public void setDestinationAirport(GeoItem destination) {
		if (settings == null){
			settings = new AllFlightSettings();
			settings.delegate = this;
			
		}
		
		settings.kind = 1;
		settings.airportName = destination.getProperty("NAME");
		settings.airportCode = destination.getProperty("CODE");
		
		settings.onChanged();
		
		
	}

	
	/**
	 * Detaches this view as delegate and clears the singleton, so the next inflation starts with
	 * fresh settings. After this, any method that reads settings or context would hit null.
	 */
	public void cleanUp(){
		context = null;
		frame = null;
		if (settings != null){
			settings.delegate = null;
			settings = null;
		}
		
		AllFlightSettingsData.getInstance().setSettings(null);
		
	}

}
