/*
 * Callback that receives a search's flight plan items, or null after an error.
 */
package com.calterix.android.fraapp.allflights;

import java.util.ArrayList;

public interface IReturnFlightPlanSearch {
	public void onSearchDone(ArrayList<FlightPlanItem> items);
}
