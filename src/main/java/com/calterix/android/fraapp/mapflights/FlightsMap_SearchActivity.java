/*
 * Opens a flight search screen restricted to one destination airport. The launching intent passes
 * the airport as the serializable extra AIRPORT. The activity sets up a title bar with no
 * drop-down and hands the airport to the AllFlights_SearchController declared in its layout.
 */
package com.calterix.android.fraapp.mapflights;

import android.os.Bundle;
import android.view.View;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.allflights.AllFlights_SearchController;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.geoitems.GeoItem;

public class FlightsMap_SearchActivity extends BaseActivity {

    TitleBarView viewTop;
    private AllFlights_SearchController allFlights_SearchController;
    private GeoItem flightPlanAirport = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flights_map__search);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, because getExtras returns null without them and
        // this line would then throw; a missing AIRPORT key gives a null destination.
        flightPlanAirport = (GeoItem) extras.getSerializable("AIRPORT");

        View viewTopView = findViewById(R.id.view_home_top);
        viewTop = new TitleBarView(viewTopView, this);
        viewTop.setDropDownDelegate(null);
        viewTop.updateTitle(FRAStrings.getLCIDString("FLIGHTMAPSEARCH.TITLE"));

        allFlights_SearchController = (AllFlights_SearchController) findViewById(R.id.allFlightsView);
        // The controller is itself the view with id allFlightsView, so it is handed its own view
        // as its layout.
        allFlights_SearchController.setLayout(findViewById(R.id.allFlightsView));
        allFlights_SearchController.setDestinationAirport(flightPlanAirport);
    }
}
