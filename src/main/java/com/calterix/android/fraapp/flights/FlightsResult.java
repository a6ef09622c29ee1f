/*
 * Holds one loaded list of flights of a single kind, together with its timestamp and whether it
 * came from cache. deserialize reads a version header, the timestamp and a count, then each
 * flight, and it copies the timestamp onto every flight. getFlight and getFlightByURL build their
 * lookup maps from the flights array on first use and reuse them afterwards.
 */
package com.calterix.android.fraapp.flights;

import java.io.IOException;
import java.util.HashMap;

public class FlightsResult {

    private FlightKind kind;
    private final boolean cached;
    private HashMap<String, Flight> itemsByKey;
    private HashMap<String, Flight> itemsByURLSuffix;
	private String timestamp = "";

	public Flight[] getFlights() {
		return flights;
	}

	/**
	 * Starts as an empty array, so iteration and length checks work before any deserialize.
	 */
	public Flight[] flights;

	public FlightsResult(FlightKind kind, boolean hasBeenCached) {

		this.kind = kind;
		cached = hasBeenCached;
		flights = new Flight[0];
	}

	public boolean isCached()
	{
		return cached;
	}

	public FlightKind getKind()
	{
		return kind;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String time) {
		this.timestamp = time;
	}


    public short getSerializeVersion() {
        return 3;
    }

    public synchronized boolean deserialize(Deserializer d) {

        try {

            // The header is checked against getSerializeVersion (3), but each flight is read with
            // format version 2.
            if (!d.readAndTestSerializeID(getSerializeVersion())) return false;
			timestamp = d.readString();
            // Read as a short, so a list holds at most 32767 flights.
            short count = d.readShort();
			flights = new Flight[count];
            for (int i = 0; i < count; i++) {
                Flight f = new Flight(kind);
                f.deserialize(d, 2);
				f.ts = timestamp;
                flights[i] = f;
            }
            return true;

        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Uses the caller's version both for the header check and for every flight.
     */
    public synchronized boolean deserialize(Deserializer d, int fileVersion) {

        try {

            if (!d.readAndTestSerializeID(fileVersion)) return false;

			timestamp = d.readString();
			short count = d.readShort();
			flights = new Flight[count];
			for (int i = 0; i < count; i++) {
				Flight f = new Flight(kind);
				f.deserialize(d, fileVersion);
				f.ts = timestamp;
				flights[i] = f;
			}
			return true;

        } catch (IOException e) {
            return false;
        }
    }

	public synchronized boolean serialize(Serializer s) {

		return true;
	}


	/**
	 * Any index outside 0 to length-1 returns null instead of throwing.
	 */
	public synchronized Flight get(int index) {

		if(flights == null)  return null;

		if (index < 0 || index >= flights.length) return null;

        return flights[index];
	}

	public synchronized int size() {

		if(flights == null) return 0;

		return flights.length;

	}

	/**
	 * Built once from the current array and never rebuilt; when two flights share a key, the later
	 * one wins.
	 */
	public Flight getFlight(String key) {
        if(itemsByKey == null) {
            itemsByKey = new HashMap<String, Flight>();
            for(Flight f : flights) {
                String k = FlightTools.getKey(f);
                itemsByKey.put(k, f);
            }
        }
        Flight f = itemsByKey.get(key);
        return f;
    }

	public Flight getFlightByURL(String url) {

		if(itemsByURLSuffix == null) {
			itemsByURLSuffix = new HashMap<String, Flight>();
			for(Flight f : flights) {
				String k = f.getURLSuffix();
				itemsByURLSuffix.put(k.toLowerCase(), f);
			}
		}

		// Only the last path segment is matched, ignoring case. For example, "x/y/AbC" looks up
		// "abc", and because split drops trailing empty strings, "x/AbC/" matches the same way.
		String[] exploded = url.split("/");
		String suffix = exploded[exploded.length-1];
		Flight f = itemsByURLSuffix.get(suffix.toLowerCase());
		return f;
	}
}
