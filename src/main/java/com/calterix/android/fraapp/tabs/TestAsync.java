package com.calterix.android.fraapp.tabs;

import android.os.AsyncTask;
import android.util.Log;

import com.calterix.android.fraapp.flights.Flight;
import com.calterix.android.fraapp.flights.FlightsWebService;
import com.calterix.android.fraapp.general.OpenExecuter;

/**
 * Finds a flight by URL among departures or arrivals and opens its details.
 */
class TestAsync extends AsyncTask<Void, Integer, String>{
	
	String url;
	boolean isDeparture;
	String TAG = getClass().getSimpleName(); 
	
	TestAsync(String url, boolean isDeparture){
		this.url = url;
		this.isDeparture = isDeparture;
	}
	
	/** Async pre execute task.. run on UI thread */
	protected void onPreExecute () {
		super.onPreExecute();
		Log.d(TAG+" PreExceute", "On pre Exceute......");
	}
	
	/** Async task,, works background-all the service work to be done here */
	protected String doInBackground(Void...arg0) {
		//show waiting cursor
		if (TabsActivity.getInstance() != null) {
			// doInBackground runs off the UI thread, so opening the flight list has to be posted
			// to it.
			TabsActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					if(isDeparture)
						OpenExecuter.execute(OpenExecuter.CommandID_Departures, true);
					else
						OpenExecuter.execute(OpenExecuter.CommandID_Arrivals, true);
				}
			});
		}
		
		//get all arrivals or departures webservice call
		FlightsWebService lfWebService = new FlightsWebService();
		
		//search for our flight among departures or arrivals
		final Flight flight = (isDeparture ? lfWebService.getDepartures(false) : lfWebService.getArrivals(false)).getFlightByURL(url);
		
		//hide waiting cursor and open flight details 
		if (TabsActivity.getInstance() != null && flight!=null) {
			// Only a found flight is opened; if none matches the URL, the list opened above stays
			// shown.
			TabsActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					OpenExecuter.execute(flight, false);
				}
			});
		}
		// This string only reaches the log in onPostExecute.
		return "You are at PostExecute";
	}

	/** Call when doInBackground method invoke publishProgress() method -it is working UI thread  */
	protected void onProgressUpdate(Integer...a) {
		super.onProgressUpdate(a);
		Log.d(TAG+" onProgressUpdate", "You are in progress update ... " + a[0]);
	}
	
	/** After completing task -result show in postexecute -it is working UI thread */
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d(TAG+" onPostExecute", "" + result);
	}
	
}
