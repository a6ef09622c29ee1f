/*
 * Renders one flight row: the bound TableItem's obj is treated as a Flight, and its values fill
 * the time, three text lines and the delay label. The logo view first shows a departure or arrival
 * icon and is then handed to ImageLoader with the airline logo address from FlightTools. Binding
 * runs both after inflation and on each setTableItem call, so the last call made with a non-null
 * item draws the row.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.flights.Flight;
import com.calterix.android.fraapp.flights.FlightKind;
import com.calterix.android.fraapp.flights.FlightTools;
import com.calterix.android.fraapp.general.ImageLoader;
import com.calterix.android.fraapp.tableview.TableItem;

public class HomeFlightItems extends RelativeLayout {

	public TableItem tableItem;
	private ImageView arrow;
	
	/**
	 * Stores the item and redraws at once; the row shows nothing until an item with a non-null obj
	 * arrives.
	 */
	public void setTableItem(TableItem tableItem)
	{
		this.tableItem = tableItem;
		updateView();
	}
	
	public HomeFlightItems(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
		
	public HomeFlightItems(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		updateView();
	}
	
	//setting the logo image and texts (route, state, flight number, time)
	private void updateView(){
		
		// Without an item, or without a Flight in obj, the views keep whatever they showed before;
		// inflation reaches this while tableItem is still null.
		if(tableItem == null){
			return;
		}
		if(tableItem.obj == null){
			return;
		}
		Flight flight = (Flight)tableItem.obj;

		TextView times = (TextView)findViewById(R.id.labelTime);
		arrow = (ImageView)findViewById(R.id.arrow_right);
		TextView flightNo = (TextView)findViewById(R.id.labelLine1);
		TextView terState =(TextView)findViewById(R.id.labelLine2);
		TextView classGate =   (TextView)findViewById(R.id.labelLine3);
		TextView timeDelay =   (TextView)findViewById(R.id.labelTimeDelay);

		String packageName =  getContext().getPackageName();



		ImageView airlineLogoView =  (ImageView)findViewById(R.id.logo_flight);
		// Stays 0 when kind is neither Departure nor Arrival, and that value is what loadImage
		// receives as the no-logo resource.
		int resourceIDNoLogo = 0;
		if(flight.kind == FlightKind.Departure){
			airlineLogoView.setImageResource(R.drawable.list_flight_item_departure);
			 resourceIDNoLogo = getContext().getResources().getIdentifier("list_flight_item_departure", "drawable", packageName);
		}
		else if (flight.kind == FlightKind.Arrival){
			airlineLogoView.setImageResource(R.drawable.list_flight_item_arrival);
			 resourceIDNoLogo = getContext().getResources().getIdentifier("list_flight_item_arrival", "drawable", packageName);
		}

		times.setText(FlightTools.getTime(flight.st));

		flightNo.setText(flight.roun);
		terState.setText(flight.overviewState);
		classGate.setText(flight.fln);
		timeDelay.setText(flight.overviewTime);
		String airlineInfo = FlightTools.getAirlineLogo(flight);
		ImageLoader loader  = new ImageLoader(airlineLogoView);
		loader.loadImage(airlineInfo, resourceIDNoLogo);
	}
}
