/*
 * A glossary list row built around a GeoItem. It shows the NAME property through
 * FRAStrings.getLCIDString and the location text, loads the LOGO with a grey placeholder, and
 * configures an EditController with its location and line parts hidden. Both setup steps run
 * inside try blocks that discard any exception. setTableItem runs the view lookup before the fill
 * because the fill reads the fields it sets.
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

public class IKGlossaryItem extends RelativeLayout implements IEditCallback {

	private TableItem tableItem;

	private TextView labelLine1;
	private TextView labelLine2;
	private ImageView arrow;
	private ImageView image;
	private EditController editController;

	public IKGlossaryItem(Context context) {
		super(context);		
	}

	public IKGlossaryItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTableItem(TableItem tb) {
		
		tableItem = tb;		
		updateViews();
		setTexts();
	}

	private void setTexts() {
		// Any exception while filling is caught and dropped. A failure part way, such as a
		// non-GeoItem obj or a null controller, leaves the steps before it applied and the rest
		// unchanged.
		try{
			if(tableItem == null || tableItem.obj == null) return;
			 
			GeoItem geoItem = (GeoItem) tableItem.obj;
	
			
			labelLine1.setText(FRAStrings.getLCIDString(geoItem.getProperty("NAME")));
			
			String desc = GeoItemTools.getLocationText(geoItem);
	
			labelLine2.setText(desc);
			
			editController.setGeoItem(geoItem);
			// The controller's location and line elements are hidden for glossary rows.
			editController.setLocationVisible(false);
			editController.setLineVisible(false);
			// EditMode defaults to false, so isRemoveable gets false unless the item sets the
			// property.
			editController.isRemoveable(tableItem.getBoolean(TableItemProperty.EditMode,false));
			
			// Load the logo, grey background as placeholder
			String imageUrl = geoItem.getProperty("LOGO");		
			ImageLoader imgLoader = new ImageLoader(image);
			  
			String packageName = getContext().getPackageName(); 
			int resId = getContext().getResources().getIdentifier("background_grey", "drawable", packageName);
			
			imgLoader.loadImage(imageUrl, resId);		
		}catch (Exception e) {			
		}
	}

	private void updateViews() {
		// Lookup failures are swallowed as well. If editController comes back null, setCallback
		// throws here, and the later setGeoItem call throws inside setTexts' own try.
		try{
			labelLine1 = (TextView) findViewById(R.id.textView1);
			labelLine2 = (TextView) findViewById(R.id.textView2);
			
			editController = (EditController) findViewById(R.id.editController);		
			editController.setCallback(this);
			
			arrow = (ImageView) findViewById(R.id.imageView2);
			
			image = (ImageView) findViewById(R.id.imageView);
		}catch (Exception e) {			
		}
	}
	
	public TableItem getTableItem() {
		return tableItem;
	}
	
	/**
	 * Required by IEditCallback; the reported state is not used.
	 */
	@Override
	public void isEditable(boolean yes) {		
	}

}
