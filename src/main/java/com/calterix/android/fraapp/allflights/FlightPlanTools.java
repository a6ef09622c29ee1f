/*
 * Provides static lookups that map a FlightPlanItem to data held by the FRAData singleton: an
 * airline logo by flight code, and an airport picture by IATA code.
 */
package com.calterix.android.fraapp.allflights;

import com.calterix.android.fraapp.airlines.AirlineTools;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.geoitems.GeoItem;

public class FlightPlanTools {

	public FlightPlanTools(){

		
		
	}
	
	
	/**
	 * Returns "" when the item's fln_code is not a key in airlinesByCode.
	 */
	public static String getAirlineLogo(FlightPlanItem fItem){
	
		GeoItem
		alItem = getAirline(fItem);
		
		if (alItem == null){
			return "";
			
		}
		
		return AirlineTools.getLogo(alItem);
		
	}
	
	
	private static GeoItem getAirline(FlightPlanItem fItem){

		return FRAData.getInstance().airlinesByCode.get(fItem.fln_code);
		
	}
	
	
	/**
	 * Scans ikAirports linearly and returns the PICTURE of the first airport whose IATA equals the
	 * item's airportCode. If none matches, it returns "". An airport with a null IATA property
	 * would make equals throw.
	 */
	public static String getDestinationPicture(FlightPlanItem fItem){

		String
		airportCode = fItem.airportCode;
		
		// Retrieve picture by airport code
		for (GeoItem targetAirport : FRAData.getInstance().ikAirports) {
			String airportCodeIata =  targetAirport.getProperty("IATA"); 
		
			if (airportCodeIata.equals(airportCode) == true){
				return  targetAirport.getProperty("PICTURE");
			
			}
		}
	
		return "";
		
	}
	
}
