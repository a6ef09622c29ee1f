/*
 * Renders a flight plan header from the FlightPlanItem in a TableItem: the airport name as
 * headline, the flight number as subline, and an airline logo. There is no onFinishInflate
 * override, so setTableItem looks up the child views itself on every call before it fills them.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.allflights.FlightPlanItem;
import com.calterix.android.fraapp.allflights.FlightPlanTools;
import com.calterix.android.fraapp.flights.FlightKind;
import com.calterix.android.fraapp.general.ImageLoader;
import com.calterix.android.fraapp.tableview.TableItem;

public class FlightPlanHeaderItem extends RelativeLayout{

	private TableItem tableItem;

	private TextView textHeadline;
	private TextView textSubline;
	private ImageView imageLogo;
	
	public TableItem getTableItem() {
		return tableItem;
	}

	public FlightPlanHeaderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FlightPlanHeaderItem(Context context) {
		super(context);
	}
	
	public void setTableItem(TableItem ti) {
		tableItem = ti;
		updateViews();
		
		FlightPlanItem flightPlanItem = ((FlightPlanItem)tableItem.obj);
		textHeadline.setText(flightPlanItem.airportName);
		textSubline.setText(flightPlanItem.fln);
		
		String packageName = getContext().getPackageName();
		int id = -1;
		// An arrival shows the arrival icon and any other kind the departure icon. The id of the
		// matching drawable, found by name, goes to ImageLoader together with the logo URL.
		if (flightPlanItem.flightKind == FlightKind.Arrival) {
			imageLogo.setImageResource(R.drawable.list_flight_item_arrival);
			id = getContext().getResources().getIdentifier("list_flight_item_arrival", "drawable", packageName);	
		}
		else {
			imageLogo.setImageResource(R.drawable.list_flight_item_departure);
			id = getContext().getResources().getIdentifier("list_flight_item_departure", "drawable", packageName);			
		}
		
		String logoURL = FlightPlanTools.getAirlineLogo(flightPlanItem);
		ImageLoader imageLoader2 = new ImageLoader(imageLogo);
 		imageLoader2.loadImage(logoURL, id);
	}
	
	/**
	 * Must run after inflation, because before that findViewById returns null and setTableItem
	 * fails on the first setText.
	 */
	private void updateViews() {
		textHeadline = (TextView)findViewById(R.id.textView1);
		textSubline = (TextView)findViewById(R.id.textView2);
		imageLogo = (ImageView)findViewById(R.id.logo_header_flight);
	}
	
}
