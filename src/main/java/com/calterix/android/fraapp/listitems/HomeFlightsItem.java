/*
 * Home screen block with an Arrivals/Departures switch above a list of the first three flights of
 * the chosen kind, taken from FlightLiveScreenUpdater. Choosing a kind recolors the labels,
 * rebuilds the three TableItems and installs a fresh TableAdapter. A BroadcastReceiver for the
 * live-screen and push actions repeats that rebuild; it is registered while the view is attached
 * and unregistered on detach. Tapping a row opens its flight through OpenExecuter.
 */
package com.calterix.android.fraapp.listitems;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.flights.FlightKind;
import com.calterix.android.fraapp.flights.FlightLiveScreenUpdater;
import com.calterix.android.fraapp.flights.FlightsResult;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemKind;
import com.calterix.android.fraapp.tabs.TabsActivity;

import java.util.ArrayList;

public class HomeFlightsItem extends LinearLayout  {

	
	private ListView listItems;
	public TableItem tableItem;
	private TableAdapter adapter;
	
	/**
	 * Reused by createCurrentItems, which clears and refills this same list object, so each new
	 * adapter is given this list.
	 */
	private ArrayList<TableItem> currentItems = new ArrayList<TableItem>();
	private TextView arrival;
	private TextView departure;
	private FlightKind flightKind;
	private BroadcastReceiver flightsReceiver;
	private IntentFilter filterFinished;
	
	
	public HomeFlightsItem(Context context) {
		super(context);
	}
		
	public HomeFlightsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
		
	
	/**
	 * Only stores the item; unlike setFlightKind it does not redraw anything.
	 */
	public void setTableItem(TableItem item){
		tableItem = item;
	}
	
	//setting the buttons : Arrival, Departure
	private void updateView()
	{ 
		arrival = (TextView)findViewById(R.id.arrival);
		arrival.setText(FRAStrings.getLCIDString("LIVE.ARRIVALS" ));
		departure = (TextView)findViewById(R.id.departure);
		departure.setText(FRAStrings.getLCIDString("LIVE.DEPARTURES" ));
		
		departure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setFlightKind(FlightKind.Departure);
			}
		});
		
		arrival.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setFlightKind(FlightKind.Arrival);
			}
		});
		
		// flightKind is null until setFlightKind runs, so on the first draw after inflation
		// neither label is highlighted.
		if (flightKind == FlightKind.Departure) {
			this.buttonDeparutreClicked();
		}
		else if (flightKind == FlightKind.Arrival) {
			this.buttonArrivalClicked();
		}
		
		listItems = (ListView)findViewById(R.id.tableView);
		listItems.setSelector(R.drawable.transparent_selector_listview);
		
		// runOnUiThread runs the block immediately when already on the UI thread and queues it
		// otherwise, so the ListView is only touched on the UI thread.
		TabsActivity.getInstance().runOnUiThread(new Runnable() {
			
			public void run() {
				currentItems =  createCurrentItems();
				adapter = new TableAdapter(getContext(), currentItems);
				listItems.setAdapter(adapter);				
			}
		});		
	}

	private ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> tableItems = currentItems;
		tableItems.clear();
		FlightsResult result = FlightLiveScreenUpdater.getFlights(flightKind);
		// No result, or fewer than three flights, gives an empty list rather than a partial one:
		// with two flights no rows appear.
		if (result == null || result.flights.length < 3) {
			return tableItems;
		}
		
		int itemNum = 3;
		for (int i=0; i< itemNum; i++)
		{
			TableItem tableItem = TableItemCreator.createHomeFlight(result.flights[i]); 
			tableItems.add(tableItem);
		}		
		return tableItems;
	}
	
	/**
	 * Highlights the chosen label, then updateView reloads the three rows for that kind.
	 */
	public void setFlightKind(FlightKind fligtKind){
		flightKind = fligtKind;
		if (flightKind == FlightKind.Departure) {
			this.buttonDeparutreClicked();
		}
		else if (flightKind == FlightKind.Arrival) {
			this.buttonArrivalClicked();
		}
		updateView();
	}
	
	/**
	 * The active label gets the highlight color #82af32 and the other gets white; nothing happens
	 * until updateView has found both labels.
	 */
	private void buttonArrivalClicked(){
	
		if (arrival != null && departure != null) {
		departure.setTextColor(Color.parseColor("#ffffff"));
		arrival.setTextColor(Color.parseColor("#82af32"));

	} }	
	
	private void buttonDeparutreClicked(){
		
		if (arrival != null && departure != null) {
		departure.setTextColor(Color.parseColor("#82af32"));
		arrival.setTextColor(Color.parseColor("#ffffff"));

	} }
	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The receiver exists only after onFinishInflate, so a view attached without inflation
		// registers nothing.
		if (flightsReceiver != null) {
			getContext().registerReceiver(flightsReceiver, filterFinished);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Uses the same null check as attach, so the receiver registered there is removed here.
		if (flightsReceiver != null) {
			getContext().unregisterReceiver(flightsReceiver);
		}
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Must run before setOnItemClickListener below, because this is where listItems is looked
		// up.
		updateView();
	
		filterFinished = new IntentFilter();
		filterFinished.addAction("com.calterix.android.fraapp..data.ACTION_LIVESCREEN_FLIGHTSCHANGED");
		filterFinished.addAction("com.calterix.android.fraapp.data.ACTION_PUSH_RECEIVED");
		flightsReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				updateView();
			}
		};
		
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				
				// The cast assumes the adapter renders these rows as HomeFlightItems; only
				// HomeFlight and HomeFlightWatchlist items open their obj.
				HomeFlightItems itemView = (HomeFlightItems) view;
				TableItem tableItem =  itemView.tableItem;
				if(tableItem.itemKind == TableItemKind.HomeFlight
						|| tableItem.itemKind == TableItemKind.HomeFlightWatchlist )
				{
					OpenExecuter.execute(tableItem.obj, false);
				}
			}
		} );
		
		
	}

}
