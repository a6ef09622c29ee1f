/*
 * One control point's waiting-time record, decoded field by field from the binary stream. The
 * stream carries no field names, so the read order in deserialize must match the layout the server
 * writes exactly.
 */
package com.calterix.android.fraapp.waitingtimes;

import android.util.Log;

import com.calterix.android.fraapp.flights.Deserializer;

import java.io.IOException;

public class WaitingTimeEntry
{
	public String id = "";
	public String name;
	public String area;
	public String extLocation;
	public String floor;
	public String floorName;
	public String lines;
	public String security;
	public String terminal;
	public String terminalArea;
	
	public Double latitude;
	public Double longitude;
	public int level;
	
	public String ts = "";
	public String text = "";
	
	/**
	 * Reads a version marker, ten strings, two doubles, an int and two more strings. A failure is
	 * logged and rethrown, and the loop in WaitingTimeEntries then stops at this entry.
	 */
	public synchronized void deserialize(Deserializer reader) throws IOException
	{
		try {
			reader.readVersion();
			
			//get ID
			id = reader.readString();
			
			name 			= reader.readString();
			area 			= reader.readString();
			extLocation 	= reader.readString();
			floor 			= reader.readString();
			floorName 		= reader.readString();
			lines 			= reader.readString();
			security 		= reader.readString();
			terminal 		= reader.readString();
			terminalArea 	= reader.readString();
			
			latitude 		= reader.readDouble();
			longitude 		= reader.readDouble();
			level 			= reader.readInt();
			
			text 			= reader.readString();
			ts 				= reader.readString();
		} catch (IOException e) {
			Log.d(getClass().toString(), "Caught error:" + e.getMessage());
			throw e;
		}
	}
}
