/*
 * Holds one parsed watchlist reply: the kept items, the raw reply text, and four flight lists that
 * stay null unless the reply carried and decoded them.
 */
package com.calterix.android.fraapp.watchlist;

import com.calterix.android.fraapp.flights.FlightsResult;

import java.util.ArrayList;

public class WatchlistResult {
	public ArrayList<WatchlistItem> items = new java.util.ArrayList<WatchlistItem>();
	public String webServiceResponse = "";
	
	public FlightsResult departures;
	public FlightsResult arrivals;
	public FlightsResult flightPlanArrivals;
	public FlightsResult flightPlanDepartures;
}
