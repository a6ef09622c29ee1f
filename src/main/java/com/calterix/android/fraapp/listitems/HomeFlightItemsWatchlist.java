/*
 * Renders one watchlist flight row like the plain home flight row, plus an EditController that is
 * visible only while the item's EditMode flag is true and that calls back into isEditable to hide
 * or show the time and delay labels. Views are looked up only when setTableItem supplies an item
 * holding a Flight; inflation alone binds nothing. The time and delay fields keep references from
 * that lookup so isEditable can act later; before the first binding they are null and the callback
 * does nothing.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.flights.Flight;
import com.calterix.android.fraapp.flights.FlightKind;
import com.calterix.android.fraapp.flights.FlightTools;
import com.calterix.android.fraapp.general.ImageLoader;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

public class HomeFlightItemsWatchlist extends RelativeLayout implements
		IEditCallback {

	public TableItem tableItem;
	private EditController editController;
	TextView time;
	TextView delay;
	
	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
		updateView();
	}

	public HomeFlightItemsWatchlist(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeFlightItemsWatchlist(Context context) {
		super(context);
	}

	/**
	 * Unlike the plain flight row, inflation does not bind here; the first draw waits for
	 * setTableItem.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	// setting the logo image and texts (route, state, flight number, time)
	private void updateView() {

		if (tableItem == null) {
			return;
		}
		if (tableItem.obj == null) {
			return;
		}
		Flight flight = (Flight) tableItem.obj;
		

		TextView times         = (TextView) findViewById(R.id.labelTime);
		TextView flightNo      = (TextView) findViewById(R.id.labelLine1);
		TextView terState      = (TextView) findViewById(R.id.labelLine2);
		TextView classGate     = (TextView) findViewById(R.id.labelLine3);
		TextView timeDelay     = (TextView) findViewById(R.id.labelTimeDelay);


		String packageName = getContext().getPackageName();

		ImageView airlineLogoView = (ImageView) findViewById(R.id.logo_flight);
		int resourceIDNoLogo = 0;
		if (flight.kind == FlightKind.Departure) {
			airlineLogoView.setImageResource(R.drawable.list_flight_item_departure);
			resourceIDNoLogo = getContext().getResources().getIdentifier("list_flight_item_departure","drawable", packageName);
		} else if (flight.kind == FlightKind.Arrival) {
			airlineLogoView.setImageResource(R.drawable.list_flight_item_arrival);
			resourceIDNoLogo = getContext().getResources().getIdentifier("list_flight_item_arrival", "drawable",packageName);
		}

		times.setText(FlightTools.getTime(flight.st));
		
		// Kept in fields for isEditable, which the EditController calls; they point at the same
		// views as times and timeDelay.
		time = (TextView)  findViewById(R.id.labelTime);
		delay = (TextView)  findViewById(R.id.labelTimeDelay);

		flightNo.setText(flight.roun);
		terState.setText(flight.overviewState);
		classGate.setText(flight.fln);
		timeDelay.setText(flight.overviewTime);
		String airlineInfo = FlightTools.getAirlineLogo(flight);

		// adding remove logic:
		editController = (EditController) findViewById(R.id.editController);
		editController.setCallback(this);
		editController.setGeoItem(flight);
		// EditMode defaults to false when the item lacks the property, so such rows are not
		// removable and the controller is hidden below.
		editController.isRemoveable(tableItem.getBoolean(TableItemProperty.EditMode, false));

		if(!tableItem.getBoolean(TableItemProperty.EditMode, false)){
			editController.setVisibility(View.GONE);
		} else {
			editController.setVisibility(View.VISIBLE);
		}

		ImageLoader loader = new ImageLoader(airlineLogoView);
		loader.loadImage(airlineInfo, resourceIDNoLogo);
	}

	@Override
	public void isEditable(boolean edit) {
		// true hides time and delay and false shows them again; the null checks cover calls made
		// before updateView has run.
		if (edit) {
			if (time != null) {
				time.setVisibility(View.GONE);
			}
			if (delay != null) {
				delay.setVisibility(View.GONE);
			}
		}
		else  {
			if (delay != null) {
				delay.setVisibility(View.VISIBLE);
			}
			if (time != null) {
				time.setVisibility(View.VISIBLE);
			}
		}
	}
}
