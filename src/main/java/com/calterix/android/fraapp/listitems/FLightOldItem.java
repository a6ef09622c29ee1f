/*
 * Row for an outdated watchlist flight: it parses the last path segment of the item's URL into a
 * direction letter and a flight code, shows an arrival or departure icon, starts loading the
 * airline logo, and shows the code with a localized obsolete notice.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.flights.FlightTools;
import com.calterix.android.fraapp.general.ImageLoader;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.watchlist.WatchlistItem;

/**
 * This Item contains a Headline, Subline and additionally an image on the left side for an obsolete flight
 *
 */
public class FLightOldItem extends RelativeLayout {

	private TableItem tableItem;

	private TextView headline;
	private TextView subline;
	private ImageView image;
	private View remove;

	public FLightOldItem(Context context) {
		super(context);
	}
	
	public FLightOldItem(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	/**
	 * Sets the data of WatchlistItem to the list element
	 * @param tableItem
	 */
	public void setTableItem(TableItem tableItem) {
		this.tableItem  = tableItem;
		updateViews();
		
		// obj must be a WatchlistItem with a non-null url.
		String url = ((WatchlistItem)this.tableItem.obj).url;
		
		// String.split drops trailing empty strings, so a URL ending in "/abc/" still yields "abc"
		// as the last segment.
		String[] urlSplit = url.split("/");
		String urlEnd = urlSplit[urlSplit.length-1];
		
		// The segment needs one direction character, eight date characters and six flight
		// characters; shorter segments leave the texts and image untouched.
		if(urlEnd.length() < (1 + 8 + 6)){
			return;
		}
		
		String arDep = urlEnd.substring( 0, 1 );
		String date = urlEnd.substring( 1, 9 );
		// Example: "d12345678XY.123" gives arDep "d", flight "XY.123", code "XY" and number "123"
		// once the dot is removed, so the headline reads "XY 123". Characters from index 15 on are
		// ignored.
		String flightNumber = urlEnd.substring( 9, 15).toUpperCase();
		
		String code = flightNumber.substring(0, 2);
		String number = flightNumber.substring(2, 6).replace(".", "");
		
		int  resourceIdRight = 0;
		// Only "a" selects the arrival icon; any other letter gives the departure icon.
		if(arDep.equals("a")){
						
			String pkgName = this.getContext().getPackageName();
			resourceIdRight = TabsActivity.getInstance().getApplicationContext().getResources().getIdentifier("list_flight_item_arrival", "drawable", pkgName);
			image.setImageResource(resourceIdRight);
		}else{
						
			String pkgName = this.getContext().getPackageName();
			resourceIdRight = TabsActivity.getInstance().getApplicationContext().getResources().getIdentifier("list_flight_item_departure", "drawable", pkgName);
			image.setImageResource(resourceIdRight);
		}
		
		String airlineUrl = FlightTools.getAirlineLogoByCode(code);
		ImageLoader loader = new ImageLoader(image);
		// The icon resource id is passed along with the logo URL to the loader created for this
		// image view.
		loader.loadImage(airlineUrl, resourceIdRight);
		
		
		
		headline.setText( (code + " " + number) );

		
		subline.setText(FRAStrings.getLCIDString("FLIGHT.OLD.OBSOLETE"));
		
	}

	private void updateViews(){
		headline = (TextView)findViewById(R.id.textView1);
		subline = (TextView)findViewById(R.id.textView2);
		remove = (View)findViewById(R.id.remove);
		image = (ImageView)findViewById(R.id.imageView1);

	}

}
