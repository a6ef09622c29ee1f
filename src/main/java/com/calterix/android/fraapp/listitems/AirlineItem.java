/*
 * Row that shows one airline. setTableItem stores the item, resolves the name label and logo view,
 * then fills them from the GeoItem held in tableItem.obj. The logo is loaded through ImageLoader
 * with the id of the "dummy" drawable as its second argument.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.general.ImageLoader;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.geoitems.GeoItem;

public class AirlineItem extends RelativeLayout 
{
	private TextView airline;
	private ImageView logo;
	private TableItem tableItem;
	
	public AirlineItem(Context context)
	{
		super(context);
	}
	
	public AirlineItem(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public void setTableItem(TableItem tableItem)
	{
		this.tableItem = tableItem;
		updateViews();
		setTexts();
	}
	
	private void updateViews() {
		
		logo = (ImageView) findViewById(R.id.imageViewLogo);
		airline = (TextView) findViewById(R.id.textViewAirline);		
	}
	
	private void setTexts()
	{
		// With no item or no backing object, nothing is written, so the views keep whatever they
		// already show.
		if (tableItem == null || tableItem.obj == null)
			return;

		String packageName = getContext().getPackageName();
		String localLogo = "";
		// getIdentifier returns 0 when no drawable named "dummy" exists in the app package, and
		// that 0 is what ImageLoader receives.
		int id = getContext().getResources().getIdentifier("dummy", "drawable", packageName);
		
		GeoItem airlineItem = (GeoItem) tableItem.obj;
		airline.setText(airlineItem.getProperty("NAME"));
		localLogo = airlineItem.getProperty("LOGO");
		
		ImageLoader il = new ImageLoader(logo);
		il.loadImage(localLogo,id);					
	}
	
	public TableItem getTableItem()
	{
		return tableItem;
	}
}
