package com.calterix.android.fraapp.search;

import com.calterix.android.fraapp.flights.FlightsResult;
import com.calterix.android.fraapp.flights.FlightsWebService;
import com.calterix.android.fraapp.tabs.TabsActivity;

/*
 * Flugdaten laden Frankfurt Airport-App
 */

public class SearchFlightsLoader {

    private Thread thread;

    /**
     * Each call starts another thread that never ends, so call this once.
     */
    public void run() {
        thread = new Thread(new Runnable() {
            public void run() {
                runUpdate();
            }
        });
        thread.setName("SearchFlightsLoader::Loading Flights");
        thread.start();
    }

    protected void runUpdate() {
        // Endless loop. It sleeps a minute after both lists arrive, a few seconds after a null
        // list; an exception causes an immediate retry.
        while (true) {
            try {

                Boolean update = true;

                TabsActivity activity = TabsActivity.getInstance();
                FlightsWebService webservice = FlightsWebService.getInstance();

                FlightsResult arrivals = webservice.getArrivals(false);
                FlightsResult departures = webservice.getDepartures(false);

                if (arrivals != null) {
                    SearchLocalData.getInstance().arrivals = arrivals;
                } else {
                    update = false;
                }

                if (departures != null) {
                    SearchLocalData.getInstance().departures = departures;
                } else {
                    update = false;
                }

                if (update) {
                    // Eine Minute warten
                    final int timeoutMillis = 1000 * 60;
                    Thread.sleep(timeoutMillis);
                } else {
                    // no bundle or no answer yet: a short pause, not a busy retry
                    Thread.sleep(1000 * 5);
                }
            } catch (Exception exception) {
            }
        }
    }
}
