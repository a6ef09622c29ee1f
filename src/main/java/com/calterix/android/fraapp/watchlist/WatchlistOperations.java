/*
 * Adds or removes items on the Watchlist singleton after sending a tracking path built from a
 * readable item name. Each call passes the handler name "onWatchlistChanged:" and no target
 * activity. The ProgressWindow variants also show a progress dialog and hand it back to the
 * caller.
 */
package com.calterix.android.fraapp.watchlist;

import android.app.ProgressDialog;
import android.content.Context;

import com.calterix.android.fraapp.allflights.FlightPlanItem;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.flights.Flight;
import com.calterix.android.fraapp.general.TrackingTools;
import com.calterix.android.geoitems.GeoItem;

/**
 * This class will help to provide often used watchlist functionality.
 *
 */
public class WatchlistOperations {
	
	public static String getItemIdentifier(Object item)
	{
		// Items that are not a Flight, FlightPlanItem or GeoItem, null included, give an empty
		// name.
		String name = "";
		if (item instanceof Flight)
			name = ((Flight) item).to_from;
		else if (item instanceof FlightPlanItem)
		{
		    FlightPlanItem flightPlan = (FlightPlanItem)item;
		    name = "FlightPlan-" + flightPlan.from + "-" + flightPlan.to;
		}
		else if (item instanceof GeoItem)
		{
			name = ((GeoItem) item).getProperty("NAME");
		}
		
		return name;
	}

    private static void trackAddInSAS(String name) {
		// For the name "X" the path is "Watchlist-Add+[X]".
		TrackingTools.getInstance().sendCustomTrackingPath("Watchlist-Add+[" + name + "]");
	}
	
	public static void addToWatchlist(Object item) {
		String name = getItemIdentifier(item);
		trackAddInSAS(name);
		
		// With a null target, ThreadWatchlistUpdate shows no dialog, and the result is applied on
		// the TabsActivity UI thread.
		Watchlist.getInstance().addToWatchlist(item, "onWatchlistChanged:", null);
	}
		
    public static ProgressDialog addToWatchlistWithProgressWindow(final Context context, Object item)
    {
        String name = getItemIdentifier(item);
        trackAddInSAS(name);
        
        Watchlist.getInstance().addToWatchlist(item, "onWatchlistChanged:", null);
        // The dialog is shown after the request has started and is not dismissed by it; the caller
        // must dismiss it.
        return ProgressDialog.show(context, "", FRAStrings.getLCIDString("WATCHLIST.ADD"));
    }

	public static void removeFromWatchlist(Object item) {
		String name = getItemIdentifier(item);
		trackRemoveInSAS(name);

		Watchlist.getInstance().removeFromWatchlist(item, "onWatchlistChanged:", null);
	}    
		
    public static ProgressDialog removeFromWatchlistWithProgressWindow(final Context context, Object item)
    {
        String name = getItemIdentifier(item);
        trackRemoveInSAS(name);

        Watchlist.getInstance().removeFromWatchlist(item, "onWatchlistChanged:", null);
        return ProgressDialog.show(context, "", FRAStrings.getLCIDString("WATCHLIST.REMOVE"));
    }    

    public static void trackRemoveInSAS(String name) {
        TrackingTools.getInstance().sendCustomTrackingPath("Watchlist-Remove+[" + name + "]");
    }    
}
