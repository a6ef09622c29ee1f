/*
 * Shows the route of a Flight as from and to labels. setTableItem looks up both labels, then for
 * an arrival puts flight.roun in from and FRA in to, and for any other kind swaps the two.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.flights.Flight;
import com.calterix.android.fraapp.flights.FlightKind;
import com.calterix.android.fraapp.tableview.TableItem;

public class FlightDirectionItem extends LinearLayout{
	
	public TableItem tableItem;
	
	private TextView from;
	private TextView to;
		
	public void setTableItem(TableItem ti) {
		tableItem = ti;
		
		// The views are looked up here rather than in onFinishInflate, so this has to run after
		// inflation and before the labels are set.
		updateView();
		//fill items
		Flight flight = (Flight)tableItem.obj;
		if (flight.kind == FlightKind.Arrival) {
			from.setText(flight.roun);
			to.setText("FRA");
		} else {
			from.setText("FRA");
			to.setText(flight.roun);
		}
	}
	
	private void updateView() {
		from = (TextView)findViewById(R.id.fromText);
		to = (TextView)findViewById(R.id.toText);
	}
	
	public FlightDirectionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FlightDirectionItem(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

}
