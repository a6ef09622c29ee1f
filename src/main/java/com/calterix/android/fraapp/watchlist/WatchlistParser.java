/*
 * Turns a watchlist web-service reply into a WatchlistResult by scanning the raw text for tags
 * with indexOf rather than an XML parser. parse walks the reply one <WatchlistItem> block at a
 * time and cuts each handled block off the front of the string. On every pass it also decodes any
 * flight blocks still present through parseFlights, which unwraps Base64 and gzip before handing
 * the bytes to the flight Deserializer. Items, flight results and the raw reply all land in the
 * public result field, which callers read after parse returns; a second parse on the same instance
 * appends to the same item list.
 */
package com.calterix.android.fraapp.watchlist;

import android.util.Log;

import com.calterix.android.fraapp.data.FRADataBase64;
import com.calterix.android.fraapp.flights.Deserializer;
import com.calterix.android.fraapp.flights.FlightKind;
import com.calterix.android.fraapp.flights.FlightsResult;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.zip.GZIPInputStream;

public class WatchlistParser {
	
	public WatchlistResult result = new WatchlistResult();
	
	private WatchlistItem watchlistItem;
	/**
	 * Keeps the unchanged reply, because wstring is shortened as items are consumed.
	 */
	private String wsResponse;

	public void parse(String wstring){
		
		wsResponse = wstring;
		
		boolean itemExists = true;
		// The loop test is refreshed at the top of each pass, so the pass that finds no closing
		// tag ends the loop without touching the result.
		while(itemExists) {
			itemExists = wstring.contains("</WatchlistItem>");
			if(itemExists) {
				// A new item object on each pass, so items already added to result.items are not
				// altered by later passes.
				this.watchlistItem = new WatchlistItem();
								
				//deserialize flights
				if(wstring.contains("</Arrivals>")) {
					int iStart 		= wstring.indexOf("<Arrivals>");
					int iEnd   		= wstring.indexOf("</Arrivals>", iStart);
					// 10 is the length of "<Arrivals>", so the Base64 text starts right after the
					// opening tag; the other blocks skip 12, 20 and 22 characters for their own
					// opening tags in the same way.
					String b64 		= wstring.substring(iStart + 10, iEnd);
					
					if(iStart >= 0 && iEnd >= 0) this.result.arrivals = this.parseFlights(b64, FlightKind.Arrival);
				}
				if(wstring.contains("</Departures>")) {
					int iStart 		= wstring.indexOf("<Departures>");
					int iEnd   		= wstring.indexOf("</Departures>", iStart);
					String b64 		= wstring.substring(iStart + 12, iEnd);

					if(iStart >= 0 && iEnd >= 0) this.result.departures = this.parseFlights(b64, FlightKind.Departure);
				}
				if(wstring.contains("</FlightPlanArrivals>")) {
					int iStart 		= wstring.indexOf("<FlightPlanArrivals>");
					int iEnd   		= wstring.indexOf("</FlightPlanArrivals>", iStart);
					String b64 		= wstring.substring(iStart + 20, iEnd);
					
					// Flight-plan blocks are decoded with the same kinds as the live arrival and
					// departure blocks.
					if(iStart >= 0 && iEnd >= 0) this.result.flightPlanArrivals = this.parseFlights(b64, FlightKind.Arrival);
				}
				if(wstring.contains("</FlightPlanDepartures>")) {
					int iStart 		= wstring.indexOf("<FlightPlanDepartures>");
					int iEnd   		= wstring.indexOf("</FlightPlanDepartures>", iStart);
					String b64 		= wstring.substring(iStart + 22, iEnd);

					if(iStart >= 0 && iEnd >= 0) this.result.flightPlanDepartures = this.parseFlights(b64, FlightKind.Departure);
				}
				
				//get xml string for individual watchlist items if exists
				int iStart = wstring.indexOf("<WatchlistItem>");
				// Searching for the closing tag from iStart pairs it with the first opening tag.
				int iEnd = wstring.indexOf("</WatchlistItem>", iStart);
				
				// 15 is the length of "<WatchlistItem>"; only this body is searched for URL,
				// Section and Type below.
				String item = wstring.substring(iStart + 15, iEnd);
				
				// 16 is the length of "</WatchlistItem>"; dropping everything up to it lets the
				// next pass find the next item, so a reply with two items takes two passes plus a
				// final one that finds none.
				wstring = wstring.substring(iEnd + 16);
				
				//retrieve details from watchlistItem
				
				//Url
	            iStart = item.indexOf("<URL>");
	            iEnd = item.indexOf("</URL>", iStart);
	            // Fields are read only from the current item body, with 5 and 9 skipping "<URL>"
	            // and "<Section>"; a missing tag leaves the field at its WatchlistItem default.
	            if(iStart >= 0 && iEnd >= 0) this.watchlistItem.url = item.substring(iStart + 5, iEnd);
	            
	            //Section
	            iStart = item.indexOf("<Section>");
	            iEnd = item.indexOf("</Section>", iStart);
	            if(iStart >= 0 && iEnd >= 0) this.watchlistItem.section = item.substring(iStart + 9, iEnd);
	            
	            //Type
	            iStart = item.indexOf("<Type>");
	            iEnd = item.indexOf("</Type>", iStart);
	            if(iStart >= 0 && iEnd >= 0) {
	            	// The text must equal a constant's toString exactly, including case; any other
	            	// value leaves type unchanged.
	            	String type = item.substring(iStart + 6, iEnd);
	            	if(type.equals(WatchlistItemType.Aircraft.toString())) this.watchlistItem.type = WatchlistItemType.Aircraft;
	            	if(type.equals(WatchlistItemType.Article.toString())) this.watchlistItem.type = WatchlistItemType.Article;
	            	if(type.equals(WatchlistItemType.Airline.toString())) this.watchlistItem.type = WatchlistItemType.Airline;
	            	if(type.equals(WatchlistItemType.Airport.toString())) this.watchlistItem.type = WatchlistItemType.Airport;
	            	if(type.equals(WatchlistItemType.Flight.toString())) this.watchlistItem.type = WatchlistItemType.Flight;
	            	if(type.equals(WatchlistItemType.Glossary.toString())) this.watchlistItem.type = WatchlistItemType.Glossary;
	            	if(type.equals(WatchlistItemType.Contact.toString())) this.watchlistItem.type = WatchlistItemType.Contact;
	            	if(type.equals(WatchlistItemType.Parking.toString())) this.watchlistItem.type = WatchlistItemType.Parking;
	            	if(type.equals(WatchlistItemType.Information.toString())) this.watchlistItem.type = WatchlistItemType.Information;
	            	if(type.equals(WatchlistItemType.Service.toString())) this.watchlistItem.type = WatchlistItemType.Service;
	            	if(type.equals(WatchlistItemType.Travel.toString())) this.watchlistItem.type = WatchlistItemType.Travel;
	            	if(type.equals(WatchlistItemType.Room.toString())) this.watchlistItem.type = WatchlistItemType.Room;
	            	if(type.equals(WatchlistItemType.Location.toString())) this.watchlistItem.type = WatchlistItemType.Location;
	            	if(type.equals(WatchlistItemType.Brand.toString())) this.watchlistItem.type = WatchlistItemType.Brand;
	            }
	            
	            // Only items whose type ended up neither null nor Undef are kept.
	            if(this.watchlistItem.type != WatchlistItemType.Undef && this.watchlistItem.type != null) this.result.items.add(this.watchlistItem);
			}

		}
		
		// Set once after the loop, from the copy taken before wstring was cut down.
		this.result.webServiceResponse = this.wsResponse;
	}


	/**
	 * Returns null when any stage fails; Base64, gzip and deserialization errors are all caught
	 * and logged at debug level.
	 */
	private FlightsResult parseFlights(String b64, FlightKind flkind) {
		try {
			byte[] data = FRADataBase64.decode(b64);

            // The decoded bytes must be gzip data; GZIPInputStream reads the header on
            // construction, so a non-gzip payload fails before any flight is read.
            GZIPInputStream zipper 		= new GZIPInputStream(new ByteArrayInputStream(data));
            try {
            DataInputStream din 		= new DataInputStream(zipper);

			Deserializer ds = new Deserializer(din);

            FlightsResult newResult = new FlightsResult(flkind, false);
            newResult.deserialize(ds, 3);

            ds.close();

            return newResult;
            } finally {
            // Runs whether deserialization succeeds or throws, so the gzip stream is closed before
            // the outer catch turns an error into null.
            zipper.close();
            }
		} catch (Exception e) {
			Log.d(getClass().toString(), "Caught error:" + e.getMessage());
			return null;
		}
	}
}
