/*
 * Static helpers that turn Flight fields into display text and find matching items in the FRAData
 * singleton. Timestamps in yyyymmddhhmiss form are cut by fixed offsets into year, month, day,
 * hour and minute, then joined into a date or time string. Fields such as rou, fln_code, sre and
 * ase are matched against FRAData's airport, airline, gate, check-in counter and aircraft data,
 * and a lookup with no match returns an empty string or null. Location strings come from
 * FRAStrings templates whose [TERMINAL], [GATE] and [HALL] placeholders are filled from the
 * flight.
 */
package com.calterix.android.fraapp.flights;

import com.calterix.android.fraapp.airlines.AirlineTools;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;

import java.util.ArrayList;
import java.util.HashMap;

public class FlightTools {
	
	 public static final String FlightState_BaggageDeliveryFinished = "baggage delivery finished";
	
	 public static final String FlightState_Cancelled = "cancelled";
	 public static final String FlightState_Delayed = "delayed";
	 public static final String FlightState_DelayedFrom = "delayed from";
	 public static final String FlightState_DelayedTo = "delayed to";
	 public static final String FlightState_Landed = "landed";
	 public static final String FlightState_Diverted = "diverted";
	 public static final String FlightState_Approaching = "approaching";
	 public static final String FlightState_Closed = "closed";
	 public static final String FlightState_BaggageDelivery = "baggage delivery";
	 public static final String FlightState_GateOpen = "gate open";
	 public static final String FlightState_NewGate = "new gate";
	 public static final String FlightState_Started = "started";
	 public static final String FlightState_Train = "train";

	/**
	 * @param string
	 * @return month
	 */
	private static String getENGMonth(String string) {
		
		// A null input makes equals throw inside the loop; the catch swallows it, and the null is
		// returned unchanged.
		try {
		 	String monthNUM[] = {	"01",
	 								"02",
	 								"03",
	 								"04",
	 								"05",
	 								"06",
	 								"07",
	 								"08",
	 								"09",
	 								"10",
	 								"11",
	 								"12"	};
		 	
		 	String monthCHS[] = {	"JAN",
	 								"FEB",
	 								"MAR",
	 								"APR",
	 								"MAY",
	 								"JUN",
	 								"JUL",
	 								"AUG",
	 								"SEP",
	 								"OCT",
	 								"NOV",
	 								"DEC"	};		 	
			
			// The two arrays run in parallel, so the index of the matching number picks the
			// abbreviation: "03" gives "MAR", while "3" or "13" comes back as it was.
			for (int i = 0; i < monthNUM.length; i++) {
				
				if (string.equals(monthNUM[i]))
				{
					return monthCHS[i];
				}
			}
			
		} catch (Exception e) {
		}
		
		return string;
	}
	public static String getSubstring(String yyyymmddhhmiss, int pStart, int pLength) {
		// Only an empty string is handled; any other input needs at least pStart+pLength
		// characters, or substring throws StringIndexOutOfBoundsException.
		if (yyyymmddhhmiss.length() == 0) return "";
		return yyyymmddhhmiss.substring(pStart, pStart + pLength);
	}
	
	/**
	 * Offsets follow yyyymmddhhmiss: year is characters 0–3, month 4–5, day 6–7, hour 8–9 and
	 * minute 10–11.
	 */
	public static String getYear(String yyyymmddhhmiss) {
		return getSubstring(yyyymmddhhmiss, 0, 4);
	}
	
	public static String getMonth(String yyyymmddhhmiss) {
		return getSubstring(yyyymmddhhmiss,4, 2);
	}
	
	public static String getDay(String yyyymmddhhmiss) {
		return getSubstring(yyyymmddhhmiss,6, 2);
	}
	
	public static String getHour(String yyyymmddhhmiss) {
		return getSubstring(yyyymmddhhmiss,8, 2);	
	}
	
	public static String getMinute(String yyyymmddhhmiss) {
		return getSubstring(yyyymmddhhmiss,10, 2);
	}
	
	public static String getTime(String yyyymmddhhmiss) {
		String hour = getHour(yyyymmddhhmiss);
		String minute = getMinute(yyyymmddhhmiss);
		
		// These checks can only trigger for empty input, because getSubstring returns "" in no
		// other case.
		if(hour.length() == 0) return "";
		if(minute.length() == 0) return "";
		return hour+":"+minute+"h";
	}
	
	public static String getDate(String yyyymmddhhmiss) {
		String year = getYear(yyyymmddhhmiss);
		String month = getMonth(yyyymmddhhmiss);
		String day = getDay(yyyymmddhhmiss);
		
		
		// sprache?
		String lcidstring = FRAStrings.getLCIDString("LCID");
		
		if (year.length() == 0) return "";
		if (month.length() == 0) return "";
		if (day.length() == 0) return "";
		// ENG and ZHO use the "day MON year" form, so day "05" with month "03" gives "05 MAR "
		// plus the year; every other language gives "05.03." plus the year.
		if (lcidstring.equalsIgnoreCase("ENG") || lcidstring.equalsIgnoreCase("ZHO")) return day+" "+getENGMonth(month)+" "+year;
		return day+"."+month+"."+year;
	}
	
	
	public static String getDestinationPicture(Flight pFlightsResultRecord) {
		// ik-airports nach iata durchsuchen und PICTURE zurückgeben
		String IATA = pFlightsResultRecord.rou;
		
		FRAData frData = FRAData.getInstance();
		ArrayList<GeoItem> ikAirports = frData.ikAirports;
		// Linear scan in list order; the first airport whose IATA property equals rou supplies its
		// PICTURE.
		for (GeoItem ikAirportItem : ikAirports) {
			if (ikAirportItem.getProperty("IATA").equals(IATA)) return ikAirportItem.getProperty("PICTURE");
		}
		
		return "";
	}
	
	public static GeoItem getAirline(Flight pFlightsResultRecord) {
		
		return FRAData.getInstance().airlinesByCode.get(pFlightsResultRecord.fln_code);
	}
	
	public static String getLocation(Flight pFlightsResultRecord) {
		String lcidstring = FRAStrings.getLCIDString("FLIGHT.TERMINAL_FORMAT");
		
		// A departure with a non-empty gate uses the gate template, and an arrival with a
		// non-empty hall uses the hall template; all other cases keep the terminal-only template.
		// All three placeholders are then replaced, and a placeholder missing from the template is
		// simply skipped.
		if (pFlightsResultRecord.kind==FlightKind.Departure && pFlightsResultRecord.sre.length()!=0){
			lcidstring = FRAStrings.getLCIDString("FLIGHT.TERMINAL_GATE_FORMAT");
		} else if (pFlightsResultRecord.kind==FlightKind.Arrival && pFlightsResultRecord.hal.length()!=0){
			lcidstring = FRAStrings.getLCIDString("FLIGHT.TERMINAL_HALL_FORMAT");
		}
		

		return lcidstring.replace("[TERMINAL]", pFlightsResultRecord.tml)
				         .replace("[GATE]", pFlightsResultRecord.sre)
				         .replace("[HALL]", pFlightsResultRecord.hal);
	}
	
	public static String getAirlineLogo(Flight pFlightsResultRecord) {
		GeoItem airline = getAirline(pFlightsResultRecord);
		if (airline==null) return "";
		
		return getLogo(airline);
	}

	private static String getLogo(GeoItem pGeoItem) {
		if (pGeoItem.hasProperty("LOGO"))
			return pGeoItem.getProperty("LOGO");
		return "";
	}

	public static String getKey(Flight pFlightsResultRecord) {
		// Spaces are removed after joining, so st "1430" and fln "AB 123" give "1430#AB123".
		return (pFlightsResultRecord.st+"#"+pFlightsResultRecord.fln).replaceAll(" ", "");
	}
	
	public static GeoPosItem getGate(Flight pFlightsResultRecord) {
		String gate = pFlightsResultRecord.sre;
		
		FRAData frData = FRAData.getInstance();
		for (GeoItem gateItem:frData.gates) {
			// The first gate whose NAME equals sre is returned, cast to GeoPosItem.
			if (gateItem.getProperty("NAME").equals(gate)) return (GeoPosItem)gateItem;
		}
		return null;
	}
	
	public static GeoPosItem getCounter(Flight pFlightsResultRecord) {
		ArrayList<GeoItem> items = FRAData.getInstance().checkinCounters;
		
		// The name map is rebuilt on each call; for duplicate NAME values the later item wins.
		HashMap<String, GeoItem> map = new HashMap<String, GeoItem>();
		for (GeoItem item:items) {
			map.put(item.getProperty("NAME"), item);
		}
		
		String counters = pFlightsResultRecord.ase;
		// ase is split on "-" and spaces are removed, so "201 - 205" checks "201" and then "205";
		// the first part found in the map is returned.
		String[] counterSplitted = counters.split("-");
		for (String counter : counterSplitted) {
			counter = counter.replace(" ", "");
			GeoPosItem item = (GeoPosItem)map.get(counter);
			if (item!=null) return item;
		}
		
		return null;
	}

	
	public static String getTerminalHall(Flight pFlightsResultRecord) {
		String lcidstring = FRAStrings.getLCIDString("FLIGHT.TERMINAL_FORMAT");
		// Unlike getLocation, this ignores the flight kind and the gate; a non-empty hall alone
		// selects the hall template.
		if (pFlightsResultRecord.hal.length()!=0) lcidstring = FRAStrings.getLCIDString("FLIGHT.TERMINAL_HALL_FORMAT");
		
		return lcidstring.replace("[TERMINAL]", pFlightsResultRecord.tml)
				         .replace("[HALL]", pFlightsResultRecord.hal);
	}
	
	
	/**
	 * Unlike getAirlineLogo, which reads the LOGO property, this takes the logo from
	 * AirlineTools.getLogo.
	 */
	public static String getAirlineLogoByCode(String pCode) {
		GeoItem airline = getAirlineByCode(pCode);
		if (airline==null) return "";
		
		return AirlineTools.getLogo(airline);
	}
	
	private static GeoItem getAirlineByCode(String pCode) {
		return FRAData.getInstance().airlinesByCode.get(pCode);
	}
	
	public static GeoItem getAircraft(String pType) {
		FRAData frData = FRAData.getInstance();
		ArrayList<GeoItem> aircrafts = frData.ikAircrafts;
		for (GeoItem aircraft:aircrafts) {
			// Case-insensitive substring match on CONTENTPATH; the first aircraft in list order
			// that contains pType is returned.
			if (aircraft.getProperty("CONTENTPATH").toUpperCase().contains(pType.toUpperCase())) return aircraft;
		}
		return null;
	}
}
