/*
 * Renders one flight row from the Flight held in a TableItem: the roun value, the flight number
 * with location, the overview state and times, coloured state texts and an airline logo.
 * onFinishInflate caches the child views and setTableItem stores the item and refills them, so
 * setTableItem must come after inflation. Colours arrive as ints and are turned into hex strings
 * for Color.parseColor. The logo is loaded through ImageLoader after an arrival or departure icon
 * has been shown.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.graphics.Color;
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

public class FlightItemItem extends RelativeLayout{

	public TableItem tableItem;
	
	private TextView labelLine1;
	private TextView labelLine2;
	private TextView labelLine3;
	private TextView labelRightLine1;
	private TextView labelRightLine2;
	private ImageView imageLogo;
	
	public void setTableItem(TableItem ti) {
		tableItem = ti;
		updateView();
	}
	
	public TableItem getTableItem() {
		return tableItem;
	}
	
	private void updateView() {
		//fill items
		if(tableItem==null)return;
		if(tableItem.obj==null)return;

		Flight flight = (Flight)tableItem.obj;
		labelLine1.setText(flight.roun);
		labelLine2.setText(getExtFlightNumber(flight));
		labelLine3.setText(flight.overviewState);

		//   COLOR:
			int c = flight.overviewColor;
			// The value is padded with leading zeros. 0xFF3366CC gives "#ff3366cc", which parses.
			// 0x0000FF00 has no alpha byte and gives "#00ff00", which parses as opaque green. 0 is
			// no colour: "#" does not parse, so the text keeps its current colour.
			String stringColor = c == 0 ? "" : String.format((c >>> 24) == 0 ? "%06x" : "%08x", c);
			
			try{
			labelLine3.setTextColor(Color.parseColor("#"+stringColor.trim()));
			}
			catch(Exception ex){
				//invalid color in parseColor
			}
	
		// The left time is formatted from flight.st by FlightTools; the right line shows
		// overviewTime unchanged and is coloured by overviewTimeColor in the same way.
		labelRightLine1.setText(FlightTools.getTime(flight.st));
		labelRightLine2.setText(flight.overviewTime);
		
		//COLOR:
		c = flight.overviewTimeColor; 	
		 stringColor = c == 0 ? "" : String.format((c >>> 24) == 0 ? "%06x" : "%08x", c);

		try{
		labelRightLine2.setTextColor(Color.parseColor("#"+stringColor.trim()));
		}
		catch(Exception ex){
			//invalid color in parseColor
		}
		
		String packageName = getContext().getPackageName();
		int id = -1;
		// Arrivals get the arrival icon and every other kind gets the departure icon. The id of
		// that same drawable is looked up by name and passed to ImageLoader together with the logo
		// URL.
		if (flight.kind == FlightKind.Arrival) {
			imageLogo.setImageResource(R.drawable.list_flight_item_arrival);
			id = getContext().getResources().getIdentifier("list_flight_item_arrival", "drawable", packageName);	
		}
		else {
			imageLogo.setImageResource(R.drawable.list_flight_item_departure);
			id = getContext().getResources().getIdentifier("list_flight_item_departure", "drawable", packageName);			
		}
		
		String logoURL = FlightTools.getAirlineLogo(flight);
		ImageLoader imageLoader2 = new ImageLoader(imageLogo);
 		imageLoader2.loadImage(logoURL, id);	
	}
	
	private String getExtFlightNumber(Flight f) {
		StringBuilder sb = new StringBuilder();
		sb.append(f.fln);
		
		// When tml is empty the number stands alone; otherwise it reads, for example, "XY 123 / "
		// followed by FlightTools.getLocation(f).
		if (f.tml.length() == 0) {
			return sb.toString();
		}
		
		sb.append(" / ");
		sb.append(FlightTools.getLocation(f));
		
		return sb.toString();
	}
	
	public FlightItemItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FlightItemItem(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// setTableItem relies on the children being cached here.
		updateViewControls();
	}
	
	private void updateViewControls() {
		labelLine1 = (TextView)findViewById(R.id.labelLine1);
		labelLine2 = (TextView)findViewById(R.id.labelLine2);
		labelLine3 = (TextView)findViewById(R.id.labelLine3);
		labelRightLine1 = (TextView)findViewById(R.id.timeLabel1);
		labelRightLine2 = (TextView)findViewById(R.id.timeLabel2);		
		imageLogo = (ImageView)findViewById(R.id.imageView1);
		
	}

}
