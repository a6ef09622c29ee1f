/*
 * Travel-info box that shows the name and a plain-text body of the first entry in FRAData's shared
 * ikTravelInfo list, and opens that entry when its image is tapped. The views are resolved and
 * filled once in onFinishInflate, so the box shows what the list held at inflation; if the list is
 * null or empty, nothing is set. The click handler reads the list again at tap time.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.HTMLTools;
import com.calterix.android.fraapp.general.LinkEnabledTextView;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.general.TrackingTools;
import com.calterix.android.geoitems.GeoItem;

public class TravelInfoItem extends LinearLayout {
	
	private TextView textLine1;
	private LinkEnabledTextView textLine2;
	private ImageView image;
	
	public TravelInfoItem(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	
	protected void onFinishInflate() {
		textLine1 = (TextView)findViewById(R.id.textLine1Travel);
		textLine2 = (LinkEnabledTextView)findViewById(R.id.textLine2Travel);
		image = (ImageView)findViewById(R.id.imageTravel);
		
		// Fills the labels only after the three child views are found, because updateLabels
		// dereferences them.
		updateLabels(0);
		
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					GeoItem item = null;
					if ((FRAData.getInstance().ikTravelInfo != null) &&
						(FRAData.getInstance().ikTravelInfo.size() > 0)) {
						item = FRAData.getInstance().ikTravelInfo.get(0);
					}
					if (item != null) {
						// Before opening, sends a tracking path built from the current area plus
						// /H_ and the entry's name; for example, area Home and name Parking give
						// Home/H_Parking.
						String path = TrackingTools.getInstance().getArea();
						TrackingTools.getInstance().sendCustomTrackingPath(path + "/H_" + item.getProperty("NAME"));
						OpenExecuter.execute(item, false);
					}
					
				} catch (Exception e) {
					
					// Any failure in the lookup, the tracking or the opening is only logged at
					// debug level, so a failing tap has no visible effect.
					Log.d(getClass().toString(), "Caught error:" + e.getMessage());
					
				}
				
				
			}
			
		});
		

		super.onFinishInflate();
	}
	
	protected void updateLabels(final int index) {
		
		GeoItem item = null;
		if ((FRAData.getInstance().ikTravelInfo != null) &&
			(FRAData.getInstance().ikTravelInfo.size() > 0)) {
			item = FRAData.getInstance().ikTravelInfo.get(0);
		}
		
		if (item == null) return;
		
		textLine1.setText(item.getProperty("NAME"));
		
		// The line count is only known after layout, so the check is posted to run later. A name
		// on one line leaves room for four body lines; a wrapped name cuts the body to three.
		textLine1.post(new Runnable() {
			
			@Override
			public void run() {
				
				if (textLine1.getLineCount() <= 1) {
					
					textLine2.setLines(4);
					
				} else {

					textLine2.setLines(3);
				}
				
			}
		});
		// BODY gets its special characters replaced, is parsed as HTML and flattened to plain
		// text, then each pair of newlines becomes one. Because the replacement does not overlap,
		// "A\n\nB" becomes "A\nB", while three newlines in a row end up as two.
		String body = Html.fromHtml(HTMLTools.replaceSpecialChars(item.getProperty("BODY"))).toString().replace("\n\n","\n");
		textLine2.setText(body);
		
	}
	
}
