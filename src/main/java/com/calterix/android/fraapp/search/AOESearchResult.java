/*
 * Parsed search output: hits, optional arrival and departure lists, the caller's request ID, and a
 * state that starts as Failed.
 */
package com.calterix.android.fraapp.search;

import com.calterix.android.fraapp.flights.FlightsResult;

import java.util.ArrayList;

public class AOESearchResult {

    int ID;
    FlightsResult arrivals, departures;
    AOESearchState state;
    ArrayList<AOESearchItem> items;

    public AOESearchResult() {
        state = AOESearchState.Failed;
        items = new ArrayList<AOESearchItem>();
    }

    public void setID(int id) {
        this.ID = id;
    }
}
