/*
 * A removable list row for a GeoItem. setTableItem resolves the child views and registers this row
 * as the EditController's callback. It then fills the labels with the NAME property passed through
 * FRAStrings.getLCIDString and the text from GeoItemTools.getLocationText, hands the GeoItem to
 * the controller, and loads the LOGO URL with a grey placeholder. The view lookup must come first
 * because setTexts uses the fields it fills.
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
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.geoitems.GeoItem;

public class IKAirlineItem extends RelativeLayout implements IEditCallback {

	private TableItem tableItem;

	private TextView labelLine1;
	private TextView labelLine2;
	private ImageView arrow;	
	private ImageView image;
	private EditController editController;
	

	public IKAirlineItem(Context context) {
		super(context);
	}

	public IKAirlineItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTableItem(TableItem tb) {
		tableItem = tb;
		updateViews();
		setTexts();
	}

	private void setTexts() {
		// A null item, or an item without obj, stops here, before the controller is touched.
		if(tableItem == null || tableItem.obj == null) return;
		
		GeoItem geoItem = (GeoItem) tableItem.obj;

		labelLine1.setText(FRAStrings.getLCIDString(geoItem.getProperty("NAME")));
		
		String desc = GeoItemTools.getLocationText(geoItem);
		
		labelLine2.setText(desc);
		
		// Only this row uses the two-argument setGeoItem, passing true; the other rows use the
		// one-argument form.
		editController.setGeoItem(geoItem, true);
		// EditMode defaults to true here, so isRemoveable gets true unless the item sets the
		// property to false; the other editable rows default to false.
		editController.isRemoveable(tableItem.getBoolean(TableItemProperty.EditMode,true));
		
		
		// Load the logo, grey background as placeholder
		String imageUrl = geoItem.getProperty("LOGO");		
		ImageLoader imgLoader = new ImageLoader(image);
		  
		String packageName = getContext().getPackageName(); 
		int resId = getContext().getResources().getIdentifier("background_grey", "drawable", packageName);
		
		imgLoader.loadImage(imageUrl, resId);		
	}

	private void updateViews() {
		labelLine1 = (TextView) findViewById(R.id.textView1);
		labelLine2 = (TextView) findViewById(R.id.textView2);
		
		// The cast needs a view of type EditController with id editController in the layout; the
		// callback is set again on every setTableItem call.
		editController = (EditController) findViewById(R.id.editController);		
		editController.setCallback(this);
		
		arrow = (ImageView) findViewById(R.id.imageView2);
		image = (ImageView) findViewById(R.id.imageView);
	}
	
	public TableItem getTableItem() {
		return tableItem;
	}
	
	/**
	 * Required by IEditCallback; the row does not react to the reported state.
	 */
	@Override
	public void isEditable(boolean yes) {		
	}
}
