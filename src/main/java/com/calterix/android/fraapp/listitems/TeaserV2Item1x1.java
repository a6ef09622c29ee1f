/*
 * Single-tile teaser that fills one title and one remote image from a GeoItem, and makes the image
 * open the linked target when tapped. setTableItem only unwraps the item's obj as a GeoItem and
 * delegates to setGeoItem. setGeoItem looks up its child views on every call, so it works only
 * after the layout has been inflated.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.general.ImageLoader;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.geoitems.GeoItem;

public class TeaserV2Item1x1 extends RelativeLayout {

	public TeaserV2Item1x1(Context context) {
		super(context);
	}
	
	public TeaserV2Item1x1(Context context, AttributeSet attrs) {
        super(context, attrs);		
    }
	
	public TeaserV2Item1x1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
	}

	protected void onFinishInflate() {
		
		super.onFinishInflate();
	}
	
	public void setTableItem(TableItem tableItem) {

		setGeoItem((GeoItem)tableItem.obj);
	}
	
	public void setGeoItem(GeoItem geoItem) {


		TextView labelText = (TextView)findViewById(R.id.textView1);

		ImageView iv = (ImageView)findViewById(R.id.imageView1);

		labelText.setText(geoItem.getProperty("TITLE1"));

		
		// load the image
		
		String imagePath = geoItem.getProperty("IMAGE1");
		
		// Gives the image view an opaque grey background (equal RGB channels, full alpha) before
		// the load starts.
		iv.setBackgroundColor(Color.argb(0xFF, 0xB2, 0xB2, 0xB2));
		
		String packageName = iv.getContext().getPackageName();
		// The drawable id is resolved by name at run time; getIdentifier yields 0 if the package
		// has no drawable called background_grey_light. That id is handed to the loader together
		// with the image path.
		int background_grey_light = iv.getContext().getResources().getIdentifier("background_grey_light", "drawable", packageName);
		new ImageLoader(iv).loadImage(imagePath, background_grey_light);
		
		
		// Builds a fresh GeoItem holding only what the opener receives: KIND copied as is, URL1
		// stored as URL and TITLE1 stored as NAME. The values are copied at bind time and captured
		// by the listener, so the tap uses the item as it was when bound.
		final GeoItem openObj = new GeoItem();

		openObj.addProperty("KIND", geoItem.getProperty("KIND"));
		openObj.addProperty("URL", geoItem.getProperty("URL1"));
		openObj.addProperty("NAME", geoItem.getProperty("TITLE1"));
		
		
			// Each bind replaces the image's previous click listener, so a view bound again opens
			// the most recent item.
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					OpenExecuter.execute(openObj, false);
				}
			});
	
		
	}
	

	
}
