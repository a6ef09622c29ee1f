/*
 * Fetches gzip-compressed flight data from a web service whose base URL comes from FRAData, and
 * deserializes it into FlightsResult objects. Single-flight lookups read the decompressed stream
 * directly. List lookups first copy it into a cache file kept per function and per language, then
 * read that file, so after a failed download the last stored copy is still returned. A failed
 * read, a false deserialize result or an OutOfMemoryError gives null.
 */
package com.calterix.android.fraapp.flights;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRALCID;
import com.calterix.android.fraapp.data.FRAServer;
import com.calterix.android.fraapp.tabs.TabsActivity;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class FlightsWebService{
	private static String getServiceURL() {
		return FRAData.getInstance().getFlightsWebServiceByName("FlightsWebService");
	}

	private static final String DEPARTURE = "DEPARTURE";
	private static final String ARRIVAL = "ARRIVAL";
	private static final String DEPARTURES = "DEPARTURES";
	private static final String ARRIVALS = "ARRIVALS";

	public static FlightsWebService getInstance() {
		return new FlightsWebService();
	}

	/**
	 * Used on error paths; swallowing the IOException keeps one failed close from stopping the
	 * next, and null means the stream was never opened.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	private FlightsResult getFlight(String func, String lcid,
			String flightnumber, String startTime, FlightKind kind) {
		try {
			// Spaces become hyphens for the query string, e.g. "LH 400" is sent as "LH-400".
			String flight = flightnumber.replace(' ', '-');
			StringBuilder sb = new StringBuilder();
			sb.append(getServiceURL() + "Flights/QueryFlight.aspx?lcid=" + lcid
					+ "&func=" + func + "&st=" + startTime + "&fln=" + flight
					+ "&server=" + FRAServer.getServerAsString() + "&version=3");
			BufferedInputStream bufInStream = null;
			GZIPInputStream gzippedInStream = null;
			try {
				URL url = new URL(sb.toString());
				bufInStream = new BufferedInputStream(url.openStream());
				gzippedInStream = new GZIPInputStream(new BufferedInputStream(bufInStream));
				DataInputStream uncompressedInStream = new DataInputStream(gzippedInStream);
				Deserializer s = new Deserializer(uncompressedInStream);
				FlightsResult result = new FlightsResult(kind, true);
				boolean ok = result.deserialize(s);
				s.close();
				uncompressedInStream.close();
				gzippedInStream.close();
				bufInStream.close();

				// A false deserialize result means the payload was unusable, so no partial result
				// is returned.
				return ok ? result : null;
			} catch (IOException e) {
				// If the URL or openStream fails, both streams are still null here.
				closeQuietly(gzippedInStream);
				closeQuietly(bufInStream);
			}

			return null;
		} catch (OutOfMemoryError ex) {
			// Asks for a garbage collection after the failed allocation and reports null instead
			// of rethrowing.
			System.gc();
			return null;
		}
	}

	private FlightsResult getFlights(String func, String lcid, FlightKind kind, Boolean considerPreviewMode) {
		try {
			// A null Boolean throws NullPointerException here, which this method does not catch.
			String preview = considerPreviewMode.booleanValue() ? "&preview=TRUE" : "";
			String filename = func + "_" + lcid + ".dat";
			File cacheFile = new File(TabsActivity.getInstance().getCacheDir(), filename);

			StringBuilder sb = new StringBuilder();
			sb.append(getServiceURL() + "Flights/QueryFlights.aspx?lcid=" + lcid
					+ "&func=" + func
					+ "&server=" + FRAServer.getServerAsString() 
					+ "&version=4"
					+ preview);

			BufferedInputStream bufInStream = null;
			GZIPInputStream gzippedInStream = null;
			DataOutputStream outStream = null;
			try {
				URL url = new URL(sb.toString());
				bufInStream = new BufferedInputStream(url.openStream());
				gzippedInStream = new GZIPInputStream(new BufferedInputStream(bufInStream));

				/*
				 * Cache most current file on success 
				 */
				File tempFile = new File(TabsActivity.getInstance().getCacheDir(), "TEMP_" + filename);
				if(tempFile.exists()) {
					tempFile.delete();
				}
				outStream = new DataOutputStream(new FileOutputStream(tempFile));
				byte[] buffer = new byte[1000];
				int bytesRead = 0;
				// read returns -1 at end of stream, which ends the loop; a 0-byte read writes
				// nothing.
				while (bytesRead >= 0)
				{
					bytesRead = gzippedInStream.read(buffer, 0, buffer.length);
					if (bytesRead > 0) {
						outStream.write(buffer, 0, bytesRead);
					}
				}
				outStream.flush();
				outStream.close();

				gzippedInStream.close();
				bufInStream.close();
				if(cacheFile.exists()) {
					cacheFile.delete();
				}
				tempFile.renameTo(cacheFile);
			} catch (IOException e) {
				// A leftover temp file is deleted at the start of the next download of the same
				// list.
				closeQuietly(outStream);
				closeQuietly(gzippedInStream);
				closeQuietly(bufInStream);
			}

			/*
			 * read data from file: 
			 */
			try {
				// Reached both after success and after a download failure; with no cache file yet,
				// FileNotFoundException leads to null.
				DataInputStream uncompressedInStream = new DataInputStream(new FileInputStream(cacheFile));
				Deserializer s = new Deserializer(uncompressedInStream);
				FlightsResult result = new FlightsResult(kind, false);
				boolean ok = result.deserialize(s,4);
				s.close();
				return ok ? result : null;
			} catch (FileNotFoundException e) {
			}

			return null;
		} catch (OutOfMemoryError ex) {
			System.gc();
			return null;
		}
	}

	/**
	 * The public wrappers supply the function name, the flight kind and, except in one
	 * getDeparture overload, the current language.
	 */
	public FlightsResult getArrivals(Boolean considerPreviewMode) {
		return getFlights(ARRIVALS, FRALCID.getLCID(), FlightKind.Arrival, considerPreviewMode);
	}

	public FlightsResult getDeparture(String lcid, String flightnumber,
			String startTime) {
		return getFlight(DEPARTURE, lcid, flightnumber, startTime,
				FlightKind.Departure);
	}

	public FlightsResult getDepartures(Boolean considerPreviewMode) {
		return getFlights(DEPARTURES, FRALCID.getLCID(), FlightKind.Departure, considerPreviewMode);
	}

	public FlightsResult getDeparture(String flightnumber, String startTime) {
		return getFlight(DEPARTURE, FRALCID.getLCID(), flightnumber, startTime,
				FlightKind.Departure);
	}

	public FlightsResult getArrival(String flightnumber, String startTime) {
		return getFlight(ARRIVAL, FRALCID.getLCID(), flightnumber, startTime,
				FlightKind.Arrival);
	}
}
