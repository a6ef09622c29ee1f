/*
 * Renders one flight plan row from the FlightPlanItem in a TableItem: airport, flight number,
 * duration, from/to, scheduled times, opd and an airline logo. onFinishInflate caches the child
 * views. setTableItem looks them up again and then setValues fills them, so the same row can be
 * bound repeatedly to new items.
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
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.flights.FlightKind;
import com.calterix.android.fraapp.general.ImageLoader;
import com.calterix.android.fraapp.tableview.TableItem;

public class FlightPlanListItem extends RelativeLayout{
	
	private TextView labelLine1;
	private TextView labelLine2;
	private TextView labelLine2b;
	private TextView labelLine3;
	private TextView labelRightLine1;
	private TextView labelRightLine2;
	private TextView labelRightLine3;
	
	private ImageView imageLogo;

	public TableItem tableItem;
	
	public void setTableItem(TableItem ti) {
		tableItem = ti;
		updateView();
		setValues();
	}
	
	private void setValues(){
		// Each caption comes from a localized template with [TIME] replaced. For example, the
		// template "Duration: [TIME]" with duration "1:30" gives "Duration: 1:30"; a template
		// without the placeholder is shown unchanged.
		FlightPlanItem flightPlanItem = ((FlightPlanItem)tableItem.obj);
		
		String durationCaption = FRAStrings.getLCIDString("FLIGHTPLAN.DURATION_FORMAT").replace("[TIME]", flightPlanItem.duration);
		String staCaption = FRAStrings.getLCIDString("FLIGHTPLAN.STA_FORMAT").replace("[TIME]", flightPlanItem.sta);
		String stdCaption = FRAStrings.getLCIDString("FLIGHTPLAN.STD_FORMAT").replace("[TIME]", flightPlanItem.std);
		
		labelLine1.setText(flightPlanItem.airportName);		
		labelLine2.setText(flightPlanItem.fln);
		
		labelLine2b.setText(durationCaption);			
		// The from and to values are joined with " - ", for example "AAA - BBB".
		labelLine3.setText(flightPlanItem.from+" - "+flightPlanItem.to);
		
		// The std caption goes on the first right-hand line and the sta caption on the second.
		labelRightLine1.setText(stdCaption);			
		labelRightLine2.setText(staCaption);
		labelRightLine3.setText(flightPlanItem.opd);
				
		String packageName = getContext().getPackageName();
		int id = -1;
		if (flightPlanItem.flightKind==FlightKind.Arrival) {
			// The direction icon is set as the view's background rather than its image content.
			// The id of the same drawable, looked up by name, goes to ImageLoader together with
			// the logo URL.
			imageLogo.setBackgroundResource(R.drawable.list_flight_item_arrival);
			id = getContext().getResources().getIdentifier("list_flight_item_arrival", "drawable", packageName);	
		} else {
			imageLogo.setBackgroundResource(R.drawable.list_flight_item_departure);
			id = getContext().getResources().getIdentifier("list_flight_item_departure", "drawable", packageName);	
		}
		
		String logoURL = FlightPlanTools.getAirlineLogo(flightPlanItem);
		ImageLoader imageLoader2 = new ImageLoader(imageLogo);
 		imageLoader2.loadImage(logoURL, id);
	}
	
	private void updateView() {
		labelLine1 = (TextView)findViewById(R.id.labelLine1);
		labelLine2 = (TextView)findViewById(R.id.labelLine2);
		labelLine3 = (TextView)findViewById(R.id.labelLine3);
		labelRightLine1 = (TextView)findViewById(R.id.timeLabel1);
		labelRightLine2 = (TextView)findViewById(R.id.timeLabel2);
		labelRightLine3 = (TextView)findViewById(R.id.timeLabel3);
		labelLine2b = (TextView)findViewById(R.id.labelline2b);
		imageLogo = (ImageView) findViewById(R.id.imageView);
				
	}

	public FlightPlanListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FlightPlanListItem(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateView();
	}

	public TableItem getTableItem() {
		return tableItem;
	}
}
