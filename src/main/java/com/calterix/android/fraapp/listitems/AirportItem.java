package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.general.ImageLoader;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.geoitems.GeoItem;

/**
 * Row for one airport GeoItem, with a name, a subtitle, a logo and an EditController. setTableItem
 * binds the views first and registers this row as the controller's callback. It then copies NAME
 * and SUBTITLE into the labels and passes the GeoItem to the controller, together with the table
 * item's EditMode flag. The logo goes through ImageLoader with a grey background drawable id.
 */
public class AirportItem extends RelativeLayout implements IEditCallback
{
	private TextView labelLine1;
	private TextView labelLine2;
	private ImageView image;
	private EditController editController;
	private ImageView arrow;
	
	private TableItem tableItem;
	
	public AirportItem(Context context)
	{
		super(context);
	}
	
	public AirportItem(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public void setTableItem(TableItem tableItem)
	{
		this.tableItem = tableItem;
		updateViews();
		setTexts();
	}
	
	private void setTexts()
	{
		// Without an item or a backing object the row is left unfilled, and the controller is
		// given no GeoItem.
		if (tableItem == null || tableItem.obj == null)
			return;
		
		GeoItem airportItem = (GeoItem) tableItem.obj;
		labelLine1.setText(airportItem.getProperty("NAME"));
		labelLine2.setText(airportItem.getProperty("SUBTITLE"));		
		
		String logo = airportItem.getProperty("LOGO");
		
		editController.setGeoItem(airportItem);
		// EditMode defaults to false when the table item lacks it, so the controller is then told
		// the row is not removable.
		editController.isRemoveable(tableItem.getBoolean(TableItemProperty.EditMode, false));
		
		String packageName = getContext().getPackageName();
		int idBackground = getContext().getResources().getIdentifier("background_grey", "drawable", packageName);
		
		ImageLoader il = new ImageLoader(image);
		il.loadImage(logo,idBackground);
	}
	
	private void updateViews() {
		
		labelLine1 = (TextView) findViewById(R.id.textView1);
		labelLine2 = (TextView) findViewById(R.id.textView2);
		
		editController = (EditController) findViewById(R.id.editController);		
		editController.setCallback(this);
		
		arrow = (ImageView) findViewById(R.id.imageView2);		
		image = (ImageView) findViewById(R.id.imageView1);
		
		
	}
	
	public TableItem getTableItem()
	{
		return tableItem;
	}

	/**
	 * IEditCallback requires this method, but this row takes no action when the controller reports
	 * an edit state.
	 */
	@Override
	public void isEditable(boolean enabled) 
	{
	}
}
