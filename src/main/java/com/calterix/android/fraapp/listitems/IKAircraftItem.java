/*
 * A list row for a GeoItem. The first line shows the NAME property passed through
 * FRAStrings.getLCIDString, the second shows the text from GeoItemTools.getLocationText, and the
 * image view loads the LOGO URL through ImageLoader. setTableItem always resolves the child views
 * first and then fills them, so it must be called after the layout is inflated.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.GeoItemTools;
import com.calterix.android.fraapp.general.ImageLoader;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.geoitems.GeoItem;

public class IKAircraftItem extends RelativeLayout {

	private TableItem tableItem;

	private TextView labelLine1;
	private TextView labelLine2;
	private ImageView image;

	public IKAircraftItem(Context context) {
		super(context);
	}

	public IKAircraftItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTableItem(TableItem tb) {
		tableItem = tb;
		updateViews();
		setTexts();
	}

	private void setTexts() {
		// A null item, or an item without obj, is a no-op, and the views keep whatever they showed
		// before.
		if(tableItem == null || tableItem.obj == null) return;
		 
		GeoItem geoItem = (GeoItem) tableItem.obj; 

		labelLine1.setText(FRAStrings.getLCIDString(geoItem.getProperty("NAME")));		
		
		String desc = GeoItemTools.getLocationText(geoItem);		
		labelLine2.setText(desc);
		
		// Load the logo, grey background as placeholder
		String imageUrl = geoItem.getProperty("LOGO");		
		ImageLoader imgLoader = new ImageLoader(image);
		  
		// The placeholder id is looked up by name at runtime; getIdentifier returns 0 when the
		// package has no drawable called background_grey.
		String packageName = getContext().getPackageName(); 
		int resId = getContext().getResources().getIdentifier("background_grey", "drawable", packageName);
		
		// A new ImageLoader is made for every call, bound to the current image view, and is given
		// the URL and the placeholder id.
		imgLoader.loadImage(imageUrl, resId);	
	}

	private void updateViews() {
		labelLine1 = (TextView) findViewById(R.id.textView1);
		labelLine2 = (TextView) findViewById(R.id.textView2);
		image = (ImageView) findViewById(R.id.imageView);
	}
	
	public TableItem getTableItem() {
		return tableItem;
	}
	
}
