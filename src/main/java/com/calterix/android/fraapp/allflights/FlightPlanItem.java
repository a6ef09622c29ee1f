/*
 * Holds one flight-plan entry as public string fields filled by FlightPlanItemParser. getURLSuffix
 * builds a lowercase page name from the flight kind, date and flight number.
 */
package com.calterix.android.fraapp.allflights;

import com.calterix.android.fraapp.flights.FlightKind;

import java.io.Serializable;

public class FlightPlanItem implements Serializable {

	public String 
	fln;
	public String
	fln_code;
	public String
	tml;
	public String
	opd;
	public String
	from;
	public String
	to;
	public String
	airportName;
	public String
	airportCode;
	public FlightKind 
	flightKind;
	public String
	date;
	public String
	std;
	public String
	sta;
	public String
	aircraft;
	public String
	duration;
	public String
	codeshares;
	public String
	stops;
	public String
	days;
	
	public FlightPlanItem(){
		
	}
	
	
	public String getURLSuffix(){
		// Placeholders whose field is null or empty stay in the text. For example, a Departure
		// with fln "LH 400" and date "D1" gives "dd1lh400.html", but with date null it gives
		// "d[st]lh400.html". A null flightKind counts as arrival ("a").
		String
		result = "[KIND][ST][FLN].html";
		
		if (this.flightKind == FlightKind.Departure){
			result = result.replace("[KIND]", "d");
		} else {
			result = result.replace("[KIND]", "a");
		}
		
		if (fln != null){
			if (fln.length() > 0){
				result = result.replace("[FLN]", fln.replace(" ", ""));
				
			}
			
		}
		if (date != null){
			if (date.length() > 0){
				result = result.replace("[ST]", date);
				
			}
			
		}
		
		result = result.toLowerCase();
		
		return result;
		
	}

}
