/*
 * Holds one parsed waiting-times response. The binary stream gives a version, a timestamp string,
 * a short count and then that many entries, read in that order.
 */
package com.calterix.android.fraapp.waitingtimes;

import com.calterix.android.fraapp.flights.Deserializer;

import java.io.IOException;
import java.util.ArrayList;

public class WaitingTimeEntries
{
	public String ts;
	public ArrayList<WaitingTimeEntry> items = new ArrayList<WaitingTimeEntry>();
	
	void deserialize(Deserializer reader)
	{
		try {
			reader.readVersion();
			
			this.ts = reader.readString();
			// The count is a signed short, so a negative value produces no entries.
			short cnt = reader.readShort();
			
			for (int i = 0; i < cnt; i ++) {
				WaitingTimeEntry entry = new WaitingTimeEntry();
				entry.deserialize(reader);
				items.add(entry);
			}
		} catch (IOException e) {
			// Read errors are only printed. The caller then gets an object that holds only the
			// entries decoded before the failure.
			e.printStackTrace();
		}
	}
}
