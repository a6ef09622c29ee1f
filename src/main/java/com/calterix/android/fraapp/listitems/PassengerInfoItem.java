/*
 * Shows the first passenger info GeoItem from the shared FRAData singleton: its name as a title
 * and its HTML body as plain text. Tapping the image opens that item. The views are found and
 * filled once, when inflation finishes, so the texts reflect FRAData at that moment, while the
 * click handler reads FRAData again at click time. If the list is null or empty, nothing is filled
 * in and a tap does nothing.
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

public class PassengerInfoItem extends LinearLayout {
	
	private TextView textLine1;
	private LinkEnabledTextView textLine2;
	private ImageView image;

	public PassengerInfoItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		textLine1 = (TextView)findViewById(R.id.textLine1Travel);
		textLine2 = (LinkEnabledTextView)findViewById(R.id.textLine2Travel);
		image = (ImageView)findViewById(R.id.imageTravel);
		
		// Filled during inflation; updateLabels ignores its position argument.
		updateLabels(0);
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					GeoItem passengerInfo = null;
					if (FRAData.getInstance().ikPassengerInfo != null && FRAData.getInstance().ikPassengerInfo.size() > 0)
						passengerInfo = FRAData.getInstance().ikPassengerInfo.get(0);
					if (passengerInfo != null) {
						String currentArea = TrackingTools.getInstance().getArea();
						// Sends a tracking path before opening it, built as the current area plus
						// "/H_" plus the item name; for example, area "Home" and name "Parking"
						// give "Home/H_Parking".
						TrackingTools.getInstance().sendCustomTrackingPath(currentArea + "/H_" + passengerInfo.getProperty("NAME"));
						OpenExecuter.execute(passengerInfo, false);
					}
				} catch (Exception ex) {
					// Any failure while tracking or opening is only logged at debug level, so the
					// tap fails without a visible error.
					Log.d(this.getClass().toString(), "Caught error:" + ex.getMessage());
				}
			}
		});
		super.onFinishInflate();
	}
	
	/**
	 * Shows the first passenger info item; the given position is not used
	 */
	protected void updateLabels(int pos) {
		GeoItem passengerInfo  = null;
		if (FRAData.getInstance().ikPassengerInfo != null && FRAData.getInstance().ikPassengerInfo.size() > 0)
			passengerInfo = FRAData.getInstance().ikPassengerInfo.get(0);
		if (passengerInfo == null)
			return;
		
		final GeoItem currentInfo = passengerInfo;
		textLine1.setText(currentInfo.getProperty("NAME"));
		
		// The title's line count is only known after layout, so the check is posted to run later.
		// A one-line title leaves room for four body lines, a longer title for three.
		textLine1.post(new Runnable() {
			@Override
			public void run() {
				if (textLine1.getLineCount() <= 1)
					textLine2.setLines(4);
				else
					textLine2.setLines(3);
			}
		});
		
		// Special characters are replaced first, then Html.fromHtml renders the markup to text,
		// and each double newline becomes a single one, so paragraphs end up on consecutive lines.
		String bodyText = HTMLTools.replaceSpecialChars(currentInfo.getProperty("BODY"));
		// remove double new line
		String converted = Html.fromHtml(bodyText).toString().replace("\n\n", "\n");
		
		textLine2.setText(converted);
	}
}
