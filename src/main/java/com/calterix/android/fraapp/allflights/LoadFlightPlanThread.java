/*
 * Runs one flight plan search on a background thread. The constructor stores the search criteria
 * and the callback, and doInBackground fetches the items through FlightPlanWebService and hands
 * them on. The callback runs on the worker thread rather than in onPostExecute, so any UI update
 * inside it has to be posted to the main thread. The Boolean result reports success, and the
 * Integer params are ignored.
 */
package com.calterix.android.fraapp.allflights;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

public class LoadFlightPlanThread extends AsyncTask<Integer, Integer, Boolean> {

	private String airportName;
	private String airlineName;
	private String date;
	private String time;
	private String lcid;
	IReturnFlightPlanSearch load = null;
	private int kind;
	private String flightNumber;

	public LoadFlightPlanThread(IReturnFlightPlanSearch load, String lcid,
			int kind, String airport, String airline, String date, String time,
			String flightNumber) {
		this.load = load;
		this.lcid = lcid;
		this.kind = kind;
		this.airlineName = airline;
		this.airportName = airport;
		this.date = date;
		this.time = time;
		this.flightNumber = flightNumber;
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		ArrayList<FlightPlanItem> items;
		try {
			FlightPlanWebService fpws = new FlightPlanWebService();
			items = fpws.getFlightPlan(lcid, kind, airportName,
					airlineName, date, time, flightNumber);
			// If onSearchDone itself throws, the catch below calls it a second time, this time
			// with null.
			load.onSearchDone(items);
		} catch (Exception e) {
			// On failure the error is logged and the callback gets null, which ends the search.
			Log.d(getClass().toString(), "Caught error:" + e.getMessage());
			load.onSearchDone(null);
			return false;
		}

		return true;
	}

}
