package com.calterix.android.fraapp.flights;

import com.calterix.android.fraapp.data.BroadcastEvents;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.watchlist.Watchlist;

/**
 * Polls flight data on a background thread and keeps the latest arrivals and departures in static
 * fields, which getFlights reads.
 */
public class FlightLiveScreenUpdater {
	static FlightsResult FlightLiveScreenUpdater_Arrivals;
	static FlightsResult FlightLiveScreenUpdater_Departure;

	public static FlightsResult getFlights(FlightKind kind){
		if(kind == FlightKind.Arrival){
			return FlightLiveScreenUpdater_Arrivals;
		}else if(kind == FlightKind.Departure){
			return FlightLiveScreenUpdater_Departure;
		}else return null;
	}
	private Thread threadLoop; 
	
	protected void runUpdate(){
		while(true){
			try{

				// An interrupt ends the loop; any other exception skips the rest of this pass,
				// including the sleep, and the next pass starts at once.
				TabsActivity.getInstance();
				// laden der flughafendaten
				FlightsWebService flightsWebService = FlightsWebService.getInstance();

				FlightsResult arrivals = flightsWebService.getArrivals(true);
				FlightsResult departure = flightsWebService.getDepartures(true);
				// A null result keeps the previous list, so a failed fetch never clears flights
				// that are already loaded.
				if(arrivals != null) FlightLiveScreenUpdater_Arrivals = arrivals;
				if(departure != null) FlightLiveScreenUpdater_Departure = departure;

				// watchlist flüge lädt neu damit der listener das mitbekommt das flightsArrivals und flightsDepartures aktualisiert wurden
				if(TabsActivity.getInstance()!=null)Watchlist.getInstance().reloadWatchlist(null, TabsActivity.getInstance());
				// dem aktiven activity nachricht senden dass neue flugdaten geladen wurden
				BroadcastEvents.fireEvent(TabsActivity.getInstance(), "com.calterix.android.fraapp..data.ACTION_LIVESCREEN_FLIGHTSCHANGED");
				// alle zwei minuten neu laden
				Thread.sleep(120000);
			}catch (InterruptedException e) {
				return;
			}catch (Exception e) {
			}
		}
	}
	
	/**
	 * run loop
	 */
	public void run(){
		threadLoop = new Thread(new Runnable() {
			public void run() {
				try{
					runUpdate();
				}catch (OutOfMemoryError e) {
					// call the garbage collector
					System.gc();
                }
			}
		});
		threadLoop.setName("FlightLiveScreenUpdater");
		threadLoop.start();
	}
	
	public void cancel() {
		// run() must have been called first, otherwise threadLoop is still null.
		threadLoop.interrupt();
	}
}
