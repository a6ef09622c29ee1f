/*
 * Holds the filter values of the all-flights search and tells one optional delegate when they
 * change.
 */
package com.calterix.android.fraapp.allflights;

import com.calterix.android.fraapp.tableview.TableAdapter;

public class AllFlightSettings {

	public static final int AllFLightsSettings_Departure = 1;
	public static final int	AllFLightsSettings_Arrival = 0;
	
	/**
	 * One of the two constants above; it starts at 0, the arrival value.
	 */
	public int kind;
	
	public String	airlineName;
	public String  	airportName;
	public String 	airportCode;
	public String 	date;
	public String 	time;
	public String 	flightNumber;
	
	public AllFlightsSettingsDelegate delegate;
	
	public TableAdapter tableAdapter;
	
	public void onChanged() {
		if (delegate != null) 
			delegate.onSettingsChanged();
	}
	
	public AllFlightSettings() {
		init();
	}
	
	/**
	 * Sets the text filters to empty strings; flightNumber is not touched and stays null.
	 */
	void init() {
		airlineName = "";
		airportName = "";
		airportCode = "";
		date = "";
		time = "";
	}
}
