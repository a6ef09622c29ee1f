/*
 * Extracts FlightPlanItem records from an XML string by plain text searching, not an XML parser.
 * parse cuts out each <FlightPlanItem> block, drops it from the remaining input, and reads each
 * known child tag by indexOf. Each block is appended to the public items list. Because the list is
 * never cleared, repeated parse calls on one parser add to it.
 */
package com.calterix.android.fraapp.allflights;

import com.calterix.android.fraapp.flights.FlightKind;

import java.util.ArrayList;

public class FlightPlanItemParser {
	
	public ArrayList<FlightPlanItem>
	items = new ArrayList<FlightPlanItem> ();
	private FlightPlanItem
	currentItem;

	public FlightPlanItemParser(){
		
	}
	
	public void parse(String xmlString){
		
		// The loop ends only when no opening item tag remains. If an opening tag has no matching
		// closing tag, endPos is -1 and substring throws StringIndexOutOfBoundsException.
		while (xmlString.contains("<FlightPlanItem>") == true){
			currentItem = new FlightPlanItem ();
			
			// find item;
			int startPos = xmlString.indexOf("<FlightPlanItem>");
			int endPos	 = xmlString.indexOf("</FlightPlanItem>", startPos);
			// The offsets 16 and 17 are the lengths of "<FlightPlanItem>" and "</FlightPlanItem>".
			// They skip the tags themselves.
			String
			itemString = xmlString.substring(startPos + 16, endPos);
			
			// strip off
			int afterPos = endPos + 17;
			// Keeps only the text after the closing tag so the next loop iteration finds the
			// following item. Any text between items is discarded.
			xmlString = xmlString.substring(afterPos);
						
			// parse item
			String fln = "";
			// Each field is taken from the first matching tag in the item only, and the added
			// offset is the opening tag's length (5 for "<FLN>"). If a tag is missing, its field
			// stays null.
			startPos = itemString.indexOf("<FLN>");
			endPos	 = itemString.indexOf("</FLN>", startPos);
			
			if (startPos >= 0 && endPos >=0 ){
				startPos += 5;
				fln = itemString.substring(startPos, endPos);
				currentItem.fln = fln;
				
			}
			
			
			String
			fln_parts[] = fln.split(" ");
			if (fln_parts != null){
				currentItem.fln_code = fln_parts[0];
				
			}
			
			
			startPos = itemString.indexOf("<TER>");
			endPos	 = itemString.indexOf("</TER>", startPos);
			
			if (startPos >= 0 && endPos >=0 ){
				startPos += 5;
				String tml = itemString.substring(startPos, endPos);
				currentItem.tml = tml;
			}
			
			
			startPos = itemString.indexOf("<OPD>");
			endPos	 = itemString.indexOf("</OPD>", startPos);
			
			if (startPos >= 0 && endPos >=0 ){
				startPos += 5;
				
				String 
				opds = itemString.substring(startPos, endPos);
				
				currentItem.opd = opds;
				
			}
			
			startPos = itemString.indexOf("<TYP>");
			endPos	 = itemString.indexOf("</TYP>", startPos);
			
			if (startPos >= 0 && endPos >=0 ){
				startPos += 5;
				String type = itemString.substring(startPos, endPos);
				
				// Any type other than exactly "A" is treated as a departure. A missing TYP tag
				// leaves flightKind null.
				if (type.equals("A") == true){
					currentItem.flightKind = FlightKind.Arrival;
				} else {
					currentItem.flightKind = FlightKind.Departure;
				}
				
			}

			startPos = itemString.indexOf("<FROM>");
			endPos	 = itemString.indexOf("</FROM>", startPos);
			
			if (startPos >= 0 && endPos >=0 ){
				startPos += 6;
				String from = itemString.substring(startPos, endPos);
				
				currentItem.from = from;
				
			}

			startPos = itemString.indexOf("<TO>");
			endPos	 = itemString.indexOf("</TO>", startPos);
			
			if (startPos >= 0 && endPos >=0 ){
				startPos += 4;
				String to  = itemString.substring(startPos, endPos);
								
				currentItem.to = to;
				
			}
			
			startPos = itemString.indexOf("<AIR_NAME>");
			endPos	 = itemString.indexOf("</AIR_NAME>", startPos);
			
			if (startPos >= 0 && endPos >=0 ){
				// 10 is the length of "<AIR_NAME>". The airport data goes into airportName and
				// airportCode, which FlightPlanTools later uses to look up pictures.
				startPos += 10;
				String name = itemString.substring(startPos, endPos);
				
				currentItem.airportName = name;
				
			}
			
			startPos = itemString.indexOf("<AIR_CODE>");
			endPos	 = itemString.indexOf("</AIR_CODE>", startPos);
			
			if (startPos >= 0 && endPos >=0 ){
				startPos += 10;
				String code = itemString.substring(startPos, endPos);
				
				currentItem.airportCode = code;
				
			}

			startPos = itemString.indexOf("<STA>");
			endPos	 = itemString.indexOf("</STA>", startPos);
			
			if (startPos >= 0 && endPos >=0 ){
				startPos += 5;
				String sta = itemString.substring(startPos, endPos);
				
				currentItem.sta = sta;
				
			}
			
			startPos = itemString.indexOf("<STD>");
			endPos	 = itemString.indexOf("</STD>", startPos);
			
			if (startPos >= 0 && endPos >=0 ){
				startPos += 5;
				String std = itemString.substring(startPos, endPos);
				
				currentItem.std = std;
				
			}

			startPos = itemString.indexOf("<AIRCRAFT>");
			endPos	 = itemString.indexOf("</AIRCRAFT>", startPos);
			
			if (startPos >= 0 && endPos >=0 ){
				startPos += 10;
				String aircraft = itemString.substring(startPos, endPos);
				
				currentItem.aircraft = aircraft;
				
			}
			
			startPos = itemString.indexOf("<DURATION>");
			endPos	 = itemString.indexOf("</DURATION>", startPos);
			
			if (startPos >= 0 && endPos >=0 ){
				startPos += 10;
				String duration = itemString.substring(startPos, endPos);
				
				currentItem.duration = duration;
				
			}

			startPos = itemString.indexOf("<STOPS>");
			endPos	 = itemString.indexOf("</STOPS>", startPos);
			
			if (startPos >= 0 && endPos >=0 ){
				startPos += 7;
				String stops = itemString.substring(startPos, endPos);
				
				currentItem.stops = stops;
				
			}
			
			startPos = itemString.indexOf("<CODESHARES>");
			endPos	 = itemString.indexOf("</CODESHARES>", startPos);
			
			if (startPos >= 0 && endPos >=0 ){
				// 12 is the length of "<CODESHARES>". The codeshare text is stored unparsed.
				startPos += 12;
				String codeshares = itemString.substring(startPos, endPos);
				
				currentItem.codeshares = codeshares;
				
			}

			// add to list
			items.add(currentItem);
		}
	}
	
	
}
